/*
 * Runs a dialog that creates a new project, either a standard blank one or a mirroring one.
 * initWizard builds every page up front but adds only the type and info pages, and the type page's
 * listener adds or removes the publisher and subscriber pages at positions 2 and 3 as the user
 * switches type. Choosing mirroring also points project at the shared replicationProject that
 * those two pages fill in. finish takes the name and description from the info page, builds or
 * updates the project, and saves it through the connection, closing the dialog only when the save
 * succeeds.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBProjectInfoPane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewProjectWizard extends RBWizardNew {
	
	private PageType pageType;
	private RBProjectInfoPane pageCommon;
	private PagePublisher pagePublisher;
	private PageSubscriber pageSubscriber;
	
	private Project project;	
	private ReplicationProject replicationProject;
	
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		new NewProjectWizard(frame, null);
	}
	
	/**
	 * initWizard runs before setVisible, so the pages exist when the dialog first appears.
	 */
	public NewProjectWizard(JFrame parent, TsunamiConn tcon) {
		super(parent, "New Project Wizard", tcon);
		
		initWizard();
		setSize(500, 500);
		setLocationRelativeTo(parent);
		setVisible(true);
		setResizable(true);		
	}
	
	// HELPER FUNCTIONS
	private void initWizard() {
		// The publisher and subscriber pages share this one ReplicationProject, so edits on either
		// page end up in the object finish saves.
		replicationProject = ReplicationProject.createEmptyReplicationProject(tcon.getUser()); // blank replication project
		
		pageType = new PageType();
		pageCommon = new RBProjectInfoPane(this, "New Project Wizard");
		pagePublisher = new PagePublisher(this, tcon, replicationProject);
		pageSubscriber = new PageSubscriber(this, tcon, replicationProject);
		addPage(pageType);
		addPage(pageCommon);
	}
	
	public Project getProject() {
		return project;
	}
	
	/**
	 * On any caught save failure a message is shown and the dialog stays open, so the user can
	 * correct input and finish again.
	 */
	public void finish() {
		String nameString = pageCommon.getProjectName();
		String descriptionString = pageCommon.getProjectDescription(); 
		if(pageType.isBlank()) {
			project = new BlankProject(nameString, descriptionString, tcon.getUser());
		} else {
			project.setName(nameString);
			project.setDescription(descriptionString);
		}
		
		try {
			// The saved project returned by the connection replaces the local one, so getProject
			// gives the stored version.
			project = tcon.addOrUpdateProject(project);
			setModified(true);
			dispose();
		} catch(ReplicationException e) {
			Trace.debug("e: " + e.getErrors());
			RBOptionPane.showMessageDialog(this, "Could not create project because the schema on at least one subscriber doesn't match the publisher",
					"Schema Mismatch", JOptionPane.ERROR_MESSAGE);
			new ReplicationErrorDialog(this, e.getErrors());
		} catch(RemoteSQLException e) {
			RBOptionPane.showMessageDialog(this, "Could not create project because some of the subscribers could not be contacted" +
					"<br>Error reported: " + e.getMessage(), "Remote Error", JOptionPane.ERROR_MESSAGE);
		} catch(InvalidInputException e) {
			RBOptionPane.showMessageDialog(this, "Could not create project because some of the data was invalid<br>Error reported: " + e.getMessage(),
					"Invalid Input", JOptionPane.ERROR_MESSAGE);
		} catch(DuplicateEntryException e) {
			RBOptionPane.showMessageDialog(this, "Could not create project because a project with this name already exists",
					"Duplicate Entry", JOptionPane.ERROR_MESSAGE);
		} catch(LockException e) {
			RBException.handleGlobalError(e);
		} catch(ConnectException e) {
			RBOptionPane.showMessageDialog(this, "Could not create project because at least of its datasources is unavailable",
					"Connection Failure", JOptionPane.ERROR_MESSAGE);
		} catch(AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch(ExpiredSessionException e) {
			// When the session is renewed, finish is called again and repeats the whole save;
			// otherwise the dialog stays open.
			if(!RBException.handleExpiredSessionException(e, tcon)) return;
			else finish();
		} catch(UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
	
	// PAGE CLASSES
	class PageType extends RBWizardPane {
		
		private JRadioButton blank;		


		private JRadioButton replication;
		private Listener listener = new Listener();
		
		public PageType() {
			super("Project Type");
		}
		
		public void firstShown() {
			setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			
			// setup table layout manager
			double[][] size = {
					{90, TableLayout.FILL},
					{70, 15, 80}
				};
			setLayout(new TableLayout(size));
			
			blank = new JRadioButton("Standard");
			// Standard is selected from the start, so finish builds a blank project unless
			// Mirroring is chosen.
			blank.setSelected(true);
			blank.addActionListener(listener);
			replication = new JRadioButton("Mirroring");
			replication.addActionListener(listener);
			
			// add to button group so one is selected
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(blank);
			buttonGroup.add(replication);
			
			// setup description for blank project option
			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
			buf.append("<table width=350>");
			buf.append("<tr>");
			buf.append("<td valign=top><font color=000000 size=3>");
			buf.append("Create a new empty project, which allows you to group rules together for organizational purposes.");
			buf.append("</font></td>");
			buf.append("</tr>");
			buf.append("</table>");
			buf.append("</html>");
			JLabel blankLabel = new JLabel();
			blankLabel.setFont(font);
			blankLabel.setText(buf.toString());
			JPanel blankPanel = new JPanel();
			blankPanel.setLayout(new BoxLayout(blankPanel, BoxLayout.Y_AXIS));
			blankPanel.add(blank);
			blankPanel.add(blankLabel);
			JPanel blankImagePanel = new JPanel();
			blankImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_project_blank.gif")));
			
			// setup description for mirroring project option
			buf = new StringBuffer();
			buf.append("<html>");
			buf.append("<table width=350>");
			buf.append("<tr>");
			buf.append("<td valign=top><font color=000000 size=3>");
			buf.append("Create a new mirroring project, which will auto-generate rules required to mirror updates from one database to another.");
			buf.append("</font></td>");
			buf.append("</tr>");
			buf.append("</table>");
			buf.append("</html>");
			JLabel replicationLabel = new JLabel();
			replicationLabel.setFont(font);
			replicationLabel.setText(buf.toString());
			JPanel replicationPanel = new JPanel();
			replicationPanel.setLayout(new BoxLayout(replicationPanel, BoxLayout.Y_AXIS));
			replicationPanel.add(replication);
			replicationPanel.add(replicationLabel);			
			JPanel replicationImagePanel = new JPanel();
			replicationImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_project_replication.gif")));
			
			// add components to panel
			add(blankImagePanel, "0,0");
			add(blankPanel, "1,0");
			add(replicationImagePanel, "0,2");
			add(replicationPanel, "1,2");			
		}
		
		public void shown() {
			NewProjectWizard.this.setHeader("New Project Wizard - Project Type");		
			NewProjectWizard.this.setDescription("Select the type of project you wish to create.");
			// The header panel is shown again only when lastSource is next.
			if(lastSource==next) {
				showHeaderPanel();
			}
		}
		
		public boolean isBlank() {
			return blank.isSelected();
		}
		
		public boolean isReplication() {
			return replication.isSelected();
		}
		
		// LISTENER CLASS
		private class Listener implements ActionListener {
			/**
			 * Clicking Mirroring again first removes pages 2 and 3, so the publisher and
			 * subscriber pages are never added twice. Removal runs from the higher index down, so
			 * that removing page 3 does not shift the page at index 2.
			 */
			public void actionPerformed(ActionEvent e) {
				if(e.getSource()==replication) {
					removePage(3);
					removePage(2);
					addPage(pagePublisher);
					addPage(pageSubscriber);
					project = replicationProject;
					updateTitle();
				} else if(e.getSource()==blank) {
					removePage(3);
					removePage(2);
					updateTitle();
				}
			}			
		}
	}
}
