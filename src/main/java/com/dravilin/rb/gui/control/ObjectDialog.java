/*
 * Base for dialogs that edit a lockable object. Construction records the object's name and tries
 * to take an exclusive lock, and the dialog falls back to read-only mode when that fails.
 * acquireLock asks the user what to do in three cases: another user holds the lock, the object is
 * a rule or diagram already open in a frame, or the service refuses. It stores the answer in
 * openReadOnly. process and dialogClosing both release a lock this dialog took itself before
 * passing on to the superclass.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.util.Trace;

import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public abstract class ObjectDialog extends RBDialogNew {
	protected RBObject object;
	/**
	 * releaseAutoLock is set only when this dialog obtained the lock, so releaseLock leaves a lock
	 * obtained elsewhere alone. openReadOnly holds whether the user agreed to read-only viewing.
	 */
	protected boolean releaseAutoLock, openReadOnly;
	/**
	 * Name at open time, put back if releasing the lock fails.
	 */
	protected String oldName;
	
	public ObjectDialog (JDialog owner, String title, TsunamiConn tcon, boolean modal, boolean modeTabbed, RBObject object) {
		super(owner, title, tcon, modal, modeTabbed);
		this.openReadOnly = false;
		this.object = object;
		// init runs inside the constructor, so an overriding acquireLock would see subclass fields
		// before their initializers have run.
		init();
	}
	
	public ObjectDialog (JFrame owner, String title, TsunamiConn tcon, boolean modal, boolean modeTabbed, RBObject object) {
		super(owner, title, tcon, modal, modeTabbed);
		this.openReadOnly = false;
		this.object = object;
		init();
	}

	private void init () {
		if (object != null) {
			oldName = object.getName();
			// A null object skips locking entirely and leaves the dialog editable.
			if (!acquireLock()) {
				setModeReadOnly();
			}
		}	
	}
	
	public boolean isOpenReadOnly () {
		return openReadOnly;
	}

	protected boolean acquireLock () {
		// The object must implement Lockable; any other RBObject makes this cast throw.
		Lockable lockable = (Lockable) object;
		try {
			if (lockable.getExclusiveLock() == null) {
				// No lock held yet: take one from the service and keep the returned copy, which
				// replaces the field.
				object = tcon.acquireLock(object);
				releaseAutoLock = true;
				return true;
			} else {
				// Lock held by another user: both answers return false, so init makes the dialog
				// read-only either way. Only openReadOnly differs, recording whether the user
				// accepted read-only viewing.
				if (lockable.getExclusiveLock().getUser().getId() != tcon.getUser().getId()) {
					int response = RBOptionPane.showConfirmDialog(this, "This object is currently locked by another user.<br> Do you wish to open it in read-only mode?",
							"Object Locked", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (response == JOptionPane.YES_OPTION) {
						openReadOnly = true;
						return false;
					} else {
						openReadOnly = false;
						return false;
					}
				} else {
					//we need to add extra cases for making sure that open rules/diagrams are put to read only
					if (object.getType().equals("RULE")) {
						//does this rule have an open frame?
						if (RBMediator.getInstance().isRuleFrameOpen((Rule)object)) {
							// An open rule frame blocks editing even though the lock is the user's
							// own; both answers return false, as above.
							int response = RBOptionPane.showConfirmDialog(this, "You cannot set permissions on this rule because it is currently open.<br> Do you wish to view permissions in read-only mode?",
									"Rule Open", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (response == JOptionPane.YES_OPTION) {
								openReadOnly = true;
								return false;
							} else {
								openReadOnly = false;
								return false;
							}
						}
						// Own lock and no open rule frame: editable, with releaseAutoLock left
						// false so releaseLock keeps the user's existing lock.
						return true;
					} else if (object.getType().equals("DIAGRAM")) {
						//does this diagram have an open frame?
						if (RBMediator.getInstance().isDiagramFrameOpen((Diagram)object)) {
							int response = RBOptionPane.showConfirmDialog(this, "You cannot set permissions on this diagram because it is currently open.<br> Do you wish to view permissions in read-only mode?",
									"Diagram Open", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
							if (response == JOptionPane.YES_OPTION) {
								openReadOnly = true;
								return false;
							} else {
								openReadOnly = false;
								return false;
							}
						}
						// The same own-lock rule applies to a diagram with no open frame, and to
						// any other object type.
						return true;
					} else return true;
				}
			}
		} catch (LockException e) {
			// Lock refused by the service: same prompt as for a foreign lock, then control falls
			// through to return false.
			Trace.debug("LockException: " + e.getMessage());
			int response = RBOptionPane.showConfirmDialog(this, "This object is currently locked by another user.<br> Do you wish to open it in read-only mode?",
					"Object Locked", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				openReadOnly = true;
			} else {
				openReadOnly = false;
			}
		} catch (IntegrityException e) {
			Trace.debug("IntegrityException: " + e.getMessage());
			// An integrity failure offers no read-only option; openReadOnly is cleared.
			RBOptionPane.showMessageDialog(this, "You cannot work with this object because it has been modified by someone else! Please refresh your object list",
					"Object Integrity Failure", JOptionPane.ERROR_MESSAGE);
			openReadOnly = false;
		} catch (AuthorizationException e) {
			int response = RBOptionPane.showConfirmDialog(this, "You do not have the permission to modify this object.<br> Do you wish to open it in read-only mode?",
					"Read-only mode", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				openReadOnly = true;
			} else {
				openReadOnly = false;
			}
		} catch (ExpiredSessionException e) {
			// If the session is renewed the whole attempt is retried; otherwise control reaches
			// the final return false.
			if (RBException.handleExpiredSessionException(e, tcon))
				return acquireLock();
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
		// Every caught failure ends here, so init switches the dialog to read-only mode.
		return false;
	}
	
	protected void releaseLock () {
		// Only a lock this dialog took is released, and only while the object still shows an
		// exclusive lock; process and dialogClosing may both call this.
		if (releaseAutoLock && ((Lockable) object).getExclusiveLock() != null)  {
			try {
				object = tcon.releaseLock(object);
			} catch (Throwable ex) {
				// Any failure still clears the exclusive lock from the local copy and restores the
				// name from open time, discarding any name change made since.
				Trace.warn("Exception releasing a lock: " + ex.getMessage());
				//just remove the lock from our local copy
				removeExclusiveLock((Lockable) object);
				object.setName(oldName);
			}
		}
	}
	
	protected void process () {
		// The lock is released before the superclass processing runs.
		releaseLock();
		super.process();
	}
	
	public boolean dialogClosing () {
		releaseLock();
		return super.dialogClosing();
	}
	
	public RBObject getObject () {
		return object;
	}
	
	public static void removeExclusiveLock (Lockable lockable) {
		Iterator<Lock> i = lockable.getLocks().iterator();
		while (i.hasNext()) {
			Lock lock = i.next();
			// Only the first lock of type X is removed; any others stay.
			if (lock.getLockType().equals("X")) {
				i.remove();
				break;
			}
		}
	}
}
