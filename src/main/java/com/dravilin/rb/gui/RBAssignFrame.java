/*
 * Collects a variable and a dynamic-string expression in a dialog and stores them as the left and
 * right sides of an AssignAction. The constructors save the shared variable lists, connection,
 * cause and parent. init then builds a split pane with a cause tree on the left and, on the right,
 * a variable picker above an editable body pane. When editing, init preloads both sides from the
 * existing action, and process later reads them back, creating a new action or updating the old
 * one in place. verify and getDefaultName both depend on the variable picker.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.pane.RBCauseTreePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.AssignAction;
import com.dravilin.rbservice.model.effect.EffectAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutFocusTraversalPolicy;

public class RBAssignFrame extends RBActionDialog implements ActionListener 
{
	private final static String topMessage = "Assign a value or expression to a reusable variable";
	private final static String bottomMessage = "A value can be assigned to a new or exisiting variable";
	private final static String imageID = "action_assign_l.gif"; 

	private RBVariablePaneNew varPane;
	private LinkedList globalHash;
	private LinkedList localHash;
	private VariableHash allVariables;
	private RBCauseTreePane causePane;
	private RBEmbedPane bodyPane;
	private Cause cause;
	private TsunamiConn tcon;
	private Window parent;
	private JSplitPane splitPane;
	private RBCheckBox cbWrap;
	private JScrollPane ps;
	private JButton btInsertObject;
	/**
	 * Fields must be assigned before init runs, because init passes them to the child panes and
	 * tests parent to pick the tree pane constructor. The size is set before setLocationRelativeTo
	 * so centering uses the final dimensions.
	 */
	public RBAssignFrame (AssignAction action, Cause cause, LinkedList globalHash, 
				LinkedList localHash, VariableHash allVariables, 
				TsunamiConn tcon, JDialog parent) 
	{
		super (parent, action, topMessage, bottomMessage, imageID);		
		setSize(715, 520);
		
		this.globalHash = globalHash;
		this.localHash = localHash;
		this.allVariables = allVariables;
		this.tcon = tcon;
		this.cause = cause;
		this.parent = parent;
		if (action == null) setTitle("New Assignment");
		else setTitle("Edit Assignment" + " - " + action.getName());
		
		setLocationRelativeTo(parent);
		init();
		setVisible(true);
	}
	
	/**
	 * Same steps as the dialog-owned constructor, but for a frame owner; init casts parent to
	 * JFrame on this path.
	 */
	public RBAssignFrame(AssignAction action, Cause cause, LinkedList globalHash, 
			LinkedList localHash, VariableHash allVariables, 
			TsunamiConn tcon, JFrame parent)  
	{
		super (parent, action, topMessage, bottomMessage, imageID);		
		setSize(715, 520);
		
		this.globalHash = globalHash;
		this.localHash = localHash;
		this.allVariables = allVariables;
		this.tcon = tcon;
		this.cause = cause;
		this.parent = parent;
		if (action == null) setTitle("New Assignment");
		else setTitle("Edit Assignment" + " - " + action.getName());
		
		setLocationRelativeTo(parent);
		init();
		setVisible(true);
	}
	
	private void init() 
	{		
		// Both sides stay null for a new assignment, so the variable picker and body pane are
		// built with no preset content.
		ResultVariable lhs =null;
		DynamicString rhs = null;
		if (!bNew) 
		{
			AssignAction castAction = (AssignAction) action;
			lhs = castAction.getLeftHandSide();
			rhs = castAction.getRightHandSide(); 
		}
		
		JPanel mainPanel = new JPanel(new BorderLayout());
			bodyPane = new RBEmbedPane(this, cause, globalHash, 
						localHash, tcon);
			// Only an existing action has a right-hand side to load into the editor.
			if (!bNew) bodyPane.loadPane (rhs);
			// Wrapping starts on, so horizontal scrolling starts off to match the checkbox's
			// initial selected state.
			ps = new JScrollPane(bodyPane,
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			mainPanel.add(ps, BorderLayout.CENTER);
		
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			varPane = new RBVariablePaneNew(this, lhs, globalHash, localHash, 
						allVariables, 0, true);
			RBLabel label = new RBLabel("Assign To: ");
			topPanel.add(label);
			topPanel.add(varPane);
			btInsertObject = new JButton("Insert Object...", 
					RBResourceManager.getImageResource("function.gif"));
			btInsertObject.setToolTipText("Embed Dynamic Data");
			btInsertObject.setMargin(new Insets(1,0,1,0));
			
			// The button only forwards to the body pane's insertObject; the pane does the
			// inserting.
			ActionListener lst = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					bodyPane.insertObject();
				}	
			};
			
			btInsertObject.addActionListener(lst);
			topPanel.add(Box.createRigidArea(new Dimension(5,0)));
			topPanel.add(btInsertObject);
			
			topPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		mainPanel.add(topPanel, BorderLayout.NORTH);
		
		cbWrap = new RBCheckBox ("Word Wrap");
		cbWrap.setSelected(true);
		cbWrap.addActionListener(new ActionListener () 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Turning wrap off lets long lines run past the view, so the horizontal scroll bar
				// becomes available as needed; turning it back on hides the bar again.
				if (cbWrap.isSelected()) 
				{
					ps.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					bodyPane.setWordWrap(true);
				}
				else 
				{
					ps.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					bodyPane.setWordWrap(false);
				}
			}
		});				
		mainPanel.add(cbWrap, BorderLayout.SOUTH);
		
		JPanel leftPanel = new JPanel(new BorderLayout());	
			// parent was stored by whichever constructor ran, so the cast matches the owner type
			// that constructor declared.
			if (parent instanceof JDialog)
				causePane = new RBCauseTreePane(cause, globalHash, localHash, tcon, (JDialog)parent);
			else causePane = new RBCauseTreePane(cause, globalHash, localHash, tcon, (JFrame) parent);
			leftPanel.add(causePane, BorderLayout.CENTER);
	
		// The cause tree starts with 200 pixels, and the one-touch arrows let the user collapse
		// either side.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, mainPanel);
		splitPane.setDividerLocation(200);
		splitPane.setOneTouchExpandable(true);
		
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
		// Focus traversal starts at the variable picker, while setDefaultFocus below gives the
		// initial focus to the body pane.
		LayoutFocusTraversalPolicy policy = new LayoutFocusTraversalPolicy() 
		{
			public Component getFirstComponent(Container focusCycleRoot)
			{ return varPane;}
		};
		setFocusTraversalPolicy(policy);
		
		//Set the default initial focus
		setDefaultFocus(bodyPane);
	}
	
	public void actionPerformed(ActionEvent event) {}
	
	/**
	 * name is used only when creating; an existing action keeps its name and has both sides
	 * replaced with the current pane contents.
	 */
	public void process(String name) 
	{
		//This method creates or updates a new assign Action 
		DynamicString rhs = bodyPane.getDynamicString();
		ResultVariable lhs = (ResultVariable) varPane.getVariable(false);
		if (bNew) action = new AssignAction (name, lhs, rhs);
		else		
		{
			AssignAction castAction = (AssignAction) action;
			castAction.setLeftHandSide(lhs);
			castAction.setRightHandSide(rhs);		
		}
	}
	
	public boolean verify() 
	{
		// Returns false when the picker yields no variable for getVariable(true), so an assignment
		// without a target does not pass.
		if (varPane.getVariable(true) == null) return false;
		return true;
	}
	
	public EffectAction getAction() { return action;}
	
	/**
	 * Example: with a variable named total selected, the default name is "Set total".
	 */
	public String getDefaultName() 
	{
		return "Set " + varPane.getVariable(false).getName();
	}
}
