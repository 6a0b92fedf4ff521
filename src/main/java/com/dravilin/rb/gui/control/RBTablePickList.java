package com.dravilin.rb.gui.control;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A RBPickList whose elements are Table objects.
 * <p>
 * The pick list uses a special class of SelectionManager to optionally 
 * prevent tables without primary keys from being selected.
 */
public class RBTablePickList extends RBPickList {

	/**
	 * When true, tables with no primary key are drawn gray, reported as unselected, and refused by
	 * selectionAllowed.
	 */
	private boolean disableKeylessTables;
	private TsunamiConn tcon;
	
	public RBTablePickList(TsunamiConn tcon, boolean disableKeylessTables, String sourceHeader, String destinationHeader) {
		super(sourceHeader, destinationHeader);
		this.disableKeylessTables = disableKeylessTables;
		this.tcon = tcon;
		//Set the list cell rendering for Table objects
		source.setCellRenderer(new TablePickerRenderer(sourceModel));
		destination.setCellRenderer(new TablePickerRenderer(destinationModel));
		// These models report disabled items as unselected even when they were clicked.
		source.setSelectionModel(new TablePickerSelectionModel(sourceModel));
		destination.setSelectionModel(new TablePickerSelectionModel(destinationModel));
		/** Replace the inherited selectionManager with a TablePickerSelectionManager **/
		selectionManager = new TablePickerSelectionManager();
	}
	
	public RBTablePickList(TsunamiConn tcon, boolean disableKeylessTables) {
		this(tcon,disableKeylessTables, "All Tables", "Selected Tables");
	}

	/** Load all tables of the datasource into the source model **/
	public void loadDatasourceTables(Datasource ds) {
		/** reset source list **/
		setSourceItems(new HashSet());
		// The source list is emptied before the null check, so a null datasource leaves it empty.
		if (ds == null)
			return;
		try {
			for(Table table: tcon.getTablesByDatabase(ds).values()) {
				addSourceItem(table);
			} 
		} catch (AuthorizationException aex) {
			RBException.handleAuthorizationException(aex);
		} catch (ExpiredSessionException esex) {
			if (RBException.handleExpiredSessionException(esex,tcon)) {
				// Retried only when the handler reports success; the reset at the top keeps the
				// retry from adding tables twice.
				loadDatasourceTables(ds);
			}
		} catch (UnexpectedException uex) {
			RBException.handleGlobalError(uex);
		} catch (Exception ex) {
			RBException.handleGlobalError(ex);
		}
	}
	
	private boolean isItemEnabled(Object item) {
		// Anything that is not a Table is always disabled. With keyless tables allowed, every
		// Table is enabled; otherwise at least one primary key is needed.
		if (item instanceof Table == false)
			return false;
		if (disableKeylessTables == false)
			return true;
		Table table = (Table)item;
		return table.getPrimaryKeys().size() > 0;
	}
	
	/** 
	 * Rendering class for TablePickList. Will set list elements to gray
	 * if they are disabled according to isItemEnabled.
	 */
	private class TablePickerRenderer extends RBListCellRenderer {
		
		private ListModel listModel;
		
		public TablePickerRenderer(ListModel listModel) {
			this.listModel = listModel;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			//Is it disabled?
			if (isItemEnabled(value) == false) {
				label.setForeground(Color.GRAY);
			}
			return label;
		}
	}

	/**
	 * Selection model class for TablePickList. Reports disabled list elements as not selected.
	 */
	private class TablePickerSelectionModel extends DefaultListSelectionModel {

		private ListModel listModel;

		public TablePickerSelectionModel(ListModel listModel) {
			super();
			this.listModel = listModel;
		}

		@Override
	    public boolean isSelectedIndex(int index) {
	    	// The underlying selection is kept; only the reported state hides disabled items.
	    	Object item = listModel.getElementAt(index); 
	    	//If it's selected AND enabled, return true
	    	return super.isSelectedIndex(index) && isItemEnabled(item);
	    }
	}

	private class TablePickerSelectionManager implements RBPickList.SelectionManager {

		public boolean selectionAllowed(Object item) {
			return isItemEnabled(item);
		}
		
	}
}
