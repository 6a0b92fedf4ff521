/*
 * Shows a dialog listing the product patches a Tsunami connection reports, one checkbox row each,
 * with the selected patch's description below the list. The constructor builds the table, lays out
 * the panels and loads the rows before showing itself. Each row carries its ProductPatch inside
 * the label in column 2, and every listener and process() reads the patch back from there.
 * Selecting a row fills the description box. Committing a checkbox edit asks for confirmation when
 * the patch has dependencies or dependents, then checks or clears the related rows through the
 * patch's dependency maps. Install gathers the ids of checked rows, logs them and hands on to the
 * base dialog.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.patch.ProductPatch;
import com.dravilin.util.Trace;

import java.awt.Color;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TsunamiPatcherDialog extends RBDialogNew {
    private JFrame parent;
    private TsunamiConn tcon;

    // Controls
    private JTable table;
    /**
     * Holds one row per patch in the column order Boolean check, category, dependency label (which
     * also carries the ProductPatch), name; created in initTable before any row is added.
     */
    private RBTableModel model;
    /**
     * Shows the description of the patch in the row at the selection anchor; the selection
     * listener rewrites it.
     */
    private RBTextArea descriptionField;

    // Listeners
    private Listener listener;

    public static void main(String args[]) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        TsunamiPatcherDialog dialog = new TsunamiPatcherDialog(frame, null);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public TsunamiPatcherDialog(JFrame parent, TsunamiConn tcon) {
        super(parent, "Available update(s) for - " + tcon.getAlias(), null, true, false);
        this.parent = parent;
        this.tcon = tcon;

        // The listener must exist before initUI, because initTable registers it on both the
        // Boolean cell editor and the selection model.
        listener = new Listener();
        initUI();
    }

    // =============================================================================================
    // UI Initialization Methods
    // =============================================================================================

    private void initUI() {
        initTable();

        JScrollPane updates = new JScrollPane(table);
        updates.setBackground(RelationshipBuilder.dialogPanelColor);
        updates.setColumnHeaderView(table.getTableHeader());
        updates.setBorder(BorderFactory.createTitledBorder("Available updates:"));
        updates.getViewport().setBackground(Color.white);

        descriptionField = new RBTextArea();
        JScrollPane description = new JScrollPane(descriptionField);
        description.setBackground(RelationshipBuilder.dialogPanelColor);
        description.setColumnHeaderView(table.getTableHeader());
        description.setBorder(BorderFactory.createTitledBorder("Update Description:"));
        description.getViewport().setBackground(Color.white);

        RBLabel legendLabel = new RBLabel("Updates marked with this icon depend on other updates.", RBResourceManager.getImageResource("link.gif"));

        RBPanel wrapperPanel = new RBPanel();
        // One filling column; rows are a 10px gap, the 170px update table (row 1), a 20px gap, the
        // 150px description (row 3), a 10px gap, the 20px legend (row 5), and leftover space.
        double[][] size = { { TableLayout.FILL }, { 10, 170, 20, 150, 10, 20, TableLayout.FILL } };
        wrapperPanel.setLayout(new TableLayout(size));

        wrapperPanel.add(updates, "0,1");
        wrapperPanel.add(description, "0,3");
        wrapperPanel.add(legendLabel, "0,5");

        ok.setText("Install");

        // Set Dialog specific header
        setHeader(RBResourceManager.getImageResource("updates_header.gif").getImage(), "Tsunami Patcher", "Select which Tsunami update(s) you would like to install right now.");
        setMainComponent(wrapperPanel);
        // Rows load only after descriptionField exists, because selecting row 0 inside
        // refreshTable fires the listener, which writes into that field.
        refreshTable();

        // Set dialog size
        setSize(500, 580);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void initTable() {
        String[] columns = { "", "Severity", "", "Update" };
        // Column 2 is typed RBLabel so the cell can show the link icon while its value holds the
        // patch object.
        model = new RBTableModel(new Class[] { Boolean.class, String.class, RBLabel.class, String.class });
        model.setColumnIdentifiers(columns);
        // Only the checkbox column can be edited; category, icon and name are read-only.
        model.setColumnEditable(0, true);

        table = new JTable(model);
        // Toggling a checkbox commits through this shared Boolean editor, so editingStopped runs
        // after every check or uncheck.
        table.getDefaultEditor(Boolean.class).addCellEditorListener(listener);
        table.setRowHeight(table.getRowHeight() + 1);
        table.getTableHeader().setReorderingAllowed(false);

        RBSortButtonRenderer renderer = new RBSortButtonRenderer();

        TableColumn tableColumn;
        TableColumnModel columnModel = table.getColumnModel();

        for (int index = 0; index < table.getColumnCount(); index++) {
            tableColumn = columnModel.getColumn(index);
            tableColumn.setHeaderRenderer(renderer);

            // The checkbox column and icon column are pinned to 16px; the category and name
            // columns only get preferred widths and can still be resized.
            if (index == 0 || index == 2) {
                tableColumn.setMaxWidth(16);
                tableColumn.setMinWidth(16);
                tableColumn.setPreferredWidth(16);
            } else if (index == 1) {
                tableColumn.setPreferredWidth(125);
            } else if (index == 3) {
                tableColumn.setPreferredWidth(270);
            }
        }

        // Set the table selection
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // With single selection the anchor index is the one selected row, which getSelectedPatch
        // and editingStopped rely on.
        lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        lsm.addListSelectionListener(listener);
        table.setSelectionModel(lsm);

        // Set the table cell renderers
        RBTableCellRenderer tcr = new RBTableCellRenderer(true);
        table.setDefaultRenderer(JCheckBox.class, tcr);
        table.setDefaultRenderer(String.class, tcr);
        table.setDefaultRenderer(RBLabel.class, tcr);

        table.setShowGrid(false);

        // The header listener gets the same renderer instance that every column header uses.
        table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));
    }

    private void refreshTable() {
        Map<Integer, ProductPatch> patches = null;

        try {
            // On any caught exception patches stays null, so no rows are added by this call.
            patches = tcon.getProductPatches();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            if (RBException.handleExpiredSessionException(e, tcon)) {
                // The re-entered call loads the rows itself; back here patches is still null, so
                // the same patches are not added twice.
                this.refreshTable(); // Re-enter this method
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }

        if (patches != null) {
            for (ProductPatch patch : patches.values()) {
                Vector<Object> data = new Vector<Object>(4);
                // Every patch starts checked, so Install with no changes selects all listed
                // patches.
                data.add(Boolean.valueOf(true));
                data.add(patch.getPatchCategory());

                RBLabel depLabel = null;

                // Patches with dependencies get the link icon that the legend label explains; the
                // others get an empty label that still carries the patch.
                if (patch.hasDependencies()) {
                    depLabel = new RBLabel(RBResourceManager.getImageResource("link.gif"), patch);
                } else {
                    depLabel = new RBLabel("", patch);
                }

                data.add(depLabel);
                data.add(patch.getName());
                model.addRow(data);
            }
        }

        // Selecting the first row fills the description without a click; an empty table leaves the
        // selection and description empty.
        if (model.getRowCount() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    @Override
    protected void process() {
        Set<Integer> selectedPatches = new HashSet<Integer>();
        RBLabel depLabel;
        ProductPatch patch;

        for (int i = 0; i < model.getRowCount(); i++) {
            // Reads the checkbox value, then takes the patch id from the label in column 2 of the
            // same row.
            if ((Boolean) model.getValueAt(i, 0)) {
                depLabel = (RBLabel) model.getValueAt(i, 2);
                patch = (ProductPatch) depLabel.getValue();
                selectedPatches.add(patch.getId());
            }
        }

        Trace.debug("Selected patches: " + selectedPatches);
        // The set of selected ids is only logged here; the remaining handling is left to the base
        // dialog's process().
        super.process();
    }

    @Override
    protected boolean validateInput() {
        // Any combination of checked rows, including none, passes validation.
        return true;
    }

    // =============================================================================================
    // Listener Implementation
    // =============================================================================================

    private class Listener implements ListSelectionListener, CellEditorListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are skipped, so the description is set once per
            // settled selection.
            if (!e.getValueIsAdjusting()) {
                descriptionField.setText(getSelectedPatch().getDescription());
            }
        }

        public void editingCanceled(ChangeEvent e) {

        }

        public void editingStopped(ChangeEvent e) {
            DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) table.getSelectionModel();
            // The anchor row is treated as the row just toggled, since clicking a checkbox also
            // selects its row.
            int selectedRow = selectionModel.getAnchorSelectionIndex();
            // Read after the edit has been committed, so this is the new state of the box.
            Boolean checked = (Boolean) model.getValueAt(selectedRow, 0);
            ProductPatch patch = getSelectedPatch();
            int response;
            String message;

            // Checking a patch with dependencies asks first; unchecking a patch with dependents
            // asks too; any other toggle is accepted silently.
            if (checked && patch.hasDependencies()) {
                message = "This update has dependencies that will need to be installed along with this update.<br>Do you want proceed?";
                response = RBOptionPane.showConfirmDialog(parent, message, "Dependencies found", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (response != JOptionPane.YES_OPTION) {
                    // Declining puts the box back to unchecked, as if the click had not happened.
                    model.setValueAt(false, selectedRow, 0);
                } else {
                    // Accepting checks the dependencies of this patch and, recursively, their
                    // dependencies.
                    selectAllDependencies(patch);
                }
            } else if (!checked && patch.hasDependents()) {
                // For example, unchecking patch A when patch B depends on A clears B as well if
                // the user confirms, and re-checks A if not.
                message = "Other updates depend on this update and will not be applied without this update.<br>Do you want proceed?";
                response = RBOptionPane.showConfirmDialog(parent, message, "Dependents found", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (response != JOptionPane.YES_OPTION) {
                    model.setValueAt(true, selectedRow, 0);
                } else {
                    unselectAllDependents(patch);
                }
            }
        }

        /**
         * Updates the selection for a Set of patches identified by patch id.
         */
        private void updatePatchSelection(Set<Integer> keys, boolean selectionValue) {
            // An empty key set skips the row scan; ids with no matching row are ignored.
            if (keys.size() > 0) {
                for (int i = 0; i < model.getRowCount(); i++) {
                    RBLabel depLabel = (RBLabel) model.getValueAt(i, 2);
                    ProductPatch patch = (ProductPatch) depLabel.getValue();

                    if (keys.contains(patch.getId())) {
                        model.setValueAt(selectionValue, i, 0);
                    }
                }
            }
        }

        /**
         * For the given product patch, this method recursively ensures that all dependencies are selected.
         */
        private void selectAllDependencies(ProductPatch patch) {
            // Checks the direct dependencies first, then recurses through each dependency's own
            // map, so indirect dependencies are checked as well.
            updatePatchSelection(patch.getDependencies().keySet(), true);

            for (ProductPatch dependency : patch.getDependencies().values()) {
                selectAllDependencies(dependency);
            }
        }

        /**
         * For the given product patch, this method recursively ensures that all dependents are unselected.
         */
        private void unselectAllDependents(ProductPatch patch) {
            // Clears direct dependents first, then recurses through each dependent's own
            // dependents, so every patch that indirectly needs this one is cleared.
            updatePatchSelection(patch.getDependents().keySet(), false);

            for (ProductPatch dependent : patch.getDependents().values()) {
                unselectAllDependents(dependent);
            }
        }

        /**
         * Returns the currently selected product patch.
         */
        private ProductPatch getSelectedPatch() {
            // Goes through the label in column 2 of the anchor row, the same route process() and
            // updatePatchSelection use to reach a row's patch.
            DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) table.getSelectionModel();
            int selectedRow = selectionModel.getAnchorSelectionIndex();
            RBLabel depLabel = (RBLabel) model.getValueAt(selectedRow, 2);
            return (ProductPatch) depLabel.getValue();
        }
    }
}
