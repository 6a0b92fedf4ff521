/*
 * Dialog for editing a project's description and saving it through the connection. The constructor
 * sizes the dialog, handles the close button itself and calls init, which builds the text area and
 * shows the dialog. process copies the text into the project, saves it with addOrUpdateProject,
 * releases the lock, marks the dialog modified and disposes it. Server errors either go to
 * RBException handlers or are shown as messages, and the dialog stays open. An expired session
 * retries the save when the handler returns true.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class RBBlankProjectPropertiesFrame extends ObjectDialog {
	private JTextArea text;
	
	//{{{ public RBBlankProjectPropertiesFrame(...)
	public RBBlankProjectPropertiesFrame(RelationshipBuilder parent, TsunamiConn tcon, Project project) {
		// The project becomes the base dialog's object, which getProject casts back.
		super(parent, "Project Properties - " + project.getName(), tcon, true, false, project);
		setSize(400, 250);
		setLocationRelativeTo(parent);
		// With the default close action turned off, the window listener disposes directly, so
		// closing the window never calls process and saves nothing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		init();
	}
	//}}}
	
	//{{{ private void init() 
	private void init() {
		// In read-only mode, unless the dialog was opened read-only, it is disposed before any
		// component is built, so text stays null.
		if(modeReadOnly && !openReadOnly) {
			dispose();
			return;
		}

		ok.setText("Save Project");

		// The text area starts with the current description and wraps at word boundaries within 32
		// columns by 7 rows.
		text = new JTextArea(getProject().getDescription());
		text.setAutoscrolls(true);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setColumns(32);
		text.setRows(7);
		text.setEditable(true);

		JScrollPane textPane = new JScrollPane(text);
		textPane.setBackground(RelationshipBuilder.dialogPanelColor);
		textPane.setBorder(BorderFactory.createTitledBorder("Description"));
		JPanel wrapperPane = new JPanel(new BorderLayout());
		wrapperPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		wrapperPane.add(textPane, BorderLayout.CENTER);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("General", wrapperPane);
		
		setMainComponent(wrapperPane);
		// setVisible comes last, so every component is in place before the dialog appears.
		setVisible(true);
	}
	//}}}

	//{{{ public boolean dialogClosing()
	public boolean dialogClosing() {
		return super.dialogClosing();
	}
	//}}}
	
	//{{{ public void process()
	public void process() {
		// The description is set on the in-memory project before saving, so it stays changed even
		// if the save fails.
		getProject().setDescription(text.getText());
		
		try {
			// object is replaced by the project the server returns, so later calls to getProject
			// see the saved copy.
			object = tcon.addOrUpdateProject(getProject());
			// The lock is released, the modified flag is set and the dialog is disposed only when
			// the save succeeds.
			releaseLock();
			setModified(true);
			dispose();
		}
		catch(ReplicationException e)    { RBException.handleGlobalError(e); }
		catch(ConnectException e)        { RBException.handleGlobalError(e); }
		catch(LockException e) {
			RBOptionPane.showMessageDialog(this, "Could not update this project because " +
					"an administrator has revoked your lock!", "Object lock revoked", RBOptionPane.ERROR_MESSAGE);
			Trace.debug("LockException: " + e.getMessage());
		}
		catch(InvalidInputException e) {
			RBOptionPane.showMessageDialog(this, "Could not update project because " +
					"some of the data was invalid<br>Error reported: " + e.getMessage(), "Invalid Input",
					RBOptionPane.ERROR_MESSAGE);
			Trace.debug("InvalidInputException: " + e.getMessage());
		}
		catch(DuplicateEntryException e) {
			RBOptionPane.showMessageDialog(this, "Could not update project because " +
					"a project with this name already exists", "Duplicate Entry",
					RBOptionPane.ERROR_MESSAGE);
		}
		catch(RemoteSQLException e)           { RBException.handleGlobalError(e); }
		catch(AuthorizationException e)       { RBException.handleAuthorizationException(e); }
		catch(ExpiredSessionException e) {
			// If the session handler reports success, process runs again from the start and
			// re-copies the text.
			if(RBException.handleExpiredSessionException(e, tcon)) process();
		}
		catch(UnexpectedException e)          { RBException.handleGlobalError(e); }
	}
	//}}}
	
	//{{{ public Project getProject() 
	public Project getProject() {
		return (Project)object;
	}
	//}}}

}

// EOF
