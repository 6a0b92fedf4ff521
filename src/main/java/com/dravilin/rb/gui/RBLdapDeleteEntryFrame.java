/*
 * Builds the dialog that creates or edits an LDAP delete-entry action, made of a datasource picker
 * and a DN field with an insert button. Each constructor stores the connection, cause and variable
 * lists, sets the title and size, and then calls init, which lays out the controls and shows the
 * dialog. If no LDAP datasource is registered, init asks the user to register one and disposes the
 * dialog without showing it if they decline or nothing is added. The verify override rejects an
 * empty datasource selection, and process either builds a new LDAPDeleteEntryAction or updates the
 * existing one in place.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LDAPDeleteEntryAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class RBLdapDeleteEntryFrame extends RBActionDialog implements ActionListener {
	
	/**
	 * Header text and image resource name, passed to the RBActionDialog constructor.
	 */
	private final static String topMessage = "Delete an entry in a LDAP repository";
	private final static String bottomMessage = "Specify the DN of the entry to remove";
	private final static String imageID = "action_ldap_delete_l.gif";
	
	private Cause cause;
	private JButton btInsert;
	private RBDatasourcePane dsPane;
	private TsunamiConn tcon;
	private RBEmbedPane basePane;
	/**
	 * Passed unchanged to the RBEmbedPane that edits the DN.
	 */
	private LinkedList globalHash, localHash;
	private Map<Integer, Datasource> datasources;
	private VariableHash allVariables;
	
	/**
	 * The two constructors differ only in the parent window type, so any change to one must be
	 * repeated in the other; init must come last because it reads every field set here.
	 */
	public RBLdapDeleteEntryFrame(TsunamiConn tcon, Cause cause, LDAPDeleteEntryAction action, LinkedList globalHash, LinkedList localHash,
								  VariableHash allVariables, JDialog parent){
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		// A null action means a new action is being created, so its name is left out of the title.
		if (action==null)
			setTitle("New LDAP Delete Entry Action");
		else
			setTitle("LDAP Delete Entry Action Properties - " + action.getName());

		// The size is set before setLocationRelativeTo so the dialog is centred on its final size.
		setSize(610, 300);
		setLocationRelativeTo(parent);
		init();
	}
	
	public RBLdapDeleteEntryFrame(TsunamiConn tcon, Cause cause, LDAPDeleteEntryAction action, LinkedList globalHash, LinkedList localHash,
								  VariableHash allVariables, JFrame parent){
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		if (action==null)
			setTitle("New LDAP Delete Entry Action");
		else
			setTitle("LDAP Delete Entry Action Properties - " + action.getName());

		setSize(610, 300);
		setLocationRelativeTo(parent);
		init();
	}
	
	
	public void init(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));
		
		JPanel searchPanel = new JPanel();
		searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
		// Columns are 90 px for labels plus the remaining width; of the row heights 10, 25, 15, 25
		// and 5, only the two 25-px rows (indices 1 and 3) hold controls, and the others are
		// spacing.
		double[][] size = {{90, TableLayout.FILL}, {10, 25, 15, 25, 5}};
		searchPanel.setLayout(new TableLayout(size));
		searchPanel.setBorder(new TitledBorder("Connection Settings"));
		
		// In edit mode the saved datasource is handed to the pane so that it shows up already
		// selected.
		Datasource oldDS = null;
		if(!bNew){
			oldDS = ((LDAPDeleteEntryAction)action).getDatasource();
		}
		dsPane = new RBDatasourcePane(tcon, "LDAP Datasource", 1, oldDS, this, false, true, false, false, false);
		// Returning early leaves the constructor with a disposed dialog that was never made
		// visible, so nothing below runs.
		if(dsPane.getDatasources().size()==0){
			int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(), "There are no LDAP datasources currently registered.<br>Would you like to register a new LDAP datasource?", "No Registered LDAP", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Register LDAP", "Cancel"}, null);		
			if(result!=JOptionPane.YES_OPTION){
				dispose();
				return;
			}else{
				// A null result is handled like a refusal and closes the dialog.
				if(dsPane.addNewDatasource() == null ){
					dispose();
					return;
				}
			}
		}
		
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.add(new RBLabel("Datasource:"));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		// Cell "0,1" is column 0, row 1, the first 25-px row.
		searchPanel.add(labelPanel, "0,1");
		searchPanel.add(dsPane, "1,1");
		
		basePane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
		JScrollPane sp = basePane.createField();
		// A height of 25 px matches the table row, so the DN field stays one line tall.
		sp.setPreferredSize(new Dimension(420, 25));

		JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		inPanel.add(sp);
		
		btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
		btInsert.setMargin(new Insets(1,0,1,0));
		btInsert.addActionListener(this);
		inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		inPanel.add(btInsert);

		labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		labelPanel.add(new RBLabel("Entry DN:"));
		searchPanel.add(labelPanel, "0,3");
		searchPanel.add(inPanel, "1,3");
		
		panel.add(searchPanel);
		panel.add(Box.createRigidArea(new Dimension(0, 12)));
		
		// Edit mode fills the field with the stored DN; new mode starts it empty.
		if (!bNew){
			LDAPDeleteEntryAction castAction = (LDAPDeleteEntryAction)action;
			basePane.loadPane(castAction.getCurrentDN());
		}else{
			basePane.setText("");
		}
		
		getContentPane().add(panel, BorderLayout.CENTER);
		// The dialog is shown only after every component has been added.
		this.setVisible(true);
	}
	
	/**
	 * Only the insert button is handled, and it asks the DN pane to insert an object at its field.
	 */
	public void actionPerformed(ActionEvent event){
		if(event.getSource()==btInsert){
			basePane.insertObject();
		}
	}
	
	private Datasource newDatasourceAction() {
		Datasource ds = RBMediator.getInstance().newDatasource(tcon, 1);
		if (ds==null) return null;
		datasources.put(ds.getId(), ds);

		return ds;
	}

	/**
	 * Returns null when nothing is selected, which verify checks.
	 */
	private Datasource getDatasource(){
		return dsPane.getSelectedDS();
	}
	
	/**
	 * The DN is stored as the pane's dynamic string rather than as plain text.
	 */
	protected void process(String name) {
		if (bNew){
			action = new LDAPDeleteEntryAction(name, getDatasource(), basePane.getDynamicString());
		}else{
			LDAPDeleteEntryAction castAction = (LDAPDeleteEntryAction)action;
			
			castAction.setDatasource(getDatasource());
			castAction.setCurrentDN(basePane.getDynamicString());
		}
	}
	
	/**
	 * Only the datasource is required here; an empty DN passes.
	 */
	protected boolean verify() {
		if (getDatasource()==null){
			RBOptionPane.showMessageDialog(this, "No valid ldap datasource has been selected", "Invalid Datasource", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Name for the action used when none is given.
	 */
	protected String getDefaultName() {
		return "Delete LDAP entry";
	}

}
