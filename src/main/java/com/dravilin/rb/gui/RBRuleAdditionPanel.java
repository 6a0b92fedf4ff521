/*
 * Shows an ordered list of rules in a table with buttons to add, remove and reorder them, for
 * placing inside a dialog. The starting rules are fetched by id through the connection and shown
 * in the order of the given id set. Adding opens RBRuleAdder on the current list and, if the user
 * confirmed, replaces the table contents with its result. The style value chosen at construction
 * decides the background color, the heading label and whether the up and down buttons appear.
 * checkButtons recomputes button states from the table selection after each change, and getRules
 * and getRuleIDs read the current order back out.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBRuleAdditionPanel
        extends JPanel
        implements ActionListener {
    
    /**
     * Values for the style field: report frame gets the dialog background color, the heading and
     * the up/down buttons; visualization wizard gets the color and heading only; log filter gets
     * none of these.
     */
    public static final int REPORT_FRAME_STYLE = 1;
    public static final int LOG_FILTER_STYLE = 2;
    public static final int VISUALIZATION_WIZARD_STYLE = 3;
    
    private JButton btMoveUp, btMoveDown, btDelete, btNew;
    private JTable ruleTable;
    protected JScrollPane scrollPane;
    protected RBTextArea allRulesText;
    protected TsunamiConn tcon;
    protected JDialog parent;
    
    protected int style; // determines visual design of panel
    
    /**
     * Uses the report frame style.
     */
    public RBRuleAdditionPanel(JDialog parent, Set<Integer> ruleIDs, TsunamiConn tcon) {
        this(parent, ruleIDs, tcon, REPORT_FRAME_STYLE);
    }
    
    public RBRuleAdditionPanel(JDialog parent, Set<Integer> ruleIDs, TsunamiConn tcon, int style) {
        super(new FlowLayout(), true);
        this.parent = parent;
        this.tcon = tcon;
        this.style = style;
        init(ruleIDs);
    }
    
    /**
     * Builds the table and, if ids were given, loads their rules and replaces the table with one
     * holding them; the move panel is filled only in report frame style. The closing showTable
     * call shows the table when it has rules and the '(All Rules)' text otherwise.
     */
    private void init(Set<Integer> ruleIDs) {
    	JPanel movePanel = new JPanel(new FlowLayout(), true);
    	JPanel listPanel = new JPanel(new BorderLayout(), true);
    	JPanel butPanel = new JPanel(new FlowLayout(), true);
        
    	if(style == REPORT_FRAME_STYLE || style == VISUALIZATION_WIZARD_STYLE) {
    		setBackground(RelationshipBuilder.dialogPanelColor);
			movePanel.setBackground(RelationshipBuilder.dialogPanelColor);
			listPanel.setBackground(RelationshipBuilder.dialogPanelColor);
			butPanel.setBackground(RelationshipBuilder.dialogPanelColor);
    	}
    	
        // This empty table stays in use when no ids are given or the lookup throws; it is replaced
        // below on success.
        ruleTable = new JTable(new LinkedRuleTableModel(null, this));
        
        if (ruleIDs != null && ruleIDs.size() > 0) {
        	try {
        		Map<Integer, Rule> ruleMap = tcon.getRulesByIDs(ruleIDs);
        		LinkedList<Rule> orderedRules = new LinkedList<Rule>();
        		// Rows follow the iteration order of ruleIDs, not the order of the returned map.
        		// An id with no entry in the map adds no row.
        		Iterator i = ruleIDs.iterator();
        		while(i.hasNext()) {
        			Rule rule = ruleMap.get(i.next());
        			if (rule != null) {
        				orderedRules.add(rule);
        			}
        		}
        		ruleTable = new JTable(new LinkedRuleTableModel(new LinkedList<Rule>(orderedRules), this));
        	} catch (AuthorizationException e) {
        		RBException.handleAuthorizationException(e);
        	} catch (ExpiredSessionException e) { } 
        	  catch (UnexpectedException e) { RBException.handleGlobalError(e); }
        }
        
        // Text shown instead of the table when the rule list is empty, through showTable.
        allRulesText = new RBTextArea();
        allRulesText.setText("(All Rules)");
        allRulesText.setEditable(false);
        allRulesText.setDragEnabled(false);
        
        btNew = new JButton("Add Rule...");
        btNew.addActionListener(this);
        btDelete = new JButton("Remove");
        btDelete.addActionListener(this);
        
        // The move buttons exist in every style so checkButtons can set their state, but they get
        // listeners and a place in the layout only in report frame style.
        btMoveUp = new JButton( RBResourceManager.getImageResource( "arrow_up.gif" ) );
        btMoveDown = new JButton( RBResourceManager.getImageResource( "arrow_down.gif" ) );
        
        if(style == REPORT_FRAME_STYLE) {
	        btMoveUp.addActionListener(this);
	        btMoveUp.setMargin( new Insets(1, 1, 1, 1) );
	        btMoveDown.addActionListener(this);
	        btMoveDown.setMargin( new Insets(1, 1, 1, 1) );
	        // Starts disabled; checkButtons, run from initList, then sets the state that matches
	        // the selection.
	        btMoveUp.setEnabled(false);
	        movePanel.setLayout( new BoxLayout(movePanel, BoxLayout.Y_AXIS) );
	        movePanel.add(btMoveUp);
	        movePanel.add( Box.createRigidArea(new Dimension(0, 10)) );
	        movePanel.add(btMoveDown);
	        movePanel.setBorder( BorderFactory.createEmptyBorder(0,3,8,0) );
        }
        
        // initList must run after the final ruleTable is chosen, since it configures that instance
        // and attaches its listeners.
        initList();
        scrollPane = new JScrollPane(ruleTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setPreferredSize(new Dimension(400, 100));
        listPanel.add(scrollPane, BorderLayout.CENTER);
    	if(style == REPORT_FRAME_STYLE || style == VISUALIZATION_WIZARD_STYLE) {
    		listPanel.add(new JLabel("Rules Included"), BorderLayout.NORTH);
    	}
        butPanel.add(btNew);
        butPanel.add(btDelete);
        listPanel.add(butPanel, BorderLayout.SOUTH);
        listPanel.setBorder( BorderFactory.createEmptyBorder(0,0,0,5) );

        setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
        add(listPanel);
        
        if(style == REPORT_FRAME_STYLE) {
        	add(movePanel);
        }
        // Fixed at 400 by 100, the same size the scroll pane asks for.
        setMinimumSize( new Dimension(400, 100) );
        setMaximumSize( new Dimension(400, 100) );

        showTable( ((LinkedRuleTableModel)(ruleTable.getModel())).getRules().size() > 0 );
    }
    
    /**
     * Remove needs at least one selected row; Up and Down need exactly one, with Up off on the
     * first row and Down off on the last. Example: with three rows and row 2 selected, Remove and
     * Up are enabled and Down is disabled.
     */
    private void checkButtons() {
        if( ((LinkedRuleTableModel) ruleTable.getModel()).isEmpty() ||
            ruleTable.getRowCount() == 0 ) {
            btDelete.setEnabled(false);
            btMoveUp.setEnabled(false);
            btMoveDown.setEnabled(false);
            return;
        }

        if (ruleTable.getSelectedRowCount() > 1 ||
            ruleTable.getSelectedRowCount() == 0 ) {
            btMoveUp.setEnabled(false);
            btMoveDown.setEnabled(false);

            if (ruleTable.getSelectedRowCount() > 1) {
                btDelete.setEnabled(true);
            } else {
                btDelete.setEnabled(false);
            }
        } else {
            int row = ruleTable.getSelectedRow();

            // A single selection index outside the table's rows disables all three buttons.
            if (row < 0 || row >= ruleTable.getRowCount()) {
                btDelete.setEnabled(false);
                btMoveUp.setEnabled(false);
                btMoveDown.setEnabled(false);
            } else {
                btDelete.setEnabled(true);
                btMoveUp.setEnabled(true);
                btMoveDown.setEnabled(true);

                if (row == 0) {
                    btMoveUp.setEnabled(false);
                }
                
                if (row == ruleTable.getRowCount() - 1) {
                    btMoveDown.setEnabled(false);
                }
            }
        }
    }

    /**
     * Sets up cell and header rendering and column widths, allows multi-row selection, and runs
     * checkButtons once for the starting state.
     */
    private void initList() {
        ruleTable.setDefaultRenderer(Rule.class, new RBTableCellRenderer());
        ruleTable.setShowVerticalLines(false);
        ruleTable.setShowHorizontalLines(false);
        ruleTable.getTableHeader().setReorderingAllowed(false);
        
        ruleTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    checkButtons();
                }
            }
        );

        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumn column = null;
        TableColumnModel columnModel = ruleTable.getColumnModel();
        for (int index = 0; index < ruleTable.getColumnCount(); index++) {
            column = columnModel.getColumn(index);
            column.setPreferredWidth(175);
            column.setHeaderRenderer(renderer);
        }

        ruleTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        ruleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        ruleTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    checkButtons();
                }
        });
        checkButtons();
    }

    public void actionPerformed(ActionEvent event) {
        // Move up
        if (event.getSource() == btMoveUp) {
            // Ignores the press unless exactly one row is selected.
            if (ruleTable.getSelectedRowCount() > 1
                    || ruleTable.getSelectedRowCount() == 0) {
                return;
            }

            // Both move branches pass swapRules the upper index of the pair being exchanged and
            // then move the selection with the rule: moving row 2 up passes 1 and selects row 1,
            // moving row 2 down passes 2 and selects row 3.
            int row = ruleTable.getSelectedRow();
            ((LinkedRuleTableModel) ruleTable.getModel()).swapRules(row - 1);
            ruleTable.setRowSelectionInterval(row - 1, row - 1);
        // Move down
        } else if (event.getSource() == btMoveDown) {
            if (ruleTable.getSelectedRowCount() > 1 ||
                    ruleTable.getSelectedRowCount() == 0) {
                return;
            }

            int row = ruleTable.getSelectedRow();
            ((LinkedRuleTableModel) ruleTable.getModel()).swapRules(row);
            ruleTable.setRowSelectionInterval(row + 1, row + 1);
        // Add rule...
        } else if (event.getSource() == btNew) {
            // RBRuleAdder opens its dialog from its constructor and receives the table's current
            // list; its result replaces the table only when the user pressed OK.
            RBRuleAdder ra = new RBRuleAdder(parent, tcon, ((LinkedRuleTableModel) ruleTable.getModel()).getRules());
            if (ra.isChanged()) {                
                ((LinkedRuleTableModel) ruleTable.getModel()).resetRules(ra.getRuleObjects());
                checkButtons();
            }
        // Remove
        } else if (event.getSource() == btDelete) {
            // Rules are read for every selected row before any is removed, since each removal
            // shifts the rows below it.
            Rule[] r = new Rule[ruleTable.getSelectedRowCount()];
            int[] rows = ruleTable.getSelectedRows();
            
            for (int i = 0; i < rows.length; i++) {
                r[i] = ((LinkedRuleTableModel)ruleTable.getModel()).getRuleAt(rows[i]);
            }
            
            for (int i = 0; i < r.length; i++) {
                // Skips null rows.
                if (r[i] != null) {
                    ((LinkedRuleTableModel)ruleTable.getModel()).removeRule(r[i]);
                }
            }
            checkButtons();
        }
    }

    /**
     * Builds ids in table order; the LinkedHashSet keeps that order and drops a repeated id, and
     * an empty table gives an empty set.
     */
    public Set<Integer> getRuleIDs() {
    	Set<Integer> ruleIDs = new LinkedHashSet<Integer>();
    	LinkedList<Rule> r = getRules();
        for(int i2=0; i2<r.size(); i2++) {
            ruleIDs.add(r.get(i2).getId());
        }
        return ruleIDs;
    }
    
    public void clear() {
        ((LinkedRuleTableModel)ruleTable.getModel()).clear();
    }
    
    public LinkedList<Rule> getRules() {
        return ((LinkedRuleTableModel)ruleTable.getModel()).getRules();
    }
    
    /**
     * Switches the scroll pane's view between the rule table and the '(All Rules)' text; does
     * nothing while the scroll pane is still null.
     */
    public void showTable(boolean show) {
        if (scrollPane == null) { return; }

        if (show) {
            scrollPane.setViewportView(ruleTable);
        } else {
            scrollPane.setViewportView(allRulesText);
        }
    }

}
