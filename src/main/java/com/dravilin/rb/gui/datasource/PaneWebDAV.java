/*
 * Builds a form for one datasource: host, port, base URL, username, password and an optional
 * alias. Construction lays out the fields, and loadDefaults asks the server connection for
 * datasource types and previously used hostnames, then fills the fields from an existing
 * datasource if one was given. Callers run validateInput before process, which turns the fields
 * into a new Datasource or updates the given one in place. While the field shows a placeholder,
 * the stored password is held decrypted in realPassword, and passwordModified decides whether that
 * value or the typed text is saved.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBNumericTextField;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class PaneWebDAV extends DatasourcePane
{
  private JComboBox host;
  private RBTextField username;
  private RBTextField baseURL;
  private RBTextField alias;
  private RBNumericTextField port;
  private RBPasswordField password;
  /**
   * Decrypted stored password, never put into the field; it is null for a new datasource, which
   * makes every key release in the password field count as a change.
   */
  private String realPassword;
  /**
   * Set on key release in the password field when its text differs from the placeholder. process()
   * then saves the field's text instead of realPassword.
   */
  private boolean passwordModified;
  /**
   * Type picked in loadDefaults and written into the datasource by process; it stays null if no
   * type matched.
   */
  private SupportedDBS tempType;
  

  
  
  public PaneWebDAV(JDialog parent, TsunamiConn tcon, Datasource ds )
  {
    super(parent, tcon, ds);
    
    // ds is assigned here as well as in super so that init, and loadDefaults through it, can read
    // it, which is why this must come before init.
    this.tcon = tcon;
    this.ds = ds;
    init();
  }
  
  
  
  
  private void init()
  {
    // Two columns, a 120-pixel label column and a filling field column, and thirteen rows: six
    // 20-pixel field rows at indices 0 to 10 with 10-pixel gaps between them, then a 15-pixel gap
    // and the test button row at index 12.
    double size[][] =
        { { 120, TableLayout.FILL },
          { 20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 15, 20 } };
    setLayout(new TableLayout(size));
    
    
    JLabel hostLabel = new JLabel("Host:");
    host = new RBComboBox();
    host.setEditable(true);
    
    JLabel portLabel = new JLabel("Port:");
    port = new RBNumericTextField(20);
    
    JLabel databaseLabel = new JLabel("Base URL:");
    baseURL = new RBTextField(20);

    JLabel usernameLabel = new JLabel("Username:");
    username = new RBTextField(20);
    
    JLabel passwordLabel = new JLabel("Password:");
    password = new RBPasswordField(20);
    // A key release counts only when the text no longer equals the placeholder.
    password.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent e)
      {
        passwordModified = realPassword == null || ! new String(password.getPassword()).equals("        ");
      }
    });
    
    JLabel aliasLabel = new JLabel("Alias (optional):");
    alias = new RBTextField(20);
    
    // Runs before the components are added, and returns early on a server error, leaving the
    // fields that come after that point empty.
    loadDefaults();
    
    add(hostLabel, "0,0");
    add(host, "1,0");
    
    add(portLabel, "0,2");
    add(port, "1,2");
    
    add(databaseLabel, "0,4");
    add(baseURL, "1,4");
    
    add(usernameLabel, "0,6");
    add(username, "1,6");
    
    add(passwordLabel, "0,8");
    add(password, "1,8");
    
    add(aliasLabel, "0,10");
    add(alias, "1,10");
    
    // testConnection comes from DatasourcePane and goes under the field column.
    add(testConnection, "1,12");
  }

  
  
  
  
  
  public void loadDefaults()
  {
    /* Get the SupportedDBS object for WebDAV datasources */
    HashMap<Integer, SupportedDBS> types = new HashMap<Integer, SupportedDBS>();
    try
    {
      types = tcon.getAllDatasourceTypes();
    }
    catch (AuthorizationException e)
    {
      RBException.handleAuthorizationException(e);
      return;
    }
    catch (ExpiredSessionException e)
    {
      // If the session handler reports success, the whole method runs again from the start;
      // otherwise the pane stays unfilled.
      if (! RBException.handleExpiredSessionException(e, tcon))
        return;
      loadDefaults();
      return;
    }
    catch (UnexpectedException e)
    {
      RBException.handleGlobalError(e);
      return;
    }
    
    // The loop does not stop at the first match, so when several types have general type 3, the
    // last one the map yields is kept.
    for (SupportedDBS dbs : types.values())
      if (dbs.getGeneralType() == 3)
      {
        tempType = dbs;
      }

    
    
    
    
    
    
    /* Load up previously used hostnames */
    host.addItem("");
    LinkedList<String> hosts = new LinkedList<String>();
    try
    {
      hosts = tcon.getUsedHostnames(0);
    }
    catch (AuthorizationException e)
    {
      RBException.handleAuthorizationException(e);
      return;
    }
    catch (ExpiredSessionException e)
    {
      if (! RBException.handleExpiredSessionException(e, tcon))
        return;
      // The blank entry was already added above, so it is removed before the retry adds it again,
      // which avoids a duplicate.
      host.removeAllItems();
      loadDefaults();
      return;
    }
    catch (UnexpectedException e)
    {
      RBException.handleGlobalError(e);
      return;
    }
    
    for (String hostName : hosts)
      host.addItem(hostName);
    
    
    // The stored host is selected upper-cased; because the combo box is editable, that text shows
    // even when it is not among the listed hosts.
    if (ds != null)
      host.setSelectedItem(ds.getHost().toUpperCase());
    
    
    if (ds != null)
      port.setText(ds.getPort()+"");
    else
      port.setText("80");

    
    if (ds != null)
      baseURL.setText(ds.getDatabase());
    
    if (ds != null)
      username.setText(ds.getUsername());

    
    if (ds != null) {
      // Eight spaces stand in for the stored password, and the keyReleased listener compares
      // against exactly this string.
      password.setText("        ");
      realPassword = ds.getPassword();
      
      // Decrypt password
      try
      {
        realPassword = Boutros.decrypt(realPassword);
      }
      catch (GeneralSecurityException e)
      {
        Trace.error("Could not decrypt datasource password: " + e.getMessage());
      }
    }
    
    if (ds != null)
      alias.setText(ds.getName());
  }
  

  /**
   * Only host and port are checked for being non-empty; process relies on this, since it trims the
   * selected host and parses the port without further checks.
   */
  public boolean validateInput()
  {
    if ( Helper.isEmpty((String) host.getSelectedItem()) )
    {
      RBOptionPane.showMessageDialog(this, "Please specify the hostname or IP address for this datasource!", "Invalid Input", RBOptionPane.ERROR_MESSAGE);
      host.requestFocus();
      return false;
    }
    
    
    if ( Helper.isEmpty(port.getText()) )
    {
      RBOptionPane.showMessageDialog(this, "Please specify the database port for this datasource!", "Invalid Input", RBOptionPane.ERROR_MESSAGE);
      port.requestFocus();
      return false;
    }
    
    
    return true;
  }
  
  
  
  
  
  
  
  
  public void process()
  {
    int tempPort = Integer.parseInt(port.getText());
    String tempHost = ((String) host.getSelectedItem()).trim();
    String tempBaseURL = baseURL.getText().trim();
    String tempUsername = username.getText().trim();
    
    String tempPassword = null;
    
    // An untouched placeholder keeps the decrypted stored password, which is then encrypted again;
    // for a new datasource, or after any edit, the field's text is saved.
    if (! passwordModified && realPassword != null)
      tempPassword = realPassword;
    else
      tempPassword = new String(password.getPassword());
    
    // Encrypt password
    try
    {
      tempPassword = Boutros.encrypt(tempPassword);
    }
    catch (GeneralSecurityException e)
    {
      Trace.error("Could not encrypt datasource password: " + e.getMessage());
    }
    
    String tempAlias = null;
    // With no alias, the name is built from host and port; for example, host srv and port 8080
    // give srv:8080.
    if (Helper.isEmpty(alias.getText()))
      tempAlias = tempHost + ":" + tempPort;
    else
      tempAlias = alias.getText().trim();
    
    // A new Datasource is owned by the user from tcon; an existing one is changed in place, so the
    // object passed to the constructor sees the new values.
    if (ds == null)
      ds = new Datasource(
          tempAlias,
          tcon.getUser(),
          tempType,
          tempHost,
          tempPort,
          tempBaseURL,
          tempUsername,
          tempPassword
        );
    else
    {
      ds.setDatasourceType(tempType);
      ds.setPort(tempPort);
      ds.setHost(tempHost);
      ds.setDatabase(tempBaseURL);
      ds.setUsername(tempUsername);
      ds.setPassword(tempPassword);
      ds.setName(tempAlias);
    }
  }
}
