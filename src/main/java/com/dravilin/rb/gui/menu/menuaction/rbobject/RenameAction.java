/*
 * Renames the selected object through a RenameDialog. actionPerformed first requires the per-type
 * readability flag used by the lock actions. It then refuses a rule or diagram whose frame is
 * open, and only after both checks builds the dialog. A reported change sends the dialog's object
 * to listeners with OBJECT_PROPERTIES.
 */
package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.security.RenameDialog;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Displays a rename dialog. User can then rename a selected item.
 * <p>
 */
public class RenameAction extends RBAction<RBObject> {
	/**
	 * Besides the N mnemonic, the constructor passes 0 as the modifier mask to getKeyStroke, which
	 * binds bare F2, without Ctrl, Shift or Alt, as the accelerator.
	 */
	public RenameAction() {
		super("Rename", RBResourceManager.getImageResource("edit_rename.gif"));
		putValue(SHORT_DESCRIPTION, "Rename selected object");
		putValue(MNEMONIC_KEY, KeyEvent.VK_N); 
		// Register the F2 keystroke as accelerator.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
        putValue (ACCELERATOR_KEY, ks);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Starts true, so a selection of any type other than the six listed skips the readability
		// check; for example, an unreadable Diagram sets it false and shows the error below.
		boolean checkPrivs = true;
	        if (getSelectedItem() instanceof Datasource) {
	            checkPrivs = ((Datasource)getSelectedItem()).isReadable();
	        } else if (getSelectedItem() instanceof Report ) {
	        	checkPrivs = ((Report)getSelectedItem()).isReadable();
	        } else if (getSelectedItem() instanceof Project ) {
	        	checkPrivs = ((Project)getSelectedItem()).isReadable();
	        } else if (getSelectedItem() instanceof Rule ) {
	        	checkPrivs = ((Rule)getSelectedItem()).isReadable();
	        } else if (getSelectedItem() instanceof KeyValueFunction ) {
	        	checkPrivs = ((KeyValueFunction)getSelectedItem()).isReadable();
	        } else if (getSelectedItem() instanceof Diagram ) {
	        	checkPrivs = ((Diagram)getSelectedItem()).isReadable();
	         }
	    
	    if( !checkPrivs ) {
	        RBOptionPane.showMessageDialog(getRB(), "You do not have permission to rename this object", "Not Authorized", JOptionPane.ERROR_MESSAGE);
	        return; }
        // The open-frame check runs after the permission check, so an unreadable open rule gets
        // the permission error, not the open-frame warning.
        if (getSelectedItem() instanceof Rule) {
            Rule rule = (Rule)getSelectedItem();
            if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot rename rule '" + rule.getName() + "' because it is currently open.",
                        "Rule Open", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else if (getSelectedItem() instanceof Diagram) {
            Diagram diagram = (Diagram)getSelectedItem();
            if (RBMediator.getInstance().isDiagramFrameOpen(diagram)) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot rename diagram '" + diagram.getName() + "' because it is currently open.",
                        "Rule Open", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

		RenameDialog ren = new RenameDialog(getRB(), getTCon(), getSelectedItem());
		// Listeners are told only when the dialog reports a change, and they get the dialog's
		// object.
		if (ren.isModified())
	        notifyActionListeners(ren.getObject(), RBActionEvent.Command.OBJECT_PROPERTIES);
	}
}
