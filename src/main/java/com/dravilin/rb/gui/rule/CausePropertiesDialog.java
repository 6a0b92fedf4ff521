package com.dravilin.rb.gui.rule;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rbservice.model.cause.TriggeredCause;

import javax.swing.JFrame;

/**
 * A dialog for rule cause properties
 *
 */
public class CausePropertiesDialog extends RBDialogNew {

	private CausePanel panel;
	private TriggeredCause cause;
	

    /**
     * Construct a CausePropertiesDialog.
     *
     * @param parent the parent frame
     * @param tcon the connection object
     * @param cause the cause to edit
     */
	public CausePropertiesDialog(JFrame parent, TsunamiConn tcon, TriggeredCause cause){
		super(parent, "Cause properties", tcon, true, false);
		this.cause = cause;
		setSize(430,270);
        setLocationRelativeTo(parent);
        init();		
	}


	/** build the dialog */
	private void init(){
		// The panel gets this dialog as its parent so that its listener can reach
		// getOriginalCause() for the active-rule check and for restoring values.
		panel = new CausePanel(this, tcon);
		panel.setOpaque(false);
		panel.loadDefaults(cause);
		setMainComponent(panel);
		// Shown only after the panel holds the cause's values.
		setVisible(true);
	}
	
	/**
	 * return the configured cause
	 * 
	 * @return the cause
	 */
	public TriggeredCause getCause(){		
		// This may be null. When a cause was loaded, the same object getOriginalCause() returns is
		// updated and returned.
		return panel.getCause();		
	}
	
    /**
     * return the original cause
     *
     * @return the cause
     */
	public TriggeredCause getOriginalCause(){return cause;}


}
