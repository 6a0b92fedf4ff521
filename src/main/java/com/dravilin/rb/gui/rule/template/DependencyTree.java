/*
 * Shows a DependencyModel as a tree table whose rows are Binding nodes, and lets the user bind a
 * table or field node by dragging a table or column onto it. The constructor swaps in an adapter
 * that exposes the node behind each row, installs the tree and table renderers, registers itself
 * as drop target and expands every row. nodeForRow then serves tooltips and drops, and tree
 * selection stands in for row selection. Binding itself is handed to the BindManager, both from
 * drops and from setDatasource for the root. Focus changes switch the selection background between
 * two colors so the widget shows whether it is active.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.treetable.JTreeTable;
import com.dravilin.rb.gui.control.treetable.TreeTableModel;
import com.dravilin.rb.gui.control.treetable.TreeTableModelAdapter;
import com.dravilin.rb.gui.pane.RBDBTableTreePane;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.TableBinding;
import com.dravilin.rbservice.model.template.TableDependency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class represents a tree that can be used to bind a DependencyModel object
 * to a Datasource and record bindings.
 */
public class DependencyTree extends JTreeTable 
       implements DropTargetListener, FocusListener, TreeWillExpandListener, TableModelListener {
	public final static Color noFocusSelectionColor = new Color(220, 220, 220);
	
	private DependencyModel model;
	/**
	 * Receives every bind request, from drop and from setDatasource; the shown code never changes
	 * a Binding directly.
	 */
	private BindManager bindManager;
	
	public DependencyTree(DependencyModel model, BindManager bindManager) {		
		super(model);
		this.model = model;
		this.bindManager = bindManager;
		// Replaces the model set by the superclass constructor; nodeForRow casts getModel() to
		// this adapter type, so setting any other model later would break tooltips and drops.
		setModel(new ExposedNodeModelAdapter(model, tree));
		tree.setCellRenderer(new DependencyTreeCellRenderer());
		tree.addTreeWillExpandListener(this);
		DependencyTableRenderer tableRenderer = new DependencyTableRenderer();
		// Mapping both Object and Number to the same renderer keeps numeric columns from getting
		// JTable's default number renderer.
		setDefaultRenderer(Object.class, tableRenderer);
		setDefaultRenderer(Number.class, tableRenderer);
		addFocusListener(this);
		//used so tooltips can show for a long time
		addMouseListener(new MouseAdapter()
		{
			// Holds the shared ToolTipManager dismiss delay captured on entry so that mouseExited
			// can restore it; because the manager is shared, the 10-second delay applies only
			// while the pointer is over this widget.
			int oldDelay = 0;
			public void mouseEntered(MouseEvent e)
			{
				oldDelay = ToolTipManager.sharedInstance().getDismissDelay();
				ToolTipManager.sharedInstance().setDismissDelay(10000);
			}
			public void mouseExited(MouseEvent e)
			{
				ToolTipManager.sharedInstance().setDismissDelay(oldDelay);
			}
		});
		RBSortButtonRenderer headerRenderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = this.getColumnModel();
		// The header renderer is set only on the columns that exist at this point in construction.
		for (int index = 0; index < this.getColumnCount(); index++) {
		  TableColumn tableColumn = columnModel.getColumn(index);
		  tableColumn.setHeaderRenderer(headerRenderer);
		}
		// Passing this component as both target and listener routes drag events over it to drop,
		// dragEnter and dragOver below.
		new DropTarget( this, this ); 
		// Keeping columns in model order lets getToolTipText and isCellEditable pass the on-screen
		// column index straight to getColumnClass.
		this.getTableHeader().setReorderingAllowed(false);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		this.fixColumnWidth(1, 19);
    // expand every node in the tree
    expandTree();
		this.setShrinkColumns(false);
		this.adjustColumnWidths(true);
		this.setSelectionBackground(noFocusSelectionColor);
		// Both the table and the inner tree are limited to one selected row;
		// setRowSelectionInterval forwards to the tree, so the two selections stay at a single
		// row.
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Builds the field tooltip. The first row is owner.table.field, followed by indented rows for
	 * type and length. Scale appears only when it is non-zero, and bold flags mark a cause field
	 * and a primary key. A last row gives nullability, where only "not nullable" is bold. For
	 * example, a nullable, non-key, non-cause field with scale 0 yields four rows.
	 */
	public static String getFieldDependencyInfoString(FieldDependency fieldDep, TableDependency tableDep) {
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(tableDep.getOwner() + "." + tableDep.getName() + "." + fieldDep.getName());
		rows.add("&nbsp;&nbsp;type: " + fieldDep.getType().getName());
		rows.add("&nbsp;&nbsp;length/precision: " + fieldDep.getLength());
		if (fieldDep.getColumn().getScale() != 0) {
			rows.add("&nbsp;&nbsp;scale: " + fieldDep.getColumn().getScale());
		}    		
		if (fieldDep.isUsedInCause()) {
			rows.add("&nbsp;&nbsp;<b>cause field</b>");
		}
		if (fieldDep.getColumn().isPrimaryKey()) {
			rows.add("&nbsp;&nbsp;<b>primary key</b>");
		}
		rows.add("&nbsp;&nbsp;" + (fieldDep.getColumn().isNullable() ? 
				"nullable" : "<b>not nullable</b> "));
		// The empty array only supplies the element type; toArray allocates an array of the right
		// size.
		String[] stringArr = new String[0];
    return htmlTable(rows.toArray(stringArr)); 
	}
	
	public static String getTableDependencyInfoString(TableDependency tableDep) {
		return htmlTable(new String[]{tableDep.getOwner() + "." + tableDep.getName()});	
	}
	
	/**
	 * Rows are put in as they are, so they may carry markup such as &nbsp; and <b>.
	 */
	private static String htmlTable(String[] rowContents) {
		// The leading html tag makes Swing render the tooltip as HTML; each entry becomes a
		// one-cell row in small text with 3-pixel spacing.
		String table = "<html><table cellspacing=3 cellpadding=0 border=0>";
		for (String row : rowContents) {
			table += htmlTableRow(row);
		}
		table += "</table></html>";
		return table;		
	}
	
	private static String htmlTableRow(String contents) {
		return "<tr><td><small>" + contents + "</small></td></tr>";
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent e) {
		// Returns null, so that no tooltip shows, when the pointer is past the last row or the row
		// has no node. The tree column describes the dependency, and the RBObject column describes
		// the bound table or column. Datasource bindings, unbound nodes and other columns get no
		// tooltip.
		int row = rowAtPoint(new Point(e.getX(), e.getY()));
		if (row == -1) {
			return null;
		}		
		// Every row node is assumed to be a Binding.
		Binding binding = (Binding)this.nodeForRow(row);	
		if (binding == null) {
			return null;
		}
		int column = this.getColumnModel().getColumnIndexAtX(e.getX());
		if (this.getColumnClass(column) == TreeTableModel.class) {
			if (binding instanceof TableBinding) {
				TableDependency tableDep = (TableDependency)binding.getDependency();
	    	return getTableDependencyInfoString(tableDep);
	    }
	    else if (binding instanceof FieldBinding) {
	    	// A field binding's parent is taken to be its table binding, whose owner and name head
	    	// the field tooltip.
	    	TableDependency tableDep = (TableDependency)binding.getParent().getDependency();
	    	FieldDependency fieldDep = (FieldDependency)binding.getDependency();
	    	return getFieldDependencyInfoString(fieldDep, tableDep);
	    }
		}
		else if (this.getColumnClass(column) == RBObject.class) {
			RBObject bindObject = binding.getBindObject();
			if (bindObject == null) {
				return null;
			}
			else if (bindObject instanceof Table) {
			  return RBDBTableTreePane.getTableInfoString((Table)bindObject);
			}
			else if (bindObject instanceof Column) {
			  return RBDBTableTreePane.getColumnInfoString((Column)bindObject);
			}
		}
	  return null;
	}
	
	/**
	 * Handles editing of this widget.
	 * Only the tree column is editable, and only while this widget has focus.
	 * 
	 * @param row The row being edited
	 * @param col The column being edited
	 * @return boolean indicating whether this cell can be edited
	 */
	public boolean isCellEditable(int row, int col)
	{
		return this.hasFocus() && 
		       this.getColumnClass(col) == TreeTableModel.class;
	}
	
	/**
	 * Row selection is redirected to the tree's selection model, so dragOver, drop and any outside
	 * caller select through the tree.
	 */
	public void setRowSelectionInterval(int r1,int r2) {
		//select the tree cell instead
		tree.setSelectionInterval(r1, r2);
	}
	
	/**
	 * expands every node in this tree
	 */
	public void expandTree() {
		// getRowCount is read again on each pass, so rows revealed by expanding row i are visited
		// later in the same loop and the whole tree opens.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}
	
	/** 
	 * Binds the root datasource node to the given datasource
	 */
	public void setDatasource(Datasource bindDS) {
		// The model root is cast to DatasourceBinding and bound through the bind manager, the same
		// path drops take.
		DatasourceBinding dsBinding = (DatasourceBinding)tree.getModel().getRoot();
		bindManager.doBind(dsBinding, bindDS);
	}	

	public Object nodeForRow(int row) {
		return ((ExposedNodeModelAdapter)getModel()).nodeForRow(row);
	}
		
	protected class DependencyTreeCellRenderer extends DefaultTreeCellRenderer 
	{
		public DependencyTreeCellRenderer() 
		{
			// Setting the border selection color equal to the background selection color hides the
			// outline around the selected tree cell.
			this.setBorderSelectionColor(this.getBackgroundSelectionColor());
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (selected) {
				// Adopting the table's current selection background, which focus changes toggle,
				// keeps the tree column the same color as the rest of a selected row.
				this.setBackgroundSelectionColor(getSelectionBackground());
			}
			if (value instanceof Binding) {
				Binding binding = (Binding) value;
				if (binding instanceof DatasourceBinding) {
					DatabaseDependency dep = (DatabaseDependency)binding.getDependency();
					String depName = dep.getName();
					if (dep.isCause())
					{
						// For example, a dependency named orders that is a cause shows as "orders
						// (cause)".
						depName = depName + " (cause)";
					}					
					label.setText(depName);
					label.setIcon(RBResourceManager.getImageResource("datasource_db_plain.gif"));
				}
				else if (binding instanceof TableBinding) {
					label.setText(((TableDependency)binding.getDependency()).getOwner() + "." + ((TableDependency)binding.getDependency()).getName());
					label.setIcon(RBResourceManager.getImageResource("table.gif"));
				}
				else if (binding instanceof FieldBinding) {
					label.setText(((FieldDependency)binding.getDependency()).getName());
					if (((FieldDependency)binding.getDependency()).getColumn().isPrimaryKey()) {
						label.setIcon(RBResourceManager.getImageResource("keyfield_table.gif"));
					}
					else {
						label.setIcon(RBResourceManager.getImageResource("table_field.gif"));
					}
				}
			}
			return label;
		}
	}
	
	/**
	 *  Implementation of the DropTargetListener interface.
	 */
	public void drop( DropTargetDropEvent dtde ) 
	{
		// Rejects the drop when there is no transferable, the point lies past the last row, or the
		// row has no node. Only a Table dropped on a TableBinding or a Column dropped on a
		// FieldBinding goes on to bind; every other pair is rejected.
		Transferable tr = dtde.getTransferable();
		if (tr == null) {
			dtde.rejectDrop();
			return;
		}		
		int row = rowAtPoint(dtde.getLocation());
		if (row == -1) {
			dtde.rejectDrop();
			return;
		}
		Binding binding = (Binding)this.nodeForRow(row);
		if (binding == null) {
			dtde.rejectDrop();
			return;
		}		
		RBDBTableTreePane.TableFlavor tableFlavor = new RBDBTableTreePane.TableFlavor();
		RBDBTableTreePane.ColumnFlavor columnFlavor = new RBDBTableTreePane.ColumnFlavor();
		try {
			RBObject bindObject = null;
			if (binding instanceof TableBinding && 
				  dtde.isDataFlavorSupported(tableFlavor)) {
				try {
				  bindObject = (Table)tr.getTransferData(tableFlavor);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else if (binding instanceof FieldBinding &&
					     dtde.isDataFlavorSupported(columnFlavor)) {
				bindObject = (Column)tr.getTransferData(columnFlavor);
			}
			else {
				dtde.rejectDrop();
				return;
			}
			//the bind manager performs the bind
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			bindManager.doBind(binding, bindObject);
			// Selects the row just bound.
			this.setRowSelectionInterval(row, row);			
			dtde.dropComplete(true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void dragEnter(DropTargetDragEvent dtde) {
		// Taking focus on entry fires focusGained, so the rows that dragOver selects show in the
		// highlight color during the drag.
		requestFocus();
	}
	public void dragExit(DropTargetEvent dte) {
	}
	public void dragOver(DropTargetDragEvent dtde) {
		// Selects the row under the pointer while dragging, as drop-target feedback; it does not
		// check whether that row would accept the dragged data.
		int row = rowAtPoint(dtde.getLocation());
		if (row == -1) {
			return;
		}		
		this.setRowSelectionInterval(row, row);
	}
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	
  public void focusGained(FocusEvent e){
  	setSelectionBackground(RelationshipBuilder.hiColor);
  }
  
  public void focusLost(FocusEvent e)
  {
  	setSelectionBackground(noFocusSelectionColor);
  }

  protected class ExposedNodeModelAdapter extends TreeTableModelAdapter
  {
  	public ExposedNodeModelAdapter(TreeTableModel treeTableModel, JTree treeComponent) {
  		super(treeTableModel, treeComponent);
  	}
  	
    /**
     * Passes the row to the superclass; DependencyTree.nodeForRow reaches it through this type.
     */
    public Object nodeForRow(int row) 
    {
    	return super.nodeForRow(row);
    }
  }

	/**
	 * @see javax.swing.event.TreeWillExpandListener#treeWillCollapse(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		// Vetoing the collapse of the datasource binding keeps the root open; every tree node is
		// assumed to be a Binding.
		Binding node = (Binding) event.getPath().getLastPathComponent();
		//don't let the datasource dependency node be collapsed 
		if (node instanceof DatasourceBinding)
		  throw new ExpandVetoException(event);
	}

	/** Do nothing
	 * @see javax.swing.event.TreeWillExpandListener#treeWillExpand(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{		
	}
	
}
