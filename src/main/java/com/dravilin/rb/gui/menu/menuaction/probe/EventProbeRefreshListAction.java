package com.dravilin.rb.gui.menu.menuaction.probe;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.EventProbeProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * EventProbeRefreshListAction requests a refresh of the event probe list.
 */
public class EventProbeRefreshListAction extends RBAction<EventProbeProject> {

    /**
     * Constructor - creates this action with proper name, icon, etc.
     * <P>
     * Call the abstract superclass constructor using the name and icon for this action.
     */
    public EventProbeRefreshListAction () {
	super("Refresh Event Probe List", RBResourceManager.getImageResource("edit_refresh.gif"));
	putValue(SHORT_DESCRIPTION, "Refresh a list of event probes");
	putValue(MNEMONIC_KEY, KeyEvent.VK_L);
	setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
    }


    /**
     * actionPerformed only informs the ActionListeners.
     * 
     * @param event the ActionEvent object
     */

    public void actionPerformed(ActionEvent event) {
	// This sends no selected item and makes no server call. The listeners handling
	// PROBE_REFRESH_LIST decide what gets reloaded.
	notifyActionListeners(RBActionEvent.Command.PROBE_REFRESH_LIST);
    }
}
