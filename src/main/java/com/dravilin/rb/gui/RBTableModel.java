package com.dravilin.rb.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

/**
 * This class exposes the underlying table data to the main container JTable component.
 * In addition to the basic TableModel methods for managing data values and cell editing, this model also provides
 * a sorting capability, and has an internal methods for management individual cell editability.
 * This model has an internal dependency on TableSorter, which provides the actual sorting capabilities.
 */
public class RBTableModel extends DefaultTableModel implements Sortable {
    /**
     * Created lazily on the first sortByColumn call. Until then, resort() does nothing.
     */
    TableSorter sorter;
    /**
     * Left null by the row/column constructors, in which case getColumnClass falls back to
     * DefaultTableModel.
     */
    Class[] columnTypes;
    private boolean bEditable;
    private boolean bFirstColumnEditable;
    private int lastColumn;
    private boolean lastAscent;
    private ArrayList allowEditCols;
    private HashSet disabledRows;
    private Set<TableCell> disabledCells;

    /**
     * Calls the no-argument superclass constructor, so this model starts with no rows and no
     * columns.
     */
    public RBTableModel(Class[] columnTypes) {
        this.columnTypes = columnTypes;
        bEditable = false;
        bFirstColumnEditable = false;
        allowEditCols = new ArrayList();
        disabledRows = new HashSet();
        disabledCells = new HashSet();
    }

    public RBTableModel(Object[] columnNames, int numRows) {
        super(columnNames, numRows);
        allowEditCols = new ArrayList();
        disabledRows = new HashSet();
        disabledCells = new HashSet();
    }

    public RBTableModel(int rows, int cols) {
        super(rows, cols);
        allowEditCols = new ArrayList();
        disabledRows = new HashSet();
        disabledCells = new HashSet();
    }

    public void setColumnTypes(Class[] columnTypes) {
        this.columnTypes = columnTypes;
    }

    /**
     * Defers to the sorter to rearrange the internal rows.
     * <p>
     * The listeners are detached while the sort runs, so the table is not
     * notified of intermediate changes; a single data-changed event is fired afterwards.
     *
     * @param column a <code>int</code> value
     * @param isAscent a <code>boolean</code> value
     */
    public int sortByColumn(int column, boolean isAscent, int selectedRow) {
        if (sorter == null) {
            sorter = new TableSorter(this);
        }
        EventListenerList oldListenerList = listenerList;
        listenerList = new EventListenerList();
        // The returned index is the selected row's new position after sorting.
        int newSelectedRow = sorter.sort(column, isAscent,selectedRow);
        // Listeners are restored before the event fires, so the original listeners receive the
        // single data-changed notification.
        listenerList = oldListenerList;
        fireTableDataChanged();
        // set state for keeping model order for later drawing
        lastColumn = column;
        lastAscent = isAscent;
        return newSelectedRow;
    }

    /**
     * Reapplies the last column and direction with no selected row to track (-1). Unlike
     * sortByColumn, listeners stay attached while it runs.
     */
    public void resort(){
        if(sorter == null){
            return;
        }
        sorter.sort(lastColumn, lastAscent,-1);

        fireTableDataChanged();
    }

    public void removeAll() {
        dataVector.removeAllElements();
        setNumRows(0);
    }

    public void setEditable(boolean bEditable) {
        this.bEditable = bEditable;
    }

    public void setFirstColumnEditable(boolean bFirstColumnEditable) {
        this.bFirstColumnEditable = bFirstColumnEditable;
    }

    /**
     * Checks, in order, whether the row is enabled and the allowEdit exception collection.
     * Then this method checks whether the model should pay attention to
     * the first column (edits disabled by default).
     */
    public boolean isCellEditable(int row, int column) {
        // Order matters. A disabled row blocks everything. A column in allowEditCols is then
        // editable even when bEditable is false, a cell is disabled, or it is column 0.
        if (!isRowEnabled(row)) {
            return false;
        }
        // Boxed Integers compare by value through equals, so a new instance matches the stored
        // one.
        if (allowEditCols.contains(new Integer(column))) {
            return true;
        }
        if (!bEditable) {
            return false;
        }
        if(!isCellEnabled(row,column)){
            return false;
        }
        if (column == 0 && !bFirstColumnEditable) {
            return false;
        }

        return super.isCellEditable(row, column);
    }

    public Class getColumnClass(int columnIndex) {
        if (columnTypes == null) {
            return super.getColumnClass(columnIndex);
        } else {
            return columnTypes[columnIndex];
        }
    }

    /**
     * Allow editing on a single column for all enabled rows, regardless of
     * the model's general editable setting.
     */
    public void allowEdit(int column) {
        allowEditCols.add(new Integer(column));
    }

    /**
     * Enabling again adds a duplicate entry, while disabling removes only one occurrence. After
     * two enables, one disable leaves the column editable.
     */
    public void setColumnEditable(int column, boolean bEditable) {
        if (bEditable) {
            allowEditCols.add(new Integer(column));
        } else {
            allowEditCols.remove(new Integer(column));
        }
    }

    /**
     * Rows are stored by index. Nothing in this class shifts them when rows are inserted, removed
     * or sorted.
     */
    public void setRowEnabled(int row, boolean bEnabled) {
        if (!bEnabled) {
            disabledRows.add(new Integer(row));
        } else {
            disabledRows.remove(new Integer(row));
        }
    }

    /**
     * Returns whether user operations are allowed on the cells in this row. Default is enabled.
     *
     * @param row a <code>int</code> value
     * @return a <code>boolean</code> value
     */
    public boolean isRowEnabled(int row) {
        return !disabledRows.contains(new Integer(row));
    }

    /**
     * Disables or enables a single cell in the table. Useful for disabling a single cell for editing.
     * @param row a <code>int</code> value
     * @param column a <code>int</code> value
     * @param enabled a <code>boolean</code> value
     */
    public void setCellEnabled(int row, int column, boolean enabled){
        if(enabled){
            disabledCells.remove(new TableCell(row,column));
        }else{
            disabledCells.add(new TableCell(row,column));
        }
    }

    /**
     * Returns the cell enabled state.  Default is enabled.
     * @param row a <code>int</code> value
     * @param column a <code>int</code> value
     * @return a <code>boolean</code> value
     * @see #setCellEnabled
     */
    public boolean isCellEnabled(int row, int column){
        return !disabledCells.contains(new TableCell(row,column));
    }

    /**
     * Value key for disabledCells, compared by row and column. The hash comes from the
     * "row:column" string, e.g. (2, 5) hashes "2:5", so equal cells hash equally.
     */
    class TableCell {
        private int row;
        private int column;
        public TableCell(int row, int column){
            this.row=row;
            this.column=column;

        }
        public int getRow(){
            return row;
        }
        public int getColumn(){
            return column;
        }
        public boolean equals(Object obj){
            if(obj == null){
                return false;
            }
            if(!(obj instanceof TableCell)){
                return false;
            }
            TableCell temp = (TableCell) obj;
            if(row==temp.getRow()&&column==temp.getColumn()){
                return true;
            }
            return false;
        }
        public int hashCode(){
            String key = row +":"+column;
            return key.hashCode();
        }
    }
}
