/*
 * Dialog for creating or editing an AssertAction, which holds a boolean condition and a negation
 * flag edited in an RBBooleanPane. When OK is pressed, the base class calls verify, asks new
 * actions for a name with getDefaultName as the suggestion, then calls process, which builds a new
 * AssertAction or updates the existing one in place. The two constructors differ only in the owner
 * type.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBBooleanPane;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.effect.AssertAction;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class RBAddAssertFrame extends RBActionDialog
{
	private RBBooleanPane boolPane;
	private String name;

	private boolean bElse;

	private static final String topMessage = "Terminates Effect processing unless the specified condition is met";
	private static final String bottomMessage = "Select a valid boolean condition to assert and its expected result.";
	private static final String imageID = "action_assertion_l.gif";
	
	public RBAddAssertFrame(AssertAction action, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon, JDialog parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		// Replaces the 600 by 540 size set by the base constructor, which runs first.
		setSize(700, 600);

		// Set up the boolean panel
		AppliedFunction rootAt = null;
		boolean bNegated = false;
		if (action == null)
			setTitle("New Assertion");
		else
		{
			setTitle("Edit Assertion - " + action.getName());
			rootAt = action.getCondition();
			bNegated = action.isNegated();
		}

		// A new assertion starts with a null condition and no negation; an existing one preloads
		// both.
		boolPane = new RBBooleanPane(rootAt, bNegated, cause, globalHash, localHash, tcon, this);
		getContentPane().add(boolPane, BorderLayout.CENTER);

		setVisible(true);
	}

	public RBAddAssertFrame(AssertAction action, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon, JFrame parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		setSize(700, 600);

		// Set up the boolean panel
		AppliedFunction rootAt = null;
		boolean bNegated = false;
		if (action == null)
			setTitle("New Assertion");
		else
		{
			setTitle("Edit Assertion - " + action.getName());
			rootAt = action.getCondition();
			bNegated = action.isNegated();
		}

		boolPane = new RBBooleanPane(rootAt, bNegated, cause, globalHash, localHash, tcon, this);
		getContentPane().add(boolPane, BorderLayout.CENTER);

		setVisible(true);
	}
	
	@Override
	public void process(String name)
	{ 
		boolPane.editingStopped();
		AppliedFunction condition = boolPane.getCondition();
		boolean bNegated = boolPane.isNegated();

		// For a new action this cast yields null, but the result is only used in the else branch.
		AssertAction castAction = (AssertAction)action;
		if( bNew )
			action = new AssertAction(name, condition, bNegated);
		else 
		{
			castAction.setCondition(condition);
			castAction.setNegated(bNegated);
		}
	}

	@Override
	protected String getDefaultName()
	{
		return "Assert condition";
	}

	@Override
	protected boolean verify()
	{
		// A false result keeps the dialog open, because pressOK only proceeds on true.
		if( !boolPane.verifySyntax())
			return false;
		return true;
	}
}
