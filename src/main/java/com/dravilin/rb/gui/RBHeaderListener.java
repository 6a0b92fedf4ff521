/*
 * Mouse handler for a table header that sorts by the clicked column. A press highlights the column
 * through the renderer, and a release on a sortable column sorts it. The release turns the view
 * column into a model index, picks a direction from the renderer's state, calls sort and records
 * the column as the last one sorted. sort has the table model reorder itself through Sortable and
 * selects the row index the model hands back. It detaches the selection listener meanwhile and
 * then notifies the optional sort listener.
 */
package com.dravilin.rb.gui;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class RBHeaderListener extends MouseAdapter
{
    private JTableHeader header;
    private RBSortButtonRenderer renderer;
    private ListSelectionListener lsl;
    /**
     * Keyed by whatever index the caller passes; the mouse handlers look up the view index from
     * columnAtPoint, and a column with no entry counts as sortable.
     */
    private Map<Integer, Boolean> sortableMap;
    private ActionListener sortListener;
    
    public RBHeaderListener(JTableHeader header, RBSortButtonRenderer renderer)
    {
        this.header = header;
        this.renderer = renderer;
        this.sortableMap = new HashMap<Integer, Boolean>();
    }
    
    public RBHeaderListener(JTableHeader header, RBSortButtonRenderer renderer,
        ListSelectionListener lsl)
    {
        this.header = header;
        this.renderer = renderer;
        this.lsl = lsl;
        this.sortableMap = new HashMap<Integer, Boolean>();
    }
    
    public void setColumnIsSortable(int column, boolean sortable)
    {
        sortableMap.put(column, sortable);
        // Marking a column either way clears the renderer's last sort column (sets -1) if it is
        // that column.
        if (renderer.getLastSortColumn() == column)
            renderer.setLastSortColumn(-1);
    }
    
    public boolean columnIsSortable(int column)
    {
        Boolean sortable = sortableMap.get(column);
        
        // A missing entry gives true, so after only put(2, false) column 2 is the sole unsortable
        // one.
        return (sortable == null || sortable.booleanValue());
    }
    
    public void setSortListener(ActionListener sortListener)
    {
        this.sortListener = sortListener;
    }
    
    /**
     * Replaces header and renderer only; the sortable map and both listeners carry over.
     */
    public void update(JTableHeader header, RBSortButtonRenderer renderer)
    {
        this.header = header;
        this.renderer = renderer;
    }
    
    public void mousePressed(MouseEvent e)
    {
        int col = 0;
        
        // Presses and releases made while the header shows a non-default cursor are ignored
        // entirely.
        if(header.getCursor().getType() != Cursor.DEFAULT_CURSOR)
            return;
        col = header.columnAtPoint(e.getPoint());
        if(!columnIsSortable(col))
            return;
        renderer.setPressedColumn(col);
        renderer.setSelectedColumn(col);
        header.repaint();
    }
    
    public void mouseReleased(MouseEvent e)
    {
        int col = 0;
        
        if(header.getCursor().getType() != Cursor.DEFAULT_CURSOR)
            return;
        col = header.columnAtPoint(e.getPoint());
        
        // A release outside every column (-1) or on an unsortable one only drops the pressed
        // highlight, with no sort.
        if(col < 0 || !columnIsSortable(col))
        {
            renderer.setPressedColumn(-1);
            header.repaint();
            return;
        }
        
        // The model index is what Sortable receives and what becomes the last sort column; it
        // differs from col once columns are dragged into a new order.
        int sortCol = header.getTable().convertColumnIndexToModel(col);
        
        // Asks the active cell editor to stop before the rows are reordered.
        if(header.getTable().isEditing())
            header.getTable().getCellEditor().stopCellEditing();
        
        boolean isAscent;
        // Renderer state 1 for this view column gives a descending sort; any other state,
        // including a never-sorted column, gives ascending.
        if(renderer.getState(col) == 1)
            isAscent = false;
        else
            isAscent = true;
        
        sort(sortCol, isAscent);
        
        renderer.setLastSortColumn(sortCol);
        renderer.setPressedColumn(-1); // clear
        header.repaint();
    }
    
    /**
     * The table model must implement Sortable, or the cast below throws ClassCastException.
     */
    public void sort(final int sortCol, final boolean isAscent)
    {
        JTable table = header.getTable();
        
        // Detached so the reselection below does not reach lsl as a user selection change.
        if(lsl != null)
            table.getSelectionModel().removeListSelectionListener(lsl);
        
        int selectedRow = table.getSelectedRow();
        
        // Passes the selected row (-1 if none) and gets back where that row ends up; a negative
        // result leaves nothing reselected.
        selectedRow = ((Sortable)table.getModel()).sortByColumn(sortCol, isAscent, selectedRow);
        
        if(selectedRow >= 0)
            table.setRowSelectionInterval(selectedRow, selectedRow);
        
        if(lsl != null)
            table.getSelectionModel().addListSelectionListener(lsl);
        
        if(sortListener != null)
        {
            // Source is this listener, id 0 and no command string.
            ActionEvent event = new ActionEvent(this, 0, null);
            sortListener.actionPerformed(event);
        }
    }
}
