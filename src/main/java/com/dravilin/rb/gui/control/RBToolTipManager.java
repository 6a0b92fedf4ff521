package com.dravilin.rb.gui.control;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the tooltips of the components registered with it (the action palette's drag buttons):
 * the tip appears below the component a moment after the mouse enters it, and goes when the
 * mouse leaves or presses.
 */
public class RBToolTipManager extends MouseAdapter implements ActionListener {

	private static final int INITIAL_DELAY = 750;

	private static RBToolTipManager instance;

	private Timer showTimer;
	private JComponent component;
	private Popup popup;

	private RBToolTipManager() {
		showTimer = new Timer(INITIAL_DELAY, this);
		showTimer.setRepeats(false);
	}

	public static synchronized RBToolTipManager sharedInstance() {
		if (instance == null) {
			instance = new RBToolTipManager();
		}
		return instance;
	}

	public void registerComponent(JComponent c) {
		c.removeMouseListener(this);
		c.addMouseListener(this);
	}

	public void mouseEntered(MouseEvent e) {
		hideTip();
		component = (JComponent) e.getSource();
		showTimer.restart();
	}

	public void mouseExited(MouseEvent e) {
		hideTip();
	}

	public void mousePressed(MouseEvent e) {
		hideTip();
	}

	/** The delay has passed: shows the tip of the component the mouse is over. */
	public void actionPerformed(ActionEvent e) {
		if (component == null || !component.isShowing() || component.getToolTipText() == null) {
			return;
		}
		JToolTip tip = component.createToolTip();
		tip.setTipText(component.getToolTipText());
		Point location = new Point(0, component.getHeight());
		SwingUtilities.convertPointToScreen(location, component);
		popup = PopupFactory.getSharedInstance().getPopup(component, tip, location.x, location.y);
		popup.show();
	}

	private void hideTip() {
		showTimer.stop();
		if (popup != null) {
			popup.hide();
			popup = null;
		}
		component = null;
	}
}
