/*
 * Builds a small Swing panel that lets the user either type a name for a new variable or pick an
 * existing variable of one type from global and local lists, plus a button that opens a properties
 * dialog for the chosen variable. Two radio buttons in one group pick the mode, and a
 * ComponentSwapper stacks the name field and the variable box so that only the one for the current
 * mode shows. Every change of the chosen variable goes through doSelectionChanged, which records
 * it in currentSelection and sends a "define" action event to registered listeners unless
 * notification is turned off. A new variable is built lazily, through
 * RBDefineVariableFrame.defineVariable, only when getVariable or a button click needs it.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.RBDefineVariableFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBVariableField;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Ellipse2D;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RBVariablePaneNew
        extends JPanel
        implements ActionListener, DocumentListener, ItemListener {

    /**
     * Name put in the text field when a variable is required but none was given to start from.
     */
    private static final String DEFAULT_NEW_VAR_NAME = "newVariable";

    /**
     * Owner dialog handed to RBDefineVariableFrame when the properties button is pressed.
     */
    private JDialog parent;
    /**
     * Cached variable built from the text field; it is rebuilt only when the trimmed field text no
     * longer matches its name, and its comment is carried over into the rebuilt one.
     */
    private Variable newVariable;
    /**
     * Searched by variableExists and passed to RBVariableField to fill the existing-variable box.
     */
    private LinkedList globalList;
    private LinkedList localList;
    private VariableHash allVariables;
    private int varType;
    private String defaultName;
    private String defaultComment;
    /**
     * When true, getVariable builds a variable even from an empty name, and a null starting
     * variable puts the default name into the field instead of clearing it.
     */
    private boolean variableRequired;
    /**
     * Set when the box had nothing to list, so that setEnabled(true) leaves the existing-variable
     * button disabled.
     */
    private boolean noExistingVariables;

    /**
     * Last variable reported to listeners; compared by identity, so an equal but distinct object
     * counts as a change.
     */
    private Variable currentSelection;
    private Vector listeners;
    /**
     * While true, selection changes still update currentSelection but send no events, so turning
     * it off later does not replay missed changes.
     */
    private boolean disableNotification;

    private JTextField newVariableField;
    private RBVariableField existingVariableBox;
    private RBRadioButton newVariableButton;
    private RBRadioButton existingVariableButton;
    private JButton propertiesButton;
    private ComponentSwapper componentSwapper;

    /**
     * Starts with no variable, the default new name and no default comment.
     */
    public RBVariablePaneNew(
            JDialog parent,
            LinkedList globalList, LinkedList localList,
            VariableHash allVariables,
            int varType,
            boolean variableRequired) {
        this(parent, null, globalList, localList, allVariables,
                varType, variableRequired, DEFAULT_NEW_VAR_NAME, null);
    }

    public RBVariablePaneNew(
            JDialog parent,
            Variable variable,
            LinkedList globalList, LinkedList localList,
            VariableHash allVariables,
            int varType,
            boolean variableRequired) {
        this(parent, variable, globalList, localList, allVariables,
                varType, variableRequired, DEFAULT_NEW_VAR_NAME, null);
    }

    public RBVariablePaneNew(
            JDialog parent,
            LinkedList globalList, LinkedList localList,
            VariableHash allVariables,
            int varType,
            boolean variableRequired,
            String defaultName,
            String defaultComment) {
        this(parent, null, globalList, localList, allVariables,
                varType, variableRequired, defaultName, defaultComment);
    }

    /**
     * Main constructor; the other three pass null for any variable, name or comment they do not
     * take.
     */
    public RBVariablePaneNew(
            JDialog parent,
            Variable variable,
            LinkedList globalList, LinkedList localList,
            VariableHash allVariables,
            int varType,
            boolean variableRequired,
            String defaultName,
            String defaultComment) {

        this.parent = parent;
        this.globalList = globalList;
        this.localList = localList;
        this.allVariables = allVariables;
        this.varType = varType;
        this.defaultComment = null;
        // The listener list must exist before init, because init ends in setVariable, which can
        // reach notifyListeners.
        listeners = new Vector();
        newVariable = null;
        currentSelection = null;
        this.variableRequired = variableRequired;

        this.defaultName = defaultName;
        this.defaultComment = defaultComment;

        init(variable);
    }

    /**
     * Creates and lays out every child before the final setVariable call, since setVariable and
     * refresh touch the field, the box, the swapper and the properties button.
     */
    private void init(Variable variable) {

        // Both mode buttons are made with the selection arrow turned on, so the chosen mode shows
        // a small arrow pointing at the swapped component.
        newVariableButton = new SmallRadioButton("New variable", true);
        newVariableButton.setOpaque(false);
        newVariableButton.addActionListener(this);
        existingVariableButton = new SmallRadioButton("Existing variable", true);
        existingVariableButton.setOpaque(false);
        existingVariableButton.addActionListener(this);

        // The group keeps exactly one of the two mode buttons selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(newVariableButton);
        buttonGroup.add(existingVariableButton);

        JPanel variableButtonPanel = new JPanel();
        variableButtonPanel.setLayout(new BorderLayout());
        variableButtonPanel.setOpaque(false);
        variableButtonPanel.add(newVariableButton, BorderLayout.NORTH);
        variableButtonPanel.add(existingVariableButton, BorderLayout.CENTER);

        newVariableField = new JTextField();
        newVariableField.getDocument().addDocumentListener(this);

        Variable selectedVariable = null;
        // The box is preselected only with a variable already in the local or global list; any
        // other variable is treated as a new one by setVariable below.
        if (variableExists(variable)) {
            selectedVariable = variable;    //for initial setting
        }
        existingVariableBox = new RBVariableField(
                selectedVariable,
                globalList, localList,
                varType, false);
        // With no variables of this type the box holds only a placeholder and gets no listeners,
        // so the placeholder never reaches doSelectionChanged or refresh, and the existing mode
        // cannot be chosen.
        if (existingVariableBox.getItemCount() == 0) {
            existingVariableBox.addItem("<none defined>");
            existingVariableButton.setEnabled(false);
            noExistingVariables = true;
        } else {
            existingVariableBox.addActionListener(this);
            existingVariableBox.addItemListener(this);
        }

        // Both swapped components get the same preferred size, so the stack keeps one size of 150
        // by 22 whichever is on top.
        newVariableField.setPreferredSize(new Dimension(150, 22));
        existingVariableBox.setPreferredSize(new Dimension(150, 22));

        // The swapper starts with the text field on top; setVariable at the end of init picks the
        // real mode.
        componentSwapper = new ComponentSwapper(
                newVariableField,
                existingVariableBox);

        JPanel chooseVariablePanel = new JPanel();
        chooseVariablePanel.setOpaque(false);
        chooseVariablePanel.add(variableButtonPanel);
        chooseVariablePanel.add(Box.createRigidArea(new Dimension(2, 0)));
        chooseVariablePanel.add(componentSwapper);

        propertiesButton = new JButton(
                RBResourceManager.getImageResource("edit_properties.gif"));
        propertiesButton.setPreferredSize(new Dimension(22, 22));
        propertiesButton.setToolTipText("Edit variable properties");
        propertiesButton.addActionListener(this);

        FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
        layout.setHgap(0);
        layout.setVgap(0);
        setLayout(layout);
        setOpaque(false);
        add(chooseVariablePanel);
        add(propertiesButton);
        add(Box.createRigidArea(new Dimension(5, 0)));

        setVariable(variable);
    }

    public void addActionListener(ActionListener al) {
        listeners.add(al);
    }

    /**
     * Only the mode buttons, the swapper and the properties button are switched here; on enabling,
     * the properties button depends on getVariable(false), which may build the new variable
     * quietly.
     */
    public void setEnabled(boolean bEnabled) {
        if (bEnabled) {
            componentSwapper.setEnabled(true);
            newVariableButton.setEnabled(true);
            existingVariableButton.setEnabled(!noExistingVariables);
            propertiesButton.setEnabled(getVariable(false) != null);
        } else {
            componentSwapper.setEnabled(false);
            newVariableButton.setEnabled(false);
            existingVariableButton.setEnabled(false);
            propertiesButton.setEnabled(false);
        }

    }

    public boolean isNewVariable() {
        return newVariableButton.isSelected();
    }

    /**
     * The untrimmed text is compared with the empty string, so a name of only spaces counts as
     * defined here although variableNameEntered would say no name was entered.
     */
    public boolean isVariableDefined() {

        return ((newVariableButton.isSelected()
                && !newVariableField.getText().equals(""))
                || (existingVariableButton.isSelected()
                && existingVariableBox.getResult() != null));

    }

    /**
     * In new mode the cached variable is brought up to date only when a variable is required or a
     * name is typed; otherwise the cached value is returned as is, which may be null. In existing
     * mode the box's result is returned.
     */
    public Variable getVariable(boolean showErrors) {

        if (newVariableButton.isSelected()) {

            if (variableRequired || variableNameEntered())
            {
                updateNewVariable(showErrors);
            }
            return newVariable;
        } else {
            return existingVariableBox.getResult();
        }
    }

    public boolean variableNameEntered() {
        return (newVariableField.getText().trim().length() > 0);
    }

    /**
     * Rebuilds only when there is no cached variable or its name differs from the trimmed text;
     * for example, a cached "count" with comment "x" and field text " total " leads to
     * defineVariable(allVariables, "total", "x", varType, null, showErrors).
     */
    private void updateNewVariable(boolean showErrors) {

        String variableName = newVariableField.getText().trim();
        if (newVariable == null
                || !newVariable.getName().equals(variableName)) {

            String description =
                    newVariable != null ? newVariable.getComment() : "";

            newVariable = RBDefineVariableFrame.defineVariable(
                    allVariables,
                    variableName, description,
                    varType, null, showErrors);
        }
    }

    /**
     * A variable found in the lists selects existing mode; anything else, including null, selects
     * new mode with that value as the cached new variable.
     */
    public void setVariable(Variable variable) {
        if (variable != null && variableExists(variable)) {
            setExistingVariable(variable);
        } else {
            setNewVariable(variable);
        }
        refresh();
    }

    /**
     * Focuses the field and selects all its text, so typing replaces the current name; does
     * nothing in existing mode.
     */
    public void selectVariableFieldText() {
        if (isNewVariable()) {
            newVariableField.requestFocusInWindow();
            newVariableField.setSelectionStart(0);
            newVariableField.setSelectionEnd(newVariableField.getText().length());
        }
    }

    public void setDisableNotification(boolean disableNotification) {
        this.disableNotification = disableNotification;
    }

    /**
     * Uses the lists' contains, so the match follows Variable's equals, not identity.
     */
    private boolean variableExists(Variable variable) {
        return variable != null
                && (localList.contains(variable)
                || globalList.contains(variable));
    }

    /**
     * Selects the variable in the box, switches to existing mode and reports the change if it
     * differs from the current selection.
     */
    private void setExistingVariable(Variable variable) {

        existingVariableBox.selectResult(variable);
        existingVariableButton.setSelected(true);
        doSelectionChanged(variable);
        refresh();
    }

    /**
     * Reapplies whatever the box currently holds, used when the existing-variable button is
     * clicked.
     */
    private void useExistingVariable() {
        setExistingVariable(existingVariableBox.getResult());
        refresh();
    }

    /**
     * A non-null variable gets its name into the field through refresh; a null one leaves the
     * field holding the default name or nothing, depending on variableRequired.
     */
    private void setNewVariable(Variable variable) {

        newVariable = variable;
        newVariableButton.setSelected(true);
        if (variable == null) {
            if (variableRequired)
                newVariableField.setText(defaultName);
            else
                newVariableField.setText("");
        }
        doSelectionChanged(variable);
        refresh();
    }

    /**
     * Reapplies the cached new variable, used when the new-variable button is clicked.
     */
    private void useNewVariable() {
        setNewVariable(newVariable);
        refresh();
    }

    private void doSelectionChanged(Variable newSelection) {

        // Reports only real changes, so switching back to the variable already selected sends no
        // event.
        if (!isSelected(newSelection)) {
            currentSelection = newSelection;
            if (!disableNotification) {
                notifyListeners();
            }
        }
    }

    private boolean isSelected(Variable variable) {
        return (variable == currentSelection);
    }

    /**
     * Each listener gets the same event, with this pane as source and "define" as command, in the
     * order they were added.
     */
    private void notifyListeners() {
        ActionEvent event =
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "define");
        for (int i = 0; i < listeners.size(); i++) {
            ActionListener al = (ActionListener) listeners.get(i);
            al.actionPerformed(event);
        }
    }

    /**
     * Puts the component for the current mode on top and syncs the properties button: in new mode
     * it is on when a variable is cached or the field is not empty; in existing mode it is on only
     * when the box has a result.
     */
    private void refresh() {
        if (newVariableButton.isSelected()) {
            componentSwapper.setTopComponent(newVariableField);
            newVariableField.setEditable(true);
            if (newVariable != null) {
                // Setting the text here also fires the document listener, which can turn the
                // properties button on.
                newVariableField.setText(newVariable.getName());
                propertiesButton.setEnabled(true);
            } else {
                if (!newVariableField.getText().equals("")) {
                    propertiesButton.setEnabled(true);
                } else {
                    propertiesButton.setEnabled(false);
                }
            }
        } else {
            componentSwapper.setTopComponent(existingVariableBox);
            newVariableField.setEditable(false);
            if (existingVariableBox.getResult() != null) {
                // Passes the current result back to the box so that it shows that variable again.
                existingVariableBox.updateResult(existingVariableBox.getResult());
            }
            propertiesButton.setEnabled(
                    existingVariableBox.getResult() != null);
        }
    }

    /**
     * Handles clicks from the two mode buttons, the properties button and the box.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == newVariableButton) {
            // Rebuilds the cached variable from the current text without showing errors before
            // switching mode, so the switch reports the variable that matches the field.
            updateNewVariable(false);
            useNewVariable();
            selectVariableFieldText();
        } else if (e.getSource() == existingVariableButton) {
            useExistingVariable();
            existingVariableBox.requestFocus();
        } else if (e.getSource() == propertiesButton) {
            // Shows definition errors, if any; a null result means no variable could be made, so
            // no dialog is opened.
            Variable variable = getVariable(true/*show errors*/);
            if (variable == null) return;

            RBDefineVariableFrame frame =
                    new RBDefineVariableFrame(parent,
                            variable,
                            allVariables, varType, defaultComment);
            // Whatever the dialog returns is applied as a fresh selection, so it may move the pane
            // between new and existing mode.
            setVariable(frame.getResult());

        } else if (e.getSource() == existingVariableBox) {
            refresh();
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // A combo box also sends DESELECTED for the old item, so only SELECTED is handled to give
        // one notification per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            doSelectionChanged(existingVariableBox.getResult());
            refresh();
        }
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Typing only ever turns the properties button on; removing text leaves it as it was until the
     * next refresh.
     */
    public void insertUpdate(DocumentEvent e) {
        if (!newVariableField.getText().equals("")) {
            propertiesButton.setEnabled(true);
        }
    }

    public void removeUpdate(DocumentEvent e) {
    }

    /**
     * Compact radio button painted by hand: a small gradient circle, a dot when selected, the
     * label in the small label font and an optional arrow at the right end.
     */
    public class SmallRadioButton extends RBRadioButton {

        private static final int DIAMETER = 8;
        private static final int SPACING = 6;
        private static final int ARROW_WIDTH = 5;

        /**
         * The label is held here and drawn by paint; setText below does not pass it to the
         * superclass.
         */
        private String text;
        private int width, height;
        private boolean showSelectionArrow;

        public SmallRadioButton(String text) {
            this(text, false);
        }

        /**
         * Setting the text in the constructor is what computes the preferred size.
         */
        public SmallRadioButton(String text, boolean showSelectionArrow) {
            this.showSelectionArrow = showSelectionArrow;
            setText(text);
        }

        public void setText(String text) {
            this.text = text;
            calculatePreferredSize();
        }

        /**
         * Width is circle plus gap plus label width, plus arrow and 6 pixels of padding when the
         * arrow is shown; for a 60 pixel label with the arrow that is 8 + 6 + 60 + 11 = 85. Height
         * is the larger of circle and ascent plus descent, so ascent 9 and descent 3 give 12.
         */
        private void calculatePreferredSize() {
            FontMetrics metrics = getFontMetrics(RelationshipBuilder.smallLabelFont);
            width = DIAMETER + SPACING + metrics.stringWidth(text)
                    + (showSelectionArrow ? (ARROW_WIDTH + 6) : 0);
            height =
                    Math.max(DIAMETER, metrics.getAscent()) + metrics.getDescent();
            setPreferredSize(new Dimension(width, height));
        }

        /**
         * Replaces the whole paint, so everything shown comes from the drawing below.
         */
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            FontMetrics metrics = getFontMetrics(RelationshipBuilder.smallLabelFont);
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // Places the circle so its bottom rests on the text baseline; with an ascent of 10 the
            // circle spans y 2 to 10 and the baseline is at 10.
            int circleY = Math.max(metrics.getAscent(), DIAMETER) - (DIAMETER);
            Ellipse2D.Double bubble =
                    new Ellipse2D.Double(0, circleY, DIAMETER, DIAMETER);
            // A 3 by 3 dot set 3 pixels in from the circle's top left corner.
            Ellipse2D.Double dot =
                    new Ellipse2D.Double(3, circleY + 3, 3, 3);
            // Both gradients repeat every 4 pixels down from y 0, giving the circle a striped
            // shading.
            GradientPaint edgeGradient =
                    new GradientPaint(0, 0, Color.DARK_GRAY,
                            0, 4, Color.GRAY, true);
            GradientPaint centerGradient =
                    new GradientPaint(0, 0, RelationshipBuilder.hiColor,
                            0, 4, Color.WHITE, true);
            g2d.setPaint(centerGradient);
            g2d.fill(bubble);
            g2d.setPaint(edgeGradient);
            g2d.draw(bubble);
            // This colour is used by the dot and also by the label drawn after it, so a disabled
            // button shows gray text.
            if (isEnabled()) {
                g2d.setColor(Color.BLACK);
            } else {
                g2d.setColor(Color.GRAY);
            }
            if (isSelected()) {
                g2d.fill(dot);
            }
            // Antialiasing is turned off again before the label is drawn.
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);

            int fontY = Math.max(metrics.getAscent(), DIAMETER);
            g2d.setFont(RelationshipBuilder.smallLabelFont);
            g2d.drawString(text, DIAMETER + SPACING, fontY);

            // Draws a gray triangle pointing right, flush with the right edge; with arrowY = fontY
            // - 8 its points are (x, y), (x + 4, y + 4) and (x, y + 8), so its tip at the bottom
            // sits on the baseline.
            if (isSelected() && showSelectionArrow) {
                int arrowHeight = 9;
                int arrowX = width - ARROW_WIDTH;
                int arrowY = fontY - arrowHeight + 1;

                int aAP = 1;
                int xPoints[] =
                        {arrowX, arrowX + ARROW_WIDTH - aAP, arrowX};
                int yPoints[] = {arrowY, arrowY + ARROW_WIDTH - aAP,
                        arrowY + arrowHeight - aAP};
                int nPoints = 3;
                Polygon arrow = new Polygon(xPoints, yPoints,nPoints);
                g2d.setColor(Color.GRAY);
                g2d.fill(arrow);
            }
        }

    }

    /**
     * Panel that holds several components in one spot and shows only the one set as top.
     */
    public class ComponentSwapper extends JPanel {

        private StackLayout layout;

        public ComponentSwapper() {
            init();
        }

        /**
         * Both components are added before the top one is chosen.
         */
        public ComponentSwapper(Component top, Component bottom) {
            init();
            add(top);
            add(bottom);
            setTopComponent(top);
        }

        private void init() {
            layout = new StackLayout(this);
            setLayout(layout);
            setOpaque(false);
        }

        /**
         * Validating reruns layoutContainer, which is what actually hides the old top component
         * and shows the new one.
         */
        public void setTopComponent(Component top) {
            layout.setTopComponent(top);
            validate();
            repaint();
        }

        public Component getTopComponent() {
            return layout.getTopComponent();
        }

        /**
         * Stacks every child at the same origin, since both offsets are zero, and sizes the
         * container to its largest child; the top child is visible and enabled, every other one is
         * hidden and disabled because showAll is false.
         */
        private class StackLayout implements LayoutManager {

            private final static int X_OFF = 0;
            private final static int Y_OFF = 0;
            private static final boolean showAll = false;

            private Component top = null;
            private java.awt.Container parent = null;

            public StackLayout(Container parent) {
                this.parent = parent;
            }

            /**
             * Nothing to record here, since the layout always reads the children from the
             * container.
             */
            public void addLayoutComponent(String name, Component comp) {
            }

            /**
             * Removing the top component leaves no top, so every remaining child is hidden on the
             * next layout.
             */
            public void removeLayoutComponent(Component comp) {
                if (comp == top) {
                    top = null;
                }
            }

            /**
             * A component not yet in the container is added to it first, so any component can be
             * made top.
             */
            public void setTopComponent(Component comp) {

                boolean alreadyAdded = false;
                for (Component c : parent.getComponents()) {
                    if (c == comp) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) {
                    ComponentSwapper.this.add(comp);
                }
                top = comp;
            }

            public Component getTopComponent() {
                return top;
            }

            /**
             * Lays out only the container it was built for; it also resizes that container itself
             * to its preferred size.
             */
            public void layoutContainer(Container container) {
                if (container != parent) {
                    return;
                }
                int componentWidth = preferredLayoutSize(container).width;
                int componentHeight = preferredLayoutSize(container).height;
                container.setSize(componentWidth, componentHeight);
                container.setBounds(container.getLocation().x,
                        container.getLocation().y, componentWidth,
                        componentHeight);

                int position = 0;
                for (Component comp : container.getComponents())
                {
                    comp.setSize(comp.getPreferredSize());
                    if (comp == top) {
                        // The top child is moved to the front and is made enabled and visible on
                        // every layout.
                        container.setComponentZOrder(comp, 0);
                        comp.setLocation((container.getComponentCount() - 1) * X_OFF,
                                (container.getComponentCount() - 1) * Y_OFF);
                        comp.setEnabled(true);
                        comp.setVisible(true);
                    } else {
                        // Other children are placed behind it; with two children, the one that is
                        // not top gets z-order 2 - 0 - 1 = 1.
                        container.setComponentZOrder(comp,
                                container.getComponentCount() - position - 1);
                        comp.setLocation(position * X_OFF, position * Y_OFF);
                        comp.setEnabled(showAll);
                        comp.setVisible(showAll);
                        position++;
                    }
                }
            }

            /**
             * Largest preferred width and height among the children plus the zero offsets and the
             * insets; two 150 by 22 children with no insets give 150 by 22. Returns null for any
             * other container.
             */
            public Dimension preferredLayoutSize(Container container) {
                if (container != parent) {
                    return null;
                }
                int width = 0, height = 0;
                for (Component c : container.getComponents()) {
                    if (c.getPreferredSize().width > width) {
                        width = c.getPreferredSize().width;
                    }
                    if (c.getPreferredSize().height > height) {
                        height = c.getPreferredSize().height;
                    }
                }
                if (container.getComponentCount() > 1) {
                    width += (container.getComponentCount() - 1) * X_OFF;
                    height += (container.getComponentCount() - 1) * Y_OFF;
                }

                width += container.getInsets().left + container.getInsets().right;
                height += container.getInsets().top + container.getInsets().bottom;

                return new Dimension(width, height);
            }

            /**
             * Same sum as the preferred size, using the children's minimum sizes.
             */
            public Dimension minimumLayoutSize(Container container) {
                if (container != parent) {
                    return null;
                }
                int width = 0, height = 0;
                for (Component c : container.getComponents()) {
                    if (c.getMinimumSize().width > width) {
                        width = c.getMinimumSize().width;
                    }
                    if (c.getMinimumSize().height > height) {
                        height = c.getMinimumSize().height;
                    }
                }
                if (container.getComponentCount() > 1) {
                    width += (container.getComponentCount() - 1) * X_OFF;
                    height += (container.getComponentCount() - 1) * Y_OFF;
                }

                width += container.getInsets().left + container.getInsets().right;
                height += container.getInsets().top + container.getInsets().bottom;

                return new Dimension(width, height);
            }
        }
    }

}
