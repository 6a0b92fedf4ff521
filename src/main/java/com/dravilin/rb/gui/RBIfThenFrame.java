/*
 * Dialog that creates or edits one branch of an if/else-if action, built around a boolean
 * condition pane. The pane is seeded with the branch's existing condition and negation flag, or
 * left empty for a new branch, and the dialog shows itself at the end of construction. process
 * reads the condition back and either updates the branch or builds a new one. verify defers to the
 * pane's syntax check. The two constructors differ only in the type of the owner window.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBBooleanPane;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.effect.BranchAction;
import com.dravilin.rbservice.model.effect.IfThenAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class RBIfThenFrame extends RBActionDialog
{
    /**
     * Consulted only to ask whether branch 0 exists, which decides both the branch type and the
     * default name.
     */
    private IfThenAction parentAction;
    private RBBooleanPane boolPane;
    private String name;
    
    private static final String topMessage = 
        "Controls the flow of the Effect based on the result of a boolean condition";
    private static final String bottomMessage = "Create a condition by first selecting one of the boolean buttons below.";
    private static final String imageID = "action_ifelse_l.gif";

    public RBIfThenFrame(BranchAction action, IfThenAction parentAction,
        Cause cause, LinkedList globalHash, LinkedList localHash,
        TsunamiConn tcon, JDialog parent)
    {
        super(parent, action, topMessage, bottomMessage, imageID);

        ScreenSizeUtil.setComponentSize(this, 700, 600);
        BranchAction castAction = action;
        this.parentAction = parentAction;
        
        AppliedFunction rootAt = null;
        boolean bNegated = false;
        
        // Without an action the pane starts with a null condition and not negated.
        if (action == null)
            setTitle("New Branch");
        else
        {
            setTitle("Edit Branch- " + castAction.getName());
            rootAt = castAction.getCondition();
            bNegated = castAction.isNegated();
        }
        setLocationRelativeTo(parent);
        boolPane = new RBBooleanPane(rootAt, bNegated, cause, globalHash,
            localHash, tcon, this);

        getContentPane().add(boolPane, BorderLayout.CENTER);
        // Shown only after the condition pane is in place.
        setVisible(true);
    }

    /**
     * Same steps as the JDialog constructor, with a JFrame owner.
     */
    public RBIfThenFrame(BranchAction action, IfThenAction parentAction,
        Cause cause, LinkedList globalHash, LinkedList localHash,
        TsunamiConn tcon, JFrame parent)
    {
        super(parent, action, topMessage, bottomMessage, imageID);

        ScreenSizeUtil.setComponentSize(this, 700, 600);
        BranchAction castAction = action;
        this.parentAction = parentAction;
        
        AppliedFunction rootAt = null;
        boolean bNegated = false;
        
        if (action == null)
            setTitle("New Branch");
        else
        {
            setTitle("Edit Branch- " + castAction.getName());
            rootAt = castAction.getCondition();
            bNegated = castAction.isNegated();
        }
        setLocationRelativeTo(parent);
        boolPane = new RBBooleanPane(rootAt, bNegated, cause, globalHash,
            localHash, tcon, this);

        getContentPane().add(boolPane, BorderLayout.CENTER);
        setVisible(true);
    }
    
    public void process(String name)
    {
        // Ends the pane's editing first so the condition and negation read next reflect its final
        // state.
        boolPane.editingStopped();
        
        AppliedFunction condition = boolPane.getCondition();
        boolean bNegated = boolPane.isNegated();
        BranchAction castAction = (BranchAction) action;
        int branchType;
        
        // When editing, the stored name and type win, so the name argument is ignored.
        if (!bNew)
        {
            name = castAction.getName();
            branchType = castAction.getType();
        }
        else
        {
            // the first branch is the "if", all following ones are "else if"
            if (!parentAction.hasBranch(0))
                branchType = 0;
            else
                branchType = 1;
        }

        // An existing action is updated in place; otherwise a new BranchAction gets the name,
        // condition, negation and type chosen above.
        if (action != null)
        {
            castAction.setCondition(condition);
            castAction.setType(branchType);
            castAction.setNegated(bNegated);
        }
        else
            action = new BranchAction(name, condition, bNegated, branchType);
    }
    
    public boolean isChanged()
    {
        return bChanged;
    }

    /**
     * Default is "If" while the parent has no branch 0, otherwise "Else if".
     */
    protected String getDefaultName()
    {
        String name;
        
        if (!parentAction.hasBranch(0))
            name = "If";
        else
            name = "Else if";
        
        return name;
    }
    
    /**
     * Succeeds only when the boolean pane reports valid syntax.
     */
    protected boolean verify()
    {
        if (!boolPane.verifySyntax())
            return false;
        
        return true;
    }
}
