/*
 * Lists the datasources returned by the connection in a table with a checkbox, a name label that
 * carries the Datasource object, and a type name. Select All and Clear set every checkbox at once,
 * and getDatasources returns the Datasource of each checked row in row order. The rows are loaded
 * once, from initTable during construction.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBDatabaseSelectPane extends JPanel implements ActionListener {
    private TsunamiConn tcon;
    
    private JTable       table;
    private JButton      btSelectAll;
    private JButton      btClear;
    
    public RBDatabaseSelectPane(TsunamiConn tcon) {
        super();
        this.tcon = tcon;
        init();
    }
    private void init() {
        // init table
        setLayout(new BorderLayout());
        initTable();
        JScrollPane scroll = new JScrollPane(table);
        scroll.setColumnHeaderView(table.getTableHeader());
        scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
        scroll.getViewport().setBackground(Color.white);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(scroll, BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // init buttons
        JPanel buttonPanel = new JPanel();
        btSelectAll = new JButton("Select All");
        btSelectAll.addActionListener(this);
        buttonPanel.add(btSelectAll);
        btClear = new JButton("Clear");
        btClear.addActionListener(this);
        buttonPanel.add(btClear);
        // assemble
        add(tablePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }
    private void initTable() {
        String[] columns = new String[] {"", "Datasource", "Type"};
        // The column classes must line up with the row vectors built in refreshTable; the Boolean
        // first column is what JTable renders as a checkbox.
        RBTableModel model = new RBTableModel(new Class[]{ Boolean.class, RBLabel.class, String.class });
        model.setColumnIdentifiers(columns);
        // Only the checkbox column is marked editable, so name and type cells stay read-only.
        model.setColumnEditable(0, true);
        table = new JTable(model);
        table.setRowHeight(table.getRowHeight()+1);
        table.getTableHeader().setReorderingAllowed(false);
        // This renderer is used only by the header listener.
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumnModel columnModel = table.getColumnModel();
        // set some column widths
        TableColumn tableColumn = columnModel.getColumn(0);
        // Setting max, min and preferred width all to 30 pins the checkbox column's width.
        tableColumn.setMaxWidth(30);
        tableColumn.setMinWidth(30);
        tableColumn.setPreferredWidth(30);
        // lock down the selection mode
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Single selection governs only the highlighted row; several datasources can still be
        // picked through the checkboxes.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(lsm);
        // render values
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        // JTable looks up default renderers by column class and then its superclasses, so this
        // applies to columns whose class is JLabel or a subclass of it.
        table.setDefaultRenderer(JLabel.class, tcr);
        // don't draw the grid
        table.setShowGrid(false);
        // apply the header listener
        table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));
        refreshTable();
    }
    private void refreshTable() {
        RBLabel nameLabel = null;
        RBTableModel model = (RBTableModel) table.getModel();
        // Clearing to zero rows first means a refresh after session renewal does not duplicate
        // rows.
        model.setNumRows(0);
        try {
            for (Datasource ds : tcon.getDatasources(0).values()) {
                // The order checkbox, label, type must match the column classes set in initTable.
                Vector data = new Vector();
                data.add(Boolean.FALSE);
                // The label keeps the Datasource as its value so getDatasources can read it back
                // later.
                nameLabel = new RBLabel(ds.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"), ds);
                data.add(nameLabel);
                data.add(ds.getDatasourceType().getName());
                model.addRow(data);
            }
        } catch (AuthorizationException e) { RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) { if (RBException.handleExpiredSessionException(e, tcon)) refreshTable();
        } catch (UnexpectedException e) { RBException.handleGlobalError(e); }
    }
    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by reference against the stored fields.
        if (e.getSource() == btSelectAll) setChecks(true);
        else if (e.getSource() == btClear) setChecks(false);
    }
    private void setChecks(boolean bCheck) {
        RBTableModel model = (RBTableModel) table.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Values go through the model so the table shows them; the repaint below redraws all
            // rows.
            if (bCheck) model.setValueAt(Boolean.TRUE, i, 0);
            else        model.setValueAt(Boolean.FALSE, i, 0);
        }
        table.repaint();
    }
    public Collection getDatasources() {
        Datasource ds = null;
        RBLabel label = null;
        LinkedList list = new LinkedList();
        RBTableModel model = (RBTableModel) table.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            // A row counts as checked when its first cell is the same object as Boolean.TRUE.
            if (model.getValueAt(i, 0) == Boolean.TRUE) {
                label = (RBLabel) model.getValueAt(i, 1);
                // The Datasource is read from the name label in column 1, where refreshTable
                // stored it.
                ds = (Datasource) label.getValue();
                list.add(ds);
            }
        }
        return list;
    }
}
