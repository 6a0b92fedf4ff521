/*
 * Runs a dialog in which the user moves rules from a tree of available rules on the left into a
 * table of added rules on the right, and back, then confirms or cancels. tempRules, keyed by rule
 * id, holds the working set and starts from the caller's list. The right table model and the gray
 * flags on tree nodes are updated along with it, so a rule already added shows gray and addRule
 * skips it. Each move ends in checkButtons, which works out which arrow buttons are enabled from
 * the current selections and contents. OK copies tempRules into incRules and sets the changed
 * flag, and callers read both through getRuleObjects and isChanged once the constructor returns.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.Rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public class RBRuleAdder extends RBDialogNew implements ActionListener {
    /**
     * Result list returned by getRuleObjects: the list passed to the constructor until OK is
     * pressed, then a new list built from tempRules.
     */
    private LinkedList<Rule> incRules;
    /**
     * Working set keyed by rule id, so each id appears once; insertion order decides the order of
     * the list produced on OK.
     */
    private LinkedHashMap<Integer, Rule> tempRules;
    private JDialog parent;
    private JButton btOk, btCancel, btRight, btRightAll, btLeft, btLeftAll;
    /**
     * Set true only by OK; Cancel leaves it false.
     */
    private boolean bChanged;
    private JTable rightTable;
    private JTree leftTree;
    TsunamiConn tcon;
    /**
     * Number of rules held right after the last '>>' press, or -1 before any; the '>' branch
     * compares against it to decide whether '>>' stays enabled.
     */
    int maxNumRules = -1;

    public RBRuleAdder(JDialog parent, TsunamiConn tcon, LinkedList<Rule> initialRules) {
        super(parent, "Add Rules", tcon, true, false);

        this.parent = parent;
        this.tcon = tcon;
        incRules = initialRules;
        tempRules = new LinkedHashMap<Integer, Rule>();

        // A null list starts the dialog empty; when two rules share an id, the map keeps the later
        // Rule but at the position of the first.
        if (initialRules != null) {
            for (int i = 0; i < initialRules.size(); i++) {
                Rule r = initialRules.get(i);
                tempRules.put( r.getId(), r );
            }
        }

        bChanged = false;
        setSize(740, 440);
        setResizable(false);
        setLocationRelativeTo(parent);
        init();
        // Shown last, after init has built every component; RBRuleAdditionPanel reads isChanged as
        // soon as this constructor returns.
        setVisible(true);
    }

    /**
     * Lays out the tree, the four arrow buttons stacked vertically, and the table side by side;
     * initLists must run first because the scroll panes wrap leftTree and rightTable.
     */
    private void init() {
        initLists();
        JScrollPane leftScroll = new JScrollPane(leftTree);
        JLabel label = new JLabel("Available Rules:");

        RBPanel leftPane = new RBPanel(new BorderLayout());
        leftPane.add(label, "North");
        leftPane.add(leftScroll, "Center");
        leftPane.setPreferredSize(new Dimension(300, 300));

        Dimension buttonSize = new Dimension(50, 25);
        Insets insets = new Insets(1, 1, 1, 1);
        RBPanel centerPane = new RBPanel();
        centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));

        btRightAll = new JButton(">>");
        btRightAll.addActionListener(this);
        btRightAll.setPreferredSize(buttonSize);
        btRightAll.setMaximumSize(buttonSize);
        btRightAll.setMargin(insets);

        btRight = new JButton(">");
        btRight.addActionListener(this);
        btRight.setPreferredSize(buttonSize);
        btRight.setMaximumSize(buttonSize);
        btRight.setMargin(insets);

        btLeft = new JButton("<");
        btLeft.addActionListener(this);
        btLeft.setPreferredSize(buttonSize);
        btLeft.setMaximumSize(buttonSize);
        btLeft.setMargin(insets);

        btLeftAll = new JButton("<<");
        btLeftAll.addActionListener(this);
        btLeftAll.setPreferredSize(buttonSize);
        btLeftAll.setMaximumSize(buttonSize);
        btLeftAll.setMargin(insets);
        centerPane.add(btRightAll);
        centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
        centerPane.add(btRight);
        centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
        centerPane.add(btLeft);
        centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
        centerPane.add(btLeftAll);

        JScrollPane rightScroll = new JScrollPane(rightTable);
        rightScroll.getViewport().setBackground(Color.white);
        label = new JLabel("Added Rules:");

        RBPanel rightPane = new RBPanel(new BorderLayout());
        rightPane.add(label, "North");
        rightPane.add(rightScroll, "Center");
        rightPane.setPreferredSize(new Dimension(303, 300));

        RBPanel mainPane = new RBPanel();
        mainPane.add(leftPane);
        mainPane.add(centerPane);
        mainPane.add(rightPane);

        RBPanel navPane = new RBPanel(new FlowLayout(FlowLayout.RIGHT));
        btOk = new JButton("OK");
        btOk.addActionListener(this);
        btCancel = new JButton("Cancel");
        btCancel.addActionListener(this);
        navPane.add(btOk);
        navPane.add(btCancel);

        setMainComponent(mainPane);

        // Sets the starting button states, so '<<' is enabled at once when initial rules fill the
        // table.
        checkButtons();
    }

    /**
     * Builds the tree of available rules from the connection and the table over tempRules, and
     * wires selection changes in both to checkButtons; the tree model is given this dialog as well
     * as the connection.
     */
    private void initLists() {
        DefaultListModel leftListModel = new DefaultListModel();
        leftTree = new JTree(new RuleTreeModel(tcon, this));
        leftTree.setCellRenderer(RBTreeCellRenderer.getInstance());
        leftTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent tse) {
                checkButtons();
            }
        });

        RuleTableModel ModelSys = new RuleTableModel(tempRules);
        rightTable = new JTable(ModelSys);
        rightTable.setDefaultRenderer(Rule.class, new RBTableCellRenderer());
        rightTable.setShowVerticalLines(false);
        rightTable.setShowHorizontalLines(false);

        rightTable.getTableHeader().setReorderingAllowed(false);

        rightTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    checkButtons();
                }
            }
        );

        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumn column = null;
        TableColumnModel columnModel = rightTable.getColumnModel();

        for (int index = 0; index < rightTable.getColumnCount(); index++) {
            column = columnModel.getColumn(index);
            column.setPreferredWidth(150);
            column.setHeaderRenderer(renderer);
        }

        rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // Adds double-click transfer option
        MouseListener ml1 = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on the tree passes false, so only a rule node adds anything; a
                // project node is skipped and a root node ends the loop.
                if (e.getClickCount() == 2) {
                    RBRuleAdder.this.moveOneRight(false);
                }
            }
        };
        
        leftTree.addMouseListener(ml1);

        MouseListener ml2 = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click in the table removes every selected row, not only the clicked
                // one.
                if (e.getClickCount() == 2) {
                    RBRuleAdder.this.moveOneLeft();
                }
            }
        };
    
        rightTable.addMouseListener(ml2);
    }

    /**
     * Membership is tested by id, so a different Rule object with the same id counts as included.
     */
    public boolean includesTempRule(Rule r) {
        return tempRules.containsKey(r.getId());
    }

    /**
     * '<' needs at least one selected table row, '<<' at least one table row, and '>' at least one
     * selected tree node that is not gray; '>>' is handled by actionPerformed and addAll instead.
     */
    private void checkButtons() {
        int index = rightTable.getSelectedRows().length;

        if (index == 0) {
            btLeft.setEnabled(false);
        } else {
            btLeft.setEnabled(true);
        }

        boolean rightEnabled = false;
        TreePath[] p = leftTree.getSelectionPaths();

        if (p != null) {
            for (int i = 0; i < p.length; i++) {
                // Gray marks a node whose rule is already added, so a selection made only of gray
                // nodes leaves '>' disabled.
                if (!(((RBMutableTreeNode) p[i].getLastPathComponent()).isGray())) {
                    rightEnabled = true;
                }
            }
        }

        btRight.setEnabled(rightEnabled);

        if (rightTable.getRowCount() == 0) {
            btLeftAll.setEnabled(false);
        } else {
            btLeftAll.setEnabled(true);
        }

    }

    /**
     * OK and Cancel close the dialog and return before the closing checkButtons; each arrow button
     * falls through to it.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btCancel) {
            bChanged = false;
            dispose();
            return;
        }

        if (event.getSource() == btOk) {
            bChanged = true;
            process();
            dispose();
            return;
        }

        if (event.getSource() == btRightAll) {
            addAll();
            // Records how many rules a full add produced. Example: if '>>' leaves 12 rules, a
            // later '>' that brings the count back to 12 disables '>>'.
            maxNumRules = tempRules.size();
            leftTree.clearSelection();
        } else if (event.getSource() == btRight) {
            moveOneRight(true);

            if (maxNumRules != -1 && tempRules.size() == maxNumRules) {
                btRightAll.setEnabled(false);
            } else {
                btRightAll.setEnabled(true);
            }

            // Clearing the tree selection after a move leaves '>' disabled until the user selects
            // again.
            leftTree.clearSelection();
        } else if (event.getSource() == btLeft) {
            moveOneLeft();
            // After a removal there is something to add again, so '>>' is re-enabled without a
            // check.
            btRightAll.setEnabled(true);
        } else if (event.getSource() == btLeftAll) {
            ((RuleTableModel) rightTable.getModel()).clear();
            ((RuleTreeModel) leftTree.getModel()).setAllGray(false);
            // '<<' empties the table and un-grays every tree node, after which '>>' can add
            // everything again.
            btRightAll.setEnabled(true);
        }

        checkButtons();
    }

    /**
     * Acts on each selected tree node by its depth: level 1 is a project and adds all its rules,
     * level 2 is a single rule, and any other level adds everything and stops processing the
     * remaining paths. With sendDirectories false only level 2 nodes add anything.
     */
    public void moveOneRight(boolean sendDirectories) {
        TreePath[] paths = leftTree.getSelectionPaths();

        if (paths == null) {
            return;
        }
        
        for (int i = 0; i < paths.length; i++) {
            switch ( ((RBMutableTreeNode) paths[i].getLastPathComponent()).getLevel() ) {
                case 1: // project
                    if (sendDirectories) {
                        addProject(((RBMutableTreeNode) paths[i].getLastPathComponent()));
                    }
                break;
                case 2: // rule
                    addRule((Rule) ((RBMutableTreeNode) paths[i].getLastPathComponent()).getValue());
                break;
                default:
                    if (sendDirectories) {
                        addAll();
                    }
                    checkButtons();
                    return;
            }
        }

        checkButtons();
    }

    /**
     * Disables '>>' first, then adds every project under the root through addProject; since
     * addRule skips ids already present, rules added earlier are not duplicated.
     */
    private void addAll() {
        btRightAll.setEnabled(false);
        RBMutableTreeNode root = (RBMutableTreeNode) leftTree.getModel().getRoot();
        Enumeration e = root.children();

        while ( e.hasMoreElements() ) {
            addProject((RBMutableTreeNode) e.nextElement());
        }

        checkButtons();
    }

    /**
     * Children are enumerated only after the tree model's ensureInitialized call on the node, and
     * each child's value is cast to Rule, so every child of a project node must carry a Rule.
     */
    private void addProject(RBMutableTreeNode projectNode) {
        ((RuleTreeModel) leftTree.getModel()).ensureInitialized(projectNode);
        Enumeration e = projectNode.children();

        while ( e.hasMoreElements() ) {
            addRule((Rule) (((RBMutableTreeNode) e.nextElement()).getValue()));
        }

        checkButtons();
    }

    /**
     * Ignores a rule whose id is already in tempRules; otherwise records it in the map, appends it
     * to the table and grays its tree node.
     */
    private void addRule(Rule addedRule) {
        if ( !( tempRules.containsKey( addedRule.getId() ) ) ) {
            tempRules.put(addedRule.getId(), addedRule);
            RuleTableModel rmodel = (RuleTableModel) rightTable.getModel();
            rmodel.addRule(addedRule);

            // set the node gray
            ((RuleTreeModel) leftTree.getModel()).setGrayNode(addedRule, true);
        }

        checkButtons();
    }

    public void moveOneLeft() {
        System.out.println( "Width: " + btLeftAll.getWidth() );
        System.out.println( "Height: " + btLeftAll.getHeight() );

        // Rules are collected before any removal because removing shifts row indices: with rows 1
        // and 3 selected, removing row 1 first would turn the old row 3 into row 2 and the wrong
        // rule would be read.
        int[] selectedRows = rightTable.getSelectedRows();
        Rule[] deletedRules = new Rule[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            deletedRules[i] = ((RuleTableModel) rightTable.getModel()).getRuleAt(selectedRows[i]);
        }

        for (int i = 0; i < deletedRules.length; i++) {
            ((RuleTableModel) rightTable.getModel()).removeRule(deletedRules[i]);

            // set the node white
            ((RuleTreeModel) leftTree.getModel()).setGrayNode(deletedRules[i], false);
        }

        checkButtons();
    }

    @Override
    public void process() {
        bChanged = true;
        // Copies tempRules' values in insertion order into a new list, so later changes to the map
        // do not reach the returned list.
        incRules = new LinkedList<Rule>(tempRules.values());
        dispose();
    }

    /**
     * Before OK this is the same list that was passed to the constructor.
     */
    public LinkedList<Rule> getRuleObjects() {
        return incRules;
    }

    public boolean isChanged() {
        return bChanged;
    }

}
