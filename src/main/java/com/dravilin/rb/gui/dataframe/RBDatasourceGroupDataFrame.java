/*
 * Shows one connection's datasources as table rows, each with a lock cell, a status icon label,
 * several text fields and a read/write flags cell. refresh asks the parent to update the
 * datasource group in the tree frame, then rebuilds the rows from that group node's children.
 * Listeners registered with RBMediator at construction keep the table in step with datasource
 * events: new adds a row, delete removes one, connect, disconnect and properties rewrite one, and
 * list refresh rebuilds them all. A row is matched to its datasource by id, through the Datasource
 * held in the column 1 label, so removeItem and updateItem depend on that label being in place.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBDatasourceActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.SupportedDBS;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class RBDatasourceGroupDataFrame extends RBTabledDataFrame {
    
	public RBDatasourceGroupDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
	    
		super(parent, tcon);
	
		setTitle("Datasources 0 item(s)");
		// The column classes line up with the nine headers below: a Lock column and an RBLabel
		// column, then seven String columns. addItem must add its values in this same order.
		RBTableModel model = new RBTableModel(new Class[] {Lock.class, RBLabel.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class});
		String[] columns = {"", "", "Name", "Owner", "Type", "Host", "Database", "User Name", "Flags"};
		model.setColumnIdentifiers(columns);
		setTableModel(model);
		// The two unnamed icon columns get fixed 18-pixel widths, and column 7 (User Name) is the
		// only column left without a set width.
		setFixedColumnWidth(0, 18);
		setFixedColumnWidth(1,18);
		setColumnWidth(2, 120);
		setColumnWidth(3, 120);
		setColumnWidth(4, 120);
		setColumnWidth(5, 120);
		setColumnWidth(6, 120);
		setColumnWidth(8, 55);
		
		// Listeners are registered only after the model exists, because each of them reads or
		// changes tableModel and table.
		initActions();
	}
	
	private void initActions() {
	    
	    // Adds the new datasource and selects it, assuming the added row is the last one in the
	    // table. For example, with four rows already listed, the new row gets index 4, which is
	    // getRowCount() - 1.
	    RBActionListener<Datasource> newListener = new RBActionListener<Datasource>() {
	        
	        public void actionPerformed(RBActionEvent<Datasource> event) {
	            
	            Datasource datasource = event.getSelectedItem();
	            addItem(datasource);
	            int lastRow = table.getRowCount() - 1;
	            table.setRowSelectionInterval(lastRow, lastRow);
	        }
	    };
	    
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_NEW, newListener);
	    
	    RBActionListener<Datasource> deleteListener = new RBActionListener<Datasource>() {
	        
	        public void actionPerformed(RBActionEvent<Datasource> event) {
	            
	            Datasource datasource = event.getSelectedItem();
	            removeItem(datasource);
	        }
	    };
	    
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_DELETE, deleteListener);
	    
	    // One listener serves connect, disconnect and properties, because each only changes how an
	    // existing row looks. updateItem therefore rewrites that row in place rather than
	    // rebuilding the list.
	    RBActionListener<Datasource> connectListener = new RBActionListener<Datasource>() {
	        
	        public void actionPerformed(RBActionEvent<Datasource> event) {
	            
	            Datasource datasource = event.getSelectedItem();
	            updateItem(datasource);
	        }
	    };
	    
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_CONNECT, connectListener);
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_DISCONNECT, connectListener);
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_PROPERTIES, connectListener);
	    
	    RBActionListener<Datasource> refreshListListener = new RBActionListener<Datasource>() {
	        
	        public void actionPerformed(RBActionEvent<Datasource> event) {
	            
	            refresh();
	        }
	    };
	    
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DATASOURCE_REFRESH_LIST, refreshListListener);
	    
	    // The instanceof check skips any event whose item is not a Datasource, a null item
	    // included, so only datasources reach the cast in updateItem. The toolbar is then
	    // refreshed for the current selection.
	    RBActionListener<Datasource> objectPropertiesListener = new RBActionListener<Datasource>() {
            
            public void actionPerformed(RBActionEvent<Datasource> event) {
                
                if(event.getSelectedItem() instanceof Datasource) {
                    RBDatasourceGroupDataFrame.this.updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        };
        
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);
	}	
	
    /**
     * The item argument is not used: showing this frame always rebuilds the whole list and then
     * resets the column headers.
     */
    public void show(Object item) {
    	refresh();
    	resetHeaders();
    }

	/**
	 * Rebuilds every row from the tree frame, not from the server. Each child of the group node
	 * must hold a Datasource as its value, and rows appear in the order the tree holds the
	 * children.
	 */
	public void refresh() {
	    
		// 3 is the tree node type of the datasource group
		parent.updateTreeFrame(3, tcon, false, true);
		tableModel.removeAll();
		// The selection listener is detached while the rows are rebuilt and reattached only after
		// clearSelection, so neither the refill nor the clearing is reported to it.
		table.getSelectionModel().removeListSelectionListener(lsl);
		
        RBMutableTreeNode dsGroupNode = parent.getTreeFrame().getNode(tcon, 3, null);
        
        // Each child adds one row, and addItem updates the title count as it goes.
        for(Iterator i = dsGroupNode.getChildren().iterator(); i.hasNext(); ) {
            
            RBMutableTreeNode dsNode = (RBMutableTreeNode)i.next();
            Datasource ds = (Datasource)dsNode.getValue();
            addItem(ds);
        }
        
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
	}

	/**
	 * Builds one row in column order and appends it. The item must be a Datasource with a type and
	 * an owner, since both are read without a null check.
	 */
	public void addItem(Object item) {
	    
	    Datasource ds = (Datasource)item;
	    SupportedDBS dbs = ds.getDatasourceType();
	    
	    Vector<Object> data = new Vector<Object>();
	    
	    RBLabel label;
	    
	    // general type 1 is LDAP, 3 is WebDAV, anything else a database;
	    // status 1 is active, 2 inactive, anything else unknown
	    if(ds.getDatasourceType().getGeneralType() == 1) {
	        
	        // The status is asked of tcon again in each test, so a datasource that is not active
	        // costs two calls. For example, general type 3 with status 2 gives the WebDAV inactive
	        // icon.
	        if(tcon.getDatasourceStatus(ds) == 1) {
	            label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_active.gif"), ds);
	        } else if(tcon.getDatasourceStatus(ds) == 2) {
	            label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_inactive.gif"), ds);
	        } else {
	            label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_unknown.gif"), ds);
	        }
	        
	    } else if(ds.getDatasourceType().getGeneralType() == 3) {
	        
            if(tcon.getDatasourceStatus(ds) == 1) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_active.gif"), ds);
            } else if(tcon.getDatasourceStatus(ds) == 2) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_inactive.gif"), ds);
            } else {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_unknown.gif"), ds);
            }
                        
	    } else {
	        
            if(tcon.getDatasourceStatus(ds) == 1) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_active.gif"), ds);
            } else if(tcon.getDatasourceStatus(ds) == 2) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_inactive.gif"), ds);
            } else {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_unknown.gif"), ds);
            }
	    }
	    
	    // The label shows only its icon, but the Datasource it holds is what removeItem and
	    // updateItem read back to find this row.
	    label.setShowIconOnly(true);
	    
	    data.add(ds.getExclusiveLock());
	    data.add(label);
	    data.add(ds.getName());
	    data.add(ds.getOwner().getName());
	    data.add(dbs.getName());
	    data.add(ds.getHost());
	    data.add(ds.getDatabase());
	    data.add(ds.getUsername());
	    
	    // The flags are "r" when readable, "w" when writable, "rw" when both and an empty string
	    // when neither. For example, a datasource that is readable but not writable gives "r".
	    String attr = "";
	    
	    if(ds.isReadable()) {
	        attr = "r";
	    }
	    
	    if(ds.isWritable()) {
	        attr += "w";
	    }
	    
      	data.add(attr);
      	tableModel.addRow(data);  	
      	// The count is read from the table after the row is added, so a fifth add gives
      	// "Datasources 5 item(s)".
      	setTitle("Datasources " + table.getRowCount() + " item(s)");
	}

	/**
	 * Removes at most the first row whose datasource id equals the given one. With no match
	 * nothing is removed, but the selection is still cleared and the title reset.
	 */
	public void removeItem(Object item) {
	    
	    Datasource datasource = (Datasource)item;
		
		for (int i = 0; i < tableModel.getRowCount(); i++) {
		    
		    RBLabel label = (RBLabel)tableModel.getValueAt(i, 1);
		    Datasource tempDS = (Datasource)label.getValue();
			
			if (tempDS.getId() == datasource.getId()) {
				tableModel.removeRow(i);
				break;
			}
		}
		
		table.clearSelection();
		setTitle("Datasources " + table.getRowCount() + " item(s)");
	}

	/**
	 * Pushes the datasource to the tree frame first, then, if it is listed, rewrites its table row
	 * cell by cell from the new values.
	 */
	public void updateItem(Object item) {
	    
	    Datasource ds = (Datasource)item;
	    
	    parent.getTreeFrame().updateItem(tcon, ds, false);
	    
	    int updatedRow = -1;
	    
	    for (int i = 0; i < tableModel.getRowCount(); i++) {
	        
	        RBLabel label = (RBLabel)tableModel.getValueAt(i, 1);
	        Datasource tempDS = (Datasource)label.getValue();
	        
	        if (tempDS.getId() == ds.getId()) {
	            updatedRow = i;
	            break;
	        }
	    }
	    
	    // A datasource that is not in the table stops here, after the tree has already been
	    // updated.
	    if (updatedRow == -1) return;
	    
	    // Cells are written straight into the model's row vector rather than through setValueAt,
	    // and the final table.repaint is what puts them on screen.
	    Vector<Object> dataRow = tableModel.getDataVector().elementAt(updatedRow);
	    
	    RBLabel label = (RBLabel)dataRow.elementAt(1);
	    label.setValue(ds);
	    
        // The icon is chosen again under the same type and status rules as addItem, because a
        // connect or disconnect changes the status. The new label replaces the old one in column 1
        // below.
        if(ds.getDatasourceType().getGeneralType() == 1) {
            
            if(tcon.getDatasourceStatus(ds) == 1) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_active.gif"), ds);
            } else if(tcon.getDatasourceStatus(ds) == 2) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_inactive.gif"), ds);
            } else {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_ldap_unknown.gif"), ds);
            }
            
        } else if(ds.getDatasourceType().getGeneralType() == 3) {
            
            if(tcon.getDatasourceStatus(ds) == 1) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_active.gif"), ds);
            } else if(tcon.getDatasourceStatus(ds) == 2) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_inactive.gif"), ds);
            } else {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_webdav_unknown.gif"), ds);
            }
                        
        } else {
            
            if(tcon.getDatasourceStatus(ds) == 1) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_active.gif"), ds);
            } else if(tcon.getDatasourceStatus(ds) == 2) {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_inactive.gif"), ds);
            } else {
                label = new RBLabel(RBResourceManager.getImageResource("datasource_db_unknown.gif"), ds);
            }
        }
		
		SupportedDBS dbs = ds.getDatasourceType();
		
		dataRow.setElementAt(ds.getExclusiveLock(), 0);
		dataRow.setElementAt(label, 1);
		dataRow.setElementAt(ds.getName(), 2);
		dataRow.setElementAt(ds.getOwner().getName(), 3);
		dataRow.setElementAt(dbs.getName(), 4);
        dataRow.setElementAt(ds.getHost(), 5);
        dataRow.setElementAt(ds.getDatabase(), 6);
        dataRow.setElementAt(ds.getUsername(), 7);
        
        String attr = "";
        
        if(ds.isReadable()) {
            attr = "r";
        }
        
        if(ds.isWritable()) {
            attr += "w";
        }
        
      	dataRow.setElementAt(attr, 8);
		table.repaint();
	}

	/**
	 * Builds a popup from the datasource action menu for the current selection and shows it at x,
	 * y. source must be a Component.
	 */
	public void showPopupMenu(Object source, int x, int y) {
		RBPopupMenu menu = RBDatasourceActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
		menu.show((Component) source, x, y);
	}
	
	/**
	 * Updates the console toolbars from the datasource action menu to match the rows now selected.
	 */
	public void showDynamicToolBar() {
	    RBDatasourceActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
	}

    /**
     * A double-click runs the properties action, taken from RBActionFactory, for the clicked
     * datasource, as if it had been chosen from a menu.
     */
    protected void doubleClick(Object object) {
        
        DatasourcePropertiesAction action = (DatasourcePropertiesAction)RBActionFactory.getInstance().<DatasourcePropertiesAction>getAction(DatasourcePropertiesAction.class);
        action.simulateActionPerformed(tcon, (Datasource)object);
    }
    
    /**
     * The LinkedHashSet keeps the selected datasources in selection order and drops any repeats
     * before the delete action runs on all of them. A new DatasourceDeleteAction is built here
     * rather than taken from the factory.
     */
    protected void deleteKeyUsed() {
        
        Set<Datasource> datasources = new LinkedHashSet<Datasource>();
        
        for(Object object : getSelectedItems()) {
            datasources.add((Datasource)object);
        }
        
        DatasourceDeleteAction action = new DatasourceDeleteAction();
        action.simulateActionPerformed(tcon, datasources);
    }
	
	protected int getMinResizeWidth() {
		return 400;
	}
}
