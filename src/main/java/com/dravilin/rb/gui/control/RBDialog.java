/*
 * A base dialog that sends both the Escape key and the window close box through dialogClosing(),
 * and closes only when that returns true. When the window opens, it gives focus to a chosen
 * component if one is set. It also holds a modified flag that subclasses set and callers read.
 */
package com.dravilin.rb.gui.control;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class RBDialog extends JDialog {

	// FIELDS =================================================================

	private JComponent defaultFocusComponent;
	/**
	 * False until setModified is called; RBDialogNew's default process sets it true before
	 * closing.
	 */
	protected boolean modified = false;

	// CONSTRUCTORS ===========================================================

	public RBDialog(final JDialog owner, final String title, final boolean modal) {
		super(owner, title, modal);
		init();
	}

	public RBDialog(final Frame owner, final String title, final boolean modal) {
		super(owner, title, modal);
		init();
	}

	// APIs ===================================================================

	public JComponent getDefaultFocus() {
		return defaultFocusComponent;
	}

	public void setDefaultFocus(final JComponent defaultFocusComponent) {
		this.defaultFocusComponent = defaultFocusComponent;
	}

	// OVERRIDES ==============================================================

	/**
	 * Allow the Escape key to cancel the dialog.
	 */
	protected JRootPane createRootPane() {
		// JDialog's constructor calls this, so Escape is bound before any subclass field is set;
		// dialogClosing is reached only later, when the key is pressed.
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (dialogClosing()) {
					dispose();
				}
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return (rootPane);
	}

	/**
	 * A veto hook: returning false keeps the dialog open for Escape, the close box and
	 * RBDialogNew's Cancel.
	 */
	public boolean dialogClosing() {
		return true;
	}

	// Private methods ========================================================

	private void init() {
		// do nothing -- force the application to handle it
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// The close box does nothing by itself, so this listener disposes the dialog only if
		// dialogClosing agrees.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(final WindowEvent e) {
				// Without a default focus component, Swing's usual initial focus applies.
				if ( defaultFocusComponent != null ) {
					defaultFocusComponent.requestFocus();	
				}				
			}

			public void windowClosing(final WindowEvent e) {
				if (dialogClosing()) {
					dispose();
				}
			}
		});
	}

	public boolean isModified() {
		return modified;
	}
	
	public void setModified( boolean modified ) {
		this.modified = modified;
	}

}
