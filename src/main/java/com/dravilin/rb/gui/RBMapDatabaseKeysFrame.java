/*
 * Builds a modal dialog for choosing which columns of one datasource serve as each table's primary
 * keys, and stores those choices only through the connection's table settings. The constructor
 * loads every column grouped by table id and every table. It copies each table's current keys into
 * a working map keyed by full table name. Checkbox clicks, the auto-select heuristics, key import
 * from another database and undo all edit that working map. On confirm, the code checks the
 * five-key cap and sends only the tables whose working keys differ from their stored keys.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.control.RBTable;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.menu.RBTableActionMenu;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.KeyException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Index;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Each table row holds the table label in column 0 and one checkbox per table column after it.
 * Every checkbox carries its Column, and that Column leads back to the working key set in
 * stateMap.
 */
public class RBMapDatabaseKeysFrame extends ObjectDialog {
	    private RelationshipBuilder parent;
	    /**
	     * Holds this dialog so the anonymous button listeners can own their error dialogs.
	     */
	    private JDialog thisclass = this;
	    
		private Datasource ds;
		private JTable table;
		private RBTableModel model;
		private JScrollPane scroll;

		private JComboBox cbSchema;
		private JComboBox cbKeyFilter;
		private JButton btSelect;
		private JButton btUndo;
		private JButton btImport;
		private JButton btAdvanced;
		/**
		 * Holds the distinct schema names seen while loading, which fill the schema filter.
		 */
		private HashSet schemas;
		/**
		 * Maps a table's full name to its working key set, a clone of the stored keys. Edits here
		 * leave the Table's own keys unchanged until process compares the two.
		 */
		private HashMap stateMap;
		/**
		 * Maps a Table to the checked state of its row's checkboxes, in column order, as captured
		 * by saveState for undo.
		 */
		private HashMap savedRowHash;
		/**
		 * Null means every schema is shown.
		 */
		private String shownSchema;
		private String tableExpression;
		/**
		 * Index into the filter combo: 0 shows all tables, 1 tables without a key, 2 tables with
		 * keys, and 3 tables whose name matches tableExpression.
		 */
		private int keyFilter;
		private Map<Integer, Table> tablesByDS;
		private HashMap<Integer, Set<Column>> columnsByTable;


		public RBMapDatabaseKeysFrame(RelationshipBuilder parent, TsunamiConn tcon, Datasource ds) {
			super(parent, "Set Tsunami Keys in " + ds.getName(), tcon, true, false, ds);
			this.parent = parent;
			this.ds = ds;
			shownSchema = null;

			// In read-only mode, unless the dialog was opened as read-only, it closes before
			// anything is loaded.
			if (modeReadOnly && !openReadOnly) {
				dispose();
				return;
			}

			// init display properties
			setSize(785, 520);
			setLocationRelativeTo(parent);
			
			// init table items and scroll pane
			scroll = new JScrollPane();
			scroll.setBackground(Color.white);

			// The load order matters because initTable reads columnsByTable, tablesByDS and
			// stateMap. A failed load closes the dialog instead of showing an empty table.
			if (!loadColumns()) {
				dispose();
				return;
			}

			if (!loadState()) {
				dispose();
				return;
			}

			// initTable runs before init, so the table exists by the time init's button listeners
			// and filters can use it.
			initTable();
			init();
			setVisible(true);
		}  

		/**
		 * Initializes component parts.
		 */
		private void init() {
			cbSchema = new JComboBox();
			cbSchema.setPreferredSize(new Dimension(220, 23));
			cbSchema.setMinimumSize(new Dimension(220, 23));
			cbSchema.setEditable(false);
			cbSchema.setRenderer(new RBListCellRenderer());

			RBPanel schemaPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			schemaPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
			schemaPanel.add(cbSchema);
			
			RBPanel labelPanel = new RBPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
			labelPanel.add(new RBLabel("Schema:"));

			cbKeyFilter = new JComboBox();
			cbKeyFilter.setPreferredSize(new Dimension(220, 23));
			cbKeyFilter.setMinimumSize(new Dimension(220, 23));
			cbKeyFilter.setEditable(false);
			cbKeyFilter.setRenderer(new RBListCellRenderer());

			RBPanel filterPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
			filterPanel.add(cbKeyFilter);
			
			RBPanel labelPanel2 = new RBPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
			labelPanel2.add(new RBLabel("Show Tables:"));

			RBPanel topPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
			topPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			topPanel.add(labelPanel);
			topPanel.add(schemaPanel);
			topPanel.add(labelPanel2);
			topPanel.add(filterPanel);
			
			RBPanel tablePanel = new RBPanel(new BorderLayout());
			tablePanel.add(scroll, BorderLayout.CENTER);
			
			RBPanel textPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
			RBLabel label = new RBLabel("Set Primary Keys used by Tsunami (No changes are made to remote database):");
			textPanel.add(label);
			tablePanel.add(textPanel, BorderLayout.NORTH);
			tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			RBPanel mainPanel = new RBPanel(new BorderLayout());
			mainPanel.add(tablePanel, BorderLayout.CENTER);
	
			RBPanel tableButPanel = new RBPanel();
			btSelect = new JButton("Auto Select...");
			btSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Guessing works only on the selected rows, so with no rows selected there is
					// nothing to act on.
					if (table.getSelectedRowCount() == 0) {
						RBOptionPane.showMessageDialog(thisclass, "At least one table needs to be selected before guessing keys.", 
								"Insuffucient Tables", RBOptionPane.ERROR_MESSAGE);
					}
					else {
						launchGuessFrame();
					}
				}	
			});
			tableButPanel.add(btSelect);
	
			btUndo = new JButton("Undo Select");
			// Stays disabled until saveState or syncImport records or changes something that can
			// be reverted.
			btUndo.setEnabled(false);
			btUndo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					undo();
				}	
			});
			tableButPanel.add(btUndo);
	
			btImport = new JButton("Import Keys...");
			btImport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (table.getSelectedRowCount() == 0) {
						RBOptionPane.showMessageDialog(thisclass, "At least one table needs to be selected before importing keys.", 
								"Insuffucient Tables", RBOptionPane.ERROR_MESSAGE);
					}
					else {
						launchImportFrame();
					}
				}	
			});
			tableButPanel.add(btImport);
			
			mainPanel.add(tableButPanel, BorderLayout.SOUTH);
			
			RBPanel wrapperPanel = new RBPanel(new BorderLayout());
			wrapperPanel.add(topPanel, BorderLayout.NORTH);
			wrapperPanel.add(mainPanel, BorderLayout.CENTER);
			setMainComponent(wrapperPanel);

			// Filling the combos comes last, once every panel and the table are in place.
			refreshFilters();
		}

		/**
		 * Loads the columns of the datasource, grouped by table id.
		 */
		private boolean loadColumns() {
			// On success, columnsByTable maps each table id to its Column set. initTable and the
			// guessing helpers rely on this map.
			try {
				columnsByTable = tcon.getColumnsByDatasource(ds);
				return true;
			}
			catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			}
			catch (ExpiredSessionException e) {
				// If the handler restores the session, the whole load is retried recursively.
				// Otherwise the method falls through and returns false.
				if (RBException.handleExpiredSessionException(e, tcon)) {
					return loadColumns();
				}
			}
			catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
			catch (ConnectException e) {
				RBException.handleGlobalError(e);
			}
			catch (RemoteSQLException e) {
				RBException.handleGlobalError(e);
			}
			catch (DependencyException e) {
				RBException.handleGlobalError(e);
			}

			return false;
		}

		private boolean loadState() {
			// A LinkedHashMap keeps tables in load order.
			stateMap = new LinkedHashMap();
			schemas = new HashSet<String>();
	
			RBWorker worker = new RBWorker("Loading tables...") {
				public Object getBusy() {
					try {
						if (tablesByDS != null) {
							tablesByDS.clear();
						}
						tablesByDS = tcon.getTablesByDatabase(ds);
						for (Iterator i = tablesByDS.values().iterator(); i.hasNext();) {
							Table dsTable = (Table)i.next();
							schemas.add(dsTable.getSchema());
							// Cloning the HashSet copies the set but not the Column objects. The
							// working keys can then change without touching dsTable's own key set,
							// which process uses as the baseline.
							stateMap.put(dsTable.getFullName(), ((HashSet)dsTable.getPrimaryKeys()).clone());
						}
						cleanup();
						return stateMap;
					}
					catch (AuthorizationException e) {
						RBException.handleAuthorizationException(e);
					}
					catch (ExpiredSessionException e) {
						if (RBException.handleExpiredSessionException(e, tcon)) {
							cleanup();
							// The retry builds fresh maps and a new worker. This worker hands back
							// the rebuilt stateMap, or null if the retry also failed.
							return loadState() ? stateMap : null;
						}
					}
					catch (UnexpectedException e) {
						RBException.handleGlobalError(e);
					}
					cleanup();
					return null;
				}
			};

			// getBusy returns null on every caught error path, so a null value marks a failed
			// load.
			if (worker.getValue() == null) 
				return false;
			return true;
		}

		private void refreshFilters() {
			cbSchema.removeAllItems();
			// Item 0 is a label rather than a schema string, so the listener tests the index, not
			// the value.
			cbSchema.addItem(new RBLabel("Show all"));
			for (Iterator i = schemas.iterator(); i.hasNext();) {
				String schema = (String)i.next();
				cbSchema.addItem(schema);
			}
			// The listener is added only after the items, so filling the combo does not trigger a
			// table rebuild.
			cbSchema.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Undo is disabled on every filter change. The rebuilt table has new rows and
					// checkboxes, so a saved snapshot would no longer line up with them.
					btUndo.setEnabled(false);
					if (cbSchema.getSelectedIndex() == 0) {
						shownSchema = null;
					}
					else {
						shownSchema = (String)cbSchema.getSelectedItem();
					}
					initTable();
				}
			});

			cbKeyFilter.removeAllItems();
			// The order of these four items defines the keyFilter codes 0 to 3 that initTable
			// tests.
			cbKeyFilter.addItem(new RBLabel("Show all"));
			cbKeyFilter.addItem(new RBLabel("Show tables without a key"));
			cbKeyFilter.addItem(new RBLabel("Show tables with keys"));
			cbKeyFilter.addItem(new RBLabel("Filter tables by expression..."));
			cbKeyFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btUndo.setEnabled(false);
					int previous = keyFilter;
					keyFilter = cbKeyFilter.getSelectedIndex();
					if (keyFilter == 3) {
						// If the expression dialog is cancelled, keyFilter goes back to its old
						// value. The combo itself still shows the expression item.
						if (launchCustomFrame()) {
							initTable();
						}
						else {
							keyFilter = previous;
						}
					}
					else {
						tableExpression = null;
						initTable();
					}
				}
			});
		}

		/**
		 * Rebuilds the model, the table, the renderers and the listeners from scratch on every
		 * call. All rows from the previous table are discarded.
		 */
		private void initTable() {
			RBWorker worker = new RBWorker("Loading columns...") {
				public Object getBusy() {
					int maxCols = 0;
					int maxNameSize = 0;
					Vector data;
					LinkedList dataVectors = new LinkedList();
					Pattern p = null;
					if (keyFilter == 3) {
						// tableExpression has already passed RBCustomExpressionFrame.verify, so
						// compiling it here does not fail on user input.
						p = Pattern.compile(tableExpression);
					}
					for (Iterator i = tablesByDS.values().iterator(); i.hasNext();) {
						Table dsTable = (Table)i.next();
						Set<Column> columns = columnsByTable.get(dsTable.getId());
						if (shownSchema != null && !dsTable.getSchema().equals(shownSchema))
							continue;
						Set keys = (Set)stateMap.get(dsTable.getFullName());
	
						// Filter 1 drops tables that have any working key, and filter 2 drops
						// tables that have none. The test uses the working keys, so unsaved edits
						// count.
						if ((keyFilter == 1 && keys.size() > 0) ||
								(keyFilter == 2 && keys.size() == 0)) {
							continue;
						}
						if (keyFilter == 3) {
							// find matches anywhere in the name. For example, "ord" keeps
							// "customer_orders".
							Matcher m = p.matcher(dsTable.getName());
							if (!m.find()) {
								continue;
							}
						}
						
						// The widest table sets the column count. Shorter rows leave their
						// trailing cells null, which is why the later loops check for null cells.
						int nCols = columns.size();
						if (nCols > maxCols)
							maxCols = nCols;
	
						int nameSize = dsTable.getFullName().length();
						if (nameSize > maxNameSize)
							maxNameSize = nameSize;
						
						data = new Vector();
						data.add(new RBLabel(dsTable.getFullName(), RBResourceManager.getImageResource("table.gif"), dsTable));
						for (Column column:columns) {
							RBCheckBox cb = new RBCheckBox(column.getName(), column);
							// Columns that are not valid cause fields get a disabled box. Every
							// guessing helper skips disabled boxes.
							if (!column.isValidCauseField()) {
								cb.setEnabled(false);
							}
							if (keys.contains(column)) {
								cb.setSelected(true);
							}
							
							cb.setToolTipText(column.getFieldType().getName() + "(" + column.getLength() + ") " + (column.isNullable() ? "" : "Required"));
							cb.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									RBCheckBox cb = (RBCheckBox)e.getSource();
									// Keeps the working key set in step with each user click on a
									// checkbox.
									updateState((Column)cb.getValue(), cb.isSelected());
								}
							});
							data.add(cb);
						}
						dataVectors.add(data);
					}
					
					// Size is maxCols + 1 to leave room for the table-name column. For example,
					// tables with 3 and 7 columns give 8 model columns, named "Table Name" and
					// "Column 1" to "Column 7".
					Class[] classes = new Class[maxCols + 1];
	
					String[] names = new String[maxCols+1];
					names[0] = "Table Name";
					classes[0] = RBLabel.class;
					for (int n=0; n<maxCols; n++) {
						names[n+1] = "Column " + (n+1);
	
						classes[n+1] = JCheckBox.class;
					}
	
					model = new RBTableModel(classes);
					model.setColumnIdentifiers(names);
					model.setEditable(true);
					
					table = new RBTable(model);
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					table.getTableHeader().setReorderingAllowed(false); 
					RBSortButtonRenderer renderer = new RBSortButtonRenderer();
	
					TableColumnModel columnModel = table.getColumnModel();
					for (int index=0; index<table.getColumnCount(); index++) {
						TableColumn tableColumn = columnModel.getColumn(index);
						tableColumn.setHeaderRenderer(renderer);
						tableColumn = columnModel.getColumn(index);
						if (index == 0) {
							// Allows about 8 pixels per character, kept between 100 and 300. A
							// 20-character name gives 160, a 5-character name 100, and a
							// 50-character name 300.
							tableColumn.setPreferredWidth(Math.min(Math.max(100, maxNameSize * 8), 300));
						}
						else {
							tableColumn.setPreferredWidth(100);
						}
						if (index > 0) {
							tableColumn.setCellEditor(new RBCheckBoxCellEditor());
						}
					}
	
					RBTableCellRenderer tcr = new RBTableCellRenderer();
					table.setDefaultRenderer(JLabel.class, tcr);
					table.setDefaultRenderer(JCheckBox.class, tcr);	
					table.setShowGrid(false);
	
					table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));
	
					table.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							// The modifiers must equal BUTTON3_MASK exactly, so a right click with
							// Shift or Ctrl held does not match.
							if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
								showPopupMenu(e.getSource(), e.getX(), e.getY());
							}
						}
	
						public void mousePressed(MouseEvent e) {
							if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
								table.requestFocus();
			
								// Any open checkbox edit is committed before the selection
								// changes.
								if (table.getCellEditor() != null) {
									table.getCellEditor().stopCellEditing();
								}
								int row = table.rowAtPoint(e.getPoint());
								if (row >= 0) {
									DefaultListSelectionModel lsm = (DefaultListSelectionModel)table.getSelectionModel();
									// A right click on a row that is already selected keeps the
									// rest of the selection. A click on any other row selects only
									// that row.
									if (table.isRowSelected(row)) {
										lsm.addSelectionInterval(row, row);
									}
									else {
										table.setRowSelectionInterval(row, row);
									}
								}
								else {
									table.clearSelection();
								}
							}
						}
					});
					scroll.setViewportView(table);
					scroll.setColumnHeaderView(table.getTableHeader());
					scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
					scroll.getViewport().setBackground(Color.white);
	
					refreshTable(dataVectors);
					// Every visible row starts selected, so Auto Select and Import act on all
					// shown tables unless the user narrows the choice.
					table.selectAll();
					cleanup();
					return null;
				}
			};
		}
		
		/**
		 * Shows popup menu when user right clicks on an item.
		 */
		public void showPopupMenu(Object source, int x, int y) {
			// The popup acts on the selected Table objects taken from column 0, not on the
			// checkboxes.
			RBPopupMenu menu = RBTableActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), true);
			menu.show((Component)source, x, y);
		}

		/**
		 * Retrieves the currently selected table(s).
		 */
		public Set<Table> getSelectedItems() {
			Set<Table> items = new LinkedHashSet<Table>();
			RBTableModel tableModel = (RBTableModel)table.getModel();
			// Selected view row indexes are read straight from the model.
			for (int i=0; i<table.getSelectedRowCount(); i++) {
				RBLabel label = (RBLabel)tableModel.getValueAt(table.getSelectedRows()[i], 0);
				// Duplicate tables collapse in the LinkedHashSet, which keeps selection order.
				if (label != null) {
					items.add((Table)label.getValue());
				}
			}
			return items;
		}

		/**
		 * Replaces the table rows with the given row vectors.
		 */
		public void refreshTable(LinkedList dataVectors) {
			// Setting the row count to zero clears every row before the new vectors are added.
			model.setNumRows(0);
			
			for (Iterator i = dataVectors.iterator(); i.hasNext();) {
				Vector data = (Vector)i.next();
				model.addRow(data);
			}
		}
		
		/**
		 * Looks up the column's table by full name in stateMap, so that table must be among those
		 * loaded for this datasource. Adding a column already present, or removing one that is
		 * absent, does nothing.
		 */
		private void updateState(Column column, boolean newState) {
			Table dsTable = column.getTable(); 
			Set<Column> stateList = (Set<Column>)stateMap.get(dsTable.getFullName());
			if (newState) {
				if (!stateList.contains(column)) {
					stateList.add(column);
				}
			}
			else if (stateList.contains(column)) {
				stateList.remove(column);
			}
		}
		
		/**
		 * Returns true only when the user confirmed a valid expression. The constructor of the
		 * modal dialog blocks until the dialog closes.
		 */
		private boolean launchCustomFrame() {
			// Launch the custom expression frame
			RBCustomExpressionFrame frame = new RBCustomExpressionFrame(this, tableExpression);
			if (frame.isChanged()) {
				tableExpression = frame.getExpression();
				return true;
			}
			return false;
		}
		
		private void launchImportFrame() {
			// Takes the snapshot before the import dialog opens, so Undo can restore the rows as
			// they were before the import.
			saveState();
			// Launch the import frame
			RBImportKeysFrame frame = new RBImportKeysFrame(this, table.getSelectedRowCount());
			if (frame.isChanged()) {
				Datasource ds = frame.getDatasource();
				syncImport(ds);
			}
		}
		
		/**
		 * Each enabled criterion yields a set of unchecked, enabled checkboxes from the selected
		 * rows. A criterion the user did not choose stays null and is ignored.
		 */
		private void launchGuessFrame() {
			HashSet posSet = null;
			HashSet indexSet = null;
			HashSet expSet = null;
			HashSet reqSet = null;
			
			// The snapshot comes first so Undo can revert everything this guess checks.
			saveState();
			// Launch the guess frame
			RBKeyGuessFrame frame = new RBKeyGuessFrame(this, table.getSelectedRowCount());
			if (frame.isChanged()) {
				int pos = frame.getColumnPosition();
				// Position 0 is the table-name column, so only positive positions pick a checkbox
				// column.
				if (pos > 0) {
					posSet = getColumnsByPosition(pos);
				}

				if (frame.useIndexedColumns()) {
					indexSet = getIndexedColumns();
				}
				
				String expression = frame.getExpression();
				if (expression != null) {
					expSet = getColumnsByExpression(expression);
				}
				
				if (frame.useRequiredColumns()) {
					reqSet = getRequiredColumns();
				}
				
				// Finally combine results
				HashSet totalSet = new HashSet();
				
				// In match-any mode the result is the union of the chosen criteria. With no
				// criterion chosen, nothing is selected.
				if (frame.matchAny()) {
					if (posSet != null) {
						totalSet.addAll(posSet);
					}
					if (indexSet != null) {
						totalSet.addAll(indexSet);
					}
					if (expSet != null) {
						totalSet.addAll(expSet);
					}
					if (reqSet != null) {
						totalSet.addAll(reqSet);
					}
				}
				else {
					// In match-all mode the first criterion the user chose fills the result and
					// every later one is intersected with it, so once the result is empty it stays
					// empty. Example: positions {a,b}, index {} and expression {c} give {a,b},
					// then {}, then {}. Criteria the user left off stay null and are skipped.
					HashSet tempSet = new HashSet();
					if (posSet != null) {
						totalSet.addAll(posSet);
					}
					if (indexSet != null) {
						if (posSet != null) {
							totalSet.retainAll(indexSet);
						}
						else {
							totalSet.addAll(indexSet); 
						}
					}
					if (expSet != null) {
						if (posSet != null || indexSet != null) {
							totalSet.retainAll(expSet);
						}
						else {
							totalSet.addAll(expSet); 
						}
					}
					if (reqSet != null) {
						if (posSet != null || indexSet != null || expSet != null) {
							totalSet.retainAll(reqSet);
						}
						else {
							totalSet.addAll(reqSet); 
						}
					}
				}
				
				// totalSet holds checkboxes, not Column objects. The reported count is therefore
				// the number of boxes newly checked.
				RBCheckBox cb;
				for (Iterator i = totalSet.iterator(); i.hasNext();) {
					cb = (RBCheckBox)i.next();
					cb.setSelected(true);
					// updateState is called directly so the working keys match the boxes this code
					// has just checked.
					updateState((Column)cb.getValue(), cb.isSelected());
				}
				// The checkboxes are the cell values themselves, so a repaint is enough to show
				// their new state.
				table.repaint();
	            RBOptionPane.showMessageDialog(this, "Selected " + totalSet.size() + " new key(s)", 
	                    "Update Complete", RBOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		/**
		 * Records only the selected rows. For each one it keeps one Boolean per non-null cell,
		 * taken left to right.
		 */
		private void saveState() {
			savedRowHash = new HashMap();
			int rows[] = table.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				// save rows
				RBLabel label = (RBLabel)model.getValueAt(rows[i], 0);
				Table dsTable = (Table)label.getValue();
				LinkedList list = new LinkedList();
				RBCheckBox cb;
				// Null cells sit only at the end of a short row, so list index j-1 lines up with
				// model column j again in undo.
				for (int j=1; j<model.getColumnCount(); j++) {
					cb = (RBCheckBox)model.getValueAt(rows[i], j);
					if (cb != null) {
						list.add(new Boolean(cb.isSelected()));
					}
				}
				savedRowHash.put(dsTable, list);
			}
			btUndo.setEnabled(true);
		}
		
		/**
		 * Rows whose table has no snapshot are left as they are. Restored boxes also update the
		 * working keys, so stateMap reverts along with the display.
		 */
		private void undo() {
			for (int i=0; i<model.getRowCount(); i++) {
				RBLabel label = (RBLabel)model.getValueAt(i, 0);
				Table dsTable = (Table)label.getValue();
				LinkedList list = (LinkedList)savedRowHash.get(dsTable);
				if (list != null) {
					for (int j=1; j<model.getColumnCount(); j++) {
						RBCheckBox cb = (RBCheckBox)model.getValueAt(i, j);
						if (cb != null) {
							cb.setSelected(((Boolean)list.get(j-1)).booleanValue());
							updateState((Column)cb.getValue(), cb.isSelected());
						}
					}
				}
			}
			table.repaint();
			btUndo.setEnabled(false);
		}
				
		/**
		 * The source datasource's tables and keys are reduced to lowercase names: table name
		 * mapped to key column names. This lets keys from another database apply despite case
		 * differences.
		 */
		private void syncImport(Datasource ds) {
			int nSet = 0;
			HashMap tableMap = new HashMap();
			try {
				HashMap<Integer, Set<Column>> columnsByTable = tcon.getColumnsByDatasource(ds);

				// Matching uses the bare table name, so tables with the same name in different
				// schemas of the source share one entry, and the last one loaded wins.
				for (Iterator i=tcon.getTablesByDatabase(ds).values().iterator(); i.hasNext();) {
					Table dsTable = (Table)i.next();
					Set<Column> keys = dsTable.getPrimaryKeys();
					HashSet keySet = new HashSet();
					for (Column col:columnsByTable.get(dsTable.getId())) {
						if (keys.contains(col)) {
							keySet.add(col.getName().toLowerCase());
						}
					}
					tableMap.put(dsTable.getName().toLowerCase(), keySet);
				}
			}
			catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
            }
			catch (ExpiredSessionException e) {
				if (RBException.handleExpiredSessionException(e, tcon)) {
					syncImport(ds);
					return;
				}
			}
			catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
            catch (ConnectException e) {
                RBException.handleGlobalError(e);
            }
            catch (RemoteSQLException e) {
                RBException.handleGlobalError(e);
            }
            catch (DependencyException e) {
                RBException.handleGlobalError(e);
            }

			// In each selected row whose table name exists in the source, every box is set to
			// match the source keys, so existing keys not found there are cleared. Rows with no
			// matching table are left alone. For example, source table ORDERS with key ID checks
			// column "id" in "orders".
			int rows[] = table.getSelectedRows();
			Column col;
			for (int i=0; i<rows.length; i++) {
				RBLabel label = (RBLabel)model.getValueAt(rows[i], 0);
				Table dsTable = (Table)label.getValue();
				HashSet keySet = (HashSet)tableMap.get(dsTable.getName().toLowerCase());
				if (keySet != null) {
					for (int j=1; j<model.getColumnCount(); j++) {
						RBCheckBox cb = (RBCheckBox)model.getValueAt(rows[i], j);
						if (cb != null) {
							col = (Column)cb.getValue();
							if (keySet.contains(col.getName().toLowerCase())) {
								// Counts every box that ends up checked, including boxes that were
								// already checked before the import.
								nSet++;
								cb.setSelected(true);
							}
							else {
								cb.setSelected(false);
							}
							updateState(col, cb.isSelected());
						}
					}
				}
			}
			
			table.repaint();
            RBOptionPane.showMessageDialog(this, "Selected " + nSet + " key(s)", 
                    "Update Complete", RBOptionPane.INFORMATION_MESSAGE);
			
			btUndo.setEnabled(true);
		}
		
		/**
		 * Checks every table of the datasource, not only the rows shown, against a cap of five
		 * working keys. It stops at the first table over the cap and returns false.
		 */
		protected boolean validateInput() {
			try {
				for (Iterator it=tcon.getTablesByDatabase(ds).values().iterator(); it.hasNext();) {
					Table dsTable = (Table)it.next();
					Set keys = (Set)stateMap.get(dsTable.getFullName());
					if (keys.size() > 5) {
						RBOptionPane.showMessageDialog(this, "The table '" + dsTable.getFullName() + 
								"' exceeds the 5 key maximum.", "Key Count Error", RBOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			}
			catch (ExpiredSessionException e) {
				if (RBException.handleExpiredSessionException(e, tcon)) {
					return validateInput();
				}
			}
			catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}

			return true;
		}
		
		/**
		 * Saves the primary keys of all tables whose keys have changed.
		 */
		protected void process() {
			// Only tables whose working keys differ from their stored keys are collected. If none
			// differ, the dialog closes without a remote call.
			try {
				Set<Table> tablesToUpdate = new LinkedHashSet<Table>();
				for (Iterator it=tcon.getTablesByDatabase(ds).values().iterator(); it.hasNext(); ) {
					Table dsTable = (Table)it.next();
					Set<Column> keys = (Set<Column>)stateMap.get(dsTable.getFullName());
					if (isUpdateRequired(keys, dsTable.getPrimaryKeys())) {
						// The working set from stateMap becomes the table's key set before the
						// update call.
						dsTable.setPrimaryKeys(keys);
						tablesToUpdate.add(dsTable);
					}
				}
				
				if (tablesToUpdate.size() == 0) {
					dispose();
					return;
				}
				
				Datasource ds = tablesToUpdate.iterator().next().getDatabase();
				tcon.updateTableSettings(tablesToUpdate);
				// The lock is released and the dialog closed only after the update succeeds. On
				// any caught exception the dialog stays open with the user's edits intact.
				releaseLock();
				setModified(true);
				dispose();
			}
			catch (LockException e) {
                RBOptionPane.showMessageDialog(this, "Could not update table keys because an administrator has revoked your lock!", 
                        "Object lock revoked", RBOptionPane.ERROR_MESSAGE);
			}
			catch (InvalidInputException e) {
                Trace.warn("InvalidInputException: " + e.getMessage());
                RBOptionPane.showMessageDialog(this, "Could not update table settings because some input was invalid.<br>Error reported: " + 
                		e.getMessage(), "Invalid Input Exception", RBOptionPane.ERROR_MESSAGE);
			}
			catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			}
			catch (ExpiredSessionException e) {
				if (RBException.handleExpiredSessionException(e, tcon)) {
					process();
				}
			}
			catch (KeyException e) {
                RBOptionPane.showMessageDialog(this, "Could not update table keys because an active rule is dependent on table: " + e.getMessage() + ".", 
                        "Key Exception", RBOptionPane.ERROR_MESSAGE);
			}
			catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
		}  

		/**
		 * Returns true if the two key sets differ in size or content.
		 */
		private boolean isUpdateRequired(Set<Column> keys1, Set<Column> keys2) {
			// Equal sizes plus every member of keys1 being in keys2 means the sets are equal. For
			// example, {a,b} against {a,c} has matching sizes, but b is missing, so the result is
			// true.
			if (keys1.size() != keys2.size()) {
				return true;
			}
			Column column;
			for (Iterator i = keys1.iterator(); i.hasNext();) {
				column = (Column)i.next();
				if (!keys2.contains(column)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Gets columns located at 'position' in the table
		 */
		private HashSet getColumnsByPosition(int position) {
			HashSet set = new HashSet();
			// position is a model column index, where 1 is the first checkbox column. A position
			// past the widest row yields an empty set.
			if (position < model.getColumnCount()) {
				int rows[] = table.getSelectedRows();
				for (int i=0; i<rows.length; i++) {
					RBCheckBox cb = (RBCheckBox)model.getValueAt(rows[i], position);
					if (cb != null) {
						// Boxes that are already checked or disabled are skipped, so only new,
						// allowed keys are returned.
						if (!cb.isSelected() && cb.isEnabled()) {
							set.add(cb);
						}
					}
				}
			}
			return set;
		}

		/**
		 * Retrieves the columns on a table that belong to the table's smallest index
		 * if any and adds them to a set.
		 */
		private HashSet getIndexedColumns() {
			HashSet set = new HashSet();
			int rows[] = table.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				RBLabel label = (RBLabel)model.getValueAt(rows[i], 0);
				Table dsTable = (Table)label.getValue();
				// Columns are matched to the chosen index by exact, case-sensitive name.
				HashSet columnNameSet = getFewestIndexedColumns(dsTable);
				for (int j=1; j<model.getColumnCount(); j++) {
					RBCheckBox cb = (RBCheckBox)model.getValueAt(rows[i], j);
					if (cb != null) {
						if (!cb.isSelected() && cb.isEnabled()) {
							Column column = (Column)cb.getValue();
							if (columnNameSet.contains(column.getName())) {
								set.add(cb);
							}
						}
					}
				}
			}
			return set;
		}
		
		/**
		 * Retrieves the column names of the table's index with the fewest columns
		 */
		private HashSet getFewestIndexedColumns(Table dsTable) {
			int count = 0;
			// Acts as the starting minimum. Any index counted below it can win.
			int minCount = 999;
			String smallestIndex = null;
			HashSet set = new HashSet();
			HashMap indexHash = new HashMap();
			List indexes = null;
			try {
				indexes = tcon.getIndexesByTable(dsTable, true);
			}
			catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
				return set;
			}
			catch (ExpiredSessionException e) {
				if (RBException.handleExpiredSessionException(e, tcon)) {
					return getFewestIndexedColumns(dsTable);
				}
				return set;
			}
			catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
				return set;
			}

			Index metaIndex;
			for (Iterator n=indexes.iterator(); n.hasNext();) {
				metaIndex = (Index)n.next();
				// Index entries without a name are ignored. Each named index is counted once per
				// entry, so its count grows with its number of columns.
				if (metaIndex.getName() != null) {
					Integer intCount = (Integer)indexHash.get(metaIndex.getName());
					if (intCount == null) {
						intCount = new Integer(1);
					}

					count = intCount.intValue();
					indexHash.put(metaIndex.getName(), new Integer(count + 1));
				}
			}
			for (Iterator n=indexHash.keySet().iterator(); n.hasNext();) {
				String indexName = (String)n.next();
				count = ((Integer)indexHash.get(indexName)).intValue();
				// The smallest count wins. When counts tie, the first one in HashMap iteration
				// order wins. For example, index A with one column beats index B with two.
				if (count < minCount) {
					minCount = count;
					smallestIndex = indexName;
				}
			}
			if (smallestIndex != null) {
				// Every entry of the winning index adds its column's name. For example, a
				// two-column unique index yields both column names.
				for (Iterator n=indexes.iterator(); n.hasNext();) {
					metaIndex = (Index)n.next();
					if (metaIndex.getName() != null && metaIndex.getName().equals(smallestIndex)) {
						set.add(metaIndex.getColumn().getName());
					}
				}
			}
			return set;
		}
		
		/**
		 * Searches for matches in the table based on the regular expression
		 */
		private HashSet getColumnsByExpression(String expression) {
			// The expression has already passed RBKeyGuessFrame's checks. find matches anywhere in
			// a column name, so "id" matches "order_id".
			Pattern p = Pattern.compile(expression);
			HashSet set = new HashSet();
			int rows[] = table.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				for (int j=1; j<model.getColumnCount(); j++) {
					RBCheckBox cb = (RBCheckBox)model.getValueAt(rows[i], j);
					if (cb != null) {
						if (!cb.isSelected() && cb.isEnabled()) {
							Column column = (Column)cb.getValue();
							Matcher m = p.matcher(column.getName());
							if (m.find()) {
								set.add(cb);
							}
						}
					}
				}
			}
			return set;
		}
		
		/**
		 * Picks the unchecked, enabled boxes whose column is not nullable in the selected rows.
		 */
		private HashSet getRequiredColumns() {
			HashSet set = new HashSet();
			int rows[] = table.getSelectedRows();
			for (int i=0; i<rows.length; i++) {
				for (int j=1; j<model.getColumnCount(); j++) {
					RBCheckBox cb = (RBCheckBox)model.getValueAt(rows[i], j);
					if (cb != null) {
						if (!cb.isSelected() && cb.isEnabled()) {
							Column column = (Column)cb.getValue();
							if (!column.isNullable()) {
								set.add(cb);
							}
						}
					}
				}
			}
			return set;
		}

	    /**
	     * A modal prompt for the table-name expression. bChanged becomes true only after OK passes
	     * verify.
	     */
	    public class RBCustomExpressionFrame extends JDialog {
	    	private RBTextField tfExp;
	    	private String expression;
			private JButton btOk;
			private JButton btCancel;
	    	
			private boolean bChanged;

			public RBCustomExpressionFrame(JDialog parent, String expression) {
				super(parent, "Enter Expression", true);
				setSize(300, 115);
				this.expression = expression;

				setLocationRelativeTo(parent);
				init();
				// The dialog is modal, so this call blocks until it is disposed. Callers can read
				// isChanged once the constructor returns.
				setVisible(true);
			}  

			private void init() {
				tfExp = new RBTextField(25);
				if (expression != null) {
					tfExp.setText(expression);
					// A previous expression is shown selected, so typing replaces it.
					tfExp.selectAll();
				}
		    	
				JPanel expPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				expPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
				expPanel.add(tfExp);
				
				JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				labelPanel.add(new RBLabel("Enter Expression:"));

				JPanel mainPanel = new JPanel(new BorderLayout());
				mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				mainPanel.add(labelPanel, BorderLayout.NORTH);
				mainPanel.add(expPanel, BorderLayout.CENTER);

				JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				btOk = new JButton("OK");
				btOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (verify()) {
							bChanged = true;
							dispose();
						}
					}
				});
				buttonPanel.add(btOk);
				
				btCancel = new JButton("Cancel");
				btCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(btCancel);

				getContentPane().add(mainPanel, BorderLayout.CENTER);
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);
				// Pressing Enter triggers OK, so the expression still goes through verify.
				getRootPane().setDefaultButton(btOk);
			}

			public boolean verify() {
				// An empty field is rejected before compiling. Any other compile failure shows the
				// pattern error message.
				if (tfExp.getText().equals("")) {
					RBOptionPane.showMessageDialog(parent, "Expression field requires a valid regular expression.", 
							"Invalid Expression", RBOptionPane.ERROR_MESSAGE);
					return false;
				}
				try {
					Pattern.compile(getExpression());
				}
				catch (Exception e) {
					RBOptionPane.showMessageDialog(parent, "Invalid regular expression: " + e.getMessage(), 
							"Invalid Expression", RBOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}

			public boolean isChanged() {
				return bChanged;
			}
			
			public String getExpression() {
				return tfExp.getText();
			}
	    }

	    /**
	     * A modal picker for the database to import keys from. Only database-type datasources are
	     * listed.
	     */
	    public class RBImportKeysFrame extends JDialog {
			private JComboBox cbDatabase;
			private JButton btOk;
			private JButton btCancel;
			
			private boolean bChanged;

			public RBImportKeysFrame(JDialog parent, int nTables) {
				super(parent, "Import Keys For " + nTables + " Table(s)", true);
				setSize(400, 120);

				setLocationRelativeTo(parent);
				init();
				setVisible(true);
			}  

			private void init() {
				cbDatabase = new JComboBox();
				cbDatabase.setPreferredSize(new Dimension(220, 23));
				cbDatabase.setMinimumSize(new Dimension(220, 23));
				cbDatabase.setEditable(false);
				cbDatabase.setRenderer(new RBListCellRenderer());
				refreshDatasources();
		    	
				JPanel dbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				dbPanel.add(cbDatabase);

				JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				labelPanel.add(new JLabel("Select Database:"));
				labelPanel.add(Box.createRigidArea(new Dimension(5, 0)));
				labelPanel.add(dbPanel);

				JPanel mainPanel = new JPanel(new BorderLayout());
				mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				mainPanel.add(labelPanel, BorderLayout.CENTER);

				JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				btOk = new JButton("OK");
				btOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (verify()) {
							bChanged = true;
							dispose();
						}
					}
				});
				buttonPanel.add(btOk);
				
				btCancel = new JButton("Cancel");
				btCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(btCancel);

				getContentPane().add(mainPanel, BorderLayout.CENTER);
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);
				getRootPane().setDefaultButton(btOk);
			}

			public void refreshDatasources() {
				cbDatabase.removeAllItems();
				// Index 0 is a placeholder string, so verify rejects it and getDatasource never
				// sees it after a successful OK.
				cbDatabase.addItem("<select database>");
				try {
					for (Datasource dsn:tcon.getDatasources(true).values()) {
						if (!dsn.getDatasourceType().isDatabaseType()) {
							continue;
						}
						RBLabel dbLabel = new RBLabel(dsn.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"), dsn);
						cbDatabase.addItem(dbLabel);
					}
				}
				catch (AuthorizationException e) {
					RBException.handleAuthorizationException(e);
				}
				catch (ExpiredSessionException e) {
					// If the session is restored, the list is rebuilt from scratch, because
					// removeAllItems clears the partial list first.
					if (RBException.handleExpiredSessionException(e, tcon)) {
						refreshDatasources();
					}
				}
				catch (UnexpectedException e) {
					RBException.handleGlobalError(e);
				}
			}

			public boolean verify() {
				if (cbDatabase.getSelectedIndex() == 0) {
					RBOptionPane.showMessageDialog(parent, "A valid source database is required.", 
							"Invalid Database", RBOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}

			public boolean isChanged() {
				return bChanged;
			}
			
			public Datasource getDatasource() {
				// The cast holds only for items after the placeholder, so this is meant to be read
				// only once isChanged is true.
				RBLabel label = (RBLabel)cbDatabase.getSelectedItem();
				return (Datasource)label.getValue();
			}
	    }
}
