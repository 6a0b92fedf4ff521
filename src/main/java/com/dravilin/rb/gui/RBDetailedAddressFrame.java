package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  The Detailed Address Frame displays advanced options for specifying
 *  the different data types.
 */

public class RBDetailedAddressFrame extends JDialog implements ActionListener {

	/** Parent component */
	private JDialog parent;

	/** Local field to store the dynamic string being edited */
	private DynamicString tokList;

	/** Local field to store the current cause that is being worked on. */
	private Cause cause;

	/**
	 *  Local instance of the linked list of global variables that will be
	 *  passed to the embed pane.
	 */
	private LinkedList globalVariables;

	/**
	 *  Local instance of the linked list of local variables that will be
	 *  passed to the embed pane.
	 */
	private LinkedList localVariables;

	/** TSUNAMI interface used to make calls */
	private TsunamiConn tcon;

	/** Pane for embedding tokens */
	private RBEmbedPane embedPane;

	/** Ok button. */
	private JButton btOk;

	/** Cancel button. */
	private JButton btCancel;

	/** Button to insert an embedded object */
	private JButton btInsert;

	/** Class constructor */
	public RBDetailedAddressFrame(
			JDialog parent,
			String type,
			DynamicString tokList,
			Cause cause,
			LinkedList globalVariables,
			LinkedList localVariables,
			TsunamiConn tcon) {
		// Modal, so the later setVisible(true) blocks until OK or Cancel calls dispose(). The
		// result is ready when the constructor returns.
		super(parent, type + " - Detailed", true);

		this.parent = parent;
		this.tokList = tokList;
		this.cause = cause;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.tcon = tcon;
		// Starts false, so Cancel or closing the window makes getTokenList() return null.
		bChanged = false;

		setSize(610, 450);
		setLocationRelativeTo(parent);
		init();

		// Blocks here until the dialog is disposed. Callers read getTokenList() or isChanged()
		// right after construction.
		setVisible(true);
	}

	/** Method to initiate the gui. */
	private void init() {
		// Create main panel and embed dynamic string panel
		JPanel mainPanel = new JPanel(new BorderLayout());

		embedPane =
				new RBEmbedPane(
						this,
						cause,
						globalVariables,
						localVariables,
						tcon);
		// Fills the pane with the tokens passed in, so editing starts from the existing content
		// rather than an empty string.
		embedPane.loadPane(tokList);

		JScrollPane sp = new JScrollPane(embedPane);
		mainPanel.add(sp, BorderLayout.CENTER);

		// Create button to insert token
		btInsert =
				new JButton(
						"Insert Object...",
						RBResourceManager.getImageResource("function.gif"));
		btInsert.setToolTipText("Embed dynamic data");
		btInsert.setMargin(new Insets(1, 0, 1, 0));
		btInsert.addActionListener(this);
		JPanel insPanel = new JPanel();
		insPanel.add(btInsert);
		mainPanel.add(insPanel, BorderLayout.SOUTH);

		// Add padding for prettyness
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Create button panel
		btOk = new JButton("OK");
		btOk.addActionListener(this);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);

		JPanel pBottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pBottom.add(btOk);
		pBottom.add(btCancel);

		// Add main panel and button panel
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(pBottom, BorderLayout.SOUTH);

	}

	/**
	 *  Method to process all button events.
	 *
	 *@param  e  the action event that has occurred
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btCancel) {
			dispose();
		}
		else if (e.getSource() == btOk) {
			// Set the flag equal to changed. This will enable the creation of the token ref.
			bChanged = true;
			// The flag is set before dispose(), so it is already true when the blocked
			// setVisible(true) returns to the caller.
			dispose();
		}
		else if (e.getSource() == btInsert) {
			embedPane.insertObject();
		}
	}

	/**
	 *  Method to return the DynamicString that has been created in this dialog.
	 *
	 *@return    The DynamicString created, or null if the dialog was not confirmed.
	 */
	public DynamicString getTokenList() {
		// Only an OK-confirmed dialog hands out the edited string. Any other close yields null,
		// not the unedited original.
		if (isChanged()) {
			return embedPane.getDynamicString();
		}
		return null;
	}

	/**
	 *  Flag to tell if the DynamicString has been modified by the user. If true the
	 *  DynamicString token can be used, if false the new DynamicString should not be
	 *  inserted into the model design.
	 */
	private boolean bChanged;

	/**
	 *  Method to return a boolean indicating if this dialog has created a new DynamicString.
	 *
	 *@return    True if the dialog was confirmed with OK, false otherwise.
	 */
	public boolean isChanged() {
		return (bChanged);
	}
	
}
