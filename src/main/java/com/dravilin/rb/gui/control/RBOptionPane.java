package com.dravilin.rb.gui.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Wrapper support for displaying modal dialogs.
 * 
 */
public class RBOptionPane extends JOptionPane
{
	/**
	 * The dialog's response starts at 0, which equals RETRY. It keeps its last value between
	 * showings until a button or window close sets it.
	 */
	public static final int RULE_DELETE_RESPONSE_RETRY = 0;
	
	public static final int RULE_DELETE_RESPONSE_CANCEL = 2;
	public static final int RULE_DELETE_RESPONSE_CANCEL_ALL = 3;
	public static final int RULE_DELETE_RESPONSE_FORCE = 4;
	public static final int RULE_DELETE_RESPONSE_FORCE_ALL = 5;
	
	/**
	 *	A stored instance of our custom dialog to prevent
	 *	over-allocation.
	 *
	 */
	protected static RuleDeleteConfirmDialog _ruleDeleteConfirmDialog = null;

	public static int showConfirmDialog(Component parentComponent,
										Object message,
										String title,
										int optionType)
	{
		// Every show method passes the message through formString, so messages must be Strings.
		return JOptionPane.showConfirmDialog(parentComponent, formString(message),
						title, optionType);
	}

	public static int showConfirmDialog(Component parentComponent,
							Object message,
							String title,
							int optionType,
							int messageType,
							Icon icon)
	{
		return JOptionPane.showConfirmDialog(parentComponent, formString(message),
						title, optionType, messageType, icon);
	}

	public static int showConfirmDialog(Component parentComponent,
							Object message,
							String title,
							int optionType,
							int messageType)
	{
		return JOptionPane.showConfirmDialog(parentComponent, formString(message),
						title, optionType, messageType);
	}

	public static Object showInputDialog(Component parentComponent,
										Object message,
										String title,
										int messageType,
										Icon icon,
										Object[] selectionValues,
										Object initialSelectionValue)
	{
		return JOptionPane.showInputDialog(parentComponent, formString(message),
						title, messageType, icon,
						selectionValues, initialSelectionValue);
	}

	public static void showMessageDialog(Component parentComponent, Object message)
	{
		JOptionPane.showMessageDialog(parentComponent,
						formString(message));
	}

	public static void showMessageDialog(Component parentComponent,
							Object message,
							String title,
							int messageType)
	{
		JOptionPane.showMessageDialog(parentComponent,
						formString(message), title, messageType);
	}

	public static void showMessageDialog(Component parentComponent,
							Object message,
							String title,
							int messageType,
							Icon icon)
	{
		JOptionPane.showMessageDialog(parentComponent,
							formString(message), title,
							messageType, icon);
	}

	/**
	 *	Shows a option dialogue and not one of the default
	 *	option dialogues that is provided by JOptionPane.
	 */
	public static int showOptionDialog(Component parentComponent,
						Object message,
						String title,
						int optionType,
						int messageType,
						Icon icon,
						Object[] options,
						Object initialValue)
	{
		return JOptionPane.showOptionDialog(parentComponent, formString(message),
						title, optionType, messageType,
						icon, options, initialValue);
	}

	/**
	 *	Wraps the message in HTML and a label so
	 *	it uses our font.
	 */
	public static Object formString(Object message)
	{
		// A non-String message throws ClassCastException, and null shows as "null". The returned
		// RBLabel is displayed by JOptionPane as a component, so markup like <br> breaks lines.
		String str = (String)message;
		message = "<html>" + str + "</html>";
		return new RBLabel((String)message);
	}
	
	/**
	 * Display the rule delete confirm dialog.
	 * 
	 * @param parent	The parent window.
	 * @return	An integer report of the response action by the user.
	 * 
	 * @see RBOptionPane.RuleDeleteConfirmDialog
	 */
	public static int showRuleDeleteWarningDialog(JFrame parent)
	{
		// The dialog is built once with the first parent. Later calls reuse it and ignore their
		// own parent, including its position.
		if (_ruleDeleteConfirmDialog == null)
		{
			_ruleDeleteConfirmDialog = new RuleDeleteConfirmDialog(parent);
		}

		String labelText = "Could not remove database trigger associated with this " +
		"rule. <br>Do you wish to Retry, Cancel or Force a rule deletion?";

		_ruleDeleteConfirmDialog.setLabelText(labelText);
		_ruleDeleteConfirmDialog.setForceButtonText("Force Delete");
		_ruleDeleteConfirmDialog.setTitle("Rule Deletion Error");
		// The dialog is modal, so this blocks until a button disposes it or the window closes.
		// Only then is the response read.
		_ruleDeleteConfirmDialog.setVisible(true);

		return _ruleDeleteConfirmDialog.getResponse();
	}
	
	/**
	 * Display the rule deactivate confirm dialog.
	 * 
	 * @param parent	The parent window.
	 * @return	An integer report of the response action by the user.
	 * 
	 * @see RBOptionPane.RuleDeleteConfirmDialog
	 */
	public static int showRuleDeactivateWarningDialog(JFrame parent)
	{
		if (_ruleDeleteConfirmDialog == null)
		{
			_ruleDeleteConfirmDialog = new RuleDeleteConfirmDialog(parent);
		}

		String labelText = "Could not remove database trigger associated with this " +
		"rule. <br>Do you wish to Retry, Cancel or Force a rule deactivation?";

		_ruleDeleteConfirmDialog.setLabelText(labelText);
		_ruleDeleteConfirmDialog.setForceButtonText("Force Deacivate");
		_ruleDeleteConfirmDialog.setTitle("Rule Deactivation Error");
		// Both warning methods share one dialog, so each resets the label, force text and title
		// before showing it.
		_ruleDeleteConfirmDialog.setVisible(true);

		return _ruleDeleteConfirmDialog.getResponse();
	}

	/**
	 * A custom rule delete/deactivate confirm dialog.
	 * 
	 * @see	RBOptionPane#showRuleDeleteWarningDialog(JFrame)
	 * @see	RBOptionPane#showRuleDeactivateWarningDialog(JFrame)
	 */
	static class RuleDeleteConfirmDialog extends RBDialog
		implements ActionListener
	{
		private JFrame parent;

		private JButton btRetry;
		private JButton btCancel;
		private JButton btForce;
		
		private JCheckBox boxSameAnswer;

		private RBLabel warningLabel;

		private int response;

		/**
		 * Modal, so setVisible(true) blocks the caller.
		 */
		public RuleDeleteConfirmDialog(JFrame parent)
		{
			// modal dialog
			super(parent, "Rule Deletion Error", true);

			this.parent = parent;
			
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					// Closing the window counts as a single Cancel whatever the checkbox says.
					response = RBOptionPane.RULE_DELETE_RESPONSE_CANCEL;
				}
			});
			
			this.setSize(380, 150);
			this.setLocationRelativeTo(parent);

			// init GUI
			init();
		}

		/**
		 * Initialize the GUI.
		 */
		private void init()
		{
			JPanel labelPane;
			JPanel buttonPane;

			this.getContentPane().setLayout(new BorderLayout());

			// Label
			warningLabel = new RBLabel("Could not remove database trigger associated with this " +
					"rule. <br>Do you wish to Retry, Cancel or Force a rule deletion?");
			// The initial label text is replaced through setLabelText before every showing.
			labelPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			labelPane.add(warningLabel);

			// Buttons
			// Retry
			btRetry = new JButton("Retry");
			btRetry.addActionListener(this);

			// Cancel
			btCancel = new JButton("Cancel");
			btCancel.addActionListener(this);

			// Force Delete
			btForce = new JButton("Force Delete");
			btForce.addActionListener(this);

			buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
			buttonPane.add(btRetry);
			buttonPane.add(btCancel);
			buttonPane.add(btForce);
			
			// Check box
			boxSameAnswer = new JCheckBox("Use this response for all prompts");
			// The checkbox is never reset, so its state carries over to later prompts.
			JPanel checkBoxPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
			checkBoxPane.add(boxSameAnswer);

			this.getContentPane().add(labelPane, BorderLayout.NORTH);
			this.getContentPane().add(buttonPane, BorderLayout.CENTER);
			this.getContentPane().add(checkBoxPane, BorderLayout.SOUTH);

			// Enter triggers Retry.
			this.getRootPane().setDefaultButton(btRetry);
		}

		/**
		 * Get the users response.
		 * 
		 * @return	An integer specifying the response action.
		 * 
		 * @see RBOptionPane#RULE_DELETE_RESPONSE_RETRY
		 * @see RBOptionPane#RULE_DELETE_RESPONSE_FORCE_ALL
		 * @see RBOptionPane#RULE_DELETE_RESPONSE_CANCEL_ALL
		 * @see RBOptionPane#RULE_DELETE_RESPONSE_FORCE
		 * @see RBOptionPane#RULE_DELETE_RESPONSE_CANCEL
		 */
		public int getResponse()
		{
			return this.response;
		}

		/**
		 * Set the warning label.
		 * 
		 * @param text The string to set the label to.
		 */
		public void setLabelText(String text)
		{
			// The text is wrapped in a black HTML font, so the <br> in the prompts takes effect.
			warningLabel.setHTMLText(text);
		}

		/**
		 * Set the text of the force button.
		 * 
		 * @param text The string to set the button text to.
		 */
		public void setForceButtonText(String text)
		{
			btForce.setText(text);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == btRetry)
			{
				this.response = RULE_DELETE_RESPONSE_RETRY;
			}
			else if (e.getSource() == btForce)
			{
				if (boxSameAnswer.isSelected())
				{
					this.response = RULE_DELETE_RESPONSE_FORCE_ALL;
				}
				else
				{
					this.response = RULE_DELETE_RESPONSE_FORCE;
				}
			}
			else // Cancel
			{
				// Any source other than Retry or Force is treated as Cancel.
				if (boxSameAnswer.isSelected())
				{
					this.response = RULE_DELETE_RESPONSE_CANCEL_ALL;
				}
				else
				{
					this.response = RULE_DELETE_RESPONSE_CANCEL;
				}
			}

			// dispose hides the dialog and unblocks setVisible. The reused dialog can be shown
			// again later.
			this.dispose();
		}
	}
}
