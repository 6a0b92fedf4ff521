package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.Lock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The RBTabledDataFrame is useful when you want to create a dataframe view which utilizes a table.
 */

public abstract class RBTabledDataFrame extends RBDataFrame
        implements MouseListener, CellEditorListener, KeyListener
{
    /**
     * Frame width in pixels below which column auto-resizing is switched off.
     */
    private static final int DEFAULT_MIN_RESIZE_WIDTH = 400;

    /** visible table for showing data sorted in columns */
    protected JTable table;

    /** table model */
    protected RBTableModel tableModel;

    /** DataFrame title */
    protected RBLabel title = new RBLabel("");

    /** JScrollPane container for JTable */
    protected JScrollPane scrollPane;

    /** used for rename operation */
    protected transient String oldName;

    /** for listening for user selections */
    protected ListSelectionListener lsl;

    /** for showing sort ascending and descending buttons */
    protected RBHeaderListener headerListener;

    /** recomputes the table size when the rows change; added once to each model */
    private final TableModelListener resizeListener = new TableModelListener()
    {
        public void tableChanged(TableModelEvent e)
        {
            setResizeMode();
        }
    };

    public RBTabledDataFrame(ConsoleFrame parent)
    {
        this(parent, null);
    }

    public RBTabledDataFrame(ConsoleFrame parent, TsunamiConn tcon)
    {
        super(parent, tcon);

        setLayout(new BorderLayout());

        add(title, BorderLayout.NORTH);

        scrollPane = new JScrollPane();
        add(scrollPane, BorderLayout.CENTER);
        // The scroll pane also gets the listener so that a right-click on the empty area below the
        // rows still opens the popup through mouseReleased.
        scrollPane.addMouseListener(this);

        /*
        Create a component listener for determining when the window size is
         too small, to resize the table view.
         */
        addComponentListener(new ComponentAdapter()
        {
            // setResizeMode reads table, so a subclass must call setTableModel in its constructor
            // before the frame can be resized.
            @Override
            public void componentResized(ComponentEvent e)
            {
                setResizeMode();
            }
        });
    }

    public abstract void addItem(Object item);

    public abstract void removeItem(Object item);

    public abstract void updateItem(Object item);

    protected abstract void doubleClick(Object item);

    /**
     * Performs certain operations before being hidden from view
     */
    public void hideDataFrame()
    {
        // Cancelling discards a pending rename instead of committing it. The editor is assumed to
        // be a DefaultCellEditor.
        if (table.getCellEditor() != null)
            ((DefaultCellEditor) table.getCellEditor()).cancelCellEditing();
    }

    /** Sets the data frame title */
    public void setTitle(String message)
    {
        title.setText(message);
    }

    /**
     * Sets the column width of a non-fixed width column.  It is best to avoid
    * setting fixed column widths unless projected window sizes are consistent.
    */
    protected void setColumnWidth(int colNum, int width)
    {
        // colNum is a view column index. Because reordering is disabled in initTable, it is also
        // the model index.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn column = columnModel.getColumn(colNum);
        column.setPreferredWidth(width);
    }

    /**
     * Sets the column width of a fixed width column.  It is best to avoid
     * setting fixed column widths unless projected window sizes are consistent.
     * Fixed columns cannot resize.
     */
    protected void setFixedColumnWidth(int colNum, int width)
    {
        // Setting min, max and preferred to the same value pins the column. For example, the
        // session icon column stays at 18 pixels.
        setColumnWidth(colNum, width);
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn column = columnModel.getColumn(colNum);
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setResizable(false);
    }

    /**
     * Sets the RBTableModel class which contains the column headers and
     * formatting information for displayed data
     */
    protected void setTableModel(RBTableModel tableModel)
    {
        // The first call builds the JTable. Later calls only swap the model, and JTable then
        // recreates its columns, so header renderers and widths must be set again, for example
        // through resetHeaders.
        this.tableModel = tableModel;

        if (table == null)
            initTable();
        else
            table.setModel(tableModel);

        //Recompute the table size while narrow when rows change
        tableModel.removeTableModelListener(resizeListener);
        tableModel.addTableModelListener(resizeListener);
    }

    /**
     * Initializes the JTable and adds it to the scrollPane
     * using the table model set by the sub class
     */
    private void initTable()
    {
        table = new JTable(tableModel);
        table.addMouseListener(this);
        table.addKeyListener(this);

        //Add one pixel to the default row height
        table.setRowHeight(table.getRowHeight() + 1);

        //Turn off lines by default
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);

        //Set selection mode after table creation
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Multiple-interval selection is what getSelectedItems, Ctrl-A and the right-click logic
        // in mousePressed depend on.
        lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setSelectionModel(lsm);

        //Only allow cell values to be editible under certain conditions  
        tableModel.setEditable(false);

        //Set cell renderer
        RBTableCellRenderer tcr = new RBTableCellRenderer(true, tcon);
        // The renderer greys selected rows when the table loses focus, which is why the focus
        // listener below repaints them.
        tcr.setEnableGrayOnLostFocus(true);
        table.setDefaultRenderer(RBLabel.class, tcr);
        table.setDefaultRenderer(JLabel.class, tcr);
        table.setDefaultRenderer(Lock.class, tcr);
        table.setDefaultRenderer(String.class, tcr);

        //Repaint the selected rows whenever the table gains or loses focus
        table.addFocusListener(new FocusListener()
        {
            // Only the selected rows' cells are repainted, spacing included, so they switch
            // between the focused and greyed look.
            public void focusGained(FocusEvent e)
            {
                if (table.getSelectedRow() != -1)
                {
                    //Get the number of columns
                    int numberOfCols = table.getColumnCount();
                    /* 
                    for the selected rows, get a rectangle of each 
                    cell of the row, and repaint the area
                    */
                    for (int row : table.getSelectedRows())
                    {
                        for (int i = 0; i < numberOfCols; i++)
                        {
                            Rectangle rec = table.getCellRect(row, i, true);
                            table.repaint(rec);
                        }
                    }
                }
            }

            public void focusLost(FocusEvent e)
            {
                if (table.getSelectedRow() != -1)
                {
                    //Get the number of columns
                    int numberOfCols = table.getColumnCount();
                    /* 
                    for the selected rows, get a rectangle of each 
                    cell of the row, and repaint the area
                    */
                    for (int row : table.getSelectedRows())
                    {
                        for (int i = 0; i < numberOfCols; i++)
                        {
                            Rectangle rec = table.getCellRect(row, i, true);
                            table.repaint(rec);
                        }
                    }
                }
            }
        });

        //Disable keyboard cut, copy, and paste actions for the JTable
        ActionMap map = SwingUtilities.getUIActionMap(table);
        map.remove(TransferHandler.getCutAction().getValue(Action.NAME));
        map.remove(TransferHandler.getCopyAction().getValue(Action.NAME));
        map.remove(TransferHandler.getPasteAction().getValue(Action.NAME));
        // Removing this action stops the keyboard shortcut from starting cell edits. Editing
        // happens only through startRename.
        map.remove("startEditing");

        scrollPane.setColumnHeaderView(table.getTableHeader());
        table.getTableHeader().setUpdateTableInRealTime(true);
        // Fixed column order lets subclasses address cells by position, for example column 0 for
        // the label.
        table.getTableHeader().setReorderingAllowed(false);

        //for listening to changes in the selected row(s)
        lsl = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                // Only changes spanning more than one index reach the tool bar. Selecting a single
                // row from an empty selection has equal first and last indexes, which is why
                // mousePressed also calls showDynamicToolBar.
                if (event.getFirstIndex() != event.getLastIndex())
                {
                    //call the abstract method showDynamicToolBar() defined
                    //by whatever class extends this RBTabledDataFrame
                    showDynamicToolBar();
                }
            }
        };

        table.getSelectionModel().addListSelectionListener(lsl);

        //set the header renderer and listener
        //used to indicate which column is being sorted by
        //and ascending vs. descending
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumn column = null;
        TableColumnModel columnModel = table.getColumnModel();
        for (int index = 0; index < table.getColumnCount(); index++)
        {
            column = columnModel.getColumn(index);
            // Columns 0, 1, 3 and the last column default to 160 pixels, and the rest fit their
            // header. For five columns, column 2 is the only one fitted.
            if (index < 2)
            {
                column.setPreferredWidth(160);
            } else if (index == 3)
            {
                column.setPreferredWidth(160);
            } else if (index == table.getColumnCount() - 1)
            {
                column.setPreferredWidth(160);
            } else
            {
                column.sizeWidthToFit();
            }
            column.setHeaderRenderer(renderer);
        }
        
        //allow columns to be sorted
        headerListener = new RBHeaderListener(table.getTableHeader(),renderer,lsl);
        table.getTableHeader().addMouseListener(headerListener);

        scrollPane.setViewportView(table);
        scrollPane.getViewport().setBackground(Color.white);

        //Set the table resize mode if the frame gets too small
        setResizeMode();
    }

    /**
     * Called during the show() method to reset the header renderers
     * and the sort listener
     */
    protected void resetHeaders()
    {
        TableColumnModel columnModel = table.getColumnModel();

        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        for (int index=0;index<table.getColumnCount();index++)
        {
            TableColumn column = columnModel.getColumn(index);
            column.setHeaderRenderer(renderer);
        }

        // The old listener is removed first; otherwise every show() would add another one and a
        // single header click would be handled several times.
        table.getTableHeader().removeMouseListener(headerListener);
        headerListener = new RBHeaderListener(table.getTableHeader(), renderer, lsl);
        table.getTableHeader().addMouseListener(headerListener);

        table.getTableHeader().repaint();
    }

    /**
     * Used to initiate in-line renaming.
     * The cell which has focus will be the cell which can be renamed
     */
    public void startRename()
    {
        // Requires a selected row; with none, row is -1 and getValueAt fails. The name is edited
        // in column 1 when it holds a String, otherwise in column 2.
        int row = table.getSelectedRow();
        int column = 0;

        if (table.getValueAt(row, 1) instanceof String)
            column = 1;
        else
            column = 2;

        oldName = (String) table.getValueAt(row, column);

        // The model is editable only long enough for editCellAt to open the editor. The open
        // editor stays active after editing is switched off again.
        tableModel.setEditable(true);
        table.editCellAt(row, column);

        //Focus the editor's text field and select its whole text
        DefaultCellEditor ce = (DefaultCellEditor) table.getCellEditor();

        JTextField tf = (JTextField) ce.getComponent();
        tf.requestFocus();
        // selectAll then selects the whole text, so typing replaces the old name.
        tf.setCaretPosition(Math.max(0, tf.getText().length() - 1));
        tf.selectAll();

        tableModel.setEditable(false);
    }

    /** returns the selected item from the JTable */
    public Object getSelectedItem()
    {
        if (table.getSelectedRow() == -1)
            return null;
        else
        {
            RBLabel label = null;

            // A label in column 1 takes precedence over column 0, matching getSelectedItems and
            // the double-click handling.
            if (tableModel.getColumnCount() > 1 &&
                    tableModel.getValueAt(table.getSelectedRow(), 1) instanceof RBLabel)
            {
                label = (RBLabel) tableModel.getValueAt(table.getSelectedRow(), 1);
            } else
            {
                label = (RBLabel) tableModel.getValueAt(table.getSelectedRow(), 0);
            }

            if (label != null)
                return label.getValue();
            else
                return null;
        }
    }

    /** Returns a set containing the selected items from the JTable */
    public Set<Object> getSelectedItems()
    {
        // Returns an empty set when nothing is selected. Items come in row order, and equal items
        // appear once.
        Set<Object> items = new LinkedHashSet<Object>();

        for (int i = 0; i < table.getSelectedRowCount(); i++)
        {
            // Skips selection indexes that lie beyond the model's rows.
            if (table.getSelectedRows()[i] < tableModel.getRowCount())
            {
                RBLabel label = null;

                if (tableModel.getColumnCount() > 1 &&
                        tableModel.getValueAt(table.getSelectedRows()[i], 1) instanceof RBLabel)
                {
                    label = (RBLabel) tableModel.getValueAt(table.getSelectedRows()[i], 1);
                } else if (tableModel.getValueAt(table.getSelectedRows()[i], 0) instanceof RBLabel)
                    label = (RBLabel) tableModel.getValueAt(table.getSelectedRows()[i], 0);

                if (label != null)
                    items.add(label.getValue());
            }
        }

        return items;
    }

    /**
     * Change the resize mode of the table if the window
     * is not large enough to display all columns.
     */
    private void setResizeMode()
    {
        // When the frame is too narrow, the table keeps a preferred width of the minimum and stops
        // auto-resizing, so the scroll pane scrolls horizontally. This happens only once the table
        // has been laid out with a height.
        if (this.getSize().width < getMinResizeWidth())
        {
            if (table.getSize().height > 0)
            {
                table.setPreferredSize(null);
                table.setPreferredSize(new Dimension(getMinResizeWidth(), table.getPreferredSize().height));
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
        } else
        {
            table.setPreferredSize(null);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        table.revalidate();
    }

    /**
     * Indicates the minimum window size which must be surpassed
     * before resize modes of the JTable are reset.
     */
    protected int getMinResizeWidth()
    {
        return DEFAULT_MIN_RESIZE_WIDTH;
    }

    /**
     * invoked when editing of a table cell is canceled.
     */
    public void editingCanceled(ChangeEvent e)
    {
    }

    /**
     * invoked when table cell editing has been stopped.
     */
    public void editingStopped(ChangeEvent e)
    {
    }

    /** MouseListener implementation */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == table)
        {
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == table)
        {
            showDynamicToolBar();

            //Allows passing back of the double click event to subclasses
            if (e.getModifiers() != InputEvent.BUTTON3_MASK)
            {
                if (e.getClickCount() == 2 && table.getSelectedRowCount() > 0)
                {
                    RBLabel label = null;

                    if (tableModel.getColumnCount() > 1 &&
                            tableModel.getValueAt(table.getSelectedRow(), 1) instanceof RBLabel)
                        label = (RBLabel) tableModel.getValueAt(table.getSelectedRow(), 1);
                    else
                        label = (RBLabel) tableModel.getValueAt(table.getSelectedRow(), 0);

                    //call the subclass implemented method
                    doubleClick(label.getValue());
                }
            }
            // A right-click commits any open edit. If the row under the pointer is already
            // selected, the existing multi-selection is kept; otherwise only that row is selected.
            // A click below the rows clears the selection.
            if (e.getModifiers() == InputEvent.BUTTON3_MASK)
            {
                table.requestFocus();
                if (table.getCellEditor() != null)
                    ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();

                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0)
                {
                    DefaultListSelectionModel lsm =
                            (DefaultListSelectionModel) table.getSelectionModel();
                    if (table.isRowSelected(row))
                        lsm.addSelectionInterval(row, row);
                    else
                        table.setRowSelectionInterval(row, row);
                } else
                    table.clearSelection();
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        // The popup opens on release from either the table or the scroll pane.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
            showPopupMenu(e.getSource(), e.getX(), e.getY());

        if (e.getSource() == table)
        {
        }
    }

    public void keyPressed(KeyEvent e)
    {
        //enable control-A select all rows for the JTable
        if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiers() == InputEvent.CTRL_MASK
                && table.getRowCount() > 0)
            table.setRowSelectionInterval(0, table.getRowCount() - 1);
    }

    public void keyReleased(KeyEvent e)
    {
        //the delete key performs a delete action on the JTable
        if (e.getKeyCode() == KeyEvent.VK_DELETE)
            deleteKeyUsed();
    }

    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * override this method if a particular class type needs to have 
     * a special action for the delete keyboard key
     */
    protected void deleteKeyUsed()
    {
    }
}
