package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RendererHelper;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBProjectActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.Project;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * DataFrame for displaying projects. Also acting as a wrapper between mediator
 * and dataframe used for updating actions appropriately.
 *
 */
public class RBProjectDataFrame extends RBTabledDataFrame {
    /**
     * Simple constructor.
     *
     * @param parent parent frame
     * @param tcon tcon
     */
    public RBProjectDataFrame(final ConsoleFrame parent, final TsunamiConn tcon) {
        // construct superclass
        super(parent, tcon);
        // since we will call refresh on show, this title will be correct
        setTitle("Projects 0 item(s)");

        // Column order is a contract. Column 0 is the lock, 1 is the label carrying the Project,
        // then name, owner, type, description and flags. addItem builds rows in this order, and
        // updateItem writes by these same indexes.
        RBTableModel model =
            new RBTableModel(new Class [] { Lock.class, RBLabel.class, String.class,
                                               String.class, String.class, String.class, JLabel.class,
                                               String.class, String.class, String.class, String.class });
        // The header count must match the number of values addItem puts in each row, which is
        // seven.
        String[] columns = { "", "", "Name", "Owner", "Type", "Description", "Flags" };
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        setFixedColumnWidth(0, 18);
        setFixedColumnWidth(1, 18);
        setColumnWidth(2, 120);
        setColumnWidth(3, 120);
        setColumnWidth(4, 160);
        setColumnWidth(5, 260);
        setColumnWidth(6, 55);
        initActions();
    }

    /**
     * Init actions for the dynamic component of this panel.
     */
    private void initActions() {
        RBActionListener<Project> deleteListener = new RBActionListener<Project>() {
            // when a project is deleted..
            public void actionPerformed(final RBActionEvent<Project> event) {
                // find the project and remove it
                Project project = event.getSelectedItem();
                // removeItem also updates the tree frame, so a single delete event keeps both the
                // tree and the table in step.
                removeItem(project);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.PROJECT_DELETE,
                                                        deleteListener);
        RBActionListener<Project> refreshListener = new RBActionListener<Project>() {
            // when the project list should be refreshed..
            public void actionPerformed(final RBActionEvent<Project> event) {
                // do a total refresh
                refresh();
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.PROJECT_REFRESH_LIST,
                                                        refreshListener);
        RBActionListener<Project> newListener = new RBActionListener<Project>() {
            // when a project is created..
            public void actionPerformed(final RBActionEvent<Project> event) {
                // add the project
                Project project = event.getSelectedItem();
                addItem(project);
                // This relies on addRow appending, so the last row is the project just added and
                // it becomes the selection.
                int lastRow = table.getRowCount() - 1;
                table.setRowSelectionInterval(lastRow, lastRow);
                setStatusMessage("Project Added");
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.PROJECT_NEW,
                                                        newListener);
        // handle project properties
        RBActionListener<Project> propertiesListener = new RBActionListener<Project>() {
            // when a tree node property dialog is closed..
            public void actionPerformed(final RBActionEvent<Project> event) {
                // update the tree item
                Project project = event.getSelectedItem();
                updateItem(project);
                // in the case of a project, we have to make sure the matching console reloads
                ProjectRefreshRuleListAction action = (ProjectRefreshRuleListAction)
                                                       RBActionFactory.getInstance().getAction(ProjectRefreshRuleListAction.class);
                // After the row and tree are updated, the rule list refresh is triggered for this
                // project so that its console reloads as well.
                action.simulateActionPerformed(tcon, project);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.PROJECT_PROPERTIES,
                                                        propertiesListener);
        RBActionListener<Project> objectPropertiesListener = new RBActionListener<Project>() {
            // when a tree node property dialog is closed..
            public void actionPerformed(final RBActionEvent<Project> event) {
                // update the tree item
                if (event.getSelectedItem() instanceof Project) {
                    updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.OBJECT_PROPERTIES,
                                                        objectPropertiesListener);


    }

    // interface methods

    /**
     * Show this dataframe.
     *
     * @param item item to use in view regeneration
     */
    public void show(final Object item) {
        // These are the same tree arguments that refresh passes. refresh then rebuilds the rows
        // from that tree.
        parent.updateTreeFrame(55, tcon, false, true);
        // regenerate
        refresh();
        // reset column widths
        resetHeaders();
    }

    /**
     * Refresh panel. After this call the panel should display up to date data.
     */
    public void refresh() {
        // update the tree frame
        parent.updateTreeFrame(55, tcon, false, true);
        // remove old contents
        tableModel.removeAll();
        // remove the selection listener
        table.getSelectionModel().removeListSelectionListener(lsl);
        // get the tcon node
        parent.getTreeFrame().getTConNode();
        // find the projects node under this tcon node
        RBMutableTreeNode projectGroupNode = parent.getTreeFrame().getNode(tcon, 55, null);
        // Every child of the project group node is assumed to hold a Project, and a child holding
        // anything else fails the cast.
        Iterator i = projectGroupNode.getChildren().iterator();
        // for each
        while (i.hasNext()) {
            // Rows are added in tree child order, so the table order follows the tree.
            RBMutableTreeNode projectNode = (RBMutableTreeNode) i.next();
            Project project = (Project) projectNode.getValue();
            addItem(project);
        }
        // clear the selection
        table.clearSelection();
        // re-add the selection listener
        table.getSelectionModel().addListSelectionListener(lsl);
        // repaint table if changed
        table.repaint();
    }

    /**
     * Add a new item to the frame.
     *
     * @param item item to use in view regeneration
     */
    public void addItem(final Object item) {
        Project project = (Project) item;
        Vector<Object> data = new Vector<Object>();
        JLabel label = new RBLabel("", RendererHelper.getProjectTypeIcon(project), project);
        // icon and value are set separately
        data.add(project.getExclusiveLock());
        data.add(label);
        data.add(project.getName());
        data.add(project.getOwner().getName());
        data.add(RendererHelper.getProjectTypeString(project));
        // A null description is stored as a null cell. Newlines are flattened to spaces so the
        // description fits on one table line.
        if (project.getDescription() != null) {
            data.add(project.getDescription().replace('\n', ' '));
        } else {
            data.add(null);
        }
        // The flags column shows "", "r", "w" or "rw", depending on whether the project is
        // readable and writable.
        String attr = "";
        if (project.isReadable()) {
            attr = "r";
        }
        if (project.isWritable()) {
            attr += "w";
        }
        data.add(attr);
        // add the data vector
        tableModel.addRow(data);
        // adjust title
        setTitle("Projects " + table.getRowCount() + " item(s)");
    }

    /**
     * Remove an item from the frame.
     *
     * @param item item to use in view regeneration
     */
    public void removeItem(final Object item) {
        Project project = (Project) item;
        // remove any matching tree nodes
        parent.getTreeFrame().updateItem(tcon, project, true);
        // find matching table item
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            // Column 1 holds the RBLabel whose value is the Project. Rows are matched by id, so a
            // different Project instance carrying the same id still finds its row.
            RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
            Project tempProject = (Project) label.getValue();
            if (tempProject.getId() == project.getId()) {
                // remove it
                tableModel.removeRow(i);
                // Only the first row with a matching id is removed. If no row matches, the table
                // is unchanged, but the selection is still cleared and the title rewritten.
                break;
            }
        }
        // clear table selection
        table.clearSelection();
        // adjust title
        setTitle("Projects " + table.getRowCount() + " item(s)");
    }

    /**
     * Update all matching items in the frame.
     *
     * @param item item to use in view regeneration
     */
    public void updateItem(final Object item) {
        // update the tree frame
        parent.getTreeFrame().updateItem(tcon, (Project) item, false);
        Project project = (Project) item;
        // find matching table item
        int updatedRow = -1;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
            Project tempProject = (Project) label.getValue();
            if (tempProject.getId() == project.getId()) {
                updatedRow = i;
                break;
            }
        }
        // When the project has no row, the tree has already been updated above and the table is
        // left as it is.
        if (updatedRow == -1) {
            return;
        }
        // fill the table model with the updated data
        RBTableModel model = (RBTableModel) table.getModel();
        // This writes straight into the row vector instead of going through setValueAt, so no
        // table model change event fires. The repaint at the end is what makes the new values
        // visible.
        Vector<Object> dataRow = model.getDataVector().elementAt(updatedRow);
        // update the lables data in the column 1 row
        RBLabel label = (RBLabel) dataRow.elementAt(1);
        // The existing label is kept and only its value is replaced, so later id lookups and the
        // popup see the updated project.
        label.setValue(project);
        // insert other values
        dataRow.setElementAt(project.getExclusiveLock(), 0);
        dataRow.setElementAt(project.getName(), 2);
        dataRow.setElementAt(project.getOwner().getName(), 3);
        if (project.getDescription() != null) {
            dataRow.setElementAt(project.getDescription().replace('\n', ' '), 5);
        } else {
            dataRow.setElementAt(null, 5);
        }
        String attr = "";
        if (project.isReadable()) {
            attr = "r";
        }
        if (project.isWritable()) {
            attr += "w";
        }
        dataRow.setElementAt(attr, 6);
        // repaint in case the table changed
        table.repaint();
    }

    /**
     * Called when a double-click occurs on the table.
     *
     * @param object object in double clicked view
     */
    protected void doubleClick(final Object object) {
        // parse the item under the row
        parent.setConsoleView(59, tcon, ((Project) object).getName());
    }

    /**
     * Show the popup menu.
     *
     * @param source source component
     * @param x x position
     * @param y y position
     */
    public void showPopupMenu(final Object source, final int x, final int y) {
        // show the correct popup
        RBPopupMenu menu = RBProjectActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
        // The popup is built for every selected project, not only the row that was clicked.
        menu.show((Component) source, x, y);
    }

    /**
     * Show the dynamic toolbar for this control.
     */
    public void showDynamicToolBar() {
        RBProjectActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
    }

    /**
     * Special method that should be overriden when the delete key is used in a dataframe.
     */
    protected void deleteKeyUsed() {
        // iterate over the selected itesm list
        Set<Project> projects = new LinkedHashSet<Project>();
        // A LinkedHashSet keeps the selection order and drops duplicates before everything is
        // handed to the delete action in one call.
        for (Object object : getSelectedItems()) {
            // add to list of Projects
            projects.add((Project) object);
        }
        ProjectDeleteAction action = (ProjectDeleteAction)
                                      RBActionFactory.getInstance().getAction(ProjectDeleteAction.class);
        action.simulateActionPerformed(tcon, projects);
    }

    /**
     * Get the minimum resize width.
     *
     * @return minimum width
     */
    protected int getMinResizeWidth() {
        return 400;
    }
}
