package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.Datasource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * RBDatasourceAdder This class allows the user to select datasources for 
 * a filter or table definition.  It prompts the user with a layered lists
 * for the included and excluded datasources
 *
 */
public class RBDatasourceAdder extends RBDialogNew implements ActionListener, ListSelectionListener {
	/**
	 * Holds the caller's list until OK. process() then replaces it with the right table's list, so
	 * after Cancel getDatasourceObjects() returns whatever was passed in, possibly null.
	 */
	private LinkedList<Datasource> incDatasources;
	private JDialog parent;
	private JButton btOk;
	private JButton btCancel;
	private JButton btRight;
	private JButton btRightAll;
	private JButton btLeft;
	private JButton btLeftAll;
	private boolean bChanged;
	private JTable rightTable;
	private JTable leftTable;
	TsunamiConn tcon;
	
 	int maxNumDatasources = -1;
	
 	/**
 	 * Uses the init methods to initialize and construct the datasource selection GUI
 	 * @param parent - parent dialog
 	 * @param tcon - Tsunami Connection object
 	 * @param initialDatasources - list of initially selected datasources
 	 */
 	public RBDatasourceAdder(JDialog parent, TsunamiConn tcon, LinkedList<Datasource> initialDatasources) {
		super(parent, "Add Datasources", tcon, true, false);
		this.parent = parent;
		this.tcon = tcon;
		incDatasources = initialDatasources;
		bChanged = false;
		setSize(740, 440);
		setResizable(false);
		setLocationRelativeTo(parent);
		init();
		// Must stay the last step. The tables and buttons have to exist before showing, and
		// RBDatasourceAdditionPanel reads isChanged() right after this constructor returns, so it
		// depends on this call returning only once the dialog is closed.
		setVisible(true);
	}

	/**
	 * Formats the layout of sub-components in the Datasource Adder
	 */
 	private void init() {
		// initLists() must come first: it creates leftTable and rightTable, which the scroll panes
		// below wrap.
		initLists();
		// build left lists and panel; display addable datasources
		JScrollPane leftScroll = new JScrollPane(leftTable);
		leftScroll.getViewport().setBackground(Color.white);
		JLabel label = new JLabel("Available Datasources:");
		RBPanel leftPane = new RBPanel(new BorderLayout());
		leftPane.add(label, BorderLayout.NORTH);
		leftPane.add(leftScroll, BorderLayout.CENTER);
		leftPane.setPreferredSize(new Dimension(300, 300));
		
		// build center panel; provide move buttons: All-Right, Right, Left, All-Left
		Dimension buttonSize  = new Dimension(50, 25);
		Insets insets = new Insets(1,1,1,1);
		RBPanel centerPane = new RBPanel();
		centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));
		btRightAll = new JButton(">>");
		btRightAll.addActionListener(this);
		btRightAll.setPreferredSize(buttonSize);
		btRightAll.setMaximumSize(buttonSize);
		btRightAll.setMargin(insets);
		btRight = new JButton(">");
		btRight.addActionListener(this);
		btRight.setPreferredSize(buttonSize);
		btRight.setMaximumSize(buttonSize);
		btRight.setMargin(insets);
		btLeft = new JButton("<");
		btLeft.addActionListener(this);
		btLeft.setPreferredSize(buttonSize);
		btLeft.setMaximumSize(buttonSize);
		btLeft.setMargin(insets);
		btLeftAll = new JButton("<<");
		btLeftAll.addActionListener(this);
		btLeftAll.setPreferredSize(buttonSize);
		btLeftAll.setMaximumSize(buttonSize);
		btLeftAll.setMargin(insets);
		centerPane.add(btRightAll);
		centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
		centerPane.add(btRight);
		centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
		centerPane.add(btLeft);
		centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
		centerPane.add(btLeftAll);
		
		// build right lists and panel; display existing datasources
		JScrollPane rightScroll = new JScrollPane(rightTable);
		rightScroll.getViewport().setBackground(Color.white);
		label = new JLabel("Added Datasources:");
		RBPanel rightPane = new RBPanel(new BorderLayout());
		rightPane.add(label, BorderLayout.NORTH);
		rightPane.add(rightScroll, BorderLayout.CENTER);
		rightPane.setPreferredSize(new Dimension(303, 300));
		
		// combine panels for main
		RBPanel mainPane = new RBPanel();
		mainPane.add(leftPane);
		mainPane.add(centerPane);
		mainPane.add(rightPane);
		
		// design navigation panel
		RBPanel navPane = new RBPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk = new JButton("OK");
		btOk.addActionListener(this);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		navPane.add(btOk);
		navPane.add(btCancel);
		
		// set the main component
		setMainComponent(mainPane);
		// Called here because the buttons it toggles are only created above. The initial state
		// follows the rows preloaded by initLists().
		checkButtons(); // set the buttons dependent on the selection
	}
	
	/**
	 * Initializes the JTables of the Datasource Selection JDialog and adds ListSelectionListeners to them
	 */
	private void initLists() {
		DefaultListModel<Datasource> leftModel = new DefaultListModel<Datasource>();
		leftTable = new JTable(new DatasourceTableModel(tcon));
		setUpTable(leftTable);
		rightTable = new JTable(new DatasourceTableModel(incDatasources));
		setUpTable(rightTable);
		MouseListener ml1 = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) moveSelectionRight();
			}
		};
		leftTable.addMouseListener(ml1);
		MouseListener ml2 = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) moveSelectionLeft();
			}
		};
		rightTable.addMouseListener(ml2);
		
		// add the included datasources to the right list
		if (incDatasources != null) {
			((DatasourceTableModel) leftTable.getModel()).removeDatasources(incDatasources.toArray());
			((DatasourceTableModel) rightTable.getModel()).addDatasources(incDatasources.toArray());
		}
		
		// Added after the initial population. From here on, selecting in one table clears the
		// other (see valueChanged).
		rightTable.getSelectionModel().addListSelectionListener(this);
		leftTable.getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * Prepare a table to be used.
	 */
	public void setUpTable(JTable table){
		table.setDefaultRenderer(Datasource.class, new RBTableCellRenderer());
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
		table.getTableHeader().setReorderingAllowed(false);
		// This listener calls checkButtons(), which reads the move buttons. Those are created in
		// init() only after initLists() returns, so no selection may change before then.
		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtons();
				}
			});
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumn column = null;
		TableColumnModel columnModel = table.getColumnModel();
		for(int index = 0; index < table.getColumnCount(); index++){
			column = columnModel.getColumn(index);
			column.setPreferredWidth(150);
			column.setHeaderRenderer(renderer);
		}
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}
	
	/**
	 * Enables or disables GUI buttons on the Datasource Selection panel based on the number of items in and items selected in each table
	 */
	private void checkButtons(){
		// Single moves need a selection on their source side. The All moves only need that side to
		// have rows.
		int index = rightTable.getSelectedRows().length;
		if (index == 0)	btLeft.setEnabled(false);
		else btLeft.setEnabled(true);
		index =  leftTable.getSelectedRows().length;
		if (index == 0)	btRight.setEnabled(false);
		else btRight.setEnabled(true);
		if (rightTable.getRowCount() == 0) btLeftAll.setEnabled(false);
		else btLeftAll.setEnabled(true);
		if (leftTable.getRowCount() == 0) btRightAll.setEnabled(false);
		else btRightAll.setEnabled(true);
	}
	
	/**
	 * Handles Ok, Cancel, and move buttons
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btCancel) {
			// Cancel leaves incDatasources as it was passed in.
			bChanged = false;
			dispose();
			return;
		}
		else if (e.getSource() == btOk) {
			bChanged = true;
			process();
			dispose();
			return;
		}
		else if (e.getSource() == btRightAll) {
			moveAllRight();
			// Selection is cleared after a move so that leftover row indices don't end up
			// highlighting other datasources.
			leftTable.clearSelection();
		}
		else if(e.getSource() == btRight) {
			moveSelectionRight();
			leftTable.clearSelection();
		}
		else if(e.getSource() == btLeft) {
			moveSelectionLeft();
			rightTable.clearSelection();
		}
		else if(e.getSource() == btLeftAll) {
			moveAllLeft();
			rightTable.clearSelection();
		}	
		checkButtons();
	}
	
	/**
	 *	Moves the selected items of the left list onto the right list
	 */
	public void moveSelectionRight() {
		// Datasources are looked up before any removal, because removing a row shifts the indices
		// of the rows after it. For example, with rows 1 and 3 selected, removing row 1 first
		// would make index 3 point at what was row 4.
		int[] rows = leftTable.getSelectedRows();
		Datasource[] movers = new Datasource[rows.length];
		for(int i = 0; i < rows.length; i++)
			movers[i] = ((DatasourceTableModel) leftTable.getModel()).getDatasourceAt(rows[i]);
		((DatasourceTableModel) leftTable.getModel()).removeDatasources(movers);
		((DatasourceTableModel) rightTable.getModel()).addDatasources(movers);
		checkButtons();
	}
	
	/**
	 * Moves all items of the right list onto the left list
	 */
	private void moveAllLeft() {
		((DatasourceTableModel) leftTable.getModel()).addDatasources(((DatasourceTableModel) rightTable.getModel()).clear());
		// The value returned by clear() on the right model is what gets added on the left.
		checkButtons();
	}

	/**
	 * Moves all items of the left list onto the right list
	 */
	private void moveAllRight() {
		((DatasourceTableModel) rightTable.getModel()).addDatasources(((DatasourceTableModel) leftTable.getModel()).clear());
		checkButtons();
	}
	
	/**
	 * Moves the selected items of the right list onto the left list
	 */
	public void moveSelectionLeft() {
		// Same lookup-before-removal order as moveSelectionRight, for the same index-shift reason.
		int[] selectedRows = rightTable.getSelectedRows();
		Datasource[] movers = new Datasource[selectedRows.length];
		for(int i = 0; i < selectedRows.length; i++)
			movers[i] = ((DatasourceTableModel) rightTable.getModel()).getDatasourceAt(selectedRows[i]);
		
		((DatasourceTableModel) rightTable.getModel()).removeDatasources(movers);
		((DatasourceTableModel) leftTable.getModel()).addDatasources(movers);
		checkButtons();
	}
	
	/**
	 * Marks the dialog as changed and stores the datasources of the right table
	 */
	@Override
	public void process() {
		// Stores the right model's list itself as the result returned by getDatasourceObjects().
		bChanged = true;
		incDatasources = ((DatasourceTableModel) rightTable.getModel()).getDatasources();
		dispose();
	}

	/**
	 * Removes selection on the left as list as one is selected on the right and visa versa
	 */
	public void valueChanged(ListSelectionEvent e) {
		// The row-count checks stop a loop. Clearing the other table fires an event for it with
		// nothing selected, and that event clears nothing back.
		if (e.getSource() == rightTable.getSelectionModel() && rightTable.getSelectedRowCount() > 0)
			leftTable.clearSelection();
		if (e.getSource() == leftTable.getSelectionModel() && leftTable.getSelectedRowCount() > 0)
			rightTable.clearSelection();
	}

	/**
	 * Returns the datasources selected in the Datasource Selection panel
	 * @return LinkedList<Datasource> containing references to selected Datasource objects
	 */
	public LinkedList<Datasource> getDatasourceObjects() {
		return incDatasources;
	}
	
	/**
	 * Returns whether changes were made
	 * @return true when changes were made
	 */
	public boolean isChanged(){
		return bChanged;
	}
}
