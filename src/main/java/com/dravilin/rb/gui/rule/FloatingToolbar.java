package com.dravilin.rb.gui.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBDragButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import static com.dravilin.rb.gui.dnd.EffectActionButtonListener.*;

/**
 * The rule editor's floating action palette. One palette is shared by all rule frames (see
 * RBMediator.showActionToolBar); its buttons work on the selected rule frame. Clicking a button, or
 * dragging it onto an effect tree, adds the action named by the button's command string.
 * Global.ruleFrameToolbarAdvanced selects the compact icon set.
 */
public class FloatingToolbar extends JWindow
{
	/**
	 * Modules of the palette: display name, then command string and image stem of each button.
	 */
	private static final String[][] MODULES = {
		{ "General", COMMAND_DB, "action_db", COMMAND_ASSIGN, "action_assign", COMMAND_SQL, "action_sql",
			COMMAND_EMAIL, "action_mail", COMMAND_HTTP, "action_http", COMMAND_FTP, "action_ftp" },
		{ "Flow Control", COMMAND_IF_THEN, "action_ifelse", COMMAND_STOP, "action_stop", COMMAND_SLEEP, "action_sleep",
			COMMAND_LOOP, "action_loop", COMMAND_BREAK, "action_break", COMMAND_NEXT, "action_next",
			COMMAND_ASSERT, "action_assertion" },
		{ "LDAP", COMMAND_LDAP_SEARCH, "action_ldap_search", COMMAND_LDAP_MOVE, "action_ldap_move",
			COMMAND_LDAP_ADD, "action_ldap_add", COMMAND_LDAP_MODIFY, "action_ldap_modify",
			COMMAND_LDAP_DELETE, "action_ldap_delete" },
		{ "WebDAV", COMMAND_WEBDAV_LIST, "action_webdav_search", COMMAND_WEBDAV_GET, "action_webdav_get",
			COMMAND_WEBDAV_WRITE, "action_webdav_modify", COMMAND_WEBDAV_DELETE, "action_webdav_delete",
			COMMAND_WEBDAV_CREATE_FOLDER, "action_webdav_create_folder", COMMAND_WEBDAV_PUT, "action_webdav_put_file" } };

	/** The icon set the palette was last built with. */
	private Boolean builtAdvanced;

	/** Screen point where a drag of the title strip started. */
	private Point dragStart;

	public FloatingToolbar()
	{
		super(RBMediator.getInstance().getRB());
		setLocation(Global.ruleFrameToolbarPoint);
	}

	/**
	 * Returns the rule frame the palette works on: the selected one on the desktop, or null.
	 */
	public RuleFrame getRuleFrame()
	{
		return RBMediator.getInstance().getSelectedRuleFrame();
	}

	/**
	 * Lays the palette out for the current icon set with every module open, and sizes it to fit.
	 */
	public void expandToolBar()
	{
		if (builtAdvanced == null || builtAdvanced.booleanValue() != Global.ruleFrameToolbarAdvanced) {
			build();
		}
		JPanel main = (JPanel) getContentPane().getComponent(0);
		for (int i = 1; i < main.getComponentCount(); i += 2) {
			((ToolbarHeader) main.getComponent(i)).showOpenArrow();
			main.getComponent(i + 1).setVisible(true);
		}
		pack();
	}

	/**
	 * Moves the palette back to its default place at the right edge of the main window.
	 */
	public void resetLocation()
	{
		JFrame rb = RBMediator.getInstance().getRB();
		Global.ruleFrameToolbarPoint = new Point(rb.getX() + rb.getWidth() - 50, rb.getY() + 50);
		setLocation(Global.ruleFrameToolbarPoint);
	}

	private void build()
	{
		final boolean advanced = Global.ruleFrameToolbarAdvanced;
		builtAdvanced = Boolean.valueOf(advanced);
		getContentPane().removeAll();

		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		main.setBorder(BorderFactory.createLineBorder(Color.gray));

		// title strip: drag it to move the palette, click the close image to hide it
		JPanel strip = new JPanel(new BorderLayout());
		strip.setAlignmentX(LEFT_ALIGNMENT);
		JLabel drag = new JLabel(RBResourceManager.getImageResource(
				advanced ? "action_toolbar_adv_drag.gif" : "action_toolbar_drag.gif"));
		drag.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		MouseAdapter mover = new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				dragStart = e.getLocationOnScreen();
			}

			public void mouseDragged(MouseEvent e)
			{
				Point p = e.getLocationOnScreen();
				setLocation(getX() + p.x - dragStart.x, getY() + p.y - dragStart.y);
				dragStart = p;
			}
		};
		drag.addMouseListener(mover);
		drag.addMouseMotionListener(mover);
		JLabel close = new JLabel(RBResourceManager.getImageResource(
				advanced ? "action_toolbar_adv_close.gif" : "action_toolbar_close.gif"));
		close.setToolTipText("Close");
		close.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				RBMediator.getInstance().disposeOfActionToolBar();
			}
		});
		strip.add(drag, BorderLayout.CENTER);
		strip.add(close, BorderLayout.EAST);
		main.add(strip);

		for (int m = 0; m < MODULES.length; m++) {
			final ToolbarHeader header = new ToolbarHeader(MODULES[m][0]);
			header.setAlignmentX(LEFT_ALIGNMENT);
			final JPanel buttons = new JPanel(new GridLayout(0, advanced ? 4 : 1));
			buttons.setAlignmentX(LEFT_ALIGNMENT);
			buttons.setBackground(Color.white);
			for (int b = 1; b < MODULES[m].length; b += 2) {
				String stem = MODULES[m][b + 1];
				ImageIcon small = RBResourceManager.getImageResource(
						stem.equals("action_assertion") ? "action_assertion_true_s.gif" : stem + "_s.gif");
				RBDragButton button;
				if (advanced) {
					button = new RBDragButton(this, MODULES[m][b], null,
							RBResourceManager.getImageResource(stem + "_m.gif"), small,
							RBResourceManager.getImageResource(stem + "_select_m.gif"), null);
				} else {
					button = new RBDragButton(this, MODULES[m][b], null,
							RBResourceManager.getImageResource(stem + ".gif"), small,
							RBResourceManager.getImageResource(stem + "_select.gif"),
							RBResourceManager.getImageResource(stem + "_click.gif"));
				}
				buttons.add(button);
			}
			// a click on the header opens or closes its module
			header.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					buttons.setVisible(!buttons.isVisible());
					if (buttons.isVisible()) {
						header.showOpenArrow();
					} else {
						header.showCloseArrow();
					}
					pack();
				}
			});
			main.add(header);
			main.add(buttons);
		}
		getContentPane().add(main);
	}
}
