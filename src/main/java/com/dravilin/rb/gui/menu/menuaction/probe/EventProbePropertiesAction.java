package com.dravilin.rb.gui.menu.menuaction.probe;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.probe.EventProbeFrame;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * EventProbePropertiesAction launches the EventProbe frame for the selected EventProbe.
 */
public class EventProbePropertiesAction extends RBAction<Project> {

	/**
	 * EventProbePropertiesAction creates a new Action to edit the properties of an EventProbe.
	 */
	public EventProbePropertiesAction() {
		super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
		putValue(SHORT_DESCRIPTION, "Edit event probe properties");
		putValue(MNEMONIC_KEY, KeyEvent.VK_P);
		setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
	}
	/**
	 * actionPerformed opens an EventProbe frame after ensuring that the EventProbe is readable.
	 * <P>
	 * @param      e     the ActionEvent object.
	 */
	public void actionPerformed(ActionEvent e) {
		//EventProbes are openable if you can read the event probe.
		if(getSelectedItem().isReadable() == false) {
			RBOptionPane.showMessageDialog(getRB(),
					"You do not have read privileges for this event probe!",
					"Not Authorized", RBOptionPane.ERROR_MESSAGE);
			return;
		}
		// This is reached only for a readable selection. The cast requires the selected Project to
		// be an EventProbeProject, even though the action is typed on Project.
		new EventProbeFrame((EventProbeProject)getSelectedItem(),getTCon());
	}
}
