package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.RBDefineVariableFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBVariableField;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Combined control for picking a variable: a selection field, a Define button and an Edit button,
 * with the pane listening to all three. Define opens RBDefineVariableFrame with no variable. A
 * non-null result is taken as a confirmed definition: the pane's own listeners are notified and
 * the new variable is added to the field. Edit opens the same frame on the current selection and
 * updates it in place. Choosing an entry in the field enables Edit only when the selected item is
 * an RBLabel.
 */
public class RBVariablePane extends JPanel implements ActionListener
{
	private JDialog parent;
	private Variable result;
	private LinkedList globalList;
	private LinkedList localList;
	private VariableHash allVariables;
	private int varType;
	private JButton btDefine;
	private JButton btEdit;
	private RBVariableField varField;
	private String defaultComment;
	private int oldIndex;
	/**
	 * Listeners registered through addActionListener, kept apart from the field's own listeners
	 * and fired only after a successful Define.
	 */
	private Vector listeners;

	public RBVariablePane(JDialog parent, LinkedList globalList, LinkedList localList, VariableHash allVariables, int varType, String defaultComment)
	{
		// Delegates with no preselected variable, so Edit starts disabled. defaultComment is
		// assigned after init, which does not use it; it is only read later when a define or edit
		// frame opens.
		this(parent, null, globalList, localList, allVariables, varType);

		this.defaultComment = defaultComment;
	}

	public RBVariablePane(JDialog parent, Variable result, LinkedList globalList, LinkedList localList, VariableHash allVariables, int varType)
	{
		this.parent = parent;
		this.result = result;
		this.globalList = globalList;
		this.localList = localList;
		this.allVariables = allVariables;
		this.varType = varType;
		this.defaultComment = null;

		listeners = new Vector();

		init();
	}

	private void init()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT));

		varField = new RBVariableField(result, globalList, localList, varType);
		varField.addActionListener(this);

		btDefine = new JButton(RBResourceManager.getImageResource("result.gif"));
		btDefine.setToolTipText("Define a new variable");
		btDefine.setMargin(new Insets(0, 0, 0, 0));
		btDefine.addActionListener(this);

		btEdit = new JButton(RBResourceManager.getImageResource("edit_properties.gif"));
		btEdit.setToolTipText("Edit existing variable");
		btEdit.setMargin(new Insets(0, 0, 0, 0));
		btEdit.addActionListener(this);

		if (result == null)
			btEdit.setEnabled(false);

		add(varField);
		add(btDefine);
		add(btEdit);
	}

	public void actionPerformed(ActionEvent e)
	{
		Variable aResult = null;
		RBDefineVariableFrame frame = null;
		ActionListener al = null;

		if (e.getSource() == btDefine)
		{
			frame = new RBDefineVariableFrame(parent, null, allVariables, varType, defaultComment);
			// The result is read as soon as the frame's constructor returns, and null is treated
			// as a cancel.
			aResult = frame.getResult();

			//User didn't hit the cancel button if result is non-null
			if (aResult != null)
			{
				// Uses id 1001, ActionEvent.ACTION_PERFORMED, with command "define". Listeners are
				// notified before the new variable is added to the field.
				ActionEvent event = new ActionEvent(this, 1001, "define");

				for (int i = 0; i < listeners.size(); i++)
				{
					al = (ActionListener) listeners.get(i);
					al.actionPerformed(event);
				}

				varField.addResult(aResult);
			}
		}//Edit
		else if (e.getSource() == btEdit)
		{
			// Passes the field's current variable, so the frame opens pre-filled with it.
			frame = new RBDefineVariableFrame(parent, getResult(), allVariables, varType, defaultComment);
			aResult = frame.getResult();

			if (aResult != null)
				varField.updateResult(aResult);
		}//Enable editing only when a variable is selected
		else if (e.getSource() == varField)
		{
			if (varField.getSelectedItem() instanceof RBLabel)
				btEdit.setEnabled(true);
			else
				btEdit.setEnabled(false);
		}
	}

	public int getSelectedIndex()
	{
		return varField.getSelectedIndex();
	}

	public void setSelectedIndex(int i)
	{
		varField.setSelectedIndex(i);
	}

	public void addActionListener(ActionListener al)
	{
		listeners.add(al);
	}

	/**
	 * Item listeners go straight to the field, unlike action listeners, which are kept by this
	 * pane.
	 */
	public void addItemListener(ItemListener il)
	{
		varField.addItemListener(il);
	}

	/**
	 * Enabling turns on all three controls, including Edit whether or not a variable is selected.
	 */
	public void setEnabled(boolean bEnabled)
	{
		if (bEnabled)
		{
			btDefine.setEnabled(true);
			btEdit.setEnabled(true);
			varField.setEnabled(true);
		}
		else
		{
			btDefine.setEnabled(false);
			btEdit.setEnabled(false);
			varField.setEnabled(false);
		}
	}

	public void setResult(Variable result)
	{
		varField.setResult(result);
	}

	public Variable getResult()
	{
		return varField.getResult();
	}

	public RBVariableField getVariableField()
	{
		return varField;
	}
}

/*
 Visually, this appears as a combo box, a define button, and an edit button.
 If the user wants to edit the current item in the combo box, he/she
 clicks on the edit button.  If the user wants to define a new variable, he/she
 clicks on the define button.
 */
