/*
 * Shows a connection's reports as rows of an eight-column table and keeps those rows in step with
 * report actions run elsewhere in the console. Listeners registered with the mediator for this
 * connection add, remove, update or reload rows when report commands fire. refresh rebuilds the
 * whole table from tcon.getReports(). Each row keeps its Report inside the RBLabel in column 1,
 * and removeItem and updateItem find rows by that report's id. Double-click, the delete key, the
 * popup menu and the toolbar all hand the selected reports to shared actions and menus.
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
import com.dravilin.rb.gui.menu.RBReportActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.report.ReportDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.Report;

import java.awt.Component;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RBReportDataFrame extends RBTabledDataFrame {

    public RBReportDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);

        setTitle("Reports 0 item(s)");

        // The column classes give the order of every row: lock, icon label, name, owner, last run,
        // next run, recipients, flags. addItem builds rows in this order and updateItem writes by
        // these indexes, so all three must change together.
        RBTableModel model = new RBTableModel(new Class[] { Lock.class, RBLabel.class, String.class, String.class, String.class, String.class, String.class, String.class });
        String[] columns = { "", "", "Name", "Owner", "Last Report", "Next Report", "Recipients", "Flags" };
        model.setColumnIdentifiers(columns);

        setTableModel(model);

        // Columns 0 and 1 hold only the lock and the icon, so they get narrow fixed widths. The
        // other sized columns can still be resized.
        setFixedColumnWidth(0,10);
        setFixedColumnWidth(1,18);
        setColumnWidth(2,160);
        setColumnWidth(3,130);
        setColumnWidth(4,150);
        setColumnWidth(5,150);
        setColumnWidth(7,55);

        initActions();
    }

    /**
     * Register all actions that you are interested in.
     */
    private void initActions() {
        // The event's Report is matched to a row by id, so the removed row may hold a different
        // Report object than the one in the event.
        RBActionListener<Report> deleteListener = new RBActionListener<Report>() {
            public void actionPerformed(RBActionEvent<Report> event) {
                Report report = event.getSelectedItem();
                removeItem(report);
            }
        }; RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.REPORT_DELETE, deleteListener);

        RBActionListener<Report> newListener = new RBActionListener<Report>() {
            public void actionPerformed(RBActionEvent<Report> event) {
                Report report = event.getSelectedItem();
                addItem(report);
                // addItem always appends, so the last row is the report just added, and selecting
                // it highlights the new report.
                int lastRow = table.getRowCount() - 1;
                table.setRowSelectionInterval(lastRow, lastRow);
                setStatusMessage("Report Added");
            }
        }; RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.REPORT_NEW, newListener);

        RBActionListener<Report> refreshListener = new RBActionListener<Report>() {
            public void actionPerformed(RBActionEvent<Report> event) {
                refresh();
            }
        }; RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.REPORT_REFRESH_LIST, refreshListener);

        RBActionListener<Report> propertiesListener = new RBActionListener<Report>() {
            public void actionPerformed(RBActionEvent<Report> event) {
                updateItem(event.getSelectedItem());
                showDynamicToolBar();
            }
        }; RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.REPORT_PROPERTIES, propertiesListener);

        // OBJECT_PROPERTIES can carry items that are not reports. The instanceof check keeps other
        // objects from being cast to Report in updateItem.
        RBActionListener<Report> objectPropertiesListener = new RBActionListener<Report>() {
            public void actionPerformed(RBActionEvent<Report> event) {
                if (event.getSelectedItem() instanceof Report) {
                    updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        }; RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);
    }

    @Override
    public void show(Object item) {
        // The item argument is ignored. The whole list is reloaded, and then the headers are
        // reset.
        refresh();
        resetHeaders();
    }

    @Override
    public void refresh() {
        // Rows are cleared before the fetch, so when any of the caught exceptions ends the method
        // early, the table is left empty.
        tableModel.removeAll();

        Map<Integer,Report> reports = null;
        try {
            reports = tcon.getReports();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
            return;
        } catch (ExpiredSessionException e) {
            // When the handler returns true, refresh runs again from the start. Otherwise the
            // table stays empty.
            if(RBException.handleExpiredSessionException(e, tcon)) refresh();
            return;
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            return;
        }

        // The selection listener is detached while the fetched rows are added, so they fire no
        // selection events. It is attached again after clearSelection.
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // Rows are added in the map's iteration order, and each addItem call also updates the
        // title count.
        for (Report report : reports.values()) {
            addItem(report);
        }

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    @Override
    public void addItem(Object item) {
        Report report = (Report) item;
        Vector<Object> data = new Vector<Object>();
        RBLabel label = new RBLabel(RBResourceManager.getImageResource("report.gif"), report);

        // The values are added in column-class order, because RBTableModel assigns each position
        // to a column by index.
        data.add(report.getExclusiveLock());
        data.add(label);
        data.add(report.getName());
        data.add(report.getOwner().getName());

        if (report.getLastTimeRun() == null) {
            data.add("N/A");                    // Last Report
        } else {
            data.add(formatDate(report.getLastTimeRun()));
        }

        if (report.getNextTimeDue() == null) {
            data.add("N/A");                    // Next Report
        } else {
            data.add(formatDate(report.getNextTimeDue()));
        }

        data.add(report.getTo());               // Recipients

        // Flags hold the letter r when readable and w when writable. A readable and writable
        // report shows "rw", a writable-only one "w", and one with neither an empty string.
        String attr = "";
        if (report.isReadable()) attr = "r";
        if (report.isWritable()) attr += "w";
        data.add(attr);                         // Flags

        tableModel.addRow(data);
        // The count is read after addRow, so a table that had 3 rows shows "Reports 4 item(s)".
        setTitle("Reports " + table.getRowCount() + " item(s)");
    }

    @Override
    public void removeItem(Object item) {
        Report report = (Report) item;
        // This is a linear scan by report id, and break stops at the first match. If no row
        // matches, nothing is removed, but the selection is still cleared and the title recounted.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            Report tempReport = (Report) label.getValue();
            if (tempReport.getId() == report.getId()) {
                tableModel.removeRow(i);
                break;
            }
        }
        table.clearSelection();
        setTitle("Reports " + table.getRowCount() + " item(s)");
    }

    @Override
    public void updateItem(Object item) {
        Report report = (Report) item;
        int updatedRow = -1;

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            Report tempReport = (Report) label.getValue();
            if (tempReport.getId() == report.getId()) {
                updatedRow = i;
                break;
            }
        }

        // A report with no row in the table is ignored, so update events for unlisted reports add
        // nothing.
        if (updatedRow == -1) return;

        RBTableModel model = (RBTableModel) table.getModel();
        // The row is edited directly in the model's data vector instead of through setValueAt, and
        // the repaint at the end redraws the changed cells.
        Vector<Object> dataRow = (Vector<Object>) model.getDataVector().elementAt(updatedRow);
        RBLabel label = (RBLabel) dataRow.elementAt(1);
        // The existing label is kept, but its Report is swapped, so later id lookups,
        // double-clicks and popups use the updated object.
        label.setValue(report);

        dataRow.setElementAt(report.getExclusiveLock(), 0);
        dataRow.setElementAt(report.getName(),2);
        dataRow.setElementAt(report.getOwner().getName(),3);

        if (report.getLastTimeRun() == null) {
            dataRow.setElementAt("N/A",4);
        } else {
            dataRow.setElementAt(formatDate(report.getLastTimeRun()),4);
        }

        if (report.getNextTimeDue() == null) {
            dataRow.setElementAt("N/A",5);
        } else {
            dataRow.setElementAt(formatDate(report.getNextTimeDue()),5);
        }

        dataRow.setElementAt(report.getTo(),6);

        String attr = "";
        if (report.isReadable()) attr = "r";
        if (report.isWritable()) attr += "w";
        dataRow.setElementAt(attr,7);

        table.repaint();
    }

    @Override
    protected void doubleClick(Object object) {
        ReportPropertiesAction propsAction = (ReportPropertiesAction) RBActionFactory.getInstance().getAction(ReportPropertiesAction.class);
        // A double-click opens the same properties action the menu runs, for the clicked report on
        // this connection.
        propsAction.simulateActionPerformed(tcon, (Report) object);
    }

    @Override
    public void showPopupMenu(Object source, int x, int y) {
        // The menu is built for the current selection, not just the clicked row, and is shown at
        // the mouse position within the source component.
        RBPopupMenu menu = RBReportActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
        menu.show((Component)source,x,y);
    }

    @Override
    public void showDynamicToolBar() {
        RBReportActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
    }

    @Override
    protected void deleteKeyUsed() {
        // The LinkedHashSet keeps the order of the selection and drops any repeated report before
        // the delete action runs.
        Set<Report> reports = new LinkedHashSet<Report>();
        for (Object object : getSelectedItems()) {
            reports.add((Report) object);
        }

        ReportDeleteAction action = (ReportDeleteAction) RBActionFactory.getInstance().getAction(ReportDeleteAction.class);
        action.simulateActionPerformed(tcon, reports);
    }

    @Override
    protected int getMinResizeWidth() {
        // The frame reports a minimum width of 400 for resizing.
        return 400;
    }

}
