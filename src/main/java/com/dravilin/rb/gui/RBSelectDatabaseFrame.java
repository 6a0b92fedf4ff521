/*
 * Modal "Select Databases" dialog: RBDatabaseSelectPane lists the databases, and Scan closes the
 * dialog only when at least one is selected. The constructor blocks on setVisible(true), after
 * which the caller checks isChanged and reads getDatasources.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.pane.RBDatabaseSelectPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RBSelectDatabaseFrame extends RBDialog implements ActionListener
{
	private TsunamiConn tcon;
	private RBDatabaseSelectPane selectPane;
	private JButton btOk, btCancel;
	/**
	 * True only after Scan passes verify; Cancel or closing the window leaves it false.
	 */
	private boolean bChanged;
	
	public RBSelectDatabaseFrame(JFrame parent, TsunamiConn tcon)
	{
		super (parent, "Select Databases", true);
		setSize(550, 400);
		setLocationRelativeTo(parent);
		
		this.tcon = tcon;
		
		init();
		setVisible(true);
	}
	
	private void init()
	{
		getContentPane().setLayout(new BorderLayout());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		RBLabel label = new RBLabel(" Select databases to scan (No modifications will be made to data):");
		panel.add(label, BorderLayout.NORTH);
		
		selectPane = new RBDatabaseSelectPane(tcon);
		panel.add(selectPane);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk = new JButton("Scan");
		btOk.addActionListener(this);
		buttonPanel.add(btOk);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		buttonPanel.add(btCancel);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btOk)
		{
			if (verify())
			{
				bChanged = true;
				dispose();
			}
		}
		else if (e.getSource() == btCancel)
		{
			dispose();
		}
	}
	
	private boolean verify()
	{
		// Reads the current selection straight from the pane, so an empty collection keeps the
		// dialog open with an error.
		if (getDatasources().size() == 0)
		{
			RBOptionPane.showMessageDialog(this, "At least one database must be selected to continue.", "Insufficient Selections", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	public Collection getDatasources()
	{
		// Delegates to the select pane rather than storing its own copy of the selection.
		return selectPane.getDatasources();
	}
	
	public boolean isChanged()
	{
		return bChanged;
	}
}
