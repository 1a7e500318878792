/*
 * Builds a dataflow viewer settings form with server URL, synchronizer URI, login and a password
 * that always starts empty.
 */
package com.elnetec.so6.dataflow.util;

public class DataflowConfiguration extends LsClassicPropertiesEditor {
  
  public DataflowConfiguration() {
    this("","","");
  }

  /**
   * Null arguments become empty strings before they are used as field defaults.
   */
  public DataflowConfiguration(String server, String uri, String login) {
    super("Dataflow viewer configuration");
    addTextPropertie("server", "Server URL", (server == null ? "" : server));
    addTextPropertie("uri", "Synchronizer URI", (uri == null ? "" : uri));
    addTextPropertie("login", "Login", (login == null ? "" : login));
    addPasswordPropertie("passwd", "Password", "");
  }

}
