package com.dravilin.rb;

import java.rmi.RemoteException;

import javax.swing.JOptionPane;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.security.LoginDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

/**
 * The console's own exception, and the handlers that tell the user of the errors that the
 * appliance's calls end with.
 */
public class RBException extends Exception {

	private static final long serialVersionUID = 1L;

	public RBException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Logs an error that the console can't recover from and shows its message.
	 */
	public static void handleGlobalError(Exception e) {
		Trace.exception(e);
		RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
				"An unexpected error occurred:<br>" + Helper.HTMLEncode(describe(e)),
				"Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Tells the user that the appliance refused the operation for want of permission.
	 */
	public static void handleAuthorizationException(AuthorizationException e) {
		Trace.warn("AuthorizationException: " + e.getMessage());
		String detail = e.getMessage() == null ? "" : "<br>" + Helper.HTMLEncode(e.getMessage());
		RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
				"You do not have permission to perform this operation." + detail,
				"Permission Denied", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Tells the user that the session on the appliance has ended and offers to log in again. True
	 * only when the user logged in again, so the caller may repeat its call.
	 */
	public static boolean handleExpiredSessionException(ExpiredSessionException e, TsunamiConn tcon) {
		Trace.warn("ExpiredSessionException on '" + tcon.getAlias() + "': " + e.getMessage());
		int response = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
				"Your session on Tsunami Appliance '" + Helper.HTMLEncode(tcon.getAlias())
						+ "' has expired.<br>Do you want to log in again?",
				"Session Expired", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response != JOptionPane.YES_OPTION) {
			return false;
		}
		tcon.close();
		LoginDialog loginDialog = new LoginDialog(RBMediator.getInstance().getRB(), tcon);
		return loginDialog.isLoginOK();
	}

	/**
	 * Logs a remote failure that no reconnect can mend; the caller turns it into an
	 * UnexpectedException.
	 */
	public static void handleRemoteException(RemoteException re) {
		Trace.warn("Remote exception: " + re.getMessage());
		Trace.exception(re);
	}

	private static String describe(Throwable t) {
		String message = t.getMessage();
		if (message == null && t.getCause() != null) {
			message = t.getCause().getMessage();
		}
		return message == null ? t.getClass().getSimpleName() : message;
	}
}
