/*
 * Builds a standard dialog layout: a padded wrapper with optional tabs in the center and an OK
 * button, or OK and Cancel, at the bottom. Subclasses call setHeader before setMainComponent,
 * because the header banner is built only inside setMainComponent, or they add pages with addTab.
 * OK runs the overridable validateInput and then process; Cancel, and OK in read-only mode, close
 * only if dialogClosing allows. The mode flags are set before init runs, so they fix the button
 * and tab layout at construction.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class RBDialogNew extends RBDialog {

	// FIELDS =================================================================

	protected TsunamiConn tcon;
	protected boolean modeNew; // new or edit mode?
	protected boolean modeReadOnly; // read-only mode?
	/**
	 * modeTabbed and modeOKOnly are read only in init, so changing them after construction does
	 * not change the layout.
	 */
	protected boolean modeTabbed; // tabbed dialog?
	protected boolean modeOKOnly; // OK modality?

	protected boolean initFailed;
	/**
	 * Read only by setMainComponent; setting it afterwards builds no header.
	 */
	protected Image headerImage;
	protected JLabel textTopMessage;
	protected JLabel textBottomMessage;

	protected boolean releaseAutoLock;
	/**
	 * Created in init; Enter triggers ok because the root pane uses it as the default button.
	 */
	protected JButton ok, cancel;

	private Listener listener;

	/**
	 * Always created, but shown only in tabbed mode.
	 */
	protected JTabbedPane tabs;
	protected JPanel buttonPane;
	protected JPanel wrapperPane;

	// CONSTRUCTORS ===========================================================

	// default: OK & Cancel modality
	public RBDialogNew(final JDialog owner, final String title, final TsunamiConn tcon, final boolean modal, final boolean modeTabbed) {
		super(owner, title, modal);
		this.tcon = tcon;
		this.modeTabbed = modeTabbed;
		init();
	}
	
	public RBDialogNew(final JFrame owner, final String title, final TsunamiConn tcon, final boolean modal, final boolean modeTabbed) {
		super(owner, title, modal);
		this.tcon = tcon;
		this.modeTabbed = modeTabbed;
		init();
	}

	// special cases of modality
	public RBDialogNew(final JDialog owner, final String title, final TsunamiConn tcon, final boolean modal, final boolean modeTabbed, boolean modeOKOnly) {
		super(owner, title, modal);
		this.tcon = tcon;
		this.modeTabbed = modeTabbed;
		// The two shorter constructors leave modeOKOnly false, which gives OK and Cancel.
		this.modeOKOnly = modeOKOnly;
		init();
	}
	
	public RBDialogNew(final JFrame owner, final String title, final TsunamiConn tcon, final boolean modal, final boolean modeTabbed, boolean modeOKOnly) {
		super(owner, title, modal);
		this.tcon = tcon;
		this.modeTabbed = modeTabbed;
		this.modeOKOnly = modeOKOnly;
		init();
	}

	// APIs ===================================================================

	/**
	 * Use this method to use the header image and give it information to
	 * display; use String value "" if you want no message there
	 */
	protected void setHeader(Image headerImage, String textTopMessage, String textBottomMessage) {
		this.headerImage = headerImage;
		// The labels update at once, but the image takes effect only at the next setMainComponent.
		this.textTopMessage.setText(textTopMessage);
		this.textBottomMessage.setText(textBottomMessage);
	}

	/**
	 * Use this method to easily set the main component of the dialog. <b>Call
	 * this method immediately prior to dialog display (i.e. <code>show()</code>.
	 * </b>
	 */
	protected void setMainComponent(JComponent mainPane) {

		// middle pane: includes header message
		JPanel centerPane = new JPanel(new BorderLayout());

		// if there is a header image, make the header
		if (headerImage != null) {

			JPanel messagePanel = new JPanel(new BorderLayout());
			messagePanel.setOpaque(false);
			messagePanel.add(textTopMessage, BorderLayout.CENTER);
			messagePanel.add(textBottomMessage, BorderLayout.SOUTH);
			
			BackgroundImageBorder border = new BackgroundImageBorder(headerImage);
			JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			headerPanel.setBorder(border);
			// Reserves a 75 by 75 gap before the message text.
			headerPanel.add(Box.createRigidArea(new Dimension(75, 75)));
			headerPanel.add(messagePanel);			
			centerPane.add(headerPanel, BorderLayout.NORTH);

		}

		if (mainPane != null) {
			mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			mainPane.setBackground(RelationshipBuilder.dialogPanelColor);
			centerPane.add(mainPane, BorderLayout.CENTER);
			centerPane.setBorder(BorderFactory.createEtchedBorder());
			// In tabbed mode the tabs already hold the wrapper's CENTER slot, so adding the main
			// pane there replaces them in the layout.
			wrapperPane.add(centerPane, BorderLayout.CENTER);
		} else {
			// A null pane is logged with a stack trace, and the wrapper gets no center content.
			Trace.error("Why is someone giving me null mainComponent?");
			Thread.dumpStack();
		}
	}

	protected void addTab(String title, JComponent tab) {
		tab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tab.setBackground(RelationshipBuilder.dialogPanelColor);
		tabs.addTab(title, tab);
	}

	public void setTitle(String title) {
		if (modeReadOnly) {
			// For example, "Edit" becomes "Edit [read-only mode]".
			super.setTitle(title + " [read-only mode]");
		} else {
			super.setTitle(title);
		}
	}

	protected void setModeReadOnly() {
		modeReadOnly = true;
		// Needs ok from init; setting the current title again adds the read-only suffix to a title
		// set before this call.
		ok.setEnabled(false);
		setTitle(getTitle());
	}

	// CALLBACKS ==============================================================

	protected void process() {
		// The default accept step marks the dialog modified and disposes it directly, without
		// asking dialogClosing.
		setModified(true);
		this.dispose();
	}

	protected boolean validateInput() {
		// Returning false keeps the dialog open and skips process.
		return true;
	}

	private void init() {
		getContentPane().setLayout(new BorderLayout());
		// One listener serves both buttons and tells them apart by event source.
		listener = new Listener();

		// OK and cancel buttons
		ok = new JButton("OK");
		ok.addActionListener(listener);
		cancel = new JButton("Cancel");
		cancel.addActionListener(listener);
		getRootPane().setDefaultButton(ok);

		// top header text
		textTopMessage = new JLabel("");
		textTopMessage.setForeground(Color.black);
		textBottomMessage = new JLabel("");
		textBottomMessage.setForeground(Color.black);
		textBottomMessage.setFont(RelationshipBuilder.labelFont);

		buttonPane = null;
		// OK alone is centered; OK and Cancel sit right-aligned with a 5-pixel gap between them.
		if (modeOKOnly) {
			buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			buttonPane.add(ok);
		} else {
			buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			buttonPane.add(ok);
			buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
			buttonPane.add(cancel);
		}
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		tabs = new JTabbedPane();
		wrapperPane = new JPanel(new BorderLayout());
		wrapperPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Without tabs, the CENTER slot stays empty until setMainComponent fills it.
		if (modeTabbed) {
			wrapperPane.add(tabs, BorderLayout.CENTER);
		}
		wrapperPane.add(buttonPane, BorderLayout.SOUTH);
		getContentPane().add(wrapperPane, BorderLayout.CENTER);
	}

	// CLASSES --------------------------------------------------------------

	private class Listener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource() == cancel) {
				if (dialogClosing()) {
					RBDialogNew.this.dispose();
				}
			} else if (e.getSource() == ok) {
				// In read-only mode OK acts like Cancel, asking dialogClosing instead of
				// validating.
				if (modeReadOnly) {
					if (dialogClosing()) {
						RBDialogNew.this.dispose();
					}
				} else {
					if (validateInput()) {
						process();
					}
				}
			}
		}
	}

}
