package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBDetailPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Message dialog with buttons and an expandable details pane below it.
 */
public class RBDetailDialog extends RBDialogNew {

	private final static int MAX_DETAIL_WIDTH = 500;
	private final static int MAX_DETAIL_HEIGHT = 250;
	/**
	 * Stays CLOSED_OPTION when the dialog is closed by Escape or the window close box, or when the
	 * caller supplied its own options.
	 */
	int result = JOptionPane.CLOSED_OPTION;
	JOptionPane optionPane;
	RBDetailPane details;
	JButton okButton;
	JButton detailsButton;

	public RBDetailDialog(JDialog owner, Object message, Component detailsComp, String title, TsunamiConn tcon,
			boolean modal, boolean modeOKOnly) {
		super(owner, title, tcon, modal, false);
		init(message, modeOKOnly, detailsComp, owner, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null);
	}

	public RBDetailDialog(JFrame owner, Object message, Component detailsComp, String title, TsunamiConn tcon,
			boolean modal, boolean modeOKOnly) {
		super(owner, title, tcon, modal, false);
		init(message, modeOKOnly, detailsComp, owner, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null);
	}

	public RBDetailDialog(JDialog owner, Object message, Component detailsComp, String title, TsunamiConn tcon,
			boolean modal, boolean modeOKOnly, int messageType, Object[] options) {
		super(owner, title, tcon, modal, false);
		init(message, modeOKOnly, detailsComp, owner, messageType, JOptionPane.OK_CANCEL_OPTION, options);		
	}

	public RBDetailDialog(JFrame owner, Object message, Component detailsComp, String title, TsunamiConn tcon,
			boolean modal, boolean modeOKOnly, int messageType, Object[] options) {
		super(owner, title, tcon, modal, false);
		init(message, modeOKOnly, detailsComp, owner, messageType, JOptionPane.OK_CANCEL_OPTION, options);
	}

	// Private methods ========================================================

	private void init(final Object message, boolean modeOKOnly, Component detailsComp, Window parent, int messageType, int optionType, Object[] options) {
		
		// With caller-supplied options, none of these buttons exist and result is never set here.
		if (options == null) {

			// initialize relevant buttons
			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = JOptionPane.OK_OPTION;
					dispose();
				}
			});
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = JOptionPane.CANCEL_OPTION;
					dispose();
				}
			});
			detailsButton = new JButton("Show Details >>");
			detailsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// details is assigned later in init. It is always set before any click can
					// arrive.
					details.toggleShowDetails();
					if (details.detailsShowing()) {
						detailsButton.setText("<< Hide Details");
					} else {
						detailsButton.setText("Show Details >>");
					}
				}
			});

			// set the options array
			if (modeOKOnly) {
				// OK-only mode keeps the details toggle but drops Cancel.
				options = new Object[2];
				options[0] = okButton;
				options[1] = detailsButton;
			} else {
				options = new Object[3];
				options[0] = okButton;
				options[1] = cancelButton;
				options[2] = detailsButton;
			}
		}

		// build the dialog
		optionPane = new JOptionPane(createMessageLabel(message), messageType, optionType, null, options);
		// The details pane is capped at 500x250.
		details = new RBDetailPane(detailsComp, this, MAX_DETAIL_WIDTH, MAX_DETAIL_HEIGHT);

		// The option pane's buttons replace the inherited OK and Cancel, which would close the
		// dialog without setting result.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(optionPane, BorderLayout.WEST);
		getContentPane().add(details, BorderLayout.SOUTH);
		// Packs before positioning so the final size is used for centring on the parent.
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
		// Enter presses the OK above (none with caller-supplied options), as it did the inherited
		// one that the option pane replaced.
		getRootPane().setDefaultButton(okButton);
	}

	public void setMessage(Object message) {
		optionPane.setMessage(createMessageLabel(message));
		// The option pane rebuilds its buttons for the new message, which clears the default one.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * The 430-wide table makes long messages wrap instead of widening the dialog.
	 */
	private JLabel createMessageLabel(Object message) {
		// wrap the message in a fixed-width HTML table so long text wraps
		JLabel messageLabel = new JLabel("<html><table width=\"" + 430 + "\"><tr><td>" + message
				+ "</td></tr></table></html>");
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN));
		messageLabel.setForeground(Color.BLACK);

		return messageLabel;
	}

	public void setDetailsComponent(Component detailsComp) {
		details.setDetailsComponent(detailsComp);
	}

	public int getResult() {
		return result;
	}

}
