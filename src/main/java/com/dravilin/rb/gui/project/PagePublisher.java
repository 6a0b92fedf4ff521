/*
 * Wizard page where the user picks the source datasource for mirroring, the SQL operations to
 * mirror (insert, update, delete) and the tables to mirror. The constructor only stores
 * references, and firstShown builds every component, so setValuesFromProject, validateInput and
 * clearBorder can only run after firstShown. The inner Listener handles action commands from the
 * datasource pane and clicks on the insert checkbox. Choosing a datasource checks its type,
 * connects it if needed, refreshes it through the connection and then loads its tables into the
 * select pane. validateInput writes the operations, datasource and chosen tables into the shared
 * ReplicationProject.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBObjectSelectPane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.rbservice.model.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class PagePublisher extends RBWizardPane {
	private JDialog parent;
	private TsunamiConn tcon;
	private ReplicationProject project;

	private JCheckBox cbInsert, cbUpdate, cbDelete;
	private RBObjectSelectPane selectPane;
	private RBDatasourcePane publisherPanel;
	
	private Datasource ds;
	private RBPanel wrapperPanel;
	private Listener listener;
		
	/**
	 * The listener is created here, before firstShown runs, because firstShown passes it to the
	 * insert checkbox and to the datasource pane.
	 */
	public PagePublisher(JDialog parent, TsunamiConn tcon, ReplicationProject project) {
		super("Publisher");
		
		this.parent = parent;
		this.tcon = tcon;
		this.project = project;
		listener = new Listener();
	}
	
	public void firstShown() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10,10,10,10),
				BorderFactory.createEtchedBorder()));
		
		wrapperPanel = new RBPanel(new BorderLayout());
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		cbInsert = new JCheckBox("Insert");
		cbInsert.setOpaque(false);
		// Only the insert checkbox gets the listener, because the insert setting decides whether
		// tables without keys may be chosen.
		cbInsert.addActionListener(listener);
		cbUpdate = new JCheckBox("Update");
		cbUpdate.setOpaque(false);
		cbDelete = new JCheckBox("Delete");
		cbDelete.setOpaque(false);
		RBPanel operationPanel = new RBPanel();
		operationPanel.setBorder(BorderFactory.createTitledBorder("SQL Operations to Mirror"));
		operationPanel.add(cbInsert);
		operationPanel.add(cbUpdate);
		operationPanel.add(cbDelete);
		
		// Stays null when there is no project or the project has no publish datasource yet;
		// otherwise it is passed to the datasource pane.
		Datasource oldDS = null;
		if(project != null && project.getPublishDatasource() != null) {
			oldDS = project.getPublishDatasource();
		}
		
		selectPane = RBObjectSelectPane.createTableSelectPane(tcon, ds);
		// The listener passed here receives the pane's "SD", "CD" and "SK" commands.
		publisherPanel = new RBDatasourcePane(tcon, "Source Datasource", 
				0, oldDS, listener, true, true, true);

		RBPanel topPanel = new RBPanel();
		topPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.add(operationPanel);
		topPanel.add(Box.createRigidArea(new Dimension(10,10)));
		topPanel.add(publisherPanel);
		
		wrapperPanel.add(topPanel, BorderLayout.NORTH);
		wrapperPanel.add(selectPane, BorderLayout.CENTER);

		add(wrapperPanel, BorderLayout.CENTER);
	}

	public void shown() {
        if (parent instanceof RBWizardNew) {
            ((RBWizardNew) parent).setHeader("Tsunami Mirroring Wizard - Source");
            ((RBWizardNew) parent).setDescription("Select the source of mirroring and tables to mirror.");
        }
    }
    
    //{{{ public void clearBorder
	public void clearBorder() {
		// Removes both the outer compound border and the inner padding; wrapperPanel exists only
		// after firstShown.
		setBorder(null);
		wrapperPanel.setBorder(null);
	}
	
	public void setValuesFromProject() {
		cbInsert.setSelected(project.isReplicateInsert());
		cbUpdate.setSelected(project.isReplicateUpdate());
		cbDelete.setSelected(project.isReplicateDelete());
		publisherPanel.setSelectedDS(project.getPublishDatasource());
		// Uses the same rule as the insert checkbox handler: tables without keys are allowed only
		// when inserts are mirrored.
		selectPane.setAllowNoKeys(project.isReplicateInsert());
		selectPane.selectTables(project.getPublishTables());
	}

	public boolean validateInput() {
		// At least one of the three operations must be ticked.
		if(!cbInsert.isSelected() && !cbUpdate.isSelected() && !cbDelete.isSelected()) {
			RBOptionPane.showMessageDialog(this,
					"Please select at least one SQL operation for Mirroring!",
					"Invalid Input", RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The operation flags are written before the datasource and table checks, so the project
		// keeps them even if a later check returns false.
		project.setReplicateInsert(cbInsert.isSelected());
		project.setReplicateUpdate(cbUpdate.isSelected());
		project.setReplicateDelete(cbDelete.isSelected());
		
		if(publisherPanel.getSelectedDS() == null) {
			RBOptionPane.showMessageDialog(this,
					"Please select a datasource to be used as a mirroring source!",
					"Invalid Input", RBOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(selectPane.getTables().size() == 0) {
			RBOptionPane.showMessageDialog(this,
					"Please select at least one table to mirror!",
					"Invalid Input", RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		project.setPublishDatasource(publisherPanel.getSelectedDS());
		// A fresh LinkedHashSet is stored, which keeps the pane's order without holding the pane's
		// own collection.
		project.setPublishTables(new LinkedHashSet<Table>(selectPane.getTables()));
		return true;
	}

	//{{{ class Listener
	class Listener implements ActionListener {
		public void actionPerformed(ActionEvent actionEvent) {
			if(actionEvent.getActionCommand().equals("SD")) {
				// datasource selection changed
				if(publisherPanel == null || publisherPanel.getSelectedDS() == null) {
					selectPane.setDatasource(null);
					selectPane.refreshTable();
					return;
				}

				Datasource ds = publisherPanel.getSelectedDS();
				
				// A datasource whose type is not cause-enabled is refused, and the pane's
				// selection is reset.
				if(!ds.getDatasourceType().isCauseEnabled()) {
					RBOptionPane.showMessageDialog(parent, 
							"Datasource " + ds.getName() + " cannot be used for mirroring",
							"Invalid Datasource", RBOptionPane.ERROR_MESSAGE);
					publisherPanel.resetSelectedDS();
					return;
				}

				try {
					// Any status other than 1 goes through connectDatasource, which may return a
					// different Datasource object or null.
					if(ds.getStatus() != 1) {
						ds = RBMediator.getInstance().connectDatasource(tcon, ds);
					}
				} catch (Exception e) {
					RBOptionPane.showMessageDialog(parent,
							"Could not connect to datasource: " + ds.getName(),
							"Connection Failure", RBOptionPane.ERROR_MESSAGE);
					publisherPanel.resetSelectedDS();
					return;
				}
				
				// A null result resets the selection without showing any message.
				if(ds == null) {
					publisherPanel.resetSelectedDS();
					return;
				}
				
				try {
					// The datasource is refreshed before its tables are listed, and a failure
					// shows the exception message.
					tcon.refreshDatasource(ds);
				}
				catch(Exception e) {
					RBOptionPane.showMessageDialog(parent,
							"Could not connect to datasource: " + e.getMessage(),
							"Refresh Failure", RBOptionPane.ERROR_MESSAGE);
					publisherPanel.resetSelectedDS();
					return;
				}
				selectPane.setDatasource(ds);
				selectPane.refreshTable();
			}
			else if(actionEvent.getActionCommand().equals("CD")) {
				publisherPanel.getSelectedDS();
			}
			else if(actionEvent.getActionCommand().equals("SK")) {
				// Saves the current choice, reloads the list and then reselects it. For example,
				// if tables A and B were ticked, both are ticked again after the refresh.
				Set<Table> tables = new LinkedHashSet<Table>(selectPane.getTables());
				selectPane.refreshTable();
				selectPane.selectTables(tables);
			}
			else if(actionEvent.getSource() == cbInsert) {
				// Unticking insert disallows tables without keys, and the refresh applies the new
				// rule to the list.
				selectPane.setAllowNoKeys(cbInsert.isSelected());
				selectPane.refreshTable();
			}
		}
	}
	//}}}

}

// EOF
