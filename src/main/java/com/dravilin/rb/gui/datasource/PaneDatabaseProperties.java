/*
 * Edits the connection settings of a database datasource in a form with type, host, port,
 * database, username, password, alias and an Advanced button. The constructor builds the controls.
 * loadDefaults then fills the type and host combos from the server connection tcon and copies the
 * values of an existing ds into the fields. validateInput must pass before process, which reads
 * the fields back, encrypts the password, and either creates a new Datasource or updates ds in
 * place. One Listener fills the port with the chosen type's default and opens the advanced dialog.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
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
import com.dravilin.rbservice.model.ObjectDependency;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class represents a Cause database server property pane
 *
 */
public class PaneDatabaseProperties extends DatasourcePane {

	/**
	 * Holds the DEFAULT_DB placeholder for a new datasource, then each SupportedDBS that is a
	 * database type.
	 */
	private JComboBox           type;
	private JComboBox           host;
	private RBTextField         username;
	private RBTextField         database;
	private RBTextField         alias;
	private RBNumericTextField  port;
	private RBPasswordField     password;
	private JButton             advanced;

	/**
	 * Decrypted stored password of an existing ds; stays null for a new one, so process then
	 * always takes the field contents.
	 */
	private String              realPassword;
	/**
	 * Set by any typed key in the password field. While false, process() saves realPassword
	 * instead of the mask.
	 */
	private boolean             passwordModified;

	/**
	 * Created in the constructor before init(), because init and clearCombos attach it.
	 */
	private Listener            listener;
	/**
	 * validateInput compares the selection with this exact instance using ==, which works because
	 * loadDefaults adds this same object.
	 */
	private String              DEFAULT_DB = "<Select Database Type>";

	public PaneDatabaseProperties(JDialog parent, TsunamiConn tcon, Datasource ds) {
		super(parent, tcon, ds);
		listener = new Listener();
		init();
	}

	private void init() {
		// A 125-pixel label column and a filling column; rows alternate 20-pixel controls with
		// 10-pixel gaps and a final 15-pixel gap, so controls sit on even rows 0 to 14.
		double[][] size = {{125, TableLayout.FILL}, {20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 15, 20}};
		setLayout(new TableLayout(size));

		JLabel typeLabel = new JLabel("Database Type:");
		type = new JComboBox();
		type.setEditable(false);
		type.setRenderer(new RBListCellRenderer());
		type.addActionListener(listener);

		JLabel hostLabel = new JLabel("Host:");
		host = new RBComboBox();
		host.setEditable(true);

		JLabel portLabel = new JLabel("Port:");
		port = new RBNumericTextField(20);

		JLabel databaseLabel = new JLabel("Database:");
		database = new RBTextField(20);

		JLabel userLabel = new JLabel("Username:");
		username = new RBTextField(20);

		JLabel passwordLabel = new JLabel("Password:");
		password = new RBPasswordField(20);

		password.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e){
				passwordModified = true;
			}
		});

		JLabel aliasLabel = new JLabel("Alias (optional):");
		alias = new RBTextField(20);

		advanced = new JButton("Advanced...");
		advanced.addActionListener(listener);

		JPanel advancedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		advanced.setSize(110, 20);
		advanced.setPreferredSize(new Dimension(110, 20));
		advancedPanel.add(advanced);
		advancedPanel.setBackground(RelationshipBuilder.dialogPanelColor);
		JPanel testPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		testPanel.add(testConnection);
		testPanel.setBackground(RelationshipBuilder.dialogPanelColor);
	
		
		loadDefaults();

		add(typeLabel, "0,0");
		add(type, "1,0");

		add(hostLabel, "0,2");
		add(host, "1,2");

		add(portLabel, "0,4");
		add(port, "1,4");

		add(databaseLabel, "0,6");
		add(database, "1,6");

		add(userLabel, "0,8");
		add(username, "1,8");

		add(passwordLabel, "0,10");
		add(password, "1,10");

		add(aliasLabel, "0,12");
		add(alias, "1,12");

		add(advancedPanel, "0,14");
		add(testConnection,"1,14");

	}

	public void loadDefaults() {

		// load the type
		if (ds == null) {
			// Added to the empty combo, the placeholder becomes the first selection; the Listener
			// ignores it because it is not a SupportedDBS.
			type.addItem(DEFAULT_DB);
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
			// When the handler reports a renewed session, the combos are emptied and the whole
			// load restarts, so items are not added twice; otherwise loading stops here.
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
			if (dbs.isDatabaseType())
				type.addItem(dbs);
		}

		// Selecting the stored type fires the Listener, which writes the type's default port, so
		// the stored port must be set after this.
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
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return;
		}
		// An existing ds then has its host selected in upper case, which the editable combo
		// accepts even when it is not among these names.
		for (String hostName : hosts) {
			host.addItem(hostName);
		}

		// display ds related information
		if (ds != null) 
			host.setSelectedItem(ds.getHost().toUpperCase());

		if (ds != null) 
			port.setText("" + ds.getPort());

		if (ds != null) 
			database.setText(ds.getDatabase());

		if (ds != null) 
			username.setText(ds.getUsername());

		if (ds != null) {
			// Eight spaces stand in the field in place of the stored password.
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
		// Advanced stays off for a new datasource and for one with no agent info; with an enabled
		// agent the button keeps its default enabled state.
		if (ds == null) 
			advanced.setEnabled(false);
		else {
			if (ds.getAgentInfo() == null) { // DS does not have a related entry in AgentInfo table!
				advanced.setEnabled(false);
				if (ds.getDatasourceType().isCauseEnabled())
				{
					Trace.warn("DS does not have corresponding entry in agent_info: " + ds.getId());
				}
			}
			else { // DS is associated with an agent
				if (!ds.getAgentInfo().isEnabled()) { // cause is not enabled for this DS
					// With the agent disabled, Advanced is enabled only when some rule depending
					// on this ds is active.
					boolean enableAdvanced = false;
					// ****** query all active rules and check if this ds is dependent on any one of them
					HashMap<Integer,ObjectDependency> deps = new HashMap<Integer,ObjectDependency>();
					try 
					{
						// These handlers do not return, so on failure deps stays empty and
						// Advanced stays disabled.
						deps = tcon.getDatasourceDependencies(ds);
					}
					catch(AuthorizationException ae)
					{
						RBException.handleAuthorizationException(ae);
					}
					catch(ExpiredSessionException ese)
					{
						RBException.handleExpiredSessionException(ese, tcon);
					} 
					catch(UnexpectedException e) {
						RBException.handleGlobalError(e);
					}
					Rule rule;
					for (ObjectDependency dep : deps.values()) {
						rule = dep.getDependentRule();
						if (rule.isActive()) {
							enableAdvanced = true;
							break;
						}
					}
					advanced.setEnabled(enableAdvanced);
				}
			}			
		}
	}

	private void clearCombos() {
		// Detached while items are removed so clearing does not reset the port, then reattached
		// for the reload.
		type.removeActionListener(listener);
		type.removeAllItems();
		type.addActionListener(listener);
		host.removeAllItems();
	}

	public boolean validateInput() {
		// Checks stop at the first missing type, host, port or database, showing a message and
		// focusing that field; username, password and alias may be empty.
		if (type.getSelectedItem() == DEFAULT_DB) {
			RBOptionPane.showMessageDialog(this, "Please select a database type for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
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
		else if (Helper.isEmpty(database.getText())) {
			RBOptionPane.showMessageDialog(this, "Please specify the database name for this datasource!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			database.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Requires validateInput to have passed: the type is cast to SupportedDBS and the port text
	 * parsed as an int.
	 */
	public void process() {
		// get tempType
		SupportedDBS tempType = (SupportedDBS)type.getSelectedItem();

		// get the port
		int tempPort = Integer.parseInt(port.getText());

		// get host 
		String tempHost = ((String)host.getSelectedItem()).trim();

		// get database
		String tempDatabase = database.getText().trim();

		// get username
		String tempUsername = username.getText().trim();

		// get password
		String tempPassword = null;
		// An untouched field keeps the stored password. Once a key is typed in the field, its
		// contents, even empty, replace it.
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
		// An empty alias defaults to database@host, e.g. database sales on host db1 gives
		// sales@db1.
		if (Helper.isEmpty(alias.getText()))
			tempAlias = tempDatabase + "@" + tempHost;
		else
			tempAlias = alias.getText().trim();
		// A name starting with anything but a letter or digit gets a DB: prefix, e.g. _test
		// becomes DB:_test.
		if (!Character.isLetterOrDigit(tempAlias.charAt(0)))
			tempAlias = "DB:" + tempAlias;

		// A new Datasource is owned by tcon.getUser(); an existing ds is updated in place.
		if (ds == null)
			ds = new Datasource(tempAlias, tcon.getUser(), tempType, tempHost, tempPort, tempDatabase, tempUsername, tempPassword);
		else {
			ds.setDatasourceType(tempType);
			ds.setPort(tempPort);
			ds.setHost(tempHost);
			ds.setDatabase(tempDatabase);
			ds.setUsername(tempUsername);
			ds.setPassword(tempPassword);
			ds.setName(tempAlias);
		}
	}

	class Listener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == type) 
			{
				// Skips the placeholder string; a real type replaces the port with its default,
				// and a default of 0 leaves the field blank.
				if(type.getSelectedObjects()[0] instanceof SupportedDBS)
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
			else if (e.getSource() == advanced) {
				// Only when the dialog reports a change does its datasource replace ds, which
				// process then updates.
				DatasourceAdvancedDialog dialog = new DatasourceAdvancedDialog(parent, tcon, getDatasource());
				if (dialog.isModified()) {
					ds = dialog.getDatasource();
				}
			}
		}
	}
}
