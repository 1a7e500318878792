/*
 * Standalone program that sends one authenticated HTTP GET with Commons HttpClient to a local
 * server and prints the status code and response body.
 */
package com.elnetec.so6.dataflow;

import java.net.URL;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;

public class Test {

	public static  void main (String[] args) throws Exception{
		HttpClient client = new HttpClient();
        String login = "demo-user";
        Credentials cred = new UsernamePasswordCredentials(login, "<password>");
        String uriTest = "http://localhost/Login";
        // These credentials are offered to the host of uriTest only when the server's challenge
        // realm matches "courgette".
        client.getState().setCredentials("courgette", new URL(uriTest).getHost(), cred);
        GetMethod get = new GetMethod("http://localhost/projects/spine/home/spis/software/workshops/coreWS/devArea/spisNumDev/?action=getDataflow");
        // Lets the client answer an authentication challenge with the credentials registered on
        // its state.
        get.setDoAuthentication(true);
        try {
          int status = client.executeMethod(get);
          System.out.println(status+"\n"+get.getResponseBodyAsString());
        } finally {
          // Released in finally so the connection is freed even when executeMethod or reading the
          // body throws.
          get.releaseConnection();
          }
	}
}
