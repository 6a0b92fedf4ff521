package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog used by the user to define a new variable or edit an existing one.
 */
public class RBDefineVariableFrame extends JDialog implements ActionListener {

    private JDialog parent;

    private VariableHash allVariables;

    /**
     * Button to confirm the dialog
     */
    private JButton btOk;

    /**
     * Button to cancel the dialog
     */
    private JButton btCancel;

    private RBTextField tfName;
    private RBTextArea taDesc;

    /**
     * Entity this component represents when called into action.
     */
    private Variable result;

    /**
     * Type (result/result set) we are adding
     */
    private int varType;

    private String defaultComment;

    private boolean bNew;

    private boolean bChanged;

    /**
     * Constructs a RBDefineVariableFrame and sets up the user interface and
     * within it the controls and content.
     *
     * @param parent                JDialog parent.
     * @param r    Entity this represents
     * @param allVariables                  Global map of all variables.
     * @param type                          Type variable being added
     * @see Variable
     * @see VariableHash
     */
    public RBDefineVariableFrame(JDialog parent, Variable r, VariableHash allVariables, int type, String defaultComment) {
        // The dialog is modal, so the setVisible(true) call at the end of this constructor blocks
        // until the dialog is disposed; callers read isChanged() and getResult() once the
        // constructor returns.
        super(parent, "", true);
        this.parent = parent;
        this.result = r;
        this.allVariables = allVariables;
        this.varType = type;
        this.defaultComment = defaultComment;
        setSize(400, 250);
        setLocationRelativeTo(parent);

        if (r == null) {
            bNew = true;
            setTitle("Define New Variable");
        } else {
            bNew = false;
            setTitle("Variable Properties - " + r.getName());
        }

        getContentPane().setLayout(new BorderLayout());
        // The controls must be built and filled before setVisible(true) blocks, or the user would
        // see an empty dialog.
        init();
        setVisible(true);
    }

    /**
     * Sets up the user interface and within it the controls and content.
     */
    private void init() {
        final int row = 0;
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel namePanel = new JPanel(new BorderLayout());
        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        textPanel.add(new JLabel("Name:"));
        tfName = new RBTextField(30);
        namePanel.add(textPanel, BorderLayout.NORTH);
        namePanel.add(tfName, BorderLayout.CENTER);
        namePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        JPanel descPanel = new JPanel(new BorderLayout());
        JPanel descTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        descTextPanel.add(new JLabel("Comments (Optional):"));
        taDesc = new RBTextArea(5, 30);
        descPanel.add(descTextPanel, BorderLayout.NORTH);
        descPanel.add(new JScrollPane(taDesc), BorderLayout.CENTER);

        mainPanel.add(namePanel, BorderLayout.NORTH);
        mainPanel.add(descPanel, BorderLayout.CENTER);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // button panel
        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btOk = new JButton("OK");
        btOk.addActionListener(this);
        btCancel = new JButton("Cancel");
        btCancel.addActionListener(this);

        butPanel.add(btOk);
        butPanel.add(btCancel);

        // When editing, the fields show the current name and comment and defaultComment is
        // ignored; a new variable starts with only the default comment.
        if (!bNew) {
            tfName.setText(result.getName());
            taDesc.setText(result.getComment());

        } else if (defaultComment != null) {
            taDesc.setText(defaultComment);
        }

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(butPanel, BorderLayout.SOUTH);

        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(btOk);
    }

    /**
     * Validates the name and returns the variable to use, or null if the input is rejected or the
     * user declines to redefine. Name and description must not be null, since both are trimmed.
     */
    public static Variable defineVariable(VariableHash existingVariables, String name, String description, int type,
            String oldName, boolean showErrors) {
        // Check the input data first
        if (name.trim().equals("")) {
            if (showErrors) {
                RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(), "Variable names may not be empty.",
                        "Invalid Name Error", RBOptionPane.ERROR_MESSAGE);
            }
            return null;
        }
        String value = name.trim();
        // The empty check above must come first, because charAt(0) would throw on an empty trimmed
        // name.
        if (!Character.isLetter(value.charAt(0))) {
            if (showErrors) {
                RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
                        "The name '" + value + "' is invalid. All " + "variables must begin with a letter (a-z,A-Z).",
                        "Invalid Name Error", RBOptionPane.ERROR_MESSAGE);
            }
            return null;
        }

        if (value.indexOf(" ") != -1) {
            if (showErrors) {
                RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
                        "The name '" + value + "' is invalid. " + "Variable names cannot contain spaces.",
                        "Invalid Name Error", RBOptionPane.ERROR_MESSAGE);
            }
            return null;
        }
        Variable dupResult = checkForDuplicate(existingVariables, name, type);
        Variable newVariable;
        if (dupResult != null) {
            // A match that has the old name is the variable being edited itself, so no warning is
            // needed.
            if ((oldName == null) || (oldName.equals(dupResult.getName()) == false)) {
                // Another variable already uses this name

                if (!showErrors) {
                    // Without dialogs the duplicate cannot be confirmed, so it is rejected.
                    return null;
                }
                // Warn them of the duplicate
                int res = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
                        "The variable '" + dupResult.getName() + "' is currently being used." + " Do you want to "
                                + "redefine the existing variable?",
                        "Existing Variable Found", RBOptionPane.OK_CANCEL_OPTION, RBOptionPane.WARNING_MESSAGE);

                if (res != RBOptionPane.OK_OPTION) {
                    return null;
                }
            }
            // The existing object is reused rather than replaced, so the comment set below changes
            // the variable already held in the hash.
            newVariable = dupResult;
        } else if (type == 1) {
            // type 1 is a result set variable
            newVariable = new ResultSetVariable(value);
        } else {
            // Every type other than 1 produces a plain result variable.
            newVariable = new ResultVariable(value);
        }

        // Set the comment, it doesn't have to be unique
        newVariable.setComment(description.trim());
        return newVariable;
    }

    /*
     * See if there is a duplicate variable already.
     */
    private static Variable checkForDuplicate(VariableHash existingVariables, String name, int type) {
        Variable found = null;
        // Ensure it doesn't already exist. If it does then the user
        // maybe going to redefine this variable
        String value = name.trim();
        // Result and result-set variables are looked up separately, so the same name may exist
        // once for each type.
        if (type == 1) {
            found = existingVariables.getResultSet(value);

        } else {
            found = existingVariables.getResult(value);

        }
        return found;
    }

    /**
     * Processes the data when the OK button is pressed.
     *
     * @return boolean if the data was successfully processed.
     */
    private boolean process() {

        // An edited variable passes its current name so that keeping the same name is not reported
        // as a duplicate.
        Variable newVariable = defineVariable(allVariables, tfName.getText(), taDesc.getText(), this.varType,
                result != null ? result.getName() : null, true);
        if (newVariable == null) {
            return false;
        }
        if (bNew) {
            result = newVariable;
        } else {
            // The original object is updated in place instead of being swapped for newVariable, so
            // references to it elsewhere see the new name and comment.
            result.setName(newVariable.getName());
            result.setComment(newVariable.getComment());
        }

        return true;
    }

    /**
     * Defines all possible actions to be performed when particular buttons are
     * pushed.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btCancel) {
            bChanged = false;
            dispose();
        } else if ((e.getSource() == btOk) && process()) {
            bChanged = true;
            dispose();
        }
    }

    /**
     * Returns false after Cancel and also when the dialog was closed without pressing a button.
     */
    public boolean isChanged() {
        return bChanged;
    }

    public Variable getResult() {
        return result;
    }
}
