/*
 * Edits the connection settings of an LDAP datasource in a form with type, host, port, user DN,
 * password and alias. The constructor builds the controls. loadDefaults then fills the type and
 * host combos from tcon and copies an existing ds into the fields. validateInput must pass before
 * process, which reads the fields back, encrypts the password, and creates a new Datasource or
 * updates ds in place. The Listener fills the port with the selected type's default.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class represents an LDAP server property pane
 *
 */
public class PaneLDAP extends DatasourcePane {

	/**
	 * Holds the DEFAULT_LDAP placeholder for a new datasource, then each SupportedDBS whose
	 * general type is 1.
	 */
	private JComboBox           type;
	private JComboBox           host;
	private RBTextField         userDN;
	private RBTextField         alias;
	private RBNumericTextField  port;
	private RBPasswordField     password;

	/**
	 * Decrypted stored password of an existing ds; null for a new one, so process then always uses
	 * the field contents.
	 */
	private String              realPassword;
	/**
	 * Set by any typed key in the password field. While false, process() saves realPassword
	 * instead of the mask.
	 */
	private boolean             passwordModified;

	/**
	 * validateInput compares by identity, which works because this same instance is the one added
	 * to the combo.
	 */
	private String              DEFAULT_LDAP = "<Select LDAP Type>";
	/**
	 * Initialized with the fields, so it exists before the constructor runs init, which attaches
	 * it.
	 */
	private Listener            listener     = new Listener();

	public PaneLDAP(JDialog parent, TsunamiConn tcon, Datasource ds) {
		super(parent, tcon, ds);
		init();
	}

	private void init() {
		// Rows alternate 20-pixel controls and 10-pixel gaps, with a 15-pixel gap before the test
		// connection button on row 12.
		double[][] size = {{120, TableLayout.FILL}, {20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 15, 20}};
		setLayout(new TableLayout(size));

		// LDAP Type
		JLabel typeLabel = new JLabel("LDAP Type:");
		type = new JComboBox();
		type.setEditable(false);
		type.setRenderer(new RBListCellRenderer());
		type.addActionListener(listener);

		// LDAP Host
		JLabel hostLabel = new JLabel("Host:");
		host = new RBComboBox();
		host.setEditable(true);

		// LDAP Port
		JLabel portLabel = new JLabel("Port:");
		port = new RBNumericTextField(20);

		// LDAP USer DN
		JLabel userDNLabel = new JLabel("User DN:");
		userDN = new RBTextField(20);

		// LDAP Password
		JLabel passwordLabel = new JLabel("Password:");
		password = new RBPasswordField(20);

		password.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e){
				passwordModified = true;
			}
		});

		// LDAP Alias
		JLabel aliasLabel = new JLabel("Alias (optional):");
		alias = new RBTextField(20);

		// load the defaults
		loadDefaults();

		// now add it to the table
		add(typeLabel, "0,0");
		add(type, "1,0");

		add(hostLabel, "0,2");
		add(host, "1,2");

		add(portLabel, "0,4");
		add(port, "1,4");

		add(userDNLabel, "0,6");
		add(userDN, "1,6");

		add(passwordLabel, "0,8");
		add(password, "1,8");

		add(aliasLabel, "0,10");
		add(alias, "1,10");

		add(testConnection,"1,12");

	}

	// **************************************** PUBLIC METHODS **************************************************
	
	public void loadDefaults() {

		// load the type
		if (ds == null) {
			// Added to the empty combo, the placeholder becomes the first selection; the Listener
			// ignores it since it is not a SupportedDBS.
			type.addItem(DEFAULT_LDAP);
		}
		HashMap<Integer,SupportedDBS> types = new HashMap<Integer,SupportedDBS>();
		try 
		{
			types = tcon.getAllDatasourceTypes();
		}
		catch(AuthorizationException ae)
		{
			RBException.handleAuthorizationException(ae);
			return;
		}
		catch(ExpiredSessionException ese)
		{
			// After a renewed session the combos are cleared and loading restarts from the top, so
			// nothing is added twice; otherwise it stops here.
			if( ! RBException.handleExpiredSessionException(ese, tcon) )
				return;
			clearCombos();
			loadDefaults();
			return;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return;
		}
		for (SupportedDBS dbs : types.values()) {
			if (dbs.getGeneralType() == 1)
				type.addItem(dbs);
		}

		// This fires the Listener, which sets the type's default port; the stored port is written
		// afterwards and wins.
		if (ds != null) 
			type.setSelectedItem(ds.getDatasourceType());

		//load the host
		host.addItem("");
		LinkedList<String> hosts = new LinkedList<String>();
		try 
		{
			hosts = tcon.getUsedHostnames(0);
		}
		catch(AuthorizationException ae)
		{
			RBException.handleAuthorizationException(ae);
			return;
		}
		catch(ExpiredSessionException ese)
		{
			if( ! RBException.handleExpiredSessionException(ese, tcon) )
				return;
			clearCombos();
			loadDefaults();
			return;
		}
		catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return;
		}
		// An existing ds then has its host selected in upper case, which the editable combo
		// accepts even when it is not listed.
		for (String hostName : hosts) {
			host.addItem(hostName);
		}

		// display ds related information
		if (ds != null) 
			host.setSelectedItem(ds.getHost().toUpperCase());

		if (ds != null) 
			port.setText("" + ds.getPort());

		if (ds != null) 
			userDN.setText(ds.getUsername());

		if (ds != null) {
			// Eight spaces mask the field; the stored password is kept, decrypted, in
			// realPassword.
			password.setText("        ");
			realPassword = ds.getPassword();
			try {
				// If decryption fails, the error is traced and realPassword keeps the stored
				// value.
				realPassword = Boutros.decrypt(realPassword);
			} catch (GeneralSecurityException e) {
				Trace.error("Could not decrypt datasource password: " + e.getMessage());
			}
		}

		if (ds != null) 
			alias.setText(ds.getName());
	}

	private void clearCombos() {
		// Detached during removal so clearing does not trigger port updates, then reattached for
		// the reload.
		type.removeActionListener(listener);
		type.removeAllItems();
		type.addActionListener(listener);
		host.removeAllItems();
	}

	public boolean validateInput() {
		// Stops at the first missing type, host, port or user DN, with a message and focus on that
		// field; password and alias may be empty.
		if (type.getSelectedItem() == DEFAULT_LDAP) {
			RBOptionPane.showMessageDialog(this, "Please select LDAP type for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			type.requestFocus();
			return false;
		}
		else if (Helper.isEmpty((String)host.getSelectedItem())) {
			RBOptionPane.showMessageDialog(this, "Please specify the hostname or IP address for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			host.requestFocus();
			return false;
		}
		else if (Helper.isEmpty(port.getText())) {
			RBOptionPane.showMessageDialog(this, "Please specify the database port for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			port.requestFocus();
			return false;
		}
		else if (Helper.isEmpty(userDN.getText())) {
			RBOptionPane.showMessageDialog(this, "Please specify the User DN for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			userDN.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Requires validateInput to have passed, as the type is cast to SupportedDBS and the port
	 * parsed as an int.
	 */
	public void process() {
		// get tempType
		SupportedDBS tempType = (SupportedDBS)type.getSelectedItem();

		// get the port
		int tempPort = Integer.parseInt(port.getText());

		// get host 
		String tempHost = ((String)host.getSelectedItem()).trim();

		// get user DN
		String tempUserDN = userDN.getText().trim();

		// get password
		String tempPassword = null;
		// An untouched field keeps the stored password. After any typed key, the field contents,
		// even empty, are used.
		if (!passwordModified && realPassword != null) {
			tempPassword = realPassword;
		}
		else {
			tempPassword = new String(password.getPassword());
		}
		try {
			// Both the kept and the typed password go through encryption before being stored.
			tempPassword = Boutros.encrypt(tempPassword);
		} catch (GeneralSecurityException e) {
			Trace.error("Could not encrypt datasource password: " + e.getMessage());
		}

		// get name
		String tempAlias = null;
		// An empty alias defaults to the trimmed host, e.g. ldap1, with no prefix rule applied.
		if (Helper.isEmpty(alias.getText()))
			tempAlias = tempHost;
		else
			tempAlias = alias.getText().trim();

		// A new LDAP Datasource gets an empty database name; an existing ds keeps its database,
		// and only type, port, host, user DN, password and name change.
		if (ds == null)
			ds = new Datasource(tempAlias, tcon.getUser(), tempType, tempHost, tempPort, "", tempUserDN, tempPassword);
		else {
			ds.setDatasourceType(tempType);
			ds.setPort(tempPort);
			ds.setHost(tempHost);
			ds.setUsername(tempUserDN);
			ds.setPassword(tempPassword);
			ds.setName(tempAlias);
		}
	}

	// **************************************** INNER CLASSES **************************************************
	
	class Listener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only a real type selection sets the port; a default port of 0 leaves the field
			// blank.
			if (e.getSource() == type && type.getSelectedObjects()[0] instanceof SupportedDBS) 
			{
				SupportedDBS dbs = (SupportedDBS)(type.getSelectedObjects()[0]);

				if (port != null)
				{
					port.setText("" + dbs.getDefaultPort());
					if (port.getText().equals("0"))
						port.setText("");
				}
			}
		}
	}
}
