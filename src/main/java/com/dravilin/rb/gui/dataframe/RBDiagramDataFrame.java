/*
 * Lists one connection's diagrams as table rows with a lock cell, an icon label, name, owner,
 * description and read/write flags. refresh fetches the diagrams through tcon.getDiagrams and
 * rebuilds every row. Listeners registered with RBMediator in the constructor add, remove, rewrite
 * or rebuild rows when diagram events arrive. Each row's column 1 label holds its Diagram, and
 * removeItem and updateItem find a row by comparing that diagram's id.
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
import com.dravilin.rb.gui.menu.RBDiagramActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RBDiagramDataFrame extends RBTabledDataFrame {

	/**
	 * Connection for this frame. It is set in the constructor before initActions runs, since every
	 * listener registration passes it to RBMediator.
	 */
	private TsunamiConn tcon;

	public RBDiagramDataFrame(ConsoleFrame parent, TsunamiConn tcon) {

		super(parent, tcon);
		this.tcon = tcon;

		setTitle("Diagrams 0 item(s)");
		// The six column classes match the six headers, and addItem adds its values in the same
		// order.
		RBTableModel model = new RBTableModel(new Class[] {Lock.class, RBLabel.class, String.class, String.class, String.class, String.class });
		String[] columns = { "", "", "Name", "Owner", "Description", "Flags" };
		model.setColumnIdentifiers(columns);
		setTableModel(model);
		setFixedColumnWidth(0, 10);
		setFixedColumnWidth(1, 18);
		setColumnWidth(2, 160);
		setColumnWidth(3, 130);
		setColumnWidth(4, 300);
		setColumnWidth(5, 55);

		initActions();
	}

	private void initActions() {
	    
	    RBActionListener<Diagram> refreshListListener = new RBActionListener<Diagram>() {
            
            public void actionPerformed(RBActionEvent<Diagram> event) {
                
                refresh();
            }
        };
        
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DIAGRAM_REFRESH_LIST, refreshListListener);
	    
	    RBActionListener<Diagram> propertiesListener = new RBActionListener<Diagram>() {
	        
	        public void actionPerformed(RBActionEvent<Diagram> event) {
	            
	            updateItem(event.getSelectedItem());
	            showDynamicToolBar();
	        }
	    };
	    
	    RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DIAGRAM_PROPERTIES, propertiesListener);
	    
	    RBActionListener<Diagram> deleteListener = new RBActionListener<Diagram>() {
            
            public void actionPerformed(RBActionEvent<Diagram> event) {
                
                removeItem(event.getSelectedItem());
            }
        };
        
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DIAGRAM_DELETE, deleteListener);
	    
	    // Adds the new diagram, selects the last row on the assumption that the new row is last,
	    // and reports the addition on the status line.
	    RBActionListener<Diagram> newListener = new RBActionListener<Diagram>() {
            
            public void actionPerformed(RBActionEvent<Diagram> event) {
                
                Diagram diagram = event.getSelectedItem();
                addItem(diagram);
                int lastRow = table.getRowCount() - 1;
                table.setRowSelectionInterval(lastRow, lastRow);
                setStatusMessage("Diagram Added");
            }
        };
        
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.DIAGRAM_NEW, newListener);
        
        // The instanceof check lets only Diagram items, never null or other objects, reach the
        // cast in updateItem.
        RBActionListener<Diagram> objectPropertiesListener = new RBActionListener<Diagram>() {
            
            public void actionPerformed(RBActionEvent<Diagram> event) {
                
                if(event.getSelectedItem() instanceof Diagram) {
                    RBDiagramDataFrame.this.updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        };
        
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);
	}

    /**
     * The item argument is ignored: showing this frame always refetches the list and resets the
     * headers.
     */
    public void show(Object item) {
    	refresh();
    	resetHeaders();
    }

	/**
	 * Rows are cleared and the title set before the fetch, so a failed fetch leaves an empty list
	 * titled "Diagrams 0 item(s)".
	 */
	public void refresh() {
		tableModel.removeAll();
		setTitle("Diagrams " + table.getRowCount() + " item(s)");
		table.getSelectionModel().removeListSelectionListener(lsl);
		
		// Starts as an empty map, so when an exception is handled without a retry, the loop below
		// adds no rows.
		Map<Integer, Diagram> diagrams = new HashMap<>();
		
        try {
            diagrams = tcon.getDiagrams();
        } catch(AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch(ExpiredSessionException e) {
            // When the expired session is handled, the whole refresh runs again and this call
            // returns at once, so rows are not added twice. Otherwise it goes on with the empty
            // map.
            if(RBException.handleExpiredSessionException(e, tcon)) {
                refresh();
                return;
            }
        } catch(UnexpectedException e) {
            RBException.handleGlobalError(e);
        }

		// Rows follow whatever iteration order the returned map gives, and addItem updates the
		// title count for each one.
		for(Diagram diagram : diagrams.values()) {
			addItem(diagram);
		}

		table.clearSelection();
		table.getSelectionModel().addListSelectionListener(lsl);
		table.repaint();
	}

	/**
	 * Builds one row and appends it. Every diagram gets the same diagram.gif icon, and the flags
	 * follow the same rule: "r", "w", "rw" or an empty string.
	 */
	public void addItem(Object item) {

		Diagram diagram = (Diagram) item;

		Vector<Object> data = new Vector<Object>();

		RBLabel label = new RBLabel(RBResourceManager.getImageResource("diagram.gif"), diagram);
		
		data.add(diagram.getExclusiveLock());
		data.add(label);
		data.add(diagram.getName());
		data.add(diagram.getOwner().getName());
		data.add(diagram.getDescription());
		
		String attr = "";
        
        if(diagram.isReadable()) {
            attr = "r";
        }
        
        if(diagram.isWritable()) {
            attr += "w";
        }
        
      	data.add(attr);
		tableModel.addRow(data);
		setTitle("Diagrams " + table.getRowCount() + " item(s)");
	}

	/**
	 * Removes at most the first row with a matching diagram id. With no match the selection is
	 * still cleared and the title reset.
	 */
	public void removeItem(Object item) {

		Diagram diagram = (Diagram) item;

		for (int i = 0; i < tableModel.getRowCount(); i++) {

			RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
			Diagram tempDiagram = (Diagram) label.getValue();

			if (tempDiagram.getId() == diagram.getId()) {
				tableModel.removeRow(i);
				break;
			}
		}

		table.clearSelection();
		setTitle("Diagrams " + table.getRowCount() + " item(s)");
	}

	/**
	 * Rewrites a listed diagram's row in place, but only while some row is selected. With no
	 * selection it returns before searching, even when the diagram is listed.
	 */
	public void updateItem(Object item) {

		if (table.getSelectedRow() == -1) return;

		RBTableModel model = (RBTableModel) table.getModel();

		Diagram diagram = (Diagram) item;

		int updatedRow = -1;

		for (int i = 0; i < tableModel.getRowCount(); i++) {

			RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
			Diagram tempDiagram = (Diagram) label.getValue();

			if (tempDiagram.getId() == diagram.getId()) {
				updatedRow = i;
				break;
			}
		}

		if (updatedRow == -1) return;

		// The column 1 label is kept and given the new Diagram as its value, since the icon never
		// changes. The other cells are written into the row vector, and the repaint shows them.
		Vector<Object> dataRow = (Vector<Object>) model.getDataVector().elementAt(updatedRow);

		RBLabel label = (RBLabel) dataRow.elementAt(1);
		label.setValue(diagram);
		
        dataRow.setElementAt(diagram.getExclusiveLock(), 0);
		dataRow.setElementAt(diagram.getName(), 2);
		dataRow.setElementAt(diagram.getOwner().getName(), 3);
		dataRow.setElementAt(diagram.getDescription(), 4);
		
		String attr = "";
        
        if (diagram.isReadable()) {
            attr = "r";
        }
        
        if (diagram.isWritable()) {
            attr += "w";
        }
        
        dataRow.setElementAt(attr, 5);
		table.repaint();
	}

    protected void doubleClick(Object object) {

        // A double-click runs the properties action, taken from RBActionFactory, for the clicked
        // diagram.
        DiagramPropertiesAction action = (DiagramPropertiesAction) RBActionFactory.getInstance().<DiagramPropertiesAction>getAction(DiagramPropertiesAction.class);
        action.simulateActionPerformed(tcon, (Diagram)object);
    }

	public void showPopupMenu(Object source, int x, int y) {

		RBPopupMenu menu = RBDiagramActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
		menu.show((Component) source, x, y);
	}

	public void showDynamicToolBar() {
	    
	    RBDiagramActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
	}
	
    /**
     * The LinkedHashSet keeps the selection order and drops repeats before the factory's delete
     * action runs on all the selected diagrams.
     */
    protected void deleteKeyUsed() {
                
        Set<Diagram> diagrams = new LinkedHashSet<Diagram>();
        
        for(Object object : getSelectedItems()) {
            diagrams.add((Diagram)object);
        }
        
        DiagramDeleteAction action = (DiagramDeleteAction)RBActionFactory.getInstance().<DiagramDeleteAction>getAction(DiagramDeleteAction.class);
        action.simulateActionPerformed(tcon, diagrams);
    }
}
