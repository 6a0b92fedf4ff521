package com.dravilin.rb;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.util.NotificationHelper;
import com.dravilin.util.Trace;

import javax.swing.SwingUtilities;

/**
 * Class for handling incoming notifications from the RBService
 */
public class NotificationHandler {
	private TsunamiConn tcon;

	/**
	 * Constructor
	 * 
	 * @param tcon
	 */
	public NotificationHandler(TsunamiConn tcon) {
		this.tcon = tcon;
	}

	/**
	 * Main handling method:
	 * 
	 * The notification is identified and then an appropriate handler is called
	 * 
	 * @param notification
	 */
	public void handleNotification(String notification) {
		// This is called on the NotificationClient thread for every line received.
		NotificationHelper.NotificationType type = NotificationHelper.identifyNotification(notification);

		switch (type) {
			case AdminMessage:
				// Only admin and system messages carry a payload to parse.
				handleAdminMessageNotification(NotificationHelper
						.parseNotification(notification));
				break;
			case SystemMessage:
				handleSystemMessageNotification(NotificationHelper
						.parseNotification(notification));
				break;
			case PatchAvailable:
				handlePatchAvailableNotification();
				break;
			default:
				// Unknown types are logged and dropped, and the connection keeps reading.
				Trace.error("Invalid notification type: " + type);
				break;
		}
	}

	/**
	 * Handle a patch available notification
	 */
	public void handlePatchAvailableNotification() {
		Trace.info("Patch available!");

		RBMediator.getInstance().getConsoleFrame().getStatusBar()
				.updatesAvailable(tcon);
	}

	/**
	 * Handle an admin message notification
	 * 
	 * @param message
	 */
	private void handleAdminMessageNotification(String message) {
		handleMessageNotification(message, "Admin message");
	}

	/**
	 * Handle a system message notification
	 * 
	 * @param message
	 */
	private void handleSystemMessageNotification(String message) {
		handleMessageNotification(message, "System message");
	}

	/**
	 * General method to handle system and admin messages
	 * 
	 * @param message
	 *          the message to display in a dialog box
	 * @param messageType
	 *          the message type prefixed to the displayed message
	 */
	private void handleMessageNotification(String message, String messageType) {
		// final so it can be used in the Runnable as well
		final String actualMessage = "[" + messageType + "] " + message;

		/*
		 * log the message and display it on the event dispatch thread
		 */
		Trace.debug(actualMessage);
		// The dialog is deferred to the Swing event thread. invokeLater returns immediately, so
		// the reader thread keeps reading while the dialog is open.
		Runnable showMessage = new Runnable() {
			public void run() {
				RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
						actualMessage);
			}
		};
		SwingUtilities.invokeLater(showMessage);
	}
}
