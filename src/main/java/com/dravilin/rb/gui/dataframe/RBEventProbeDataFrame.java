/*
 * Lists the event probes of one appliance connection in a seven-column table and keeps that table
 * in step with probe commands. The constructor builds the model and then registers mediator
 * listeners for this connection. Delete, refresh, new, properties and object-properties events
 * reach removeItem, refresh, addItem and updateItem. Rows are found through the probe held as the
 * value of the icon label in column 1, matched by id. refresh rebuilds every row from the
 * connection with the selection listener detached. The popup menu, toolbar, double-click and
 * Delete key all hand the current selection to the event probe actions.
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
import com.dravilin.rb.gui.menu.RBEventProbeActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Lock;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * The frame that holds the list of event probes
 */
public class RBEventProbeDataFrame extends RBTabledDataFrame {

    public RBEventProbeDataFrame(ConsoleFrame parent,TsunamiConn tcon) {
        super(parent,tcon);

        setTitle("Event Probes 0 item(s)");

        // Set up the table model
        RBTableModel model = new RBTableModel(new Class[] { Lock.class,RBLabel.class,String.class,String.class,String.class,String.class,String.class });
        // Column order used by addItem and updateItem: 0 lock, 1 icon label carrying the probe, 2
        // name, 3 database, 4 owner, 5 description, 6 flags. The class array above gives each
        // column's type to the model.
        String[] columns = { "","","Name","Database","Owner","Description","Flags" };
        model.setColumnIdentifiers(columns);
        setTableModel(model);

        // Set the column widths
        setFixedColumnWidth(0,18); // lock
        setFixedColumnWidth(1,18); // icon
        setColumnWidth(2,120);
        setColumnWidth(4,120);
        setColumnWidth(3,120);
        setColumnWidth(5,260);
        setColumnWidth(6,55);

        // Runs last, so any command it hooks already finds the table model set.
        initActions();
    }

    /**
     * Every listener is registered against this frame's connection and one command, so only events
     * for that connection and command reach this frame.
     */
    private void initActions() {
        // Delete/new/properties listeners
        RBActionListener<EventProbeProject> deleteListener = new RBActionListener<EventProbeProject>() {
            public void actionPerformed(RBActionEvent<EventProbeProject> event) {
                EventProbeProject probe = event.getSelectedItem();
                removeItem(probe);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.PROBE_DELETE,deleteListener);

        RBActionListener<EventProbeProject> refreshListener = new RBActionListener<EventProbeProject>() {
            public void actionPerformed(RBActionEvent<EventProbeProject> event) {
                refresh();
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.PROBE_REFRESH_LIST,refreshListener);

        RBActionListener<EventProbeProject> newListener = new RBActionListener<EventProbeProject>() {
            public void actionPerformed(RBActionEvent<EventProbeProject> event) {
                EventProbeProject probe = event.getSelectedItem();
                addItem(probe);
                // addItem appends at the end, so the new probe is the last row; with one row,
                // lastRow is 0 and that row is selected.
                int lastRow = table.getRowCount()-1;
                table.setRowSelectionInterval(lastRow,lastRow);
                setStatusMessage("Event Probe Added");
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.PROBE_NEW,newListener);

        RBActionListener<EventProbeProject> propertiesListener = new RBActionListener<EventProbeProject>() {
            public void actionPerformed(RBActionEvent<EventProbeProject> event) {
                EventProbeProject probe = event.getSelectedItem();
                updateItem(probe);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.PROBE_PROPERTIES,propertiesListener);

        // The user function frame also registers OBJECT_PROPERTIES with its own type check. This
        // listener acts only when the selected item is an event probe, then refreshes the toolbar
        // for the current selection.
        RBActionListener<EventProbeProject> objectPropertiesListener = new RBActionListener<EventProbeProject>() {
            public void actionPerformed(RBActionEvent<EventProbeProject> event) {
                if (event.getSelectedItem() instanceof EventProbeProject) {
                    updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.OBJECT_PROPERTIES,objectPropertiesListener);
    }

    /**
     * Show this frame and have the parent frame updated its contents
     */
    public void show(Object item) {
        // refresh makes the same tree update call again before reloading rows.
        parent.updateTreeFrame(73,tcon,false,true);
        refresh();
        resetHeaders();
    }

    public void refresh() {
        parent.updateTreeFrame(73,tcon,false,true);
        tableModel.removeAll();
        // Called right after removeAll, so the title reads 0 until addItem updates it for each
        // row.
        setTitle("Event Probes "+table.getRowCount()+" item(s)");
        // Detached so clearing and refilling rows fires no selection events. Every exit path
        // reattaches it: directly, through the nested refresh after a renewed session, or at the
        // end.
        table.getSelectionModel().removeListSelectionListener(lsl);
        try {
            Collection<EventProbeProject> probes=tcon.getEventProbes().values();
            for(EventProbeProject probe : probes)
            {
            	// A probe that is not yet loaded is fetched in full, and the loaded copy is the
            	// one shown and stored in the row label.
            	if(!probe.isLoaded())
            		probe=tcon.loadEventProbeProject(probe);
            	addItem(probe);
            }
        }
    	catch (AuthorizationException e) {
    		// Rows added before the failure stay in the table, the listener is restored and the
    		// method returns without clearing the selection.
    		RBException.handleAuthorizationException(e);
    		table.getSelectionModel().addListSelectionListener(lsl);
    		return;
    	}
    	catch (ExpiredSessionException e) {
    		// If the handler renews the session, the whole refresh starts over. Otherwise control
    		// falls through to the end with whatever rows were already added.
    		if (RBException.handleExpiredSessionException(e,tcon)) {
    			refresh();
    			return;
    		}
    	}
    	catch (UnexpectedException e) {
    		RBException.handleGlobalError(e);
    	}
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    public void addItem(Object item) {
        EventProbeProject probe = (EventProbeProject)item;
        Vector<Object> data = new Vector<Object>();
        // The probe is stored as the label's value; removeItem, updateItem and the selection
        // lookups read it back from column 1.
        JLabel label = new RBLabel("",RBResourceManager.getImageResource("event_probe.gif"),probe);
        data.add(probe.getExclusiveLock());
        data.add(label);
        data.add(probe.getName());
        data.add(probe.getMonitoredDatasource().getName());
        data.add(probe.getOwner().getName());
        // Newlines become spaces so a multi-line description fits on one table line. A null
        // description stays null.
        if (probe.getDescription() != null)
            data.add(probe.getDescription().replace('\n',' '));
        else
            data.add(null);
        // Flags are "rw" for readable and writable, "r" or "w" for one of them, and empty for
        // neither.
        String attr = "";
        if (probe.isReadable())
            attr = "r";
        if (probe.isWritable())
            attr += "w";
        data.add(attr);
        tableModel.addRow(data);
        setTitle("Event Probes "+table.getRowCount()+" item(s)");
    }

    public void removeItem(Object item) {
        EventProbeProject probe= (EventProbeProject)item;
        // Linear scan by id; only the first matching row is removed.
        for(int i=0;i<tableModel.getRowCount();i++)
        {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            EventProbeProject probeAtRow = (EventProbeProject)label.getValue();
            if(probeAtRow.getId()==probe.getId())
            {
                tableModel.removeRow(i);
                break;
            }
        }
        // Selection is cleared even when no row matched, and the title is recounted either way.
        table.clearSelection();
        setTitle("Event Probes "+table.getRowCount()+" item(s)");
    }

    public void updateItem(Object item)
    {
        EventProbeProject probe=(EventProbeProject)item;
        int updatedRow=-1;
        // The scan has no break, so if several rows share the id, updatedRow ends on the last of
        // them.
        for(int i=0;i<tableModel.getRowCount();i++)
        {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            EventProbeProject probeAtRow = (EventProbeProject)label.getValue();
            if(probeAtRow.getId()==probe.getId())
            {
                updatedRow=i;
            }
        }
        // If this entry is not shown in the table, do nothing
        if (updatedRow == -1)
            return;

        // Cells are written straight into the model's data vector, which fires no model change
        // events. The repaint at the end is what redraws the row.
        RBTableModel model = (RBTableModel)table.getModel();
        Vector<Object> dataRow = model.getDataVector().elementAt(updatedRow);
        RBLabel label = (RBLabel)dataRow.elementAt(1);
        // Replacing the label's value means later lookups, double-clicks and menus get the updated
        // probe object.
        label.setValue(probe);
        dataRow.setElementAt(probe.getExclusiveLock(),0);
        dataRow.setElementAt(probe.getName(),2);
        dataRow.setElementAt(probe.getMonitoredDatasource().getName(),3);
        dataRow.setElementAt(probe.getOwner().getName(),4);
        if (probe.getDescription() != null)
            dataRow.setElementAt(probe.getDescription().replace('\n',' '),5);
        else
            dataRow.setElementAt(null,5);
        String attr = "";
        if (probe.isReadable())
            attr = "r";
        if (probe.isWritable())
            attr += "w";
        dataRow.setElementAt(attr,6);
        table.repaint();
    }

    protected void doubleClick(Object object) {
        // Items of any other type are ignored. A probe opens the same properties action the menu
        // uses.
        if (object instanceof EventProbeProject) {
            EventProbePropertiesAction action = (EventProbePropertiesAction)RBActionFactory.getInstance().getAction(EventProbePropertiesAction.class);
            action.simulateActionPerformed(tcon,(EventProbeProject)object);
        }
    }

    public void showPopupMenu(Object source,int x,int y) {
        RBPopupMenu menu = RBEventProbeActionMenu.getInstance().getPopupMenu(tcon,getSelectedItems(),false);
        menu.show((Component)source, x,y);
    }

    public void showDynamicToolBar() {
        RBEventProbeActionMenu.getInstance().updateConsoleToolBars(tcon,getSelectedItems());
    }

    protected void deleteKeyUsed() {
        // The del key was used to perform a delete, so we need to do
        // the same thing that the menu delete action would have done
        Set<EventProbeProject> probes = new LinkedHashSet<EventProbeProject>();
        for (Object object : this.getSelectedItems())
            probes.add((EventProbeProject)object);
        EventProbeDeleteAction action = (EventProbeDeleteAction)RBActionFactory.getInstance().getAction(EventProbeDeleteAction.class);
        action.simulateActionPerformed(tcon,probes);
    }

    protected int getMinResizeWidth() {
        return 400;
    }
}
