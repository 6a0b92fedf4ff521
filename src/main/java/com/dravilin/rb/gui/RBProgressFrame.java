/*
 * Modal progress dialog that serves as a ProgressListener for a running job: onNewTask logs the
 * task name and resets the bar to the task's length, onUpdateProgress bumps a counter and logs its
 * message, and onTasksComplete ends the run. A half-second Swing timer copies the counter onto the
 * bar, so updates need not touch the bar directly. Cancel only raises a flag that the job must
 * poll through isCancel(). The window cannot be closed until completion, and closing saves the
 * auto-close checkbox to a global setting; the constructor does not show the dialog.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.Global;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.util.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class RBProgressFrame extends JDialog implements ActionListener, ProgressListener {
	private JButton btClose;
	private JButton btCancel;
	/**
	 * Raised by the Cancel button; nothing in this class clears it except setCancel.
	 */
	private boolean cancel;
	private JFrame parent;
	private JTabbedPane tabbedPane;
	private JTextArea taMessage;
	private int size;
	private JProgressBar monitor;
	private javax.swing.Timer timer;
	/**
	 * Count of updates in the current task, written by onUpdateProgress and read by the timer on
	 * each tick.
	 */
	private int currentProgress;
	private RBCheckBox rbCloseOnCompletion;
	/**
	 * Set by onTasksComplete; until then the window-closing listener ignores close requests.
	 */
	private boolean bComplete;

	public RBProgressFrame(JFrame parent, String title) {
		super(parent, title, true);
		this.parent = parent;
		// DO_NOTHING leaves closing to the listener below, which exits only once bComplete is
		// true.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// the window can only be closed once the tasks are complete; exit()
				// saves the close window on completion flag
				if (bComplete) {
					exit();
				}
			}
		});
		init();
	}

	public void init() {
		this.setSize(550, 300);
		getContentPane().setLayout(new BorderLayout());
		this.setLocationRelativeTo(parent);

		taMessage = new JTextArea("");
		taMessage.setEditable(false);
		JScrollPane sp = new JScrollPane(taMessage);
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Details", sp);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		JPanel monitorPanel = new JPanel(new BorderLayout());
		monitor = new JProgressBar();
		monitor.setStringPainted(true);
		monitorPanel.add(monitor, BorderLayout.CENTER);
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(new RBLabel("Status"));
		monitorPanel.add(labelPanel, BorderLayout.NORTH);
		mainPanel.add(monitorPanel, BorderLayout.NORTH);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rbCloseOnCompletion = new RBCheckBox("Close window on error-free completion");
		// Preloaded from the global setting so the user's last choice carries over to the next
		// run.
		rbCloseOnCompletion.setSelected(Global.bCloseProgressMonitorOnCompletion);
		checkPanel.add(rbCloseOnCompletion);
		mainPanel.add(checkPanel, BorderLayout.SOUTH);

		JPanel butPanel = new JPanel(new FlowLayout());
		btClose = new JButton("Close");
		// Enabled only by onTasksComplete, so the dialog cannot be dismissed with this button
		// mid-run.
		btClose.setEnabled(false);
		btClose.addActionListener(this);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		butPanel.add(btClose);
		butPanel.add(btCancel);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(butPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == btClose) {
			// on close, save the user's close on completion option so that it's the same
			// for next time.
			exit();
		} else if (event.getSource() == btCancel) {
			this.setCancel(true);
		}
	}

	private void exit() {
		// Saved before dispose so the next progress dialog starts with the same choice.
		Global.bCloseProgressMonitorOnCompletion = rbCloseOnCompletion.isSelected();
		this.dispose();
	}

	public void onNewTask(String name, int length) {
		currentProgress = 0;
		taMessage.append(name + "...\n");
		// If the previous task's timer is still running, it is stopped and the bar filled so the
		// earlier task ends at full before the reset.
		if (timer != null && timer.isRunning()) {
			timer.stop();
			monitor.setValue(monitor.getMaximum());
		}
		monitor.setMinimum(0);
		monitor.setValue(0);
		monitor.setMaximum(length);
		// Example: for length 10, each 500 ms tick sets the bar to the count so far; when a tick
		// finds exactly 10 the timer stops. A count that never equals the maximum on a tick leaves
		// the timer running until the next onNewTask or onTasksComplete stops it.
		timer = new javax.swing.Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitor.setValue(currentProgress);
				if (currentProgress == monitor.getMaximum()) {
					// we've displayed the final position, stop the timer
					timer.stop();
					monitor.setValue(monitor.getMaximum());
				}
			}
		});
		timer.start();
	}

	public void onTasksComplete(int nErrors) {
		currentProgress = 0;
		if (timer != null && timer.isRunning()) {
			timer.stop();
			taMessage.append("Done - " + nErrors + " error(s)\n");
			monitor.setValue(monitor.getMaximum());
		}
		// Completion swaps the buttons: Close becomes usable, Cancel no longer does anything
		// useful.
		btClose.setEnabled(true);
		btCancel.setEnabled(false);
		bComplete = true;

		this.transferFocus();
		this.getRootPane().setDefaultButton(btClose);
		
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// if user wants to auto-close the window, then do so
		if (rbCloseOnCompletion.isSelected() && nErrors == 0) {
			exit();
		}
	}

	public void onUpdateProgress(String message) {
		// The count rises even when the message is null; the bar catches up only on the next timer
		// tick.
		currentProgress++;
		if(message != null) {
			taMessage.append(message + "\n");
		}
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
