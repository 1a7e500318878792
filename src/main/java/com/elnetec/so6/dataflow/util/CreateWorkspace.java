/*
 * Builds and runs a Swing form for creating a local workspace. The constructor adds five fields
 * through the inherited editor and shows them with editProperties. Unless that returns null, it
 * opens a progress view, reads the entered values and runs CreateGenericWsConnection before the
 * constructor returns. Any failure is printed, shown in a message dialog and closes the view. main
 * takes a client class name and reads the other replica settings from system properties, and it
 * prints usage when given more than one argument.
 */
package com.elnetec.so6.dataflow.util;

import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.libresource.so6.adapter.ls.exec.ui.CreateLibresourceReplica;
import org.libresource.so6.adapter.ls.tools.IndeterminateProgressView;
import org.libresource.so6.core.client.AuthenticationException;
import org.libresource.so6.core.client.LocalException;
import org.libresource.so6.core.client.ServerException;
import org.libresource.so6.core.client.UnableToContactServerException;
import org.libresource.so6.core.exec.CreateGenericWsConnection;

public class CreateWorkspace extends LsClassicPropertiesEditor {

  /**
   * Set only from the editor's result inside the constructor, so they stay null when the form
   * returns null.
   */
  private String    basePath, wsName, queueId, login, password ;
  private IndeterminateProgressView view ;

  /**
   * @param defaultUri default value of the synchronizer URI field
   * @param clientClass the class of the client that talks to the server
   */
  public CreateWorkspace(String defaultUri, String clientClass) throws IOException {
    super("Create Workspace") ;
    addTextPropertie("wsName", "Workspace Name :", "") ;
    addPathPropertie("basePath", "Local Base Path :", "") ;
    addTextPropertie("synchronizerURI", "Synchronizer URI :", defaultUri) ;
    addTextPropertie("login", "Login :", "") ;
    addPasswordPropertie("password", "Password :", "") ;
    // Whole creation is skipped when this returns null, and then the constructor ends with no view
    // and no server call.
    Hashtable result = editProperties() ;
    if (result != null) {
      // Opened before any value is read, so every catch branch below can close it.
      view = new IndeterminateProgressView("Workspace creation","Please wait during the local workspace creation...");
      basePath = (String)result.get("basePath") ;
      wsName = (String)result.get("wsName") ;
      String uri = (String)result.get("synchronizerURI") ;
      login = (String)result.get("login") ;
      // Only the URI is read into a local, since it is passed straight to the connection.
      password = (String)result.get("password") ;

      try {
          // Runs synchronously in the constructor. The URI typed in the dialog is used, while
          // the client class comes from the caller rather than the form.
          new CreateGenericWsConnection(basePath,wsName,clientClass,login,password,uri,null).execute();
      } catch (AuthenticationException ae) {
          ae.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Invalide user name or password</b><br></html>") ;
          view.dispose();
      } catch (ServerException se) {
          se.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Server error</b><br>"+se.getMessage()+"</html>") ;
          view.dispose();
      } catch (IOException io) {
          io.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Local error (IO error)</b><br>"+io.getMessage()+"</html>") ;
          view.dispose();
      } catch (UnableToContactServerException ce) {
          ce.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Unable to contact server</b><br>"+ce.getMessage()+"</html>") ;
          view.dispose();
      } catch (LocalException le){
          le.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Local error</b><br>"+le.getMessage()+"</html>") ;
          view.dispose();
      } catch (Exception e) {
          e.printStackTrace() ;
          JOptionPane.showMessageDialog(null,"<html><b>Error</b><br>"+e.getMessage()+"</html>") ;
          view.dispose();
      }
    }
    // no progress view exists when the dialog was cancelled
    if (view != null)
      view.dispose() ;
  }


  public static void main(String[] args) throws Exception {

      String queueId,basePath,login,password,wsName,clientClass;

      // Two or more arguments only print this help and create nothing; zero arguments fall through
      // both branches and main does nothing.
      if (args.length>1) {
          System.err.println("The only parameter required is the client class name") ;
          System.err.println("To set default value please use System properties") ;
          System.err.println(" (1) createLibresourceReplica.basePath = workspace local base path") ;
          System.err.println(" (2) createLibresourceReplica.wsName   = name of the workspace") ;
          System.err.println(" (3) createLibresourceReplica.queueId  = the synchronizer URI") ;
          System.err.println(" (4) createLibresourceReplica.login    = user login") ;
          System.err.println(" (5) createLibresourceReplica.password = user password") ;
      } else if (args.length==1) {
          // Each setting falls back to an empty string when its system property is absent.
          queueId = System.getProperties().getProperty("createLibresourceReplica.queueId","");
          basePath = System.getProperties().getProperty("createLibresourceReplica.basePath","");
          login = System.getProperties().getProperty("createLibresourceReplica.login","");
          password = System.getProperties().getProperty("createLibresourceReplica.password","");
          wsName = System.getProperties().getProperty("createLibresourceReplica.wsName","");
          clientClass = args[0];


          new CreateLibresourceReplica(queueId,basePath,login,password,wsName,clientClass,null);
	      // Reached only when the replica constructor returns; main declares throws Exception, so
	      // an exception there ends main before this message.
	      JOptionPane.showMessageDialog(null,"<html>Your replica has been created localy.<br>(Refresh your browser to see it...)</html>") ;
      }
  }
}
