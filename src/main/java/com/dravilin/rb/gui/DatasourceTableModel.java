package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of datasources, one per row, used by the two lists of RBDatasourceAdder.
 * Column 0 holds the datasource itself, column 1 the name of its type. A datasource is listed at
 * most once.
 */
class DatasourceTableModel extends AbstractTableModel {
	private static final String[] columnNames = { "Datasource", "Type" };
	private LinkedList<Datasource> datasources = new LinkedList<Datasource>();

	/**
	 * Lists the readable datasources of the appliance.
	 */
	public DatasourceTableModel(TsunamiConn tcon) {
		load(tcon);
	}

	private void load(TsunamiConn tcon) {
		try {
			datasources = new LinkedList<Datasource>(tcon.getDatasources(true).values());
		} catch (AuthorizationException ae) {
			RBException.handleAuthorizationException(ae);
		} catch (ExpiredSessionException se) {
			// A true result means the session was renewed, so the list is read again.
			if (RBException.handleExpiredSessionException(se, tcon)) {
				load(tcon);
			}
		} catch (UnexpectedException ue) {
			RBException.handleGlobalError(ue);
		}
	}

	/**
	 * Lists a copy of the given datasources; null gives an empty list.
	 */
	public DatasourceTableModel(LinkedList<Datasource> initialDatasources) {
		if (initialDatasources != null) {
			datasources.addAll(initialDatasources);
		}
	}

	public int getRowCount() {
		return datasources.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return (column == 0) ? Datasource.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		Datasource ds = datasources.get(row);
		if (column == 0) {
			return ds;
		}
		return ds.getDatasourceType().getName();
	}

	public Datasource getDatasourceAt(int row) {
		return datasources.get(row);
	}

	/**
	 * Appends the given datasources that are not listed yet, in their order.
	 */
	public void addDatasources(Object[] added) {
		for (Object ds : added) {
			if (!datasources.contains(ds)) {
				datasources.add((Datasource) ds);
			}
		}
		fireTableDataChanged();
	}

	public void removeDatasources(Object[] removed) {
		for (Object ds : removed) {
			datasources.remove(ds);
		}
		fireTableDataChanged();
	}

	/**
	 * Empties the list.
	 * @return the datasources that were listed, in their order
	 */
	public Object[] clear() {
		Object[] removed = datasources.toArray();
		datasources.clear();
		fireTableDataChanged();
		return removed;
	}

	public LinkedList<Datasource> getDatasources() {
		return datasources;
	}
}
