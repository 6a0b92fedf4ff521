/*
 * Displays a window that lists, one row per rule id, the message of the exception raised when that
 * rule's mode change failed. The constructor stores the map, sizes the window and centres it on
 * the parent, then init builds the table, fills it from the map, wraps it in a titled scroll pane
 * and shows the window. Rows appear in the map's key iteration order, so a HashMap gives no
 * particular order.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.exception.RemoteSQLException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RuleChangeModeErrorDialog extends RBDialogNew
{
    //error map, rule id -> error
    private Map<Integer, RemoteSQLException> errors;
    private JTable table;
    /**
     * Created in initTable and filled by loadTable, so initTable must run first or addRow would
     * hit a null model.
     */
    private RBTableModel model;
    
    /**
     * Standalone launcher that opens the dialog with an empty map, which shows just the column
     * headers and no rows.
     */
    public static void main(String[] args)
    {
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        new RuleChangeModeErrorDialog(f, new HashMap<Integer, RemoteSQLException>());
    }
    
    public RuleChangeModeErrorDialog(JFrame parent, Map<Integer, RemoteSQLException> errors)
    {
        super(parent, "Rule Mode Change Errors", null, true, false, true);
        // Must be assigned before init runs, because loadTable reads this map; a null map would
        // fail with a NullPointerException there.
        this.errors = errors;
        setSize( 500, 250 );
        setLocationRelativeTo(parent);
        init();
    }
    
    private void init()
    {
        // Table and model are built before any rows are loaded, and both exist before the scroll
        // pane wraps the table.
        initTable();
        loadTable();
        
        JScrollPane sp = new JScrollPane(table);
        sp.setBackground( Color.WHITE );
        sp.setBorder(BorderFactory.createTitledBorder("The following errors occured while changing rule mode:"));
        // The viewport is painted white as well, so the area below the last row matches the white
        // table background instead of the default panel colour.
        sp.getViewport().setBackground(Color.white);
        
        RBPanel panel = new RBPanel( new BorderLayout() );
        panel.add( sp, BorderLayout.CENTER );
        
        this.setMainComponent(panel);
        
        // Shown from inside the constructor, so callers only need to construct the dialog; no
        // separate show call follows.
        setVisible(true);
    }
    
    private void initTable()
    {
        String columns[] = new String[] {"Rule ID", "Error"};
        
        model = new RBTableModel(new Class[] {String.class, String.class});
        model.setColumnIdentifiers(columns);
        
        table = new JTable(model);
        table.setBackground( Color.WHITE );
        // Adjust default preferences
        table.setRowHeight(table.getRowHeight()+1);
        table.getTableHeader().setReorderingAllowed(false);
        
        // Set Custom Header Renderer
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        
        TableColumnModel columnModel = table.getColumnModel();
        // Every column gets the shared sort header renderer; only column 0 also gets a width rule.
        for(int index = 0 ; index < table.getColumnCount(); index++)
        {
            TableColumn tableColumn = columnModel.getColumn(index);
            tableColumn.setHeaderRenderer(renderer);
            switch(index){
                case 0:
                    // Equal minimum, maximum and preferred widths pin the Rule ID column at 75
                    // pixels, leaving the rest of the 500 pixel window to the Error column.
                    tableColumn.setMinWidth(75);tableColumn.setMaxWidth(75);tableColumn.setPreferredWidth(75);break;
            }
        }
        
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Single selection lets the user highlight one error row at a time.
        lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        
        table.setSelectionModel(lsm);
        
        // Cell Renderer
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        table.setDefaultRenderer( JLabel.class , tcr);
        
        table.setShowGrid(false);
        
        // Add listeners
        table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(),renderer));
        
    }
    
    private void loadTable()
    {
        // Each map entry becomes one row; an empty map leaves the table empty.
        Iterator<Integer> it = errors.keySet().iterator();
        
        while(it.hasNext())
        {
            //build row
            Integer ruleID = it.next();
            // Every value must be non-null, since getMessage is called on it for the Error column.
            RemoteSQLException error = errors.get(ruleID);
            
            //add elements to row
            Vector data = new Vector();
            data.add( ruleID );
            data.add( error.getMessage());
            
            model.addRow(data);
        }
    }
}
