package com.dravilin.rb.gui.menu.menuaction;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * This abstract base class represents an action (event/encapsulated functionality) that can be initiated from
 * within the RelationshipBuilder model (e.g. all of the events that can occur within the tree).
 *
 * This class is a derivation of the standard <code>AbstractAction</code> that additionally notifies
 * <code>RBActionListener</code>s of the commands it performs, either through an override listener or
 * through the mediator.
 */
public abstract class RBAction<E> extends AbstractAction
{
	/** Specifies whether or not an automatic lock was acquired for this action. */
	private boolean releaseAutoLock;

	private Icon largeIcon;	// The larger icon that can be used for control buttons.

	/** Control information regarding the auxiliary behavior of this action. */
	private EnumSet<RBActionEvent.ControlFlag> controlFlags;

	/** An auxiliary listener that is notified in place of the default ones. */
	private RBActionListener<?> overrideListener;

	private RBObject object;		// The object upon which the action's operations take place.
	private Set<E> selectedItems;	// The set of objects that are currently selected.

	// The application appliance surrounding this action.
	private TsunamiConn tcon;

	// The RelationshipBuilder instance from the mediator.
	private static final RelationshipBuilder rb = getRB ();

	/**
	 * Constructs a new <code>RBAction</code>.
	 */
	protected RBAction (String name, Icon icon)
	{
		super (name, icon);
	}

	/**
	 * Sets (replaces) the currently selected items.
	 *
	 * @param selectedItems The collection of items that are currently selected in the UI which should replace the current ones.
	 */
	public void setSelectedItems (Set<E> selectedItems)
	{
		// The set is stored by reference, so later changes to the caller's set are seen by this
		// action.
		this.selectedItems = selectedItems;
	}

	/**
	 * Returns the selected set of items.
	 *
	 * @return The selected items.
	 */
	public Set<E> getSelectedItems ()
	{
		return selectedItems;
	}

	/**
	 * Sets (replaces) the currently selected items with a single item.
	 *
	 * @param item The single item that is currently selected in the UI which should replace the current ones.
	 */
	public void setSelectedItem (E item)
	{
		// A null item gives a one-element set holding null, and getSelectedItem then returns null.
		Set<E> items = new HashSet<E> (1);
		items.add (item);
		this.selectedItems = items;
	}

	/**
	 * Get a single selected item. If multiple objects are selected, retrieve the first (there is no guarantee
	 * which items are returned in this case).
	 *
	 * @return The item that is currently selected.
	 */
	public E getSelectedItem ()
	{
		// The set is a HashSet, so with several items which one comes first is unspecified.
		if (selectedItems == null || selectedItems.size () == 0)
			return null;
		else
		return selectedItems.iterator ().next ();
	}

	/**
	 * Returns the larger icon that can be used for control buttons.
	 *
	 * @return The larger icon.
	 */
	public Icon getLargeIcon ()
	{
		return largeIcon;
	}

	/**
	 * Sets the larger icon that can be used for control buttons.
	 *
	 * @param largeIcon The larger icon.
	 */
	protected void setLargeIcon (Icon largeIcon)
	{
		this.largeIcon = largeIcon;
	}

	/**
	 * Sets the application appliance bound to this action.
	 *
	 * @param tcon The application appliance bound to this action.
	 */
	public void setTCon (TsunamiConn tcon)
	{
		this.tcon = tcon;
	}

	/**
	 * Returns the application appliance bound to this action.
	 *
	 * @return The application appliance bound to this action.
	 */
	public TsunamiConn getTCon ()
	{
		return tcon;
	}

	/**
	 * Returns the corresponding control flags for this event. This functions as a filter mechanism.
	 *
	 * @return The control flags.
	 */
	public EnumSet<RBActionEvent.ControlFlag> getControlFlags ()
	{
		return controlFlags;
	}

	/**
	 * The control flags to be associated with this action.
	 *
	 * @param controlFlags The flags to assign to this action.
	 *
	 * @see #getControlFlags()
	 */
	public void setControlFlags (EnumSet<RBActionEvent.ControlFlag> controlFlags)
	{
		this.controlFlags = controlFlags;
	}
	
	/**
	 * Checks whether or not the given control flag is set. 
	 *
	 * @return <code><b>true</b></code> if the specified control flag is set, <code><b>false</b></code> if not.
	 */
	public boolean isControlFlagSet (RBActionEvent.ControlFlag flag)
	{
		// Null flags mean no flag is set.
		return getControlFlags () != null && getControlFlags ().contains (flag);
	}

	/**
	 * Sets the optional override listener which can be invoked (in place of the default mechanism for notifying
	 * global listeners) by the notification methods provided in this class.
	 *
	 * @param overrideListener The override listener. This listener is invoked in place of the default mechanism
	 * for notifying listeners.
	 * @see #getOverrideListener()
	 */
	public void setOverrideListener (RBActionListener<?> overrideListener)
	{
		this.overrideListener = overrideListener;
	}

	/**
	 * Returns the override listener previous set via <code>setOverrideListener</code>.
	 *
	 * @return The listener that is currently set to override the default notification.
	 *
	 * @see #setOverrideListener(RBActionListener)
	 */
	public RBActionListener getOverrideListener ()
	{
		return overrideListener;
	}

	/**
	 * Used to programattically invoke/simulate a callback event on the underlying action, as if the
	 * corresponding GUI object executed the associated <code>ActionEvent</code>.
	 *
	 * @param tcon The application appliance bound to this action.
	 * @param selectedItems The items that are to be used by this event.
	 */
	public void simulateActionPerformed (TsunamiConn tcon, Set<E> selectedItems)
	{
		// The connection and selection are stored before actionPerformed runs, because the action
		// reads them through its getters.
		setTCon (tcon);
		setSelectedItems (selectedItems);

		ActionEvent event = new ActionEvent (this, 0, null);
		this.actionPerformed (event);
	}

	/**
	 * Used to programattically invoke/simulate a callback event on the underlying action, as if the
	 * corresponding GUI object executed the associated <code>ActionEvent</code>.
	 *
	 * @param tcon The application appliance bound to this action.
	 * @param item The item that is to be used by this event.
	 */
	public void simulateActionPerformed (TsunamiConn tcon, E item)
	{
		Set<E> items = new HashSet<E> (1);
		items.add (item);
		simulateActionPerformed (tcon, items);
	}

	/**
	 * Used to programattically invoke/simulate a callback event on the underlying action, as if the
	 * corresponding GUI object executed the associated <code>ActionEvent</code>.
	 *
	 * @param tcon The application appliance bound to this action.
	 */
	public void simulateActionPerformed (TsunamiConn tcon)
	{
		// An empty set rather than null, so getSelectedItems is non-null during the call.
		Set<E> items = new HashSet<E> (1);
		simulateActionPerformed (tcon, items);
	}

	/**
	 * Used to programattically invoke/simulate a callback event on the underlying action, as if the
	 * corresponding GUI object executed the associated <code>ActionEvent</code>.
	 */
	public void simulateActionPerformed ()
	{
		// Runs with a null connection and an empty selection.
		simulateActionPerformed (null);
	}

	/**
	 * Encapsulates the notification of all action listeners. If an override listener has been previously set,
	 * this method will call that listener instead of the default mechanism.
	 *
	 * @param items The currently selected items.
	 * @param command The command that should be associated with this event.
	 */
	public final void notifyActionListeners (Set<E> items, RBActionEvent.Command command)
	{
		// The event shares this action's flag set rather than a copy. After dispatch the action's
		// flags are cleared, so flags apply to one notification only and must be set again before
		// the next one. An override listener replaces the mediator dispatch entirely and is not
		// cleared.
		RBActionEvent<E> event = new RBActionEvent<E> (items, command);

		// copy the control flags from the action to the event object
		event.setControlFlags (getControlFlags ());

		// call the proper action listener
		if (getOverrideListener () != null)
			getOverrideListener ().actionPerformed (event);
		else
			getMediator ().notifyActionListeners (tcon, event);

		// reset the control flags for future events
		setControlFlags (null);
	}

	/**
	 * Notifies all listeners registered for the Appliance associated with this action instance.
	 *
	 * @param item The single item that is currently selected.
	 * @param command The command that should be associated with this event.
	 */
	public final void notifyActionListeners (E item, RBActionEvent.Command command)
	{
		Set<E> items = new HashSet<E> (1);
		items.add (item);

		notifyActionListeners (items, command);
	}

	/**
	 * Notifies all listeners registered for the Appliance associated with this action component.
	 *
	 * @param command The command that should be associated with this event.
	 */
	public final void notifyActionListeners (RBActionEvent.Command command)
	{
		// An empty set, not null, so listeners can iterate it.
		notifyActionListeners (new HashSet (), command);
	}

	/**
	 * Acquire a lock on the given object. After the user has completed their modifications, they should
	 * typically call <code>releaseLock</code> to complete the sequence.
	 *
	 * @param object The object that is to be locked.
	 * @return <code>true</code> if the current user holds the lock, <code>false</code> if not.
	 *
	 * @see #releaseLock()
	 */
	protected boolean acquireLock (RBObject object)
	{
		// The object is recorded before the attempt so that releaseLock can find it. On success it
		// is replaced by the object returned from the server.
		this.object = object;
		releaseAutoLock = false;
		Lockable lockable = (Lockable) object;

		try {
			// Only a lock acquired here sets releaseAutoLock, so releaseLock() releases just that
			// lock.
			if (lockable.getExclusiveLock () == null) {
				this.object = tcon.acquireLock (object);
				releaseAutoLock = true;
				return true;
			} else {
				// A lock already held by the same user id counts as success, and the flag is not
				// set here.
				if (lockable.getExclusiveLock ().getUser ().getId () == tcon.getUser ().getId ()) {
					return true;
				} else {
					RBOptionPane.showMessageDialog (RBMediator.getInstance ().getRB ().getConsoleFrame (),
													"Could not obtain a lock on this object because it is currently locked by someone else!",
													"Object Locked", JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}
		} catch (LockException e) {
			RBOptionPane.showMessageDialog (RBMediator.getInstance ().getRB ().getConsoleFrame (),
									  		"Could not obtain a lock on this object because it is currently locked by someone else!",
									  		"Object Locked", JOptionPane.ERROR_MESSAGE);

			Trace.warn ("LockException: " + e.getMessage ());
			return false;
		} catch (IntegrityException e) {
			RBOptionPane.showMessageDialog (RBMediator.getInstance ().getRB ().getConsoleFrame (),

			"Could not obtain a lock on this object because it has been modified by someone else! Please refresh your object list",

			"Object Integrity Failure", JOptionPane.ERROR_MESSAGE);

			Trace.debug ("IntegrityException: " + e.getMessage ());
			return false;
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException (e);
			return false;
		} catch (ExpiredSessionException e) {
			// If the expired session is handled, the whole acquisition is retried. This recursion
			// continues for as long as the handler keeps returning true.
			if (RBException.handleExpiredSessionException (e, tcon)) {
				return acquireLock (object);
			}

			return false;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return false;
		}
	}

	/**
	 * Releases the automatically obtained lock on the current object. This method should be called after the
	 * user has complete changes to the updatable object.
	 *
	 * @see #acquireLock(RBObject)
	 */
	protected void releaseLock ()
	{
		// Releases only when this action acquired the lock itself.
		releaseLock (releaseAutoLock);
	}

	/**
	 * Releases the automatically obtained lock on the current object. This is a method overload that accepts
	 * a flag of whether or not this call should be performed.
	 *
	 * @param releaseFlag The flag that specifies whether or not the lock on this obeject should be removed.
	 *
	 * @see #acquireLock(RBObject)
	 */
	protected void releaseLock (boolean releaseFlag)
	{
		if (releaseFlag) {
			try {
				// Lock objects go through the admin read-lock release; other objects are released
				// and replaced with the returned object.
				if ((Object) object instanceof Lock) {
					tcon.releaseReadLockAdmin ((Lock) (Object) object);
				} else {
					object = tcon.releaseLock (object);
				}
			} catch (LockException e) {
				Trace.warn ("Hmm. Couldn't release lock: " + e.getMessage ());
				// When the server release fails, the exclusive lock is removed from the local
				// object.
				ObjectDialog.removeExclusiveLock ((Lockable) object);
			} catch (AuthorizationException e) {
				RBException.handleAuthorizationException (e);
			} catch (ExpiredSessionException e) {
				// The release is retried with the same flag once the session is handled.
				if (RBException.handleExpiredSessionException (e, tcon))
					releaseLock (releaseFlag);
			} catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
		}
	}

	/**
	 * Returns the object that is associated with the current operation.
	 *
	 * @return The associated object.
	 */
	final protected RBObject getObject ()
	{
		return object;
	}

	/**
	 * Set the object that is currently associated with this object. This method does not utilize the auxiliary data
	 * or cause any notifications events to be fired.
	 *
	 * @param object The new object.
	 */
	final protected void setObject (RBObject object)
	{
		// Does not change releaseAutoLock, so a later releaseLock() still follows the last
		// acquireLock.
		this.object = object;
	}

	/**
	 * Returns the mediator singleton.
	 *
	 * @return The mediator instance.
	 */
	final static protected RBMediator getMediator ()
	{
		return RBMediator.getInstance ();
	}

	/**
	 * Returns the <code>RelationshipBuilder</code> instance.
	 *
	 * @return The instance.
	 */
	final static protected RelationshipBuilder getRB ()
	{
		return getMediator ().getRB ();
	}
}
