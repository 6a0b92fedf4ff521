/*
 * Shows one security log entry in a modeless dialog: a four-column grid of label and value pairs,
 * the message text, and up and down buttons. The buttons ask the owning SecurityLogView to move to
 * the next or previous entry. The entry it returns is then reloaded into the same dialog, so one
 * dialog can walk through the whole list.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.model.log.SecurityLogEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SecurityLogEntryDialog extends RBDialog implements ActionListener {

	private SecurityLogEntry entry;
	private SecurityLogView parent;
	
	private JButton btOk;
	private JButton btPrev;
	private JButton btNext;
	
	private RBTextArea taDetails;
	private JTable table;

	public SecurityLogEntryDialog(SecurityLogEntry entry, JInternalFrame root, SecurityLogView parent) {
		super(JOptionPane.getFrameForComponent(root), "Security Log Details", false);
		this.entry = entry;
		this.parent = parent;
		setSize(475, 300);
		setLocationRelativeTo(parent);
		// The window's close control does nothing, so the OK button in actionPerformed is the way
		// this dialog is disposed.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// init builds the widgets and loads the first entry, so the dialog is filled before
		// setVisible shows it.
		init();
		setVisible(true);
	}

	public void init() {
		getContentPane().setLayout(new BorderLayout());
		
		JPanel topPanel = new RBPanel(new BorderLayout());
		JPanel leftPanel = new RBPanel(new BorderLayout());

		// The table starts with no rows, and loadEntry fills three rows on each load. Columns 0
		// and 2 hold labels and columns 1 and 3 hold values, which the widths below follow.
		RBTableModel model = new RBTableModel(0, 4);
		model.setEditable(false);
		table = new JTable(model);
		
		table.setShowGrid(false);
		table.setBackground(RelationshipBuilder.dialogPanelColor);
		table.setCellSelectionEnabled(false);
		
		JPanel rightPanel = new RBPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
	
		btPrev = new JButton(RBResourceManager.getImageResource("arrow_up.gif"));
		btPrev.setToolTipText("Previous Log Entry");
		btPrev.setMargin(new Insets(3, 3, 3, 3));
		btPrev.addActionListener(this);
		
		btNext = new JButton(RBResourceManager.getImageResource("arrow_down.gif"));
		btNext.setToolTipText("Next Log Entry");
		btNext.setMargin(new Insets(3, 3, 3, 3));
		btNext.addActionListener(this);
		
		rightPanel.add(btPrev);
		rightPanel.add(Box.createRigidArea(new Dimension(0,5)));
		rightPanel.add(btNext);
		
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn tableColumn = columnModel.getColumn(0);
		tableColumn.setPreferredWidth(60);
		tableColumn = columnModel.getColumn(1);
		tableColumn.setPreferredWidth(90);
		tableColumn = columnModel.getColumn(2);
		tableColumn.setPreferredWidth(60);
		tableColumn = columnModel.getColumn(3);
		tableColumn.setPreferredWidth(120);

		leftPanel.add(table, BorderLayout.CENTER);
		topPanel.add(leftPanel, BorderLayout.WEST);
		topPanel.add(rightPanel, BorderLayout.EAST);
		topPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));

		
		JPanel bottomPanel = new RBPanel(new BorderLayout());
		RBLabel label = new RBLabel("Message:");
		JPanel labelPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(label);

		taDetails = new RBTextArea();
		taDetails.setEditable(false);
		JScrollPane sp = new JScrollPane(taDetails);
		bottomPanel.add(labelPanel, BorderLayout.NORTH);
		bottomPanel.add(sp, BorderLayout.CENTER);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(bottomPanel, BorderLayout.CENTER);

		
		btOk = new JButton("OK");
		JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.CENTER));
		buttonPanel.add(btOk);
		btOk.addActionListener(this);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tabbedPane.addTab("Details", mainPanel);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// This call must stay last, because loadEntry writes to the table, the text area and both
		// arrow buttons, all created above.
		loadEntry(entry);
	}
	
	
	/**
	 * Rebuilds the view for each entry, and clearing the rows first keeps a reload from appending
	 * below the old grid. For a LOGINFAIL entry with an empty user, the grid reads "Type: Login
	 * Failed" and "User: N/A".
	 */
	public void loadEntry(SecurityLogEntry entry) {
		RBTableModel model = (RBTableModel) table.getModel();
		model.setNumRows(0);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		model.addRow(new Object[] {"Date:", dateFormat.format(entry.getEventTime()), "Type:", getTypeString(entry.getLogType())});
		model.addRow(new Object[] {"Time:", timeFormat.format(entry.getEventTime()), "User:", getUserString(entry.getUser())});
		model.addRow(new Object[] {"Entry ID:", ""+entry.getId(), "", ""});
		
		taDetails.setText(entry.getMessage());
		// The caret goes back to 0 so that a long message is shown from its start after each
		// reload.
		taDetails.setCaretPosition(0);

		// getTypeString yields null for any type outside the four known codes, and string
		// concatenation then puts "null" in the title.
		setTitle("Security Log Details - " + getTypeString(entry.getLogType()));

		// Each arrow is enabled only when the parent reports a row in that direction. The check
		// runs after the parent has moved its selection.
		if (parent.hasNextRow())
			btNext.setEnabled(true);
		else
			btNext.setEnabled(false);

		if (parent.hasPrevRow())
			btPrev.setEnabled(true);
		else
			btPrev.setEnabled(false);
	}


	/**
	 * Next and Previous move the parent's selection, then load whatever entry the parent returns
	 * into this same dialog.
	 */
	public void actionPerformed(ActionEvent event) {
		String id = event.getActionCommand();
		
		if (event.getSource() == btOk) {
			dispose();
		}
		else if (event.getSource() == btNext) {
			loadEntry(parent.gotoNextEntry());
		}
		else if (event.getSource() == btPrev) {
			loadEntry(parent.gotoPrevEntry());
		}
	}
	
	
	/**
	 * Maps the four known log type codes to display text; any other value, including null, gives
	 * null.
	 */
	private String getTypeString(String type) {
		if ("LOGIN".equals(type))
			return "Login";
		else if ("LOGOUT".equals(type))
			return "Logout";
		else if ("LOGINFAIL".equals(type))
			return "Login Failed";
		else if ("PASSCHANGE".equals(type))
			return "Password Changed";
		
		return null;
	}
	
	/**
	 * A null or empty user name displays as "N/A".
	 */
	private String getUserString(String user) {
		if (user == null || user.length() == 0)
			return "N/A";
		
		return user;
	}
}
