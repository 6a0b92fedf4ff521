package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rbservice.model.effect.EffectAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Base for modal action editors. It builds the header and the OK/Cancel bar. Subclasses add the
 * central content and supply verify, process and getDefaultName.
 */
public abstract class RBActionDialog extends RBDialog
{
	protected JPanel     nav;
	protected JLabel     textTopMessage;
	protected JLabel     textBottomMessage;
	protected JButton    btOk;
	protected JButton    btCancel;

	/**
	 * bNew is true when no action was passed in. bChanged becomes true only after OK has processed
	 * the action.
	 */
	protected boolean    bNew;
	protected boolean    bChanged;
	protected EffectAction action;
	
	/**
	 * This creates a new action dialog that is owned by another dialog.
	 * 
	 * @param parent The parent JDialog who owns this new dialog 
	 * @param action the action to be edited; null if adding a new action
	 * @param topTitle text displayed in top panel
 	 * @param bottomTitle text displayed below the top text
 	 * @param imageID resource name of the header image
	 */
	public RBActionDialog(JDialog parent, EffectAction action, String topTitle, String bottomTitle, String imageID)
	{
		// The dialog is modal, so a subclass calling setVisible(true) in its constructor blocks
		// there until the dialog is dismissed.
		super(parent, "", true);
		
		this.action = action;
		if (action == null)
			bNew = true;

		// Subclasses may resize after this call.
		setSize(600, 540);
		setLocationRelativeTo(parent);
		setMeUp(topTitle, bottomTitle, imageID);
	}
	
	/**
	 * This creates a new action dialog that is owned by a frame.
	 * 
	 * @param parent The parent JFrame who owns this new dialog 
	 * @param action the action to be edited; null if adding a new action
	 * @param topTitle text displayed in top panel
 	 * @param bottomTitle text displayed below the top text
 	 * @param imageID resource name of the header image
	 */
	public RBActionDialog(JFrame parent, EffectAction action, String topTitle, String bottomTitle, String imageID)
	{
		super(parent, "", true);
		
		this.action = action;
		if (action == null)
			bNew = true;

		setSize(600, 540);
		setLocationRelativeTo(parent);
		setMeUp(topTitle, bottomTitle, imageID);
	}

	/**
	 * The BorderLayout center is left empty for the subclass's content.
	 */
	private void setMeUp(String topTitle, String bottomTitle, String imageID)
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		textTopMessage = new JLabel(topTitle);
		textTopMessage.setForeground(Color.black);
		textBottomMessage = new JLabel("   " + bottomTitle);
		textBottomMessage.setForeground(Color.black);
		textBottomMessage.setFont(RelationshipBuilder.labelFont);
	
		nav = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk = new JButton("OK");
		btOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pressOK();
			}
		});
		nav.add(btOk);
	
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pressCancel();
			}
		});
		nav.add(btCancel);
	
		// Construct the lower panel holding the buttons
		JPanel lowerPanel = new JPanel(new BorderLayout());
		lowerPanel.add(nav, BorderLayout.CENTER);
	
		// Construct the header panel
		JLabel image = new JLabel(RBResourceManager.getImageResource(imageID));
		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textPanel.add(image);
		textPanel.add(new JLabel("   "));
		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBackground(Color.white);
		messagePanel.add(textTopMessage, BorderLayout.CENTER);
		messagePanel.add(textBottomMessage, BorderLayout.SOUTH);
		textPanel.add(messagePanel);
		textPanel.setBackground(Color.white);
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 0));
	
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(textPanel, BorderLayout.CENTER);
		headerPanel.add(new JSeparator(), BorderLayout.SOUTH);
		getContentPane().add(headerPanel, BorderLayout.NORTH);
	
		getContentPane().add(lowerPanel, BorderLayout.SOUTH);
	}

	protected void pressOK()
	{
		// If verification fails, the dialog stays open and nothing is changed.
		if( verify() )
		{
			String name;
			if( !bNew )
				name = action.getName();
			else 
			{
				name = getDefaultName();
				// New actions are named here, prefilled with the default name. Cancelling the
				// prompt returns null, which leaves the dialog open with nothing processed.
				name = (String)JOptionPane.showInputDialog(this, "Enter a name to assign to this Action", "Enter Name", 
											JOptionPane.QUESTION_MESSAGE, null, null, name);
				if( name == null )
					return;
			}
			
			// For a new action, process must assign the action field, since getAction returns it.
			process(name);
			bChanged = true;
			dispose();
		}
	}

	protected void pressCancel()
	{
		// After Cancel, getAction returns null even when an existing action was being edited.
		action = null;
		bChanged = false;
		dispose();
	}

	public void setHeader(String message)
	{
		textTopMessage.setText(message);
	}
	
	public void setDescription(String message)
	{
		textBottomMessage.setText(message);
	}
	
	public boolean isChanged()
	{
		return bChanged;
	}

	public EffectAction getAction()
	{
		return action;
	}

	/**
	 * Process the action in the format relevant to it. Implemented by subclass
	 * @param name the name assigned to the action
	 */
	protected abstract void process(String name);

	/**
	 * Check validity of the action's settings. Implemented by subclass
	 * @return true if the settings are valid
	 */
	protected abstract boolean verify();
	
	protected abstract String getDefaultName();
}
