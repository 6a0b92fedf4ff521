/*
 * Edits the imported (joined) tables of a TriggeredCause in a modal dialog, leaving the cause
 * untouched until OK. init copies the cause's tables into tempTables as clones and merges the
 * effect groups' table dependencies into tableMap. The JTable shows one row per working table, and
 * the ImportTable rides inside the RBLabel of column 0. New and Modify open TableImportDialog and
 * fold its result into the rows and tempTables, while Delete refuses any table an action still
 * depends on. OK rebuilds tempTables from the rows, hands it to the cause and makes isChanged
 * true, and Cancel discards everything. Each constructor shows the dialog last, so it returns only
 * after the dialog closes.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ImportTableManagerDialog extends JDialog implements ActionListener
{
    private JButton btOk;
    private JButton btCancel;
    private JButton btNew;
    private JButton btEdit;
    private JButton btDelete;

    private JTable table;
    /**
     * True only after OK; Cancel and the constructors leave it false.
     */
    private boolean bChanged;
    private TriggeredCause cause;
    private Set<EffectGroup> effects;
    private TsunamiConn tcon;
    /**
     * Working set of the cause's imported tables; New, Delete and OK change it, and the cause
     * receives it only on OK.
     */
    private HashSet<ImportTable> tempTables;
    /**
     * Maps a joined table to a KeyValue whose key is the Column in use and whose value is the name
     * of the action using it; removeRow reads it to block deletions.
     */
    private HashMap tableMap;

    public ImportTableManagerDialog(Cause cause, Set<EffectGroup> effects, TsunamiConn tcon, Dialog parent)
    {
        super(parent, "Import Table Manager", true);
        this.setSize(555,350);

        // The cast requires a TriggeredCause; any other Cause fails here with a ClassCastException
        // before the dialog is built.
        this.cause = (TriggeredCause)cause;
        this.effects = effects;
        this.tcon = tcon;

        init();
        this.setLocationRelativeTo(parent);
        // Cleared after init and before the blocking setVisible, so only an OK pressed while the
        // dialog is open can set it.
        bChanged=false;
        this.setVisible(true);
    }

    public ImportTableManagerDialog(Cause cause, Set<EffectGroup> effects, TsunamiConn tcon, Frame parent)
    {
        super(parent, "Import Table Manager", true);
        this.setSize(555,350);

        this.cause = (TriggeredCause)cause;
        this.effects = effects;
        this.tcon = tcon;

        init();
        this.setLocationRelativeTo(parent);
        bChanged=false;
        this.setVisible(true);
    }

    private void init()
    {
    tempTables = new HashSet<ImportTable>();
    for (ImportTable importTable:cause.getImportedTables()) {
        // Clones are stored so that the working set holds ImportTable objects separate from the
        // ones in the cause.
        tempTables.add((ImportTable)importTable.clone());
    }
    tableMap = new HashMap();

    if (effects != null) {
        Iterator i = effects.iterator();
        while (i.hasNext()) {
            // For each effect group
            EffectGroup effect = (EffectGroup)i.next();
            // putAll overwrites by key, so when two effect groups depend on the same joined table
            // only the entry from the group iterated last is kept and reported on delete.
            tableMap.putAll(effect.getTableDependencies());
        }
    }

    this.getContentPane().setLayout(new BorderLayout());

        // Build the table:
        initTable();

    JPanel mainPanel = new JPanel(new BorderLayout());

        // "Import/Join the following tables:" label
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    RBLabel label = new RBLabel("Import/Join the following tables:");
    labelPanel.add(label);
    labelPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
    mainPanel.add(labelPanel, BorderLayout.NORTH);

        // Add the table
    JScrollPane sp = new JScrollPane(table);
    sp.setColumnHeaderView(table.getTableHeader());
    sp.setBorder(new BevelBorder(BevelBorder.LOWERED));
    sp.getViewport().setBackground(Color.white);

    mainPanel.add(sp, BorderLayout.CENTER);

        // New, Edit, Delete buttons
    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS)); 
    
    JPanel newPanel = new JPanel(new GridLayout(1,1));
    btNew = new JButton("New...");
    btNew.addActionListener(this);
    btNew.setPreferredSize(new Dimension(100,25));
    
    newPanel.add(btNew);
    
    JPanel editPanel = new JPanel(new GridLayout(1,1));
    btEdit= new JButton("Modify...");
    btEdit.addActionListener(this);
    btEdit.setPreferredSize(new Dimension(100,25));
    
    editPanel.add(btEdit);
    
    JPanel deletePanel = new JPanel(new GridLayout(1,1));
    btDelete= new JButton("Delete");
    btDelete.addActionListener(this);
    btDelete.setPreferredSize(new Dimension(100,25));
        
    deletePanel.add(btDelete);

        // Disable Edit and Delete if there are no tables
        if (tempTables.size() < 1) {
        	btEdit.setEnabled(false);
        	btDelete.setEnabled(false);
        }

    rightPanel.add(newPanel);
        rightPanel.add(Box.createRigidArea(new Dimension(0,10)));    
        rightPanel.add(editPanel);
        rightPanel.add(Box.createRigidArea(new Dimension(0,10)));
        rightPanel.add(deletePanel);
        rightPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
        
        JPanel rightStubPanel = new JPanel(new BorderLayout());
        rightStubPanel.add(rightPanel, BorderLayout.NORTH);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btOk = new JButton("OK");
    btOk.addActionListener(this);
    btCancel = new JButton("Cancel");
        btCancel.addActionListener(this);
    buttonPanel.add(btOk);
    buttonPanel.add(btCancel);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,0,2,0));
    
    JPanel westPanel = new JPanel(new BorderLayout());
    mainPanel.add(rightStubPanel, BorderLayout.EAST);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);    
        
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,4,10));
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    }

    private void initTable()
    {
        String[] columns = { "Imported Table", "Join Fields" };
        // Column 0 holds an RBLabel that keeps the ImportTable as its value, and column 1 holds
        // the mapping text from getMappingsString.
        RBTableModel model = new RBTableModel(new Class[]{ RBLabel.class, String.class } );
    model.setColumnIdentifiers(columns);

        try {
            table = new JTable(model);
            TableColumnModel columnModel = table.getColumnModel();
            TableColumn tableColumn = columnModel.getColumn(0);
            tableColumn.setPreferredWidth(180);
            tableColumn = columnModel.getColumn(1);
            tableColumn.setPreferredWidth(220);
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Single selection lets removeRow, updateRow and Modify act on exactly one selected row.
        lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(lsm);
            
        RBTableCellRenderer tcr = new RBTableCellRenderer(true);
        table.setDefaultRenderer(JLabel.class, tcr);
            table.setDefaultRenderer(String.class, tcr);
        table.setShowGrid(false);    
        refreshTable();
        // The first row is selected so that Modify and Delete have a target as soon as the dialog
        // opens.
        if (model.getRowCount() >0) table.setRowSelectionInterval(0,0);
    } catch (Exception e)
        {
           // Any failure here is only traced, so the dialog still opens with whatever table state
           // was reached.
           Trace.exception(e);
        }
    }

    /**
     * Rows are rebuilt from tempTables, a HashSet, so their order follows the set's iteration
     * rather than the cause's order.
     */
    private void refreshTable()
    {
    RBTableModel model = (RBTableModel)table.getModel();
    model.setNumRows(0);

         // For each imported table
        for (ImportTable importTable: tempTables)
        {
            addRow(importTable);
        }
    }

    private void addRow(ImportTable importTable)
    {
    RBTableModel model = (RBTableModel)table.getModel();

        Vector data = new Vector();
        // The ImportTable is kept in the label, which is how removeRow, process and Modify get
        // from a row back to its table.
        data.add(new RBLabel(importTable.getJoinedTable().getFullName(), RBResourceManager.getImageResource("table_import.gif"), importTable));
        data.add(getMappingsString(importTable) );
        model.addRow(data);
    }

    private void removeRow()
    { 
    RBTableModel model = (RBTableModel)table.getModel();
    int row= table.getSelectedRow();
        // With no row selected, Delete does nothing.
        if (row < 0) return;
        RBLabel label = (RBLabel)model.getValueAt(row,0);
        ImportTable importTable = (ImportTable)label.getValue();
        // A joined table found in tableMap is still used by an action, so both the row and the
        // working set are left as they are and the dependency is shown instead.
        if (tableMap.containsKey(importTable.getJoinedTable()))
        {
            KeyValue pair = (KeyValue)tableMap.get(importTable.getJoinedTable());
            RBOptionPane.showMessageDialog(null,"Cannot delete Import Table: There has been a dependency violation." +
                    "<br>Field '" + ((Column)pair.getKey()).getName() +
                    "' in action '" + ((String)(pair.getValue())) + "' is currently in use" , "Error Deleting Table", JOptionPane.ERROR_MESSAGE );
            return;
        }
        // The row and the working-set entry are removed together so that tempTables keeps matching
        // the rows.
        model.removeRow(row);
        tempTables.remove(importTable);
    // Keeps the selection at the same index when a row has moved into it, otherwise falls back to
    // the first row. Deleting row 0 of 3 leaves 2 rows and selects row 0, the former row 1.
    // Deleting row 2 of 3 leaves 2 rows, index 2 no longer exists, and row 0 is selected.
    if ((table.getRowCount()-1)>=row && (table.getRowCount()>0))
        table.setRowSelectionInterval(row,row);
        else if (table.getRowCount() >0)  table.setRowSelectionInterval(0,0);
    }

    private void updateRow(ImportTable importTable)
    {
        RBTableModel model = (RBTableModel)table.getModel();
    int row= table.getSelectedRow();
        // Only the Join Fields text of the selected row changes; the label in column 0 and
        // tempTables are not touched here.
        model.setValueAt(getMappingsString(importTable), row, 1);
    }

    /**
     * tempTables is refilled from the row labels, so exactly the ImportTable objects shown in the
     * table are passed to the cause on OK.
     */
    private void process()
    {
    RBTableModel model = (RBTableModel)table.getModel();
        tempTables.clear();
        for (int i=0; i<table.getRowCount(); i++)
        {
            RBLabel label = (RBLabel)model.getValueAt(i,0);
            ImportTable importTable = (ImportTable)label.getValue();     
        tempTables.add(importTable);
        }
    }
    
    /**
     * Each join mapping becomes key and value column names joined by a colon, and mappings are
     * separated by commas without spaces. Mappings CUST_ID to ID and REGION to REGION give
     * "CUST_ID:ID,REGION:REGION", and a table with no mappings gives an empty string.
     */
    private String getMappingsString(ImportTable importTable)
    {
    StringBuffer buf= new StringBuffer();
        Iterator i =importTable.getJoinMappings().iterator();
        while (i.hasNext()){
        KeyValue mapping = (KeyValue)i.next();
        buf.append(((Column)mapping.getKey()).getName() + ":"+((Column)mapping.getValue()).getName());
        if (i.hasNext()) buf.append(",");
        }
    return buf.toString();
    }
    
    public boolean isChanged()
    {
        return bChanged;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource()==btCancel)
        {
        // Nothing from tempTables reaches the cause on Cancel.
        bChanged = false;
            dispose();
        }
        else if (event.getSource()==btOk)
        {
            bChanged = true;
            // process has to run before setImportedTables so that the cause gets the set rebuilt
            // from the rows.
            process();
        cause.setImportedTables(tempTables);
        dispose();
        }
        else if (event.getSource()==btNew)
        {
                // A null first argument asks for a new import table; the result is read from
                // importFrame once its constructor has returned.
                TableImportDialog importFrame = new TableImportDialog(null,tcon,cause,this,tempTables);
                if (importFrame.isChanged())  {
            ImportTable tempImpTable = importFrame.getImportTable();
            addRow(tempImpTable);
            // The new row is appended last and selected, so Modify and Delete act on it right
            // away.
            table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
            tempTables.add(tempImpTable);   
            btEdit.setEnabled(true);
            btDelete.setEnabled(true);
                }
        }
        else  if (event.getSource()==btDelete)
        {
        removeRow();
			// Disable Edit and Delete if there are no tables left
            if (tempTables.size() < 1) {
            	btEdit.setEnabled(false);
            	btDelete.setEnabled(false);
            }
        }
        else if (event.getSource()==btEdit)
        {
        RBTableModel model = (RBTableModel)table.getModel();
            if (table.getSelectedRow() < 0) return;
            RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(),0);
            ImportTable importTable = (ImportTable)label.getValue();
 
        // The selected row's ImportTable is passed in for editing; when the dialog reports a
        // change, only the Join Fields column is refreshed.
        TableImportDialog importFrame = new TableImportDialog(importTable,tcon,cause,this,tempTables);
                if (importFrame.isChanged())  {
            updateRow(importFrame.getImportTable());
                }
        }
    }

    /**
     * @return an empty list.
     */
    public ArrayList getImportTables() {
         // Reads neither tempTables nor the cause; the edited tables reach callers through the
         // cause after OK.
         return new ArrayList();
       }
}
