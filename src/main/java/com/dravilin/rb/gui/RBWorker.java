/*
 * Shows a modal "Please wait" dialog while a SwingWorker runs getBusy, with a blinker and a wait
 * cursor during the run. Subclasses put the work in getBusy, check isInterrupted, and may override
 * interrupt, which cancel calls after setting the flag. The worker starts before setVisible
 * because the modal call blocks until cleanup disposes the dialog.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RBWorker extends JDialog {

	private boolean cancellable;
	private SwingWorker worker;
	/**
	 * Set only by cancel, and only when the dialog is cancellable; subclasses read it through
	 * isInterrupted.
	 */
	private boolean interrupt;
	private ActionFireableButton button;
	private ProgressBlinker blinker;
	/**
	 * Assigned before construct and worker.start, so getBusy can read it.
	 */
	protected Object selection;

	public RBWorker(String message, boolean cancellable, Object selection) {

		super(RBMediator.getInstance().getRB(), "Please wait...", true);

		this.cancellable = cancellable;

		setSize(350, 120);
		setLocationRelativeTo(RBMediator.getInstance().getRB());

		init(message);

		this.selection = selection;
		
		construct();

		worker.start();

		setResizable(false);
		setVisible(true);
	}

	public RBWorker(String message, boolean cancellable) {

		this(message, cancellable, null);
	}

	public RBWorker(String message) {

		this(message, true);
	}

	private void init(String message) {

		RBLabel label = new RBLabel(message + "...");

		JPanel textPanel = new JPanel();
		textPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		textPanel.add(label);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		button = new ActionFireableButton("Cancel");
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				RBWorker.this.cancel();
			}
		});
		// When the dialog is not cancellable the button is disabled, and a window close still
		// reaches cancel, which then does nothing.
		button.setEnabled(cancellable);
		buttonPanel.add(button);

		blinker = new ProgressBlinker();

		JPanel blinkerPanel = new JPanel();
		blinkerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		blinkerPanel.add(blinker);

		JPanel blinkerWrapperPanel = new JPanel();
		BoxLayout blinkerWrapperPanelLayout = new BoxLayout(
			blinkerWrapperPanel, BoxLayout.Y_AXIS);
		blinkerWrapperPanel.setLayout(blinkerWrapperPanelLayout);
		blinkerWrapperPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		blinkerWrapperPanel.add(blinkerPanel);
		blinkerWrapperPanel.add(Box.createRigidArea(new Dimension(0, 20)));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(Box.createRigidArea(new Dimension(20, 20)), BorderLayout.NORTH);
		getContentPane().add(textPanel, BorderLayout.CENTER);
		getContentPane().add(blinkerWrapperPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// fireActionPerformed notifies the listeners whether the button is enabled or not, so
		// closing the window always goes through cancel.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent we) {
				button.fireActionEvent(new ActionEvent(button,
					0, null));
			}
		});
	}

	private void construct() {

		// The finally block stops the blinker and restores the cursor even when getBusy throws.
		worker = new SwingWorker() {

			@Override
			public Object construct() {

				RBWorker.this.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));

				RBWorker.this.blinker.start();

				try {
					return getBusy();
				} finally {
					RBWorker.this.blinker.stop();

					RBWorker.this.setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
	}

	public void joinWorker() throws InterruptedException {

		worker.joinWorker();
	}

	public boolean isInterrupted() {
		return interrupt;
	}

	/**
	 * Returns null unless a subclass overrides it; the worker returns its result.
	 */
	public Object getBusy() {

		return null;
	}

	/**
	 * Does nothing unless a subclass overrides it; cancel calls it after the interrupt flag is
	 * set.
	 */
	public void interrupt() {

	}

	/**
	 * Disposing the dialog ends the modal setVisible call that blocks in the constructor.
	 */
	public void cleanup() {
		dispose();
	}

	public void cancel() {

		if (cancellable) {
			button.setText("Cancelling...");
			button.setEnabled(false);

			interrupt = true;

			interrupt();
		}
	}

	public Object getValue() {

		return worker.get();
	}

	/**
	 * Exposes the protected fireActionPerformed so that the window listener can act as if the
	 * button were clicked.
	 */
	class ActionFireableButton extends JButton {

		public ActionFireableButton(String message) {

			super(message);
		}

		public void fireActionEvent(ActionEvent event) {

			fireActionPerformed(event);
		}
	}
}
