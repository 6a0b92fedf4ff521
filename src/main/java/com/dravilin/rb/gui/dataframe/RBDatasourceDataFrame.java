/*
 * Table view of one datasource's contents in two columns, Name and Owner/Value. The datasource
 * arrives through show() or one of five mediator commands, and both paths end in refresh. refresh
 * empties the model and rebuilds it with tables for database types, key/value pairs for general
 * types 1 and 3, or a placeholder row. Content rows pass through addItem, which rewrites the title
 * with the row count.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBTableActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.table.TablePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.util.KeyValue;

import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

/**
 * Shows the tables or the key/value data of a datasource.
 */
public class RBDatasourceDataFrame extends RBTabledDataFrame {
    private Datasource datasource;
    /**
     * True when the only row is a No Tables or Not Connected placeholder; cleared at the start of
     * each refresh.
     */
    private boolean bEmpty;

    public RBDatasourceDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);

        RBTableModel model = new RBTableModel(new Class[]{RBLabel.class, String.class});
        String[] columns = {"Name", "Owner/Value"};

        model.setColumnIdentifiers(columns);
        setTableModel(model);
        setColumnWidth(0, 220);
        setColumnWidth(1, 220);

        initActionListeners();
    }

    private void initActionListeners() {
        // One listener serves all five commands: it adopts the event's datasource and rebuilds,
        // without the resetHeaders call that show() makes.
        RBActionListener<Datasource> connectListener = new RBActionListener<Datasource>() {
            public void actionPerformed(RBActionEvent<Datasource> event) {
                datasource = event.getSelectedItem();
                refresh();
            }
        };

        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_CONNECT, connectListener);
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_DISCONNECT, connectListener);
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_SET_KEYS, connectListener);
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_PROPERTIES, connectListener);
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_REFRESH_SCHEMA, connectListener);
    }

    public void show(Object item) {
        datasource = (Datasource) item;
        refresh();
        resetHeaders();
    }

    public void refresh() {
        bEmpty = false;
        tableModel.removeAll();
        // lsl stays detached while rows are cleared and added, and each exit path re-attaches it.
        table.getSelectionModel().removeListSelectionListener(lsl);

        /* Handle items differently depending on datasource type */
        if (datasource != null && tcon.getDatasourceStatus(datasource) == 1) {
            if (datasource.getDatasourceType().isDatabaseType()) {
                HashMap<Integer, Table> tables = new HashMap<Integer, Table>();

                try {
                    tables = tcon.getTablesByDatabase(datasource);
                }
                catch (AuthorizationException e) {
                    RBException.handleAuthorizationException(e);
                    table.getSelectionModel().addListSelectionListener(lsl);
                    return;
                }
                catch (ExpiredSessionException e) {
                    // When the handler reports success, refresh reruns from the top and
                    // re-attaches lsl itself, so this path returns without adding it again.
                    if (RBException.handleExpiredSessionException(e, tcon)) {
                        refresh();
                        return;
                    }
                    else {
                        table.getSelectionModel().addListSelectionListener(lsl);
                        return;
                    }
                }
                catch (UnexpectedException e) {
                    RBException.handleGlobalError(e);
                    table.getSelectionModel().addListSelectionListener(lsl);
                    return;
                }

                if (tables.size() > 0) {
                    // Rows follow HashMap iteration order; the loop variable hides the JTable
                    // field table only inside this loop.
                    for (Table table : tables.values()) {
                        addItem(table);
                    }
                }
                else {
                    bEmpty = true;
                    RBLabel label = new RBLabel(" (No Tables) ");
                    Vector<Object> data = new Vector<Object>();
                    data.add(label);
                    data.add("");

                    tableModel.addRow(data);
                    setTitle("0 items");
                }
            }
            else if (datasource.getDatasourceType().getGeneralType() == 1) {
                for (KeyValue value : tcon.getDatasourceValues(datasource.getId())) {
                    addItem(value);
                }
            }
            else if (datasource.getDatasourceType().getGeneralType() == 3) {
                for (KeyValue value : tcon.getDatasourceValues(datasource.getId())) {
                    addItem(value);
                }
            }

            // Zero rows here means a type outside the branches above or an empty key/value list;
            // the No Tables placeholder already counts as a row.
            if (tableModel.getRowCount() == 0) {
                addItem("No Data");
            }
        }
        else {
            bEmpty = true;
            RBLabel label = new RBLabel(" (Not Connected) ");
            Vector<Object> data = new Vector<Object>();
            data.add(label);
            data.add("");

            tableModel.addRow(data);

            if (datasource != null)
                setTitle(datasource.getName() + " 0 item(s)");
            else
                setTitle("0 items");
        }

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    /**
     * A Table gives an icon label holding it plus its schema; a KeyValue's key and value must be
     * Strings for the casts; other objects add an empty row. The title needs a non-null datasource
     * and counts the JTable's rows after the add.
     */
    public void addItem(Object item) {
        Vector<Object> data = new Vector<Object>();
        if (item instanceof Table) {
            Table dsTable = (Table) item;
            RBLabel label = new RBLabel(dsTable.getName(), RBResourceManager.getImageResource("table.gif"), dsTable);
            data.add(label);
            data.add(dsTable.getSchema());
        }
        else if (item instanceof KeyValue) {
            KeyValue kv = (KeyValue) item;
            RBLabel label = new RBLabel((String) kv.getKey());
            data.add(label);
            data.add((String) kv.getValue());
        }
        else if (item instanceof String) {
            data.add(new RBLabel((String) item));
            data.add("");
        }


        tableModel.addRow(data);
        setTitle(datasource.getName() + " " + table.getRowCount() + " item(s)");
    }

    public void removeItem(Object item) {
    }

    public void updateItem(Object item) {
    }

    public void showPopupMenu(Object source, int x, int y) {
        RBPopupMenu menu = RBTableActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
        menu.show((Component) source, x, y);
    }

    public void showDynamicToolBar() {
        RBTableActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
    }

    /**
     * Only Table rows react; key/value and placeholder rows are ignored.
     */
    protected void doubleClick(Object object) {
        //on double click, show the properties
        if (object instanceof Table) {
            TablePropertiesAction action = (TablePropertiesAction) RBActionFactory.getInstance().getAction(TablePropertiesAction.class);
            action.simulateActionPerformed(tcon, (Table) object);
        }
    }

    public void treeDoubleClick(Object object) {
        //on double click, show the properties
        DatasourcePropertiesAction action = (DatasourcePropertiesAction) RBActionFactory.getInstance().getAction(DatasourcePropertiesAction.class);
        action.simulateActionPerformed(tcon, (Datasource) object);

        // The tree frame is updated with the item the properties action now reports as selected.
        parent.updateTreeFrame(3, tcon, false, true, action.getSelectedItem());
    }

    protected int getMinResizeWidth() {
        return 200;
    }
}
