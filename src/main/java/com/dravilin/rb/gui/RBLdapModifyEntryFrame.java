/*
 * Builds the dialog that creates or edits an LDAP modify-entry action, made of a datasource
 * picker, a DN field with an insert button and a pane listing LdapAttribute entries. Each
 * constructor stores the connection, cause and variable lists, sets the title and size, and then
 * calls init, which builds and shows the dialog. If no LDAP datasource is registered, init offers
 * to register one and disposes the dialog if the user declines or nothing is added. The verify
 * override requires a selected datasource and at least one attribute entry, and process copies the
 * datasource, DN and attribute list into a new or existing LDAPModifyEntryAction.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.LdapAttribute;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LDAPModifyEntryAction;
import com.dravilin.util.ScreenSizeUtil;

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

public class RBLdapModifyEntryFrame extends RBActionDialog implements ActionListener {
	
	/**
	 * Header text and image resource name, passed to the RBActionDialog constructor.
	 */
	private final static String topMessage = "Modify an entry in a LDAP repository";
	private final static String bottomMessage = "Specify a DN and list of attributes to modify";
	private final static String imageID = "action_ldap_modify_l.gif";
	
	private Cause cause;
	private JButton btInsert;
	private RBDatasourcePane dsPane;
	private TsunamiConn tcon;
	private RBEmbedPane basePane;
	/**
	 * Shared with both the DN pane and the attribute pane, so values there can draw on the same
	 * variables.
	 */
	private LinkedList globalHash, localHash;
	private Map<Integer, Datasource> datasources;
	private VariableHash allVariables;
	/**
	 * Holds the list of attribute changes, which is read by both verify and process.
	 */
	private RBDataAttributePane<LdapAttribute> attrPane; 
	
	/**
	 * The two constructors differ only in the parent window type and must stay in step; init runs
	 * last because it reads the fields set here.
	 */
	public RBLdapModifyEntryFrame(TsunamiConn tcon, Cause cause, LDAPModifyEntryAction action, LinkedList globalHash, LinkedList localHash,
								  VariableHash allVariables, JDialog parent){
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		// A null action means a new action, so no name is shown in the title.
		if (action==null) 
			setTitle("New LDAP Modify Entry Action");
		else
			setTitle("LDAP Modify Entry Action Properties - " + action.getName());
		
		// At 600 px this dialog is taller than the delete dialog, which leaves room for the
		// attribute pane under the bind settings.
		ScreenSizeUtil.setComponentSize(this, 610, 600);
		this.setLocationRelativeTo(parent);
		init();		
	}
	
	public RBLdapModifyEntryFrame(TsunamiConn tcon, Cause cause, LDAPModifyEntryAction action, LinkedList globalHash, LinkedList localHash,
								  VariableHash allVariables, JFrame parent){
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		if (action==null) 
			setTitle("New LDAP Modify Entry Action");
		else
			setTitle("LDAP Modify Entry Action Properties - " + action.getName());
		
		ScreenSizeUtil.setComponentSize(this, 610, 600);
		this.setLocationRelativeTo(parent);
		init();		
	}
	
	private void init(){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			
		JPanel searchPanel = new JPanel();
		searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));
		// Labels take 90 px and the controls take the rest; the 25-px rows at indices 0 and 2 hold
		// the datasource and DN, and each is followed by a 5-px gap.
		double[][] size = {{90, TableLayout.FILL}, {25, 5, 25, 5}};
		searchPanel.setLayout(new TableLayout(size));
		searchPanel.setBorder(new TitledBorder("Bind Settings"));
		
		Datasource oldDS = null;
		// In edit mode the stored datasource is passed in so that it is preselected.
		if(!bNew){
			oldDS = ((LDAPModifyEntryAction)action).getDatasource();
		}
		dsPane = new RBDatasourcePane(tcon, "LDAP Datasource", 1, oldDS, this, false, true, false, false, false);
		// An empty datasource list stops init early, leaving a disposed dialog that was never
		// shown.
		if(dsPane.getDatasources().size()==0){
			int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(), "There are no LDAP datasources currently registered.<br>Would you like to register a new LDAP datasource?", "No Registered LDAP", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Register LDAP", "Cancel"}, null);		
			if(result!=JOptionPane.YES_OPTION){
				dispose();
				return;
			}else{
				// A null result from registration is handled like cancelling.
				if(dsPane.addNewDatasource() == null ){
					dispose();
					return;
				}
			}
		}

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.add(new RBLabel("Datasource:"));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		searchPanel.add(labelPanel, "0,0");
		searchPanel.add(dsPane, "1,0");
		
		basePane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
		JScrollPane sp = basePane.createField();
		// A 25-px height keeps the DN field one line tall to fit its table row.
		sp.setPreferredSize(new Dimension(420, 25));

		JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		
		btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
		btInsert.setMargin(new Insets(1,0,1,0));
		btInsert.addActionListener(this);
		inPanel.add(sp);
		inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		inPanel.add(btInsert);
		
		labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		labelPanel.add(new RBLabel("DN:"));
		searchPanel.add(labelPanel, "0,2");
		searchPanel.add(inPanel, "1,2");

		panel.add(searchPanel);
		panel.add(Box.createRigidArea(new Dimension(0, 12)));
		
		// Added straight to the vertical box panel below the bind settings; the 10-px bottom
		// border separates it from the dialog's lower edge.
		this.attrPane = new RBDataAttributePane<LdapAttribute>(this, cause, globalHash, localHash, tcon, 3);
		attrPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		panel.add(attrPane);
		
		// Edit mode reloads both the DN and the saved attribute list; new mode only clears the DN
		// and leaves the attribute pane in its initial state.
		if(!bNew){
			LDAPModifyEntryAction castAction = (LDAPModifyEntryAction)action;
			basePane.loadPane(castAction.getCurrentDN());
			attrPane.loadAttributes(castAction.getAttributes());
		}else{
			basePane.setText("");
		}
		
		getContentPane().add(panel, BorderLayout.CENTER);
		// The dialog is shown only after every component has been placed.
		this.setVisible(true);
	}
	
	public void actionPerformed(ActionEvent event){
		event.getActionCommand();
		
		// The insert button asks the DN pane to insert an object into its field.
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

	protected String getDefaultName() {
		return "Modify LDAP entry";
	}

	/**
	 * The attribute list is read from the pane at save time, so edits made in the pane reach the
	 * action only through this method.
	 */
	protected void process(String name) {
		if(bNew){
			action = new LDAPModifyEntryAction(name, getDatasource(), basePane.getDynamicString(), attrPane.getAttributes());
		}else{
			LDAPModifyEntryAction castAction = (LDAPModifyEntryAction)action;
			
			castAction.setDatasource(getDatasource());
			castAction.setCurrentDN(basePane.getDynamicString());
			castAction.setAttributes(attrPane.getAttributes());
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so an action with no datasource reports
	 * only that error. An empty DN is not checked.
	 */
	protected boolean verify() {
		if (getDatasource()==null){
			RBOptionPane.showMessageDialog(this, "No valid ldap datasource has been selected", "Invalid Datasource", JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		
		if (attrPane.getAttributes().size()==0){
			RBOptionPane.showMessageDialog(this, "At least one attribute action is required.", "Insufficient Actions", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when nothing is selected; verify relies on this.
	 */
	private Datasource getDatasource(){
		return dsPane.getSelectedDS();
	}
	
}
