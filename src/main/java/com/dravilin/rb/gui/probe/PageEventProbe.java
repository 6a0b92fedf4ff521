/*
 * Builds a wizard page where the user picks one datasource and the tables of it to monitor for an
 * event probe project, and writes that choice back into the project. firstShown creates the
 * datasource pane and the table pick list, preloaded from the project's current datasource, and
 * the later methods all use those controls, so firstShown must run before setReadOnly,
 * clearBorder, validateInput or setValuesFromProject. The datasource pane reports changes to the
 * inner Listener, which vets the new datasource, connects and refreshes it, and reloads the pick
 * list. validateInput copies the choice into the project only when both checks pass.
 */
package com.dravilin.rb.gui.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTablePickList;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.GenericConverter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PageEventProbe extends RBWizardPane {
	
	private JDialog parent;
	private TsunamiConn tcon;
	private EventProbeProject project;
	
	private RBTablePickList sourceTablePicker;
	private RBDatasourcePane sourceDatasourcePanel;
	private Datasource ds;
	private RBPanel wrapperPanel;
	
	private Listener listener;	
	
	private boolean newProbe = true;
	
	public PageEventProbe(JDialog parent, TsunamiConn tcon, EventProbeProject project) {
		super("Event Probe");
		
		this.parent = parent;
		this.tcon = tcon;
		this.project = project;
		
		this.listener = new Listener();
	}
	
	/**
	 * Passing false marks an existing probe, whose datasource pane then stays disabled both here
	 * in firstShown and in setReadOnly, so only its tables can be changed.
	 */
	public PageEventProbe(JDialog parent, TsunamiConn tcon, EventProbeProject project, boolean newProbe) {
		this(parent, tcon, project);
		
		this.newProbe = newProbe;
	}
	
	public void firstShown() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createEtchedBorder()));
		
		wrapperPanel = new RBPanel(new BorderLayout());
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				
		// oldDS stays null when there is no project or it has no monitored datasource yet, and the
		// same null then goes to both the pick list and the datasource pane.
		Datasource oldDS = null;
		if(project!=null && project.getMonitoredDatasource()!=null) {
			oldDS = project.getMonitoredDatasource();
		}
		sourceTablePicker = new RBTablePickList(tcon, true, "All Tables", "Monitored Tables");
		sourceTablePicker.loadDatasourceTables(oldDS);
		sourceDatasourcePanel = new RBDatasourcePane(tcon, "Source Datasource", 0, oldDS, listener, true, true, true);
		sourceDatasourcePanel.setEnabled(newProbe);
		
		RBPanel topPanel = new RBPanel();
		topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.add(sourceDatasourcePanel);
		wrapperPanel.add(topPanel, BorderLayout.NORTH);
		wrapperPanel.add(sourceTablePicker, BorderLayout.CENTER);
		
		add(wrapperPanel, BorderLayout.CENTER);
	}
	
	public void shown() {
		// The page may sit in dialogs other than RBWizardNew; only there are the wizard header and
		// instructions set.
		if(parent instanceof RBWizardNew) {
			((RBWizardNew) parent).setHeader("New Project Wizard - Event Probe");
			String instructions =
				"<html>Specify which datasource and tables you would like to monitor.<br>" +
				"Tables without primary keys cannot be monitored and are<br>shown in gray.</html>";
			((RBWizardNew) parent).setDescription(instructions);
		}
	}
	
	/**
	 * Converts the pick list's selected items to Tables; the cast succeeds only if castSet hands
	 * back a LinkedHashSet.
	 */
	private LinkedHashSet<Table> getSelectedTables() {
		LinkedHashSet<Table> monitoredTables = (LinkedHashSet<Table>) new GenericConverter<Table>().castSet(sourceTablePicker.getSelectedItems()); 
		return monitoredTables;
	}
	
	/**
	 * The datasource pane is enabled only when the page is editable and the probe is new, while
	 * the table list follows readOnly alone.
	 */
	public void setReadOnly(boolean readOnly) {
		sourceDatasourcePanel.setEnabled(!readOnly && newProbe);
		sourceTablePicker.setEnabled(!readOnly);
	}
	
	public void clearBorder() {
		setBorder(null);
		wrapperPanel.setBorder(null);
	}
	
	/**
	 * The datasource is checked before the tables, so with neither chosen only the datasource
	 * message appears. On any failure it returns false and the project is left untouched.
	 */
	public boolean validateInput() {
		if(sourceDatasourcePanel.getSelectedDS()==null) {
			RBOptionPane.showMessageDialog(this, "Please select a datasource to monitor!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(sourceTablePicker.getSelectedItems().size()==0) {
			RBOptionPane.showMessageDialog(this, "Please select at least one table to monitor!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		project.setMonitoredDatasource(sourceDatasourcePanel.getSelectedDS());
		project.setMonitoredTables(this.getSelectedTables());
		return true;
	}
	
	public void setValuesFromProject() {
		sourceDatasourcePanel.setSelectedDS(project.getMonitoredDatasource());
		sourceTablePicker.setSelectedItems(project.getMonitoredTables());
	}
	
	// LISTENER CLASS
	class Listener implements ActionListener {
		public void actionPerformed(ActionEvent actionEvent) {
			// "SD" is the command the datasource pane sends for a new selection; a selection that
			// fails any step below is reset and the pick list keeps its previous tables.
			if(actionEvent.getActionCommand().equals("SD")) {
				// load data into the table picker
				if(sourceDatasourcePanel!=null && sourceDatasourcePanel.getSelectedDS()!=null) {
					Datasource ds = sourceDatasourcePanel.getSelectedDS();

					// check datasource for cause set capability
					if(!ds.getDatasourceType().isCauseEnabled()) {
						RBOptionPane.showMessageDialog(parent, "Datasource " + ds.getName() + " cannot be used for event probe project", "Invalid Datasource", JOptionPane.ERROR_MESSAGE);
						sourceDatasourcePanel.resetSelectedDS();
						return;
					}
					
					try {
						// if the selected datasource is not connected, connect it
						if(ds.getStatus()!=1) {
							ds = RBMediator.getInstance().connectDatasource(tcon, ds);
						}
					} catch(Exception e) {
						RBOptionPane.showMessageDialog(parent, "Could not connect to datasource: " + ds.getName(), "Connection Failure", JOptionPane.ERROR_MESSAGE);
						sourceDatasourcePanel.resetSelectedDS();
						return;
					}
					// connectDatasource can also hand back null without throwing, which is treated
					// as a failed connection.
					if(ds==null) {
						sourceDatasourcePanel.resetSelectedDS();
						return;
					}
					
					// refresh the selected datasource
					try {
						tcon.refreshDatasource(ds);
					} catch(Exception e) {
						RBOptionPane.showMessageDialog(parent, "Could not connect to datasource: " + e.getMessage(), "Refresh Failure", JOptionPane.ERROR_MESSAGE);
						sourceDatasourcePanel.resetSelectedDS();
						return;
					}
					
					// check for tables without PKs
					if(parent instanceof RBWizardNew) {
						checkForPKLessTables(ds);
					}
					
					sourceTablePicker.loadDatasourceTables(ds);
				} else {
					sourceTablePicker.loadDatasourceTables(null);
				}
			} else if(actionEvent.getActionCommand().equals("CD")) {
				sourceDatasourcePanel.getSelectedDS();
            } else if(actionEvent.getActionCommand().equals("SK")) {
            }
		}
		
		/**
		 * Each table that is not yet loaded is loaded first so its primary keys are known before
		 * counting. The message is pluralised from the count: 1 gives "1 table does not have a
		 * primary key defined!", 3 gives "3 tables do not have…". Answering yes opens the key
		 * setter for this datasource; the table list is loaded afterwards by the caller either
		 * way.
		 */
		private void checkForPKLessTables(Datasource ds) {
            try {
                int PKlessTablecount = 0;
                for(Table table : tcon.getTablesByDatabase(ds).values()) {
                    if(!table.isLoaded()) {
                        tcon.loadTable(table);
                    }
                    if(table.getPrimaryKeys().size()==0) {
                        PKlessTablecount++;
                    }
                }
                
                if(PKlessTablecount>0) {
                	StringBuilder message = new StringBuilder(PKlessTablecount + " table");
                    if(PKlessTablecount>1) {
                        message.append("s do");
                    } else {
                        message.append(" does");
                    }
                    message.append(" not have a primary key defined!<br>");
                    message.append("You will not be able to activate some rules created for this project without these primary keys.<br>");
                    message.append("Do you want to launch the key setter for this datasource now?");
                    int response = RBOptionPane.showConfirmDialog(parent, message.toString(), "Missing Primary Keys", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if(response==JOptionPane.YES_OPTION) {
                        DatasourceMapKeysAction action = new DatasourceMapKeysAction();
                        action.simulateActionPerformed(tcon, ds);
                    }
                }
            } catch(AuthorizationException e) {
                RBException.handleAuthorizationException(e);
            } catch(ExpiredSessionException e) {
                // When the session handler reports success, the whole check runs again from the
                // start, reloading and recounting every table.
                if(RBException.handleExpiredSessionException(e, tcon)) {
                	checkForPKLessTables(ds);
                }
            } catch(UnexpectedException e) {
                RBException.handleGlobalError(e);
            } catch(Exception e) {
                RBException.handleGlobalError(e);
            }
		}
	}
}
