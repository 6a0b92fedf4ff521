package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.model.util.KeyValue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model of key/value mappings. Column 0 holds an icon, column 1 the key and column 2 the
 * mapped value. One extra last row is always shown for entering a new mapping. Edits arrive
 * through editingStopped, and the selected row through valueChanged.
 */
class MappingTableModel implements TableModel, CellEditorListener, ListSelectionListener {
	private boolean caseSensitive = false;
	private LinkedList<TableModelListener> listeners;
	private LinkedList<KeyValue> mappings;
	/**
	 * -1 means no row is selected, so no arrow icon is drawn.
	 */
	private int selectedIndex = -1;

	// Create new model with empty mapping list
	public MappingTableModel(boolean caseSensitive) {
		this(null, caseSensitive);
	}

	// Create new model with specified initial set of mappings
	public MappingTableModel(Set<KeyValue> newMappings, boolean caseSensitive) {
		listeners = new LinkedList<TableModelListener>();
		this.caseSensitive = caseSensitive;

		// Create backing list
		mappings = new LinkedList<KeyValue>();

		// Add mappings from given set
		if (newMappings != null) {
			// Rows take the iteration order of the given set.
			for (KeyValue mapping : newMappings) {
				mappings.add(mapping);
			}
		}
	}

	// JTable callback functions
	@Override
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Changes the value of caseSensitive If the new value is false, then the
	 * system will inform user of potential key collisions.
	 * 
	 * @param newMode
	 *            whether or not the new value will be case sensitive
	 * @return true if the change was accepted; false if rejected
	 */
	public boolean changeCaseSensitive(boolean newMode) {
		// If changing to case insensitive, check for collisions and inform user
		if (!newMode) {
			// Only a switch to case-insensitive can make keys collide, so only that switch asks
			// the user.
			if (!acceptCollisions()) {
				return false;
			}
		}

		caseSensitive = newMode;
		update();
		return true;
	}

	/**
	 * If there are duplicate mappings, then warn the user that they will be
	 * lost if they proceed
	 * 
	 * @return true if the user doesn't care about the collisions; otherwise
	 *         false
	 */
	private boolean acceptCollisions() {
		if (containsDuplicates()) {
			int option = RBOptionPane.showConfirmDialog(	null, 
															"Switching to case-insensitive will cause duplicate keys. Do you want to continue?", 
															"Key Collisions Detected", 
															JOptionPane.YES_NO_OPTION,
															JOptionPane.WARNING_MESSAGE);
			// Any answer other than No, including closing the dialog, accepts the collisions.
			if (option == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Iterates through the mappings and checks each key against those that
	 * existed previously
	 * 
	 * @return true if we find a duplicate; otherwise false
	 */
	private boolean containsDuplicates() {
		HashSet<String> s = new HashSet<String>();
		for (int i = 0; i < mappings.size(); i++) {
			// Keys are compared upper-cased whatever the current mode, so "key" and "KEY" count as
			// one. Keys must be Strings for this cast.
			String nextKey = ((String) mappings.get(i).getKey()).toUpperCase();
			// If we found a duplicate, then return true
			if (s.contains(nextKey)) {
				return true;
			}
			// Remember this key so we can identify duplications
			else {
				s.add(nextKey);
			}
		}
		return false;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return ImageIcon.class;
		}
		return String.class;
	}
	
	@Override
	public int getColumnCount() {
		return 3; // Three columns - icon, key and value
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "";
		}
		else if (columnIndex == 1) {
			return "Key";
		}
		return "Mapping";
	}

	// Deletes all rows from the table
	public void clear() {
		mappings.clear();
		fireTableChanged();
	}

	// Forces table update
	public void update() {
		fireTableChanged();
	}

	// Returns current number of rows
	@Override
	public int getRowCount() {
		// The extra row is the add row, so the count is never 0.
		return mappings.size() + 1; // Each mapping gets its own row, plus
									// one extra
	}
	
	// Adds mapping retrieved from file import
	public void importMapping(KeyValue newKV, boolean overwriteExisting) {

		// If its an invalid key, then don't accept it unless overwriting
		if (acceptMapping(newKV, false, false)) {
			// The new mapping lands at index size-1, which is the row reported as inserted.
			mappings.add(newKV);
			fireTableChanged(new TableModelEvent(this, this.mappings.size() - 1, this.mappings.size() - 1, -1,
					TableModelEvent.INSERT));
		}
		else if (overwriteExisting && acceptMapping(newKV, true, false)) {
			int row = getIndex(newKV);
			// In case-insensitive mode the existing key may differ only in case.
			for (int i = 0; row < 0 && i < mappings.size(); i++) {
				if (((String) mappings.get(i).getKey()).toUpperCase().equals(((String) newKV.getKey()).toUpperCase())) {
					row = i;
				}
			}
			// Removing and re-adding at the same index keeps the row's position.
			mappings.remove(row);
			mappings.add(row, newKV);
			fireTableChanged(new TableModelEvent(this, row, row, -1, TableModelEvent.UPDATE));
		}
	}

	/**
	 * Finds the index of the mapping for the given KeyValue newKV
	 * 
	 * @param newKV
	 *            a KeyValue containing the key we are looking for
	 * @return the index of the KeyValue; -1 if not found
	 */
	public int getIndex(KeyValue newKV) {
		for (int i = 0; i < mappings.size(); i++) {
			// This is an exact, case-sensitive match, even in case-insensitive mode.
			if (mappings.get(i).getKey().equals(newKV.getKey())) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void editingStopped(ChangeEvent changeEvent) {

		// Ignore change events without a source
		if (changeEvent.getSource() == null) {
			return;
		}

		// The source must be a MappingCellEditor whose component is a JTextField.
		int row = ((MappingCellEditor) changeEvent.getSource()).getLastRow();
		int col = ((MappingCellEditor) changeEvent.getSource()).getLastCol();
		String entered = ((JTextField) ((MappingCellEditor) changeEvent.getSource()).getComponent()).getText();

		// Adding a new mapping from the extra last row
		if (row == mappings.size()) {
			KeyValue newKV = new KeyValue(null, null);
			if (col == 1) {
				// Typing a key gives an empty value and typing a value gives an empty key. A
				// second empty-key row is rejected as a duplicate of "".
				newKV = new KeyValue(entered, "");
			}
			if (col == 2) {
				newKV = new KeyValue("", entered);
			}

			// Check to see if valid key
			if (acceptMapping(newKV, false, true)) {
				mappings.add(newKV);
				fireTableChanged(new TableModelEvent(this, row, row, -1, TableModelEvent.INSERT));
			}
		}

		// Editing an existing mapping; the original is removed first so it
		// isn't counted as a duplicate of itself
		else if (row < mappings.size()) {
			KeyValue originalKV = mappings.get(row);
			mappings.remove(row);
			KeyValue newKV = new KeyValue(null, null);
			if (col == 1) {
				newKV = new KeyValue(entered, originalKV.getValue());
			}
			if (col == 2) {
				newKV = new KeyValue(originalKV.getKey(), entered);
			}

			// Reject if not valid, but re-add original
			if (acceptMapping(newKV, false, true)) {
				mappings.add(row, newKV);
				fireTableChanged(new TableModelEvent(this, row, row, -1, TableModelEvent.UPDATE));
			}
			else {
				// The original goes back at its old index, so a rejected edit leaves the list
				// unchanged.
				mappings.add(row, originalKV);
			}
			// This fires even on rejection so the table repaints the restored original.
			fireTableChanged(new TableModelEvent(this, row, row, -1, TableModelEvent.UPDATE));
		}
	}

	/**
	 * Determines if specified mapping is accepted
	 * 
	 * @param k
	 *            The KeyValue to test
	 * @param duplicatesOK
	 *            True => duplicates are OK; False => duplicates will invalidate
	 *            mapping
	 * @param showDialog
	 *            True => an error dialog will display if KeyValue is invalid;
	 *            False => no message
	 * @return False => mapping is invalid; True => valid mapping
	 */
	private boolean acceptMapping(KeyValue k, boolean duplicatesOK, boolean showDialog) {

		// Don't accept mapping if both key and value are empty
		if (k.getKey().equals("") && k.getValue().equals("")) {
			return false;
		}
		// Don't accept mapping if the key already exists
		else if (containsKey((String) k.getKey()) && !duplicatesOK) {
			if (showDialog) {
				RBOptionPane.showMessageDialog(	null, 
												new String("There is already a mapping with the key \"" + k.getKey().toString() + "\"."), 
												"Duplicate Key Entered", 
												JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		else { 
			return true;
		}
	}

	/**
	 * Determines if the new key is already in the list. If the mode is case
	 * insensitive, keys are compared ignoring case
	 * 
	 * @param key
	 *            the key to search for
	 * @return true if the key is found; otherwise false
	 */
	private boolean containsKey(String key) {
		for (int i = 0; i < mappings.size(); i++) {
			// An exact match always counts; in case-insensitive mode an upper-cased match counts
			// too.
			if (mappings.get(i).getKey().equals(key) || 
			!caseSensitive && ((String) mappings.get(i).getKey()).toUpperCase().equals(key.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the mapping of the specified row
	 * 
	 * @param row
	 *            The index of the mapping, which is equal to its row index
	 */
	public void deleteRow(int row) {
		// Out-of-range rows, including the add row, are ignored.
		if (row < 0 || row >= mappings.size()) {
			return;
		}

		mappings.remove(row);
		fireTableChanged(new TableModelEvent(this, row, row, -1, TableModelEvent.DELETE));

		// The selection is cleared so the arrow does not jump to the row that shifts into the
		// deleted index.
		selectedIndex = -1;
	}

	public void editingCanceled(ChangeEvent changeEvent) {
	}

	// If mappings are case insensitive, then upper case them before returning
	public LinkedList<KeyValue> getMappings() {
		// In case-insensitive mode the stored keys are upper-cased in place and no table event is
		// fired. The live backing list is returned, so callers' changes reach the table.
		if (!caseSensitive) {
			for (KeyValue kv : mappings) {
				kv.setKey(((String) kv.getKey()).toUpperCase());
			}
		}
		return mappings;
	}

	/**
	 * If the mode is case-insensitive, then the keys is returned UpperCase
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getValueAt(rowIndex, columnIndex, false);
	}

	/**
	 * @param absolute
	 *            if true, don't return keys in upper case
	 */
	public Object getValueAt(int rowIndex, int columnIndex, boolean absolute) {
		// If row index out of range, this is add mapping row (return star
		// image)
		if (rowIndex >= mappings.size() || rowIndex < 0) {
			if (columnIndex == 0) {
				return RBResourceManager.getImageResource("tablestar.gif");
			}
			return "";
		}

		KeyValue k = mappings.get(rowIndex);
		
		switch (columnIndex) {
		// Image column
		case 0:
			if (rowIndex == selectedIndex) { 
				return RBResourceManager.getImageResource("tablearrow.gif"); 
			}
			return null;
		// Key column
		case 1:
			if (!caseSensitive && !absolute) { 
				return ((String) k.getKey()).toUpperCase(); 
			}
			return k.getKey();
		// Mapped Value column
		case 2:
			return k.getValue();
		// For any other column index, return empty string
		default:
			return "";
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the key and value columns are editable; the icon column is not.
		return columnIndex > 0 ? true : false;
	}

	/**
	 * updates selectedIndex whenever a different row is selected
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The lead index is -1 when the selection is empty.
		this.selectedIndex = ((ListSelectionModel) e.getSource()).getLeadSelectionIndex();
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex){} // Not needed. Changes are publicized via callbacks.

	// Constructs new table changed event of the table
	private void fireTableChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	// Notifies listeners that table has changed
	private void fireTableChanged(TableModelEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).tableChanged(e);
		}
	}

	/**
	 * Checks whether there are no mappings in given table Does not count empty
	 * line
	 * 
	 * @return true if table is empty
	 */
	public boolean isEmpty() {
		// The add row is not counted.
		return mappings.size() == 0;
	}
}
