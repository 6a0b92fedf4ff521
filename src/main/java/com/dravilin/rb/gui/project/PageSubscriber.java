/*
 * Wizard page for choosing the destination datasources and two update options. It relies on the
 * publisher settings already stored in the shared project. shown() greys out the publish
 * datasource in the list and enables the update options only when updates are mirrored.
 * validateInput connects each chosen datasource whose status is not 1 and stops at the first one
 * that is still unconnected. Only after every datasource passes does it write the destinations and
 * options into the project.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.pane.RBObjectSelectPane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.ReplicationProject;

import java.awt.BorderLayout;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class PageSubscriber extends RBWizardPane {

	private JDialog parent;
	private TsunamiConn tcon;
	private ReplicationProject project;

	private RBObjectSelectPane selectPane;
	private JCheckBox cbInsertOnNoUpdate;
	private JCheckBox cbIncludeKeysOnUpdates;
		
	private RBPanel wrapperPanel;
	private Listener listener;
	
	public PageSubscriber(JDialog parent, 
			TsunamiConn tcon, ReplicationProject project) {
		super("Subscriber");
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
		
		selectPane = RBObjectSelectPane.createDatasourceSelectPane(tcon);
		RBPanel bottom = new RBPanel();
		cbInsertOnNoUpdate = new JCheckBox("Insert row if update row does not exist",false);
		cbInsertOnNoUpdate.setBackground(RelationshipBuilder.dialogPanelColor);
		cbIncludeKeysOnUpdates = new JCheckBox("Include keys in table updates",false);
		cbIncludeKeysOnUpdates.setBackground(RelationshipBuilder.dialogPanelColor);
		bottom.add(cbInsertOnNoUpdate);
		bottom.add(cbIncludeKeysOnUpdates);
		wrapperPanel.add(selectPane, BorderLayout.CENTER);
		wrapperPanel.add(bottom, BorderLayout.SOUTH);

		add(wrapperPanel, BorderLayout.CENTER);
	}
	
	@Override
	public void shown() {
        if (parent instanceof RBWizardNew) {
            ((RBWizardNew) parent).setHeader("Tsunami Mirroring Wizard - Destination");
            ((RBWizardNew) parent).setDescription("Select and configure the destination(s) for mirroring.");
        }
        // Saves the current choice before the refresh and restores it afterwards, so showing the
        // page again keeps the user's picks.
        Set<Datasource> selectedDatasources = new LinkedHashSet<Datasource>(selectPane
				.getDatasources());
		selectPane.refreshTable();
		selectPane.selectDatasources(selectedDatasources);
		
		// Disables the mirroring source in the list.
		selectPane.disableDatasource(project.getPublishDatasource());

		// Both options are enabled only when updates are mirrored.
		cbInsertOnNoUpdate.setEnabled(project.isReplicateUpdate());
		cbIncludeKeysOnUpdates.setEnabled(project.isReplicateUpdate());
		
		// Either branch leaves cbIncludeKeysOnUpdates unticked, so every call to shown() clears
		// that box, including a value set earlier by setValuesFromProject.
		if(!project.isReplicateUpdate()) {
			cbInsertOnNoUpdate.setSelected(false);
			cbIncludeKeysOnUpdates.setSelected(false);
		}
		else 
			cbIncludeKeysOnUpdates.setSelected(false);
		
		// Needs a non-null publish datasource, which the publisher page's validateInput stores
		// before it returns true. A type name containing the text "Microsoft" keeps the keys
		// option disabled and unticked.
		if(project.getPublishDatasource().getDatasourceType().getName().indexOf("Microsoft") != -1) {
			cbIncludeKeysOnUpdates.setEnabled(false);
			cbIncludeKeysOnUpdates.setSelected(false);
		}
		else
			cbIncludeKeysOnUpdates.setEnabled(project.isReplicateUpdate());
    }

    public void clearBorder() {
		setBorder(null);
		wrapperPanel.setBorder(null);
	}

	public void setValuesFromProject() {
		cbInsertOnNoUpdate.setSelected(project.isInsertOnNoUpdate());
		cbIncludeKeysOnUpdates.setSelected(project.isIncludeKeysOnUpdates());
		selectPane.selectDatasources(project.getSubscribeDatasources());
	}

	public boolean validateInput() {
		// check the fields to see if the user really entered what he was supposed to
		if(selectPane.getDatasources().size() == 0) {
			RBOptionPane.showMessageDialog(this,
					"Please designate at least one datasource as a destination!",
					"Invalid Input", RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		for(Datasource ds : selectPane.getDatasources()) {
			Datasource tempDS = null;
			// A datasource with status other than 1 is connected on the spot; if the result is
			// null or still not status 1, the list is refreshed and false is returned with no
			// message from this page.
			if(ds.getStatus() != 1) {
				tempDS = RBMediator.getInstance().connectDatasource(tcon, ds);
			}
			else {
				tempDS = ds;
			}
			if(tempDS == null || tempDS.getStatus() != 1) {
				selectPane.refreshTable();
				return false;
			}
		}

		// The project is written only after every chosen datasource is connected.
		project.setSubscribeDatasources(selectPane.getDatasources());
		project.setInsertOnNoUpdate(cbInsertOnNoUpdate.isSelected());
		project.setIncludeKeysOnUpdates(cbIncludeKeysOnUpdates.isSelected());
		return true;
	}
	
	class Listener {

	}
}

// EOF
