/*
 * Shows an ordered table of datasources for a report, filter or visualization, seeded from a set
 * of datasource IDs that are resolved through the connection. The Add button opens
 * RBDatasourceAdder with the current list and, if that dialog reports a change, replaces the table
 * contents with its result. Remove deletes the selected rows, and in report-frame style the arrow
 * buttons swap a single selected row with its neighbour. checkButtons keeps the buttons matched to
 * the selection after each change. Callers read the result back through getDatasources or
 * getDatasourceIDs.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* Filter Datasources Panel<br><br>
* This panel allows you to choose the datasources to include.
* 
*/
public class RBDatasourceAdditionPanel extends JPanel implements ActionListener{

	//constants
	public static final int REPORT_FRAME_STYLE = 1;
	/**
	 * Style values choose the layout. REPORT_FRAME_STYLE gets the move buttons, the dialog colour
	 * and the "Datasources Included" label. VISUALIZATION_WIZARD_STYLE gets only the colour and
	 * the label, and LOG_FILTER_STYLE gets none of these.
	 */
	public static final int LOG_FILTER_STYLE = 2;
	public static final int VISUALIZATION_WIZARD_STYLE = 3;
	
	//GUI components
	private JButton btMoveUp;
	private JButton btMoveDown;
	private JButton btDelete;
	private JButton btNew;
	/**
	 * Every access casts this table's model to LinkedDatasourceTableModel, so any replacement
	 * model must be of that type.
	 */
	private JTable datasourceTable;
	
	//other components
	protected JScrollPane scrollPane;
	/**
	 * Shown in the scroll pane instead of the table when the list is empty at construction,
	 * standing for no restriction.
	 */
	protected RBTextArea allDatasourcesText;
	protected TsunamiConn tcon;
	protected JDialog parent;
	protected int style;
	
	public RBDatasourceAdditionPanel(JDialog parent, Set<Integer> datasourceIDs, TsunamiConn tcon){
		// With no style given, the panel uses report-frame style, so it gets ordering buttons.
		this(parent, datasourceIDs, tcon, REPORT_FRAME_STYLE);
	}
	
	public RBDatasourceAdditionPanel(JDialog parent, Set<Integer> datasourceIDs, TsunamiConn tcon, int style){
		// The FlowLayout is temporary: init replaces it with a horizontal BoxLayout.
		super(new FlowLayout(), true);
		this.parent = parent;
		this.tcon = tcon;
		this.style = style;
		init(datasourceIDs);
	}

	/**
	* initializes the panel by adding the components.
	*/
	private void init(Set<Integer> datasourceIDs){
		JPanel movePanel = new JPanel(new FlowLayout(), true);
		JPanel listPanel = new JPanel(new BorderLayout(), true);
		JPanel butPanel = new JPanel(new FlowLayout(), true);
		if(style == REPORT_FRAME_STYLE || style == VISUALIZATION_WIZARD_STYLE){
			setBackground(RelationshipBuilder.dialogPanelColor);
			movePanel.setBackground(RelationshipBuilder.dialogPanelColor);
			listPanel.setBackground(RelationshipBuilder.dialogPanelColor);
			butPanel.setBackground(RelationshipBuilder.dialogPanelColor);
		}

		//create the table
		datasourceTable = new JTable(new LinkedDatasourceTableModel(null, this));
		//initialize datasources with passed datasourceIDs
		if(datasourceIDs != null && datasourceIDs.size()>0){
			try{
				// retainAll on the key-set view removes matching entries from the map itself. For
				// example, the map {1,2,3} and the IDs {2,5} leave only datasource 2, and the
				// unknown ID 5 is dropped without notice. Row order follows the map's iteration,
				// not the order of the ID set.
				Map<Integer, Datasource> datasourceMap = tcon.getDatasources(true);
				datasourceMap.keySet().retainAll(datasourceIDs);
				datasourceTable = new JTable(new LinkedDatasourceTableModel(new LinkedList<Datasource>(datasourceMap.values()), this));
			}catch(AuthorizationException ae){
				// After authorization or unexpected errors, init continues with the empty model,
				// so the panel shows "(All Datasources)".
				RBException.handleAuthorizationException(ae);
			}catch(ExpiredSessionException se){
				// If the session handler gives up, init returns before building the buttons and
				// scroll pane. If it succeeds, init starts over from the beginning, which replaces
				// the table again.
				if(!RBException.handleExpiredSessionException(se, tcon))
					return;
				else{
					init(datasourceIDs);
					return;
				}
			}catch(UnexpectedException ue){
				RBException.handleGlobalError(ue);
			}
		}
		allDatasourcesText = new RBTextArea();
		allDatasourcesText.setText("(All Datasources)");
		allDatasourcesText.setEditable(false);
		allDatasourcesText.setDragEnabled(false);
	
		//initialize buttons
		btNew = new JButton("Add Datasource...");
		btNew.addActionListener(this);
		btDelete = new JButton("Remove");
		btDelete.addActionListener(this);
		btMoveUp = new JButton(RBResourceManager.getImageResource("arrow_up.gif"));
		btMoveDown = new JButton(RBResourceManager.getImageResource("arrow_down.gif"));
		// In the other styles the move buttons are still created, because checkButtons enables and
		// disables them, but they are never wired or added to the panel.
		if(style == REPORT_FRAME_STYLE){ //only the report frame uses ordered lists
			btMoveUp.addActionListener(this);
			btMoveUp.setMargin(new Insets(1,1,1,1));
			btMoveDown.addActionListener(this);
			btMoveDown.setMargin(new Insets(1,1,1,1));		
			btMoveUp.setEnabled(false);
			movePanel.setLayout(new BoxLayout(movePanel, BoxLayout.Y_AXIS));
			movePanel.add(btMoveUp);
			movePanel.add(Box.createRigidArea(new Dimension(0,10)));//add some space between the buttons
			movePanel.add(btMoveDown);
			movePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 0));
		}
		// This must run after the buttons exist, because initList ends with checkButtons, which
		// touches btDelete, btMoveUp and btMoveDown.
		initList();
		//set up the scrollpane
		scrollPane = new JScrollPane(datasourceTable);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setPreferredSize(new Dimension(400, 100));
		listPanel.add(scrollPane, BorderLayout.CENTER);
		if(style == REPORT_FRAME_STYLE || style == VISUALIZATION_WIZARD_STYLE){
			listPanel.add(new JLabel("Datasources Included"), BorderLayout.NORTH);
		}
		butPanel.add(btNew);
		butPanel.add(btDelete);
		listPanel.add(butPanel, BorderLayout.SOUTH);
		listPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

		//finalize the panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(listPanel);
		if(style == REPORT_FRAME_STYLE)
			add(movePanel);

		//fix the panel size
		setMinimumSize(new Dimension(400, 100));
		setMaximumSize(new Dimension(400, 100));

		// The choice between table and placeholder text is made once here, from whether any IDs
		// were resolved.
		showTable(((LinkedDatasourceTableModel)datasourceTable.getModel()).getDatasources().size() > 0);
	}
	
	/**
	* Initializes the JTable and adds ListSelectionListeners.
	*/
	private void initList(){
		datasourceTable.setDefaultRenderer(Datasource.class, new RBTableCellRenderer());
		datasourceTable.setShowVerticalLines(false);
		datasourceTable.setShowHorizontalLines(false);
		datasourceTable.getTableHeader().setReorderingAllowed(false);

		datasourceTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtons();
				}
			});
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumn column = null;
		TableColumnModel columnModel = datasourceTable.getColumnModel();
		for(int index = 0; index < datasourceTable.getColumnCount(); index++){
			column = columnModel.getColumn(index);
			column.setPreferredWidth(175);
			column.setHeaderRenderer(renderer);
		}
		
		datasourceTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		datasourceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		datasourceTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					checkButtons();
				}
			});
		checkButtons();
	}

	/**
	* Enables or disables buttons depending on number of selected items.
	*/
	private void checkButtons(){
		// With no rows at all, nothing can be removed or moved.
		if(((LinkedDatasourceTableModel)datasourceTable.getModel()).isEmpty() || datasourceTable.getRowCount()==0){
			btDelete.setEnabled(false);
			btMoveUp.setEnabled(false);
			btMoveDown.setEnabled(false);
			return;
		}
		// Remove is enabled for two or more selected rows, but moving needs exactly one row. With
		// no selection, every button is off.
		if(datasourceTable.getSelectedRowCount() > 1 || datasourceTable.getSelectedRowCount()==0){
			btMoveUp.setEnabled(false);
			btMoveDown.setEnabled(false);
			btDelete.setEnabled(datasourceTable.getSelectedRowCount()>1);
		}else{
			int row = datasourceTable.getSelectedRow();
			// A single selected row enables all three buttons, except Up on the first row and Down
			// on the last. For example, with 3 rows and row 2 selected, Up is on and Down is off.
			if(row < 0 || row >= datasourceTable.getRowCount()){
				btDelete.setEnabled(false);
				btMoveUp.setEnabled(false);
				btMoveDown.setEnabled(false);
			}else{
				btDelete.setEnabled(true);
				btMoveUp.setEnabled(true);
				btMoveDown.setEnabled(true);
				if(row == 0)
					btMoveUp.setEnabled(false);
				if(row == datasourceTable.getRowCount() - 1)
					btMoveDown.setEnabled(false);
			}
		}
	}

	/**
	* Handles the move, add and remove buttons
	*/
	public void actionPerformed(ActionEvent ae){
		if(ae.getSource() == btMoveUp){
			// These guards repeat checkButtons' rule, so the selected row is known to be a single
			// valid row.
			if(datasourceTable.getSelectedRowCount() > 1 || datasourceTable.getSelectedRowCount()==0) return;
			int row = datasourceTable.getSelectedRow();
			((LinkedDatasourceTableModel)datasourceTable.getModel()).swapDatasources(row - 1);
			datasourceTable.setRowSelectionInterval(row - 1, row - 1);
		}else if(ae.getSource() == btMoveDown){
			if(datasourceTable.getSelectedRowCount() > 1 || datasourceTable.getSelectedRowCount()==0) return;
			int row = datasourceTable.getSelectedRow();
			((LinkedDatasourceTableModel)datasourceTable.getModel()).swapDatasources(row);
			datasourceTable.setRowSelectionInterval(row + 1, row + 1);
		}else if(ae.getSource() == btNew){
			//add datasource button was pressed
			//get the datasource selections
			RBDatasourceAdder da = new RBDatasourceAdder(parent, tcon, ((LinkedDatasourceTableModel)datasourceTable.getModel()).getDatasources());
			// isChanged is true only when the adder was closed with OK. On Cancel the table is
			// left as it was.
			if(da.isChanged()){
				//do update without replacing table model
				((LinkedDatasourceTableModel)datasourceTable.getModel()).resetDatasources(da.getDatasourceObjects());
				checkButtons();
			}
		}else if(ae.getSource() == btDelete){
			Datasource[] r = new Datasource[datasourceTable.getSelectedRowCount()];
			int[] rows = datasourceTable.getSelectedRows();
			// Datasource objects are collected before anything is removed, because removing by
			// index would shift later rows. For example, with rows {1,3} selected, removing row 1
			// first would move the old row 3 to index 2.
			for(int i=0; i<rows.length; i++){
				r[i] = (((LinkedDatasourceTableModel)datasourceTable.getModel())).getDatasourceAt(rows[i]);
			}
			//remove the selected items.
			for(int i=0; i<r.length; i++){
				if(r[i] != null) ((LinkedDatasourceTableModel)datasourceTable.getModel()).removeDatasource(r[i]);
			}
			checkButtons();
		}
	}

	/**
	* Gets the datasourceIDs defined
	* @return - A set of datasource IDs, empty if no datasources
	*/
	public Set<Integer> getDatasourceIDs(){
		// LinkedHashSet keeps the table order and drops repeated IDs. An empty table yields an
		// empty set, never null.
		Set<Integer> datasourceIDs = new LinkedHashSet<Integer>();
		LinkedList<Datasource> r = getDatasources();
		if(r != null){
			for(int i=0; i<r.size(); i++){
				datasourceIDs.add(r.get(i).getId());
			}
		}else{
			return datasourceIDs;
		}
		return datasourceIDs;
	}
	
	/**
	* clears all of the datasources
	*/
	public void clear(){
		((LinkedDatasourceTableModel)datasourceTable.getModel()).clear();
	}
	
	/**
	* get the datasources defined
	* @return the datasources defined, return null if not found
	*/
	public LinkedList<Datasource> getDatasources(){
		// An empty list is reported as null, and getDatasourceIDs depends on this check.
		if(((LinkedDatasourceTableModel)datasourceTable.getModel()).getDatasources().size() == 0){
			return null;
		}
		return ((LinkedDatasourceTableModel)datasourceTable.getModel()).getDatasources();
	}
	
	/**
	* Sets whether or not the table should be shown.  If it's not than the appropriate text is shown.
	* @param show - true if the table should be shown
	*/
	public void showTable(boolean show){
		// This does nothing until init has built the scroll pane, for example when init returned
		// early after an expired session.
		if(scrollPane == null) return;
		if(show){
			scrollPane.setViewportView(datasourceTable);
		}else{
			scrollPane.setViewportView(allDatasourcesText);
		}
	}
}
