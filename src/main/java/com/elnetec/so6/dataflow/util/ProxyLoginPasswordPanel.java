/*
 * Shows a login and password editor as soon as it is built and keeps the answers for its getters.
 * isAuthentificationAvailable is true only when the form returned values and the login is not
 * blank.
 */
package com.elnetec.so6.dataflow.util;

import java.util.Hashtable;

public class ProxyLoginPasswordPanel extends LsClassicPropertiesEditor {

  private String    password, login ;

  /**
   * @param title title of the editor
   */
  public ProxyLoginPasswordPanel(String title) {
    super(title) ;
    addTextPropertie("login", "Login :", "") ;
    addPasswordPropertie("password", "Password :", "") ;

    processInformation() ;
  }
  

  public String getPassword() {
    return password ;
  }
  
  public String getLogin() {
    return login ;
  }

  public boolean isAuthentificationAvailable() {
    return password!=null && login!=null ;
  }
  
  private void processInformation() {

    Hashtable result = editProperties() ;
    if (result != null) {
      login = (String)result.get("login") ;
      password = (String)result.get("password") ;
      // A login of only spaces clears both values, so callers see the same nulls as for a form
      // that returned null.
      if (login.trim().length() ==0) {
        login = null ;
        password = null ;
      }
    }
  }
}
