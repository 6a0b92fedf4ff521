/*
 * Modal dialog for defining or editing an inserted object, built around an RBBooleanPane whose
 * root is labelled "Value". The four short constructors forward to the two full ones with either
 * the applied function or the function set to null, and a null applied function means a new
 * object. Because the dialog is modal, setVisible blocks until OK or Cancel disposes it. After
 * that, callers read isChanged and getFunction.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBBooleanPane;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RBCreateFunction extends JDialog implements ActionListener
{
	private JButton btOk;
	private JButton btCancel;
	private JButton btImport;
	private AppliedFunction at;
	private LinkedList localVariables;
	private LinkedList globalVariables;
	private Cause cause;
	private TsunamiConn tcon;
	private boolean bNew;
	private String name;
	
	private ArrayList tempImportedTables;	
	private HashMap importTableHash;
	private RBBooleanPane boolPane;
	private boolean bChanged;
	
	/**
	 * Starting from a Function: no applied function exists yet, so the dialog opens in create mode
	 * and loads the function into the pane.
	 */
	public RBCreateFunction (Function function, Cause cause, 
				LinkedList globalVariables, LinkedList localVariables, 
				TsunamiConn tcon, JDialog parent) 
	{
		this (null, function, cause, globalVariables, localVariables, tcon, parent);
	}
	
	public RBCreateFunction(Function function, Cause cause, 
						LinkedList globalVariables, LinkedList localVariables, 
						TsunamiConn tcon, JFrame parent) 
	{
		this(null, function, cause, globalVariables, localVariables,
				tcon, parent);
	}
			    
	/**
	 * Starting from an existing applied function: the dialog opens in edit mode and nothing extra
	 * is loaded.
	 */
	public RBCreateFunction (AppliedFunction at, Cause cause, 
				LinkedList globalVariables, LinkedList localVariables, 
				TsunamiConn tcon, JDialog parent) 
	{
		this (at, null, cause, globalVariables, localVariables, tcon, parent);
	}
	
	public RBCreateFunction(AppliedFunction at, Cause cause, 
						LinkedList globalVariables, LinkedList localVariables, 
						TsunamiConn tcon, JFrame parent) {
		this(at, null, cause, globalVariables, localVariables,
				tcon, parent);
	}
	
	/**
	 * init must run after the fields are set because it passes them to the pane. If pane
	 * construction failed, init has already disposed the dialog, and the constructor returns
	 * without showing it.
	 */
	public RBCreateFunction(AppliedFunction at, Function function, Cause cause, 
			LinkedList globalVariables, LinkedList localVariables, 
			TsunamiConn tcon, JDialog parent) 
	{
		super (parent, "Create Function", true);
		setSize(550, 400);
		getContentPane().setLayout(new BorderLayout());
		this.at = at;
		this.tcon = tcon;
		this.cause = cause;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		if(at == null) 
		{
			bNew = true;
			setTitle("Define Object To Be Inserted");
		}
		else 
		{
			bNew = false;
			setTitle("Edit Inserted Object");
		}
		
		setLocationRelativeTo(parent);
		init();
		if (boolPane == null) return;
		if (function != null) boolPane.loadTransform(function);
		setVisible(true);
	}
	
	/**
	 * Frame-owned twin of the constructor above, differing in owner type and a taller initial
	 * size.
	 */
	public RBCreateFunction(AppliedFunction at, Function function, Cause cause, 
						LinkedList globalVariables, LinkedList localVariables, 
						TsunamiConn tcon, JFrame parent) 
	{
		super (parent, "Create Function", true);
		setSize(550, 550);
		getContentPane().setLayout(new BorderLayout());
		this.at = at;
		this.tcon = tcon;
		this.cause = cause;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		if(at == null) 
		{
			bNew = true;
			setTitle("Define Object To Be Inserted");
		}
		else 
		{
			bNew = false;
			setTitle("Edit Inserted Object");
		}
		
		setLocationRelativeTo(parent);
		init();
		if (boolPane == null) return;
		if (function != null) boolPane.loadTransform(function);
		setVisible(true);
	}
	
	public void init() 
	{
		// A NullPointerException raised while building the pane means the pane cannot be built.
		// boolPane is then left null, which is the signal the constructors check.
		try
		{
			boolPane = new RBBooleanPane(at, false, false, cause, globalVariables, 
							localVariables, tcon, this);
		}
		catch (NullPointerException e)
		{
			dispose();
			return;
		}
		
		boolPane.setRootName("Value");
		
		btOk = new JButton ("OK");
		btOk.addActionListener(this);
		
		btCancel = new JButton ("Cancel");
		btCancel.addActionListener(this);
		
		JPanel pBottom = new JPanel (new FlowLayout(FlowLayout.RIGHT));
		pBottom.add(btOk);
		pBottom.add(btCancel);
		
		getContentPane().add(boolPane, BorderLayout.CENTER);
		getContentPane().add(pBottom, BorderLayout.SOUTH);
	}
	
	/**
	 * Cancel clears bChanged. OK first ends any pending cell edit so its value reaches the pane,
	 * and closes only when the syntax check passes; otherwise the dialog stays open for
	 * correction.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		if (event.getSource() == btCancel) 
		{
			bChanged = false;
			dispose();
		}
		else if (event.getSource() == btOk) 
		{
			boolPane.editingStopped();
			if (boolPane.verifySyntax())
			{
				bChanged = true;
				dispose();
			}
		}
	}
	
	/**
	 * Reads the result straight from the pane at call time, whichever button closed the dialog;
	 * isChanged tells whether OK was accepted.
	 */
	public AppliedFunction getFunction() 
	{
		return boolPane.getCondition();
	}
	
	public boolean isChanged()
	{
		return bChanged;
	}
}
