/*
 * Shows a headerless, read-only table of the bindings in a dependency tree that need attention.
 * Each row has a status cell and a sentence explaining that status. At construction and on
 * refresh, the table walks the tree from the DependencyModel root and keeps only the bindings that
 * pass the filter in addStatusEntry. After that, the BindManager calls bindingChanged for each
 * changed binding, and that binding's row is removed and added again. The inner model holds the
 * shown bindings in a list with the newest at the top and builds the text on each read, while the
 * inner renderer colours the status cell.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBSmartTable;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.TableBinding;
import com.dravilin.rbservice.model.template.TableDependency;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JViewport;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class BindStatusConsole extends RBSmartTable implements BindingChangeListener, FocusListener
{
    /**
     * Rows shown in the table; every add and remove goes through it, so row events stay in step
     * with its list.
     */
    private BindStatusTableModel model;
    /**
     * Source of the binding tree, kept so refresh can walk the current root again.
     */
    private DependencyModel depModel;
    private JViewport viewport;

    public BindStatusConsole(final DependencyModel depModel, BindManager bindManager)
    {
        this.depModel = depModel;
        model = new BindStatusTableModel();
        setModel(model);
        addFocusListener(this);
        setTableHeader(null);
        setShowGrid(false);

        setShrinkColumns(true);
        setFitContentsTightly(0, true);
        setPadding(0, 5);
        adjustColumnWidths(true);

        setIntercellSpacing(
            new java.awt.Dimension(0,0)
        );
        // Starts with the no-focus selection colour; focusGained and focusLost switch between the
        // two colours.
        setSelectionBackground(DependencyTree.noFocusSelectionColor);
        // Every column uses this renderer, which tells the status cell from the text cell by the
        // type of the value.
        setDefaultRenderer(
            Object.class,
            new BindStatusTableRenderer()
        );
        // Rows are filled before registering with the bind manager, so later events arrive as
        // single-binding updates on top of a complete starting list.
        addEntriesRecursively((Binding) depModel.getRoot());
        bindManager.addBindingChangeListener(this);
        // When the table is resized, the last column is widened to fill
        // the remaining width.
        addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    int width = getWidth();
                    int columnWidthSum = 0;
                    int i;
                    for(i=0; i < getColumnModel().getColumnCount() - 1; i++)
                    {
                        columnWidthSum += getColumnModel().getColumn(i).getWidth();
                    }
                    // The loop leaves i on the last column, which gets whatever width is left.
                    // Example: a table 500 wide with columns of 120 and 300 gives the last column
                    // 80. If the first columns are wider than the table, it gets 0 rather than a
                    // negative width.
                    int paddingColumnWidth = Math.max(0, width - columnWidthSum);
                    getColumnModel().getColumn(i).setWidth(paddingColumnWidth);
                }
            }
        );
    }

    // disable tooltips
    public String getToolTipText(MouseEvent e)
    {
        return null;
    }

    /**
     * All cells are read-only; rows change only through bindingChanged and refresh.
     */
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    /**
     * Walks the tree children first, then the parent, and each new row goes to the top, so a
     * parent sits above its descendants. Example: root R with children A then B is added as A, B,
     * R, and the rows read R, B, A. Because the root comes last, its ok row can appear only when
     * no descendant produced a row.
     */
    private void addEntriesRecursively(Binding binding)
    {
        Binding childBindings[] = new Binding[0];
        childBindings = (Binding[]) binding.getChildren().toArray(childBindings);
        for(int i=0; i < childBindings.length; i++)
        {
            addEntriesRecursively(childBindings[i]);
        }
        addStatusEntry(binding);
    }

    private boolean showingStatusEntry(Binding binding)
    {
        return (model.showingEntry(binding));
    }

    /**
     * Filter for a row: unmapped bindings never get one, and ok and incomplete are shown only for
     * the datasource binding. Any other status always gets a row.
     */
    private void addStatusEntry(Binding binding)
    {
        // unmapped bindings get no entry in the status console
        if (binding.getState().status() == Binding.Status.unmapped)
        {
            return;
        }
        // only the top level node gets an OK entry in the status console
        if ((binding.getState().status() == Binding.Status.ok) &&
            !(binding instanceof DatasourceBinding && model.getRowCount() == 0))
        {
            return;
        }
        // Incomplete on lower bindings is hidden; only the datasource reports it, with one summary
        // sentence from stateDescription.
        if ((binding.getState().status() == Binding.Status.incomplete) && !(binding instanceof DatasourceBinding))
        {
            return;
        }
        model.addEntry(binding);
    }
    
    private void removeStatusEntry(Binding binding)
    {
        model.removeEntry(binding);
    }

    /**
     * The old row is removed first so a binding is never listed twice. Adding it again applies the
     * filter to the new status, so a binding that became ok or unmapped drops out, and one that
     * still qualifies moves to the top row.
     */
    private void updateStatusEntry(Binding binding)
    {
        if(showingStatusEntry(binding))
        {
            removeStatusEntry(binding);
        }
        addStatusEntry(binding);
    }

    // get the binding at the given row
    public Binding getBindingAtRow(int row)
    {
        return model.getBindingAtRow(row);
    }

    /**
     * Clears all rows and rebuilds from depModel.getRoot(). The root is read again, so a root
     * replaced through setDatasourceBinding is used.
     */
    public void refresh()
    {
        model.removeAllEntries();
        addEntriesRecursively((Binding) depModel.getRoot());
    }
    
    public void bindingChanged(Binding binding)
    {
        updateStatusEntry(binding);
    }

    public void focusGained(FocusEvent e)
    {
        setSelectionBackground(RelationshipBuilder.hiColor);
    }

    public void focusLost(FocusEvent e)
    {
        setSelectionBackground(DependencyTree.noFocusSelectionColor);
    }

    /**
     * Table model backed by its own binding list instead of DefaultTableModel's row data; the
     * column count and classes come from the static columnClasses.
     */
    private class BindStatusTableModel extends DefaultTableModel
    {
        private ArrayList<Binding> bindings;

        public BindStatusTableModel()
        {
            super(0, columnClasses.length);
            bindings = new ArrayList<Binding>();
        }

        public int getRowCount()
        {
            // The superclass constructor runs before bindings is assigned, so this guard covers
            // any row count asked for during it.
            if (bindings == null)
            {
                return 0;
            }
            else
            {
                return bindings.size();
            }
        }

        public int getColumnCount()
        {
            return columnClasses.length;
        }

        public Class getColumnClass(int columnIndex)
        {
            return columnClasses[columnIndex];
        }

        public Object getValueAt(int row, int col)
        {
            // Column 0 gives the status enum for the renderer and column 1 the sentence built from
            // the binding. The third column is the filler column and stays empty.
            switch(col)
            {
                case 0: return bindings.get(row).getState().status();
                case 1: return stateDescription(bindings.get(row)) ;
                default: return null;
            }
        }

        public Binding getBindingAtRow(int row)
        {
            return bindings.get(row);
        }

        public boolean showingEntry(Binding binding)
        {
            return bindings.contains(binding);
        }

        public void addEntry(Binding binding)
        {
            // New rows always go to index 0, and indexOf returns the first match, so the insert
            // event names row 0.
            bindings.add(0, binding);
            int insertIndex = bindings.indexOf(binding);
            fireTableRowsInserted(insertIndex, insertIndex);
        }

        public void removeEntry(Binding binding)
        {
            // The index must be read before removing, because afterwards the binding is no longer
            // in the list.
            int removeIndex = bindings.indexOf(binding);
            bindings.remove(binding);
            fireTableRowsDeleted(removeIndex, removeIndex);
        }
        
        public void removeAllEntries()
        {
            // The last index is read before clearing, since a cleared list reports zero rows.
            int lastIndex = getRowCount() - 1;
            bindings.clear();
            fireTableRowsDeleted(0, lastIndex);
        }

        /**
         * Starts from the state's own text and replaces it with a fuller sentence for states
         * specific to the binding's kind; states without a case keep the default text.
         * dependencyName labels the template side and bindObjectName the object it is mapped to.
         */
        private String stateDescription(Binding binding)
        {
            String status = binding.getState().toString();
            String dependencyName = null;
            String bindObjectName = null;
            RBObject bindObject = binding.getBindObject();
            
            if (binding instanceof DatasourceBinding)
            {
                DatabaseDependency databaseDep = (DatabaseDependency) binding.getDependency();
                dependencyName = "Database dependency " +
                                         databaseDep.getName();
                // bindObject is null when nothing is mapped, and the name then stays null.
                if (bindObject != null)
                {
                    Datasource ds = (Datasource) bindObject;
                    bindObjectName = "database " + ((Datasource) bindObject).getName();
                }

                switch (binding.getState())
                {
                    case incomplete:
                        status = "One or more dependencies have not been met.";
                        break;
                    case ok:
                        status = "All dependencies have been met. Click 'OK' to continue.";
                        break;
                    default:
                        break;
                }
            }
            else if (binding instanceof TableBinding)
            {
                TableDependency tableDep = (TableDependency) binding.getDependency();
                dependencyName = "Table dependency " +
                                         tableDep.getOwner() +
                                         "." + tableDep.getName();
                if (bindObject != null)
                {
                    Table table = (Table) bindObject;
                    bindObjectName = "table " + table.getSchema() + "." + table.getName();
                }
                switch (binding.getState())
                {
                    case ownerMismatch:
                        status = dependencyName + " and " + bindObjectName + " have different owners.";
                        break;
                    default:
                        break;
                }
            }
            else if (binding instanceof FieldBinding)
            {
                FieldDependency fieldDep = (FieldDependency) binding.getDependency();
                // Casts the field binding's parent to a TableBinding; the owner and table name in
                // the column label come from that parent's dependency.
                TableDependency tableDep = (TableDependency)((TableBinding)((FieldBinding) binding ).getParent()).getDependency();
                // Scale is appended only when non-zero. Example: length 10 and scale 2 give
                // "length=10, scale=2)", while scale 0 gives "length=10)".
                dependencyName = "Column dependency " +
                                         tableDep.getOwner() +
                                         "." + tableDep.getName() +
                                         "." + fieldDep.getName() + " (type=" + fieldDep.getType().getName()  + ", length=" + fieldDep.getLength() +
                                         ( fieldDep.getColumn().getScale() != 0 ? ", scale=" + fieldDep.getColumn().getScale() : "") + ")";
                Column column = null;
                if (bindObject != null)
                {
                    column = (Column) bindObject;
                    Table table = column.getTable();
                    bindObjectName = "column " + table.getSchema() + "." + table.getName() + "." + column.getName() + " (type=" + column.getFieldType().getName() + ", length=" + column.getLength() + ( column.getScale() != 0 ? ", scale=" + column.getScale() : "") + ")";
                }
                switch (binding.getState())
                {
                    case typeMismatch:
                        status = dependencyName + " and " + bindObjectName + " have different column types.";
                        break;
                    case lengthMismatch:
                        // Length is compared before scale. Example: a dependency of length 20
                        // against a column of length 10 reads "is longer than". If lengths and
                        // scales are both equal, the state's own text is kept.
                        if (fieldDep.getLength() > column.getLength())
                        {
                            status = dependencyName + " is longer than " + bindObjectName + ".";
                        }
                        else if (fieldDep.getLength() < column.getLength())
                        {
                            status = dependencyName + " is shorter than " + bindObjectName + ".";
                        }
                        else if (fieldDep.getColumn().getScale() > column.getScale())
                        {
                            status = dependencyName + " has scale larger than " + bindObjectName + ".";
                        }
                        else if (fieldDep.getColumn().getScale() < column.getScale())
                        {
                            status = dependencyName + " has scale smaller than " + bindObjectName + ".";
                        }
                        break;
                    case unsupportedCause:
                        status = dependencyName + " is a cause column but " + bindObjectName + " is not triggerable.";
                        break;
                    case unsupportedEffect:
                        status = dependencyName + " is written to by one or more rules but " + bindObjectName + " cannot be written.";
                        break;
                    case nullableConflict:
                        status = dependencyName + " might be set to null but " + bindObjectName + " will not accept null values.";
                        break;
                    case keyToNonKey:
                        status = dependencyName + " is a key but " + bindObjectName + " is not.";
                        break;
                    case nonKeyToKey:
                        status = dependencyName + " is not a key but " + bindObjectName + " is.";
                        break;
                    default:
                        break;
                }
            }
            return status;
        }
    }

    /**
     * Renderer for both columns. DefaultTableCellRenderer hands back the same label for every
     * cell, so colour, icon, font and border are reset first; otherwise one status cell's look
     * would carry over into later cells.
     */
    private class BindStatusTableRenderer extends DefaultTableCellRenderer
    {
        public BindStatusTableRenderer()
        {
        }

        public Component getTableCellRendererComponent(
                javax.swing.JTable table,
                java.lang.Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
        {
            javax.swing.JLabel label =
                (javax.swing.JLabel) super.getTableCellRendererComponent(
                        table,
                        value,
                        isSelected,
                        hasFocus,
                        row,
                        column);
            label.setForeground(java.awt.Color.BLACK);
            label.setIcon(null);
            label.setFont(label.getFont().deriveFont(java.awt.Font.PLAIN));
            label.setBorder(DefaultTableCellRenderer.noFocusBorder);

            // Status cells show the status name in bold, with a colour and icon chosen by status.
            // Statuses without a case stay black and have no icon.
            if (value instanceof Binding.Status)
            {
                Binding.Status status = (Binding.Status) value;
                label.setText(status.toString());
                label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
                
                switch (status)
                {
                    case ok:
                        label.setForeground(DependencyTableRenderer.OK_COLOR);
                        label.setIcon(RBResourceManager.getImageResource("status_ok.gif"));
                        break;
                    case warning:
                        label.setForeground(DependencyTableRenderer.WARN_COLOR);
                        label.setIcon(RBResourceManager.getImageResource("status_warn.gif"));
                        break;
                    case incomplete:
                        label.setForeground(DependencyTableRenderer.INCOMPLETE_COLOR);
                        label.setIcon(RBResourceManager.getImageResource("status_incomplete.gif"));
                        break;
                    case error:
                        label.setForeground(DependencyTableRenderer.ERROR_COLOR);
                        label.setIcon(RBResourceManager.getImageResource("status_error.gif"));
                        break;
                    default:
                        break;
                }
            }
            else if (value instanceof String)
            {
                Binding.Status status = (Binding.Status) table.getValueAt(row, 0);
                switch(status)
                {
                    default:
                        break;
                }
            }
            return label;
        }

    }
    
    /**
     * Three columns, though the model fills only two; the third is the empty filler that the
     * resize handler widens to the table's edge.
     */
    private static Class[] columnClasses = 
    {
        Binding.Status.class,
        String.class,
        String.class
    };
}
