/*
 * Loads the appliance's server properties map from the connection and passes that same map to the
 * email, logs and backup tabs, which load their defaults from it before the dialog is shown. On
 * Install, every tab is validated before any tab's processInput runs, and the map is then sent
 * back with updateServerProperties. Authorization and unexpected errors during loading dispose the
 * dialog. An expired session retries the load or the save when the handler reports that it
 * recovered.
 */
package com.dravilin.rb.gui.appliance;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.ServerProperty;

import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Dialog for editing the server properties of an appliance.
 */
public class AppliancePropertiesDialog extends RBDialogNew {
	private TsunamiConn tcon;
	private HashMap<String,ServerProperty> properties;

	private JTabbedPane tabs;
	private JButton ok;
	private JButton cancel;

	private PropertiesTabEmail tabEmail;
	private PropertiesTabLogs tabLogs;
	private PropertiesTabBackup tabBackup;

	public static void main(String [] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		new AppliancePropertiesDialog(frame, null);
	}

	public AppliancePropertiesDialog(JFrame parent, TsunamiConn tcon) {
		super(parent, "", tcon, true, true);
		this.tcon = tcon;

		if (tcon != null) {
			setTitle("Appliance Preferences: " + tcon.getAlias());
		}

		setSize(515, 565);
		setLocationRelativeTo(parent);

		// init runs last because it shows the dialog at its end, after the size and position are
		// set; if loading fails it disposes the dialog instead.
		this.init();
	}

	private void init() {
		try {
			properties = tcon.getServerProperties();
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			dispose();
			return;
		} catch (ExpiredSessionException e) {
			if (!RBException.handleExpiredSessionException(e, tcon)) {
				dispose();
				return;
			} else {
				this.init();
				// Returning after the retried init keeps this frame from building the tabs a
				// second time.
				return;
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			dispose();
			return;
		}

		tabEmail = new PropertiesTabEmail(this, tcon, properties);
		tabLogs = new PropertiesTabLogs(this, tcon, properties);
		tabBackup = new PropertiesTabBackup(this, tcon, properties);

		tabEmail.loadDefaults();
		tabLogs.loadDefaults();
		tabBackup.loadDefaults();

		addTab("Email", tabEmail);
		addTab("Logs", tabLogs);
		addTab("Backup", tabBackup);
		
		setVisible(true);
	}

	@Override
	protected void process() {
		if (!tabEmail.validateInput()) {
			return;
		}

		if (!tabLogs.validateInput()) {
			return;
		}

		if (!tabBackup.validateInput()) {
			return;
		}

		// Reached only when all three tabs validate, so an invalid tab stops Install before any
		// tab's input is processed.
		tabEmail.processInput();
		tabLogs.processInput();
		tabBackup.processInput();
		
		try {
			tcon.updateServerProperties(properties);
			setModified(true);
			// The dialog closes only after a successful update; on any caught error it stays open.
			dispose();
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, tcon)) {
				// A retry repeats validation and processInput before the update is sent again.
				this.process();
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}		
	}
}
