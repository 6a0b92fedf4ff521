package com.dravilin.rb.gui.control;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A JTable-derived table that can be resized individually by column to 
 * fit either the header or the contents of the cells. So, unlike normal
 * JTables, each column can use a different auto-sizing algorithm. 
 * <p>
 * The simplest usage of RBSmartTable is to simply call 
 * <code>adjustColumnWidths()</code> after all rows are added to the table.
 * This will size all columns to fit their header and cell contents.
 * <p>
 * Columns whose resizeAutomatically flag is cleared are skipped by the
 * automatic resizing triggered from model changes, while explicit calls
 * to the column width adjustment functions still resize them.
 */
public class RBSmartTable extends JTable {

    // Cell content padding in pixels
    private static final int DEFAULT_CELL_PADDING = 2;

    /** The owner scrollpane */
    JScrollPane scrollPane;

    /** The maximum size of the viewport */
    private Dimension maxSize = new Dimension(0, 0);

    /** Flag determines if widget sizes should also be calculated based on the editor.
        If set to true, then drop down boxes will be considered when sizing cells */
    private boolean sizeColumnsToEditor = true;

    /**
     * When true, the public row, cell and header adjust calls turn into a recompute of the whole
     * column or table. Growing from one cell can never make a column narrower.
     */
    private boolean shrinkColumns = false;

    /**
     * Per-column settings keyed by the TableColumn object, so they follow a column when it is
     * moved.
     */
    private Map<TableColumn, AuxiliaryColumnInfo> auxInfoMap = new HashMap<TableColumn, AuxiliaryColumnInfo>();

    // Constructors //////////////////////////////////////////////////

    public RBSmartTable(TableModel dm) {
        // Run parent constructor
        super(dm);
        this.init();
    }

    public RBSmartTable() {
        // Run parent constructor
        super();
        this.init();
    }

    private void init() {
        // set autoresize mode
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        // Auto-resized, non-fixed columns start at zero width, so the first adjustment sizes them
        // purely from header and contents.
        collapseColumns();
    }

    // Getters and Setters ////////////////////////////////////////////

    public JScrollPane getScrollPane() {
        // Created on first use with this table as its view; later calls return the same scroll
        // pane.
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
        }
        return scrollPane;
    }

    /**
     * Returns the viewport that shows this table, which may be the caller's own. Otherwise the
     * viewport of the owner scrollPane, creating the scrollPane if needed.
     */
    private JViewport getViewport() {
        if (getParent() instanceof JViewport) {
            return (JViewport) getParent();
        }
        return getScrollPane().getViewport();
    }

    /**
     * A width or height of 0 or less means no limit in that direction.
     */
    public void setMaxViewportSize(Dimension maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxViewportSize(int maxWidth, int maxHeight) {
        this.setMaxViewportSize(new Dimension(maxWidth, maxHeight));
    }

    public Dimension getMaxViewportSize() {
        return this.maxSize;
    }

    public void setSizeColumnsToEditor(boolean sizeColumnsToEditor) {
        this.sizeColumnsToEditor = sizeColumnsToEditor;
    }

    public boolean getSizeColumnsToEditor() {
        return sizeColumnsToEditor;
    }

    public void setShrinkColumns(boolean shrinkColumns) {
        this.shrinkColumns = shrinkColumns;
    }

    public boolean getShrinkColumns() {
        return shrinkColumns;
    }

    /**
     * Missing entries are created with the defaults of AuxiliaryColumnInfo, so even a getter call
     * adds the column to the map.
     */
    private AuxiliaryColumnInfo getColumnInfo(TableColumn col) {
        AuxiliaryColumnInfo info = auxInfoMap.get(col);
        if (info == null) {
            info = new AuxiliaryColumnInfo();
            auxInfoMap.put(col, info);
        }
        return info;
    }

    private TableColumn getColumn(int index) {
        return this.getColumnModel().getColumn(index);
    }

    // Column Behavior Getters and Setters ///////////////////////////////////////

    public void setResizeAutomatically(boolean resizeAutomatically) {
        for (int colIndex = 0; colIndex < this.getColumnModel()
                .getColumnCount(); colIndex++) {
            this.setResizeAutomatically(colIndex, resizeAutomatically);
        }
    }

    public void setResizeAutomatically(TableColumn column, boolean resizeAutomatically) {
        getColumnInfo(column).resizeAutomatically = resizeAutomatically;
    }

    public void setResizeAutomatically(int colIndex, boolean resizeAutomatically) {
        this.setResizeAutomatically(this.getColumn(colIndex),
                resizeAutomatically);
    }

    public boolean getResizeAutomatically(TableColumn column) {
        return getColumnInfo(column).resizeAutomatically;
    }

    public boolean getResizeAutomatically(int colIndex) {
        return this.getResizeAutomatically(this.getColumn(colIndex));
    }

    public void setFitContentsTightly(TableColumn column, boolean fitContentsTightly) {
        getColumnInfo(column).fitContentsTightly = fitContentsTightly;
    }

    public void setFitContentsTightly(int colIndex, boolean fitContentsTightly) {
        this.setFitContentsTightly(this.getColumn(colIndex), fitContentsTightly);
    }

    public boolean getFitContentsTightly(TableColumn column) {
        return getColumnInfo(column).fitContentsTightly;
    }

    public boolean getFitContentsTightly(int colIndex) {
        return this.getFitContentsTightly(this.getColumn(colIndex));
    }

    public void setPadding(TableColumn column, int padding) {
        getColumnInfo(column).padding = padding;
    }

    public void setPadding(int colIndex, int padding) {
        this.setPadding(this.getColumn(colIndex), padding);
    }

    public int getPadding(TableColumn column) {
        return getColumnInfo(column).padding;
    }

    public int getPadding(int colIndex) {
        return this.getPadding(this.getColumn(colIndex));
    }

    /* Set the column width such that it is fixed in width
       (min, max and preferred width are all the same, so the
       column cannot be resized by the user). */
    private void freezeColumn(TableColumn column, int width) {
        // Both bounds are set before the preferred width, which TableColumn clamps between min and
        // max. TableColumn keeps min at or below the current max, so max is opened up first.
        column.setMaxWidth(Integer.MAX_VALUE);
        column.setMinWidth(width);
        column.setMaxWidth(width); // set column to non-resizable
        column.setPreferredWidth(width);
    }

    /**
     * Fixed columns are skipped by every adjust and collapse method until unfixColumnWidth is
     * called.
     */
    public void fixColumnWidth(TableColumn column, int width) {
        this.freezeColumn(column, width);
        getColumnInfo(column).fixed = true;
    }

    public void fixColumnWidth(int colIndex, int width) {
        this.fixColumnWidth(this.getColumn(colIndex), width);
    }

    public void unfixColumnWidth(TableColumn column) {
        // The preferred width is left at its frozen value; only the bounds are loosened.
        column.setMinWidth(15); // MAGIC ALERT
        column.setMaxWidth(Integer.MAX_VALUE);
        getColumnInfo(column).fixed = false;
    }

    public void unfixColumnWidth(int colIndex, int width) {
        this.unfixColumnWidth(this.getColumn(colIndex));
    }

    private boolean isFixed(TableColumn column) {
        return getColumnInfo(column).fixed;
    }

    /* The preferred size of the table, limited by the maximum
       viewport size where that is set (greater than 0). */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Example: a preferred size of 800x600 with a maximum of 500x0 gives 500x600, since a
        // height of 0 is no limit.
        Dimension preferredSize = super.getPreferredSize();

        int preferredViewportWidth = preferredSize.width;
        int preferredViewportHeight = preferredSize.height;
        if (this.maxSize.width > 0) {
            if (preferredViewportWidth > this.maxSize.width) {
                preferredViewportWidth = this.maxSize.width;
            }
        }
        if (this.maxSize.height > 0) {
            if (preferredViewportHeight > this.maxSize.height) {
                preferredViewportHeight = this.maxSize.height;
            }
        }

        return new Dimension(preferredViewportWidth, preferredViewportHeight);
    }

    /* Track the viewport width only while the viewport is at least
       as wide as the table wants to be; otherwise a horizontal
       scroll bar is used. */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Outside any viewport, getViewport creates the owner scroll pane on its first call.
        if (this.getViewport().getExtentSize().width < this.getPreferredSize().width) {
            return false;
        } else {
            return true;
        }
    }

    // Width methods ////////////////////////////////////////////////////////////////////

    private void setColumnWidth(TableColumn column, int width) {
        // Tight columns are frozen at the computed width, so neither the user nor
        // AUTO_RESIZE_ALL_COLUMNS can change them. Other columns only get a preferred width that
        // the layout may still stretch.
        if (this.getFitContentsTightly(column)) {
            this.freezeColumn(column, width);
        } else {
            column.setPreferredWidth(width);
        }
    }

    /**
     * Every growth check compares against this preferred width.
     */
    private int getColumnWidth(TableColumn column) {
        return column.getPreferredWidth();
    }

    /**
     * Rerun {@link #adjustColumnWidthsForRow(int)} for each row in the interval.
     * Will use current value of shrinkColumns to determine table behavior.
     *
     * @param rowStart
     * @param rowEnd
     */
    public void adjustColumnWidthsForRowInterval(int rowStart, int rowEnd) {
        this.adjustColumnWidthsForRowInterval(rowStart, rowEnd, false);
    }

    /**
     * Rerun {@link #adjustColumnWidthsForRow(int)} for each row in the interval.
     *
     * @param rowStart
     * @param rowEnd
     */
    private void adjustColumnWidthsForRowInterval(int rowStart, int rowEnd, boolean invokedInternally) {
        // Internal callers pass true so that adjustColumnWidths, which calls this method, is not
        // entered again without end.
        if (invokedInternally == false && shrinkColumns == true) {
            this.adjustColumnWidths();
            return;
        }
        // The range is inclusive; a rowEnd below rowStart, such as -1 for an empty model, runs
        // nothing.
        for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
            this.adjustColumnWidthsForRow(rowIndex, true);
        }
    }

    /**
     * Rerun {@link #adjustColumnWidthForCell(int, int)} for the specified column in
     * each row in the interval.
     * Will use current value of shrinkColumns to determine table behavior.
     *
     * @param colIndex
     * @param rowStart
     * @param rowEnd
     */
    public void adjustSingleColumnWidthForRowInterval(int colIndex, int rowStart, int rowEnd) {
        this.adjustSingleColumnWidthForRowInterval(colIndex, rowStart, rowEnd, false, true);
    }

    /**
     * Rerun {@link #adjustColumnWidthForCell(int, int)} for the specified column in
     * each row in the interval.
     *
     * @param colIndex
     * @param rowStart
     * @param rowEnd
     */
    private void adjustSingleColumnWidthForRowInterval(int colIndex, int rowStart, int rowEnd, boolean invokedInternally, boolean explicit) {
        // With shrinking on, the whole column is redone over its header and all rows, and the
        // given interval is ignored.
        if (invokedInternally == false && shrinkColumns == true) {
            this.adjustSingleColumnWidth(colIndex, false);
            return;
        }
        for (int rowIndex = rowStart; rowIndex <= rowEnd; rowIndex++) {
            this.adjustColumnWidthForCell(rowIndex, colIndex, true, explicit);
        }
    }

    /**
     * Allocate a column width for rendering a row's Components. Will adhere to
     * the current value of shrinkColumns, requiring that
     * {@link #adjustColumnWidths()} method will be called if shrinkColumns is
     * set to true.
     *
     * @param rowIndex
     */
    public void adjustColumnWidthsForRow(int rowIndex) {
        this.adjustColumnWidthsForRow(rowIndex, false);
    }

    /**
     * This is the actual implementation of adjustColumnWidthsForRow.
     *
     * @param rowIndex
     * @param invokedInternally
     */
    private void adjustColumnWidthsForRow(int rowIndex, boolean invokedInternally) {
        // When shrinking, the whole table is recalculated
        // instead of just this row.
        if (invokedInternally == false && shrinkColumns == true) {
            this.adjustColumnWidths();
            return;
        }
        for (int colIndex = 0; colIndex < this.getColumnModel()
                .getColumnCount(); colIndex++) {
            // Row-wise sizing passes explicit false, so columns with resizeAutomatically cleared
            // keep their width.
            this.adjustColumnWidthForCell(rowIndex, colIndex, true, false);
        }
    }

    /**
     * Will adhere to the current value of shrinkColumns.
     *
     * @param rowIndex
     * @param colIndex
     */
    public void adjustColumnWidthForCell(int rowIndex, int colIndex) {
        adjustColumnWidthForCell(rowIndex, colIndex, false, true);
    }

    /**
     * This is the actual implementation of adjustColumnWidthForCell
     *
     * @param rowIndex
     * @param colIndex
     * @param invokedInternally
     * @param explicit          true if resize method was explicitly called; else
     *                          rely on autoresize flag to determine behavior.
     */
    private void adjustColumnWidthForCell(int rowIndex, int colIndex, boolean invokedInternally, boolean explicit) {
        TableColumn column = this.getColumn(colIndex);

        // Only non-explicit calls honor resizeAutomatically; fixed columns are skipped in either
        // case.
        if (explicit == false && this.getResizeAutomatically(column) == false) {
            return;
        }

        if (this.isFixed(column)) {
            return;
        }

        // When shrinking, the whole column is recalculated
        // instead of just this cell.
        if (invokedInternally == false && shrinkColumns == true) {
            this.adjustSingleColumnWidth(colIndex);
            return;
        }

        TableCellRenderer cellRenderer = getCellRenderer(rowIndex, colIndex);

        // Should not happen
        if (cellRenderer == null) {
            return;
        }

        Object cellValue = this.getValueAt(rowIndex, colIndex);
        // The real value and the row's selection state are rendered, so the width matches what is
        // drawn.
        Component renderedCell = cellRenderer.getTableCellRendererComponent(
                this, cellValue, isRowSelected(rowIndex), hasFocus(), rowIndex,
                colIndex);
        // Example: an 80 px rendered cell with the default padding of 2 gives 82.
        int width = renderedCell.getPreferredSize().width + getPadding(column);

        // For editable cells, also fit the editor component
        // (e.g. a combo box), which may be wider than the renderer.
        if (sizeColumnsToEditor && this.isCellEditable(rowIndex, colIndex)) {
            TableCellEditor cellEditor = getCellEditor(rowIndex, colIndex);
            if (cellEditor != null) {
                Component editorCell = cellEditor
                        .getTableCellEditorComponent(this, cellValue,
                                isRowSelected(rowIndex), rowIndex, colIndex);
                int editorWidth = editorCell.getPreferredSize().width;
                // Example: a 110 px combo box editor gives 112, which wins over a rendered width
                // of 82.
                int renderedEditorWidth = editorWidth + getPadding(column);
                if (renderedEditorWidth > width) {
                    width = renderedEditorWidth;
                }
            }
        }

        // Widths only grow here; a column can only narrow after a collapse to 0.
        if (this.getColumnWidth(column) < width) {
            this.setColumnWidth(column, width);
        }
    }

    public void adjustColumnWidthsForHeaders() {
        this.adjustColumnWidthsForHeaders(false);
    }

    /**
     * For each column, calls adjustColumnWidthForHeader
     *
     * @param invokedInternally
     */
    private void adjustColumnWidthsForHeaders(boolean invokedInternally) {
        if (invokedInternally == false && shrinkColumns == true) {
            this.adjustColumnWidths();
            return;
        }

        if (this.getTableHeader() == null) {
            return;
        }

        for (int colIndex = 0; colIndex < this.getColumnModel()
                .getColumnCount(); colIndex++) {
            this.adjustColumnWidthForHeader(colIndex, true, false);
        }
    }

    /**
     * Wrapper for adjustColumnWidthForHeader specifying default value of true for explicit parameter.
     *
     * @param colIndex
     */
    public void adjustColumnWidthForHeader(int colIndex) {
        adjustColumnWidthForHeader(colIndex, false, true);
    }

    /**
     * Increase the width of the column (if it's too small) to the
     * size that we need to display the widget in the table header (e.g.
     * the label, text field etc.) It does not use the table cell renderer,
     * but instead the header renderer.
     * The column is never collapsed, if the indicated width of the column
     * is already to large. Then the column is left untouched.
     *
     * @param colIndex
     */
    private void adjustColumnWidthForHeader(int colIndex, boolean invokedInternally, boolean explicit) {
        TableColumn column = this.getColumn(colIndex);

        if (explicit == false && this.getResizeAutomatically(column) == false) {
            return;
        }

        if (this.isFixed(column)) {
            return;
        }

        if (this.getTableHeader() == null) {
            return;
        }

        // When shrinking, the whole column is recalculated first.
        if (invokedInternally == false && shrinkColumns == true) {
            // This already measures the header, so the measurement below cannot widen the column
            // further.
            this.adjustSingleColumnWidth(colIndex);
        }

        TableCellRenderer headerRenderer = column.getHeaderRenderer();
        if (headerRenderer == null) {
            // A column without its own header renderer uses the table header's default one.
            headerRenderer = getTableHeader().getDefaultRenderer();
        }

        if (headerRenderer == null) {
            // Should not happen
            return;
        }

        Object headerValue = column.getHeaderValue();
        // Row -1 marks a header cell, which is never drawn selected or focused.
        Component renderedHeader = headerRenderer
                .getTableCellRendererComponent(this, headerValue, false, false,
                        -1, colIndex);
        int width = renderedHeader.getPreferredSize().width + getPadding(column);

        if (this.getColumnWidth(column) < width) {
            this.setColumnWidth(column, width);
        }
    }

    /* Collapse all the automatically resized, non-fixed columns
       to zero width.
     */
    private void collapseColumns() {
        for (int colIndex = 0; colIndex < this.getColumnModel()
                .getColumnCount(); colIndex++) {
            // Passes explicit false, so columns with resizeAutomatically cleared keep their width.
            this.collapseSingleColumn(colIndex, false);
        }
    }

    private void collapseSingleColumn(int colIndex, boolean explicit) {
        TableColumn column = this.getColumn(colIndex);
        if (explicit == false && this.getResizeAutomatically(column) == false) {
            return;
        }

        if (this.isFixed(column)) {
            return;
        }

        // For a tight column this freezes it at 0 until the next adjustment freezes it at the
        // measured width.
        this.setColumnWidth(column, 0);
    }

    /**
     * Adjust column width for the single column with index colIndex.
     * Optionally resets the column width to zero and then determines
     * header and cell widths for the column.
     *
     * @param colIndex
     * @param shrinkColumns If true will shrink the column first
     */
    public void adjustSingleColumnWidth(int colIndex, boolean shrinkColumns) {
        if (shrinkColumns) {
            // Explicit, so the column is collapsed even if resizeAutomatically is cleared.
            this.collapseSingleColumn(colIndex, true);
        }
        // The column only ever grows below, so it ends up
        // as wide as the wider of its header and its cells.
        if (this.getTableHeader() != null) {
            this.adjustColumnWidthForHeader(colIndex, true, true);
        }

        // On an empty model this range is 0 to -1, so only the header sets the width.
        this.adjustSingleColumnWidthForRowInterval(colIndex, 0,
                this.getModel().getRowCount() - 1, true, true);
    }

    /**
     * Wrapper for adjustSingleColumnWidth using current value of shrinkColumns.
     */
    public void adjustSingleColumnWidth(int colIndex) {
        this.adjustSingleColumnWidth(colIndex, shrinkColumns);
    }

    /* Adjust all the columns of the table.
       It does this by calculating the ideal size of all the
       column headers and of all the cells and keeps the maximum
       of these.

       If the shrinkColumns parameter is set to true, then the
       columns are collapsed first, so they can also become narrower.
     */
    public void adjustColumnWidths(boolean shrinkColumns) {
        if (shrinkColumns) {
            // Without this collapse no column could get narrower, since every step below only
            // grows.
            this.collapseColumns();
        }

        // The columns only ever grow below, so each ends up
        // as wide as the wider of its header and its cells.
        if (this.getTableHeader() != null) {
            this.adjustColumnWidthsForHeaders(true);
        }
        // invokedInternally true keeps the interval call from redirecting back here.
        this.adjustColumnWidthsForRowInterval(0, this.getModel()
                .getRowCount() - 1, true);
    }

    /**
     * Wrapper for adjustColumnWidths using current value of shrinkColumns.
     */
    public void adjustColumnWidths() {
        this.adjustColumnWidths(shrinkColumns);
    }

    // Listeners

    @Override
    public void tableChanged(TableModelEvent e) {
        // The parent runs first, so the view reflects the change before widths are measured.
        super.tableChanged(e);
        // JTable's constructor calls this before the fields of this class are set; init() then
        // collapses the columns in any case.
        if (auxInfoMap == null) {
            return;
        }
        switch (e.getType()) {
            case TableModelEvent.UPDATE:
                if (e.getColumn() != javax.swing.event.TableModelEvent.ALL_COLUMNS) {
                    // Just update the column of interest, where the view shows it
                    int viewColumn = convertColumnIndexToView(e.getColumn());
                    if (viewColumn != -1) {
                        this.adjustSingleColumnWidth(viewColumn);
                    }
                    break;
                }
                // All columns changed: update the whole table
            case TableModelEvent.DELETE:
                // A deleted row may have been the widest, and row-by-row growth cannot narrow a
                // column, so every column is recomputed.
                this.adjustColumnWidths();
                break;
            // New rows can only add width, so measuring just those rows is enough unless
            // shrinkColumns forces a full recompute.
            case TableModelEvent.INSERT:
                // Just update the rows of interest.
                this.adjustColumnWidthsForRowInterval(e.getFirstRow(), e
                        .getLastRow());
                break;
        }
    }

    /**
     * Defaults: not fixed, resized automatically, not tight, 2 px padding.
     */
    private class AuxiliaryColumnInfo {

        public boolean fixed = false;

        public boolean resizeAutomatically = true;

        public boolean fitContentsTightly = false;

        public int padding = DEFAULT_CELL_PADDING;
    }
}
