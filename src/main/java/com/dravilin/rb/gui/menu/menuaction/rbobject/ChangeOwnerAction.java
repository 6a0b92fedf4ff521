/*
 * Lets an administrator reassign the owner of the selected lockable object. actionPerformed
 * refuses non-admins and any rule or diagram that is open in a frame. It then takes a lock and
 * shows an ObjectSelectionDialog seeded with the current owner. If the user changed the selection,
 * it sets the new owner and sends the object through changeOwner on the connection. Every path
 * that got the lock releases it again, and only a successful change notifies listeners with
 * OBJECT_PROPERTIES.
 */
package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.ObjectSelectionDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.PermissionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Command to change RBObject owner. An ObjectSelectionDialog is displayed in order
 * to change the owner of an object.
 * <p>
 */
public class ChangeOwnerAction extends RBAction<Lockable> {
	/**
	 * Registers the label, icon, tooltip and O mnemonic; the Lockable type parameter is what lets
	 * actionPerformed read and set the owner on the selection.
	 */
	public ChangeOwnerAction() {
		// TODO Create a change owner image
		super("Change Owner", RBResourceManager.getImageResource("user_single.gif"));
		putValue(SHORT_DESCRIPTION, "Change the owner of this object");
		putValue(MNEMONIC_KEY, KeyEvent.VK_O); // Change Owner
	}

	public void actionPerformed(ActionEvent e) {
		// First, check current state of user.
		if (!getTCon().isCurrentUserAdmin()) {
            // Non-admins are refused before any lock is taken, so there is nothing to release on
            // this path.
            RBOptionPane.showMessageDialog(getRB(), "You are not authorized to change object owners!",
                    "Not Authorized", JOptionPane.ERROR_MESSAGE);
            return;
		}
        // Rules and diagrams with an open frame are refused before locking; other lockable types
        // skip this check entirely.
        if (getSelectedItem() instanceof Rule) {
            Rule rule = (Rule)getSelectedItem();
            if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot change owner for rule '" + rule.getName() + "' because it is currently open.",
                        "Rule Open", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else if (getSelectedItem() instanceof Diagram) {
            Diagram diagram = (Diagram)getSelectedItem();
            if (RBMediator.getInstance().isDiagramFrameOpen(diagram)) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot change owner for diagram '" + diagram.getName() + "' because it is currently open.",
                        "Rule Open", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
		// The selection is kept before locking so the dialog can be seeded with its current owner;
		// acquireLock takes an RBObject, hence the cast.
		Lockable originalObject = getSelectedItem();
		// Set lock, if available
		if (!acquireLock((RBObject)getSelectedItem()))
			return;
		// Display change owner dialog
		ObjectSelectionDialog<User> cod = new ObjectSelectionDialog<User>(getRB(), getTCon(),  originalObject.getOwner(), 1);
		// No change in the dialog means nothing is saved, and the lock taken above is released so
		// the object is not left locked.
		if (!cod.isModified()) {
			releaseLock();
			return;
		}
		// The new owner is set on the held object first and then sent through changeOwner. The
		// lock is released only after that call returns normally, and listeners then see the
		// updated object.
		try {
			// Assume the new owner has been selected and committed to model
			// Tell model to save selected object with new owner
            ((Lockable)getObject()).setOwner(cod.getSelectedObject());
            getTCon().changeOwner(getObject());
            releaseLock();
			// Change owner done
	        notifyActionListeners((Lockable)getObject(), RBActionEvent.Command.OBJECT_PROPERTIES);
			return;
		} catch (PermissionException pe) {
            RBOptionPane.showMessageDialog(
                    RBMediator.getInstance().getRB(),
                    "Cannot change owner of this object.<br>" + pe.getMessage(), "Invalid Permissions",
                    JOptionPane.ERROR_MESSAGE
                        );
        } catch (LockException le) {
            RBOptionPane.showMessageDialog(
                    RBMediator.getInstance().getRB(),
                    "Cannot change owner of this object because it is currently locked by someone else!",
                    "Object Locked",
                    JOptionPane.ERROR_MESSAGE
                        );
            Trace.debug("LockException: " + le.getMessage());
	    } catch (AuthorizationException ae) {
            RBException.handleAuthorizationException(ae);
        } catch (ExpiredSessionException ese) {
            // When the handler reports the session restored, the whole action runs again from the
            // admin check. Either way, control then falls through to the final releaseLock below.
            if (RBException.handleExpiredSessionException(ese, getTCon()))
                actionPerformed(e);
        } catch (UnexpectedException uex) {
            RBException.handleGlobalError(uex);
        }
        // Change owner failed
        releaseLock();
		return;
	}
}
