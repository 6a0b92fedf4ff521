/*
 * Drop-down of the variables of one type, drawn from a global and a local list. Each row is an
 * RBLabel whose value is the Variable itself, optionally headed by a plain prompt row that holds
 * no variable. loadList fills the rows once at construction. addResult, setResult and selectResult
 * then add or pick rows by object identity, and getResult reads the selected row back.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rbservice.model.component.Variable;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class RBVariableField extends RBComboBox {
    private Variable result;
    private LinkedList globalList;
    private LinkedList localList;
    /**
     * Only list entries whose getType() equals this value are added; a starting result is added
     * without this check.
     */
    private int allowedVarType;
    private boolean showDefault;

    public RBVariableField(LinkedList globalList, LinkedList localList, int allowedVarType) {
        this(null, globalList, localList, allowedVarType);
    }

    public RBVariableField(Variable result, LinkedList globalList, LinkedList localList, int allowedVarType) {
        this(result, globalList, localList, allowedVarType, true);
    }

    public RBVariableField(Variable result, LinkedList globalList, LinkedList localList, int allowedVarType, boolean showDefault) {
        this.result = result;
        this.globalList = globalList;
        this.localList = localList;
        this.allowedVarType = allowedVarType;
        this.showDefault = showDefault;

        setEditable(false);
        setRenderer(new RBListCellRenderer());

        loadList();
    }

    private void loadList() {
        //add a prompt label to signify that nothing is selected
        if (result != null) {
            // A starting result takes row 0 in place of the prompt, so row 0 is that result, the
            // prompt, or the first matching variable.
            addResult(result);
        } else if (showDefault) {
            JLabel prompt = new JLabel("<select variable>");
            addItem(prompt);
        }

        // Globals come before locals; a variable already present, such as the starting result, is
        // only selected again, not listed twice.
        Iterator i = globalList.iterator();
        Variable aResult;
        while (i.hasNext()) {
            aResult = (Variable) i.next();
            if (aResult.getType() == allowedVarType) {
                addResult(aResult);
            }
        }

        i = localList.iterator();
        while (i.hasNext()) {
            aResult = (Variable) i.next();
            if (aResult.getType() == allowedVarType) {
                addResult(aResult);
            }
        }

        // Whatever addResult selected along the way, the field ends on row 0; with no rows the
        // selection is left alone.
        if (this.getItemCount() > 0) {
            setSelectedIndex(0);
        }
    }

    /**
     * Selects the row holding this exact object; if no row does, the selection stays as it was.
     */
    public void selectResult(Variable result) {
        for (int i = 0; i < this.getItemCount(); i++) {
            if (getItemAt(i) instanceof RBLabel) {
                RBLabel label = (RBLabel) getItemAt(i);

                if (label.getValue() == result) {
                    setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Drops row 0 only when it is not an RBLabel, then adds or selects the variable. Example: rows
     * [prompt, a, b] and setResult(c) give [a, b, c] with c selected.
     */
    public void setResult(Variable aResult) {
        this.result = aResult;

        RBLabel display = new RBLabel(aResult.getName(), getIcon(aResult.getType()), aResult);
        // Only the prompt row gives way; a row that holds a variable stays listed.
        if (getItemCount() > 0 && !(getItemAt(0) instanceof RBLabel)) {
            removeItemAt(0);
        }
        addResult(aResult);
    }

    public void addResult(Variable aResult) {
        RBLabel label = null;
        //see if we already have this guy in the list. if so, just select it
        for (int i = 0; i < this.getItemCount(); i++) {
            if (getItemAt(i) instanceof RBLabel) {
                label = (RBLabel) getItemAt(i);

                if (label.getValue() == aResult) {
                    setSelectedIndex(i);
                    return;
                }
            }
        }

        //we don't already have it in the list, so add it
        label = new RBLabel(aResult.getName(), getIcon(aResult.getType()), aResult);
        addItem(label);
        this.setSelectedItem(label);
    }

    /**
     * The selected row must be an RBLabel; with the prompt row selected the cast fails.
     */
    public void updateResult(Variable aResult) {
        RBLabel label = (RBLabel) getSelectedItem();
        label.setText(aResult.getName());
        repaint();
    }

    public Variable getResult() {
        //the first option in this drop down may be the
        //<select variable> prompt, which holds no variable
        if (!(this.getSelectedItem() instanceof RBLabel)) {
            return null;
        }

        RBLabel label = (RBLabel) this.getSelectedItem();
        return (Variable) label.getValue();
    }

    /**
     * Type 1 gets the result-set icon, every other type the plain result icon.
     */
    private ImageIcon getIcon(int type) {
        ImageIcon icon = null;
        if (type == 1) {
            icon = RBResourceManager.getImageResource("result_set.gif");
        } else {
            icon = RBResourceManager.getImageResource("result.gif");
        }
        return icon;
    }
}
