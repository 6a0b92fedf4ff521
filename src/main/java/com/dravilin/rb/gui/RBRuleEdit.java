package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBoxMenuItem;
import com.dravilin.rb.gui.control.RBEffectTree;
import com.dravilin.rb.gui.control.RBMenuItem;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTree;
import com.dravilin.rb.gui.dnd.TreeDnDEvent;
import com.dravilin.rb.gui.dnd.TreeDnDListener;
import com.dravilin.rb.gui.pane.RBCauseTreePane;
import com.dravilin.rb.gui.pane.RBPropertyPanel;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Database action editor
 */
public class RBRuleEdit extends RBActionDialog
	implements TreeSelectionListener,
				ActionListener,
				ChangeListener,
				MouseListener,
				FocusListener,
				TreeDnDListener
{
	/**
	 * Values of mode; set once in init and compared against in the window-open listener.
	 */
	private static final int MODE_New	= 0;    // New action
	private static final int MODE_Edit	= 1;    // Edit existing action

    /**
     * Values of eventMode.
     */
    private static final int INSERT_MODE = 0; 	// Reflect event action
    private static final int UPDATE_MODE = 1;	// Reflect event action
    private static final int DELETE_MODE = 2;	// Reflect event action

	// - Controls -- //

	private JScrollPane scrollPane, effectScrollPane, tScrollPane, scrollPane3;

	private RBCauseTreePane tabbedPane;
	private JTabbedPane effectTabbedPane;

	private JButton btAdd;
	private JButton btImportCause;
	private JButton btKeyMap;
	private JButton btArrow;

	private RBTree transformTree;
	private RBTree causeTree;
	private RBTree efTree;

    // destination tree
	private RBEffectTree tree;

	private DefaultTreeModel treeModel;
	private DefaultTreeModel transformModel;
	private DefaultTreeModel causeModel;

	private HashMap causeHash = new HashMap();

	private RBPropertyPanel propertyPanel;

	private Cause cause;
	private JLabel tableLabel;
	private Table destTable;
	private JTable table;
	private JComboBox actionType;
	private JButton btBrowse;

	private Window parent;

	// -- Member data -- //

	private TsunamiConn tcon;
	/**
	 * MODE_New or MODE_Edit; decided in init from whether an existing action was passed.
	 */
	private int mode;
    /**
     * Tracks the last applied action type; the combo box handler compares the new selection with
     * this to tell a real change from a revert.
     */
    private int eventMode;
	private boolean bDoneSomething;
	private JScrollPane scroll;

	// Used to know which tree last had focus
		// 1 = source tree
		// 2 = dest tables
		// 3 = transform tree
		// 4 = destination tree
	private int focus;

	// list of global variables available to actions
	@SuppressWarnings("rawtypes")
	private LinkedList globalVariables;

	// list of local variables available to actions
	@SuppressWarnings("rawtypes")
	private LinkedList localVariables;

	private String name;

	// - Standard dialog props - //

	private static final String topMessage = "Performs an insert, update, or delete action on a specified database table";
	private static final String bottomMessage = "Link the source fields on the left to the destination fields on the right.";
	private static final String imageID = "action_db_l.gif";

	/**
	 * Constructor
	 */
	@SuppressWarnings("rawtypes")
	public RBRuleEdit(Cause cause, DBAction action, TsunamiConn tcon,
					LinkedList globalVariables, LinkedList localVariables, JDialog parent)
	{
		// Both constructors run the same steps; init needs cause, tcon and the variable lists
		// already stored.
		super(parent, action, topMessage, bottomMessage, imageID);
		this.parent = parent;
		this.cause = cause;
		this.tcon = tcon;
		this.action = action;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;

		// set the size
		ScreenSizeUtil.setComponentSize(this, 700, 670);
		setLocationRelativeTo(parent);
		this.init(action);
		this.setVisible(true);
	}

	/**
	 * Constructor
	 */
	@SuppressWarnings("rawtypes")
	public RBRuleEdit(Cause cause, DBAction action, TsunamiConn tcon,
					LinkedList globalVariables, LinkedList localVariables, JFrame parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.parent = parent;
		this.cause = cause;
		this.tcon = tcon;
		this.action = action;
		this.globalVariables = globalVariables;
		this.localVariables = localVariables;

		// set the size
		ScreenSizeUtil.setComponentSize(this, 700, 670);
		setLocationRelativeTo(parent);
		this.init(action);
		this.setVisible(true);
	}

	/**
	 * Builds the whole dialog: action state, trees, listeners, layout, then the initial button
	 * state.
	 */
	private void init(DBAction existingAction)
	{
		if (existingAction == null)
		{
            // Creating a new DB action
			mode = MODE_New;
			// For a new action destTable is still null here; the table is chosen only when the
			// window opens.
			action = new DBAction("TEMP", "UPD", destTable);

            // flag this new action to reflect the event action type
            if (cause.getType() == "DB")
            {
                TriggeredCause triggeredCause = (TriggeredCause) cause;
    			((DBAction)action).setOperationID(triggeredCause.getOperationType());
            }

			setTitle("New Database Action");
		}
		else
		{
			destTable = existingAction.getTable();
			name = action.getName();
			setTitle("Edit Database Action - "+name);
			mode = MODE_Edit;
		}

		// From here on action is assumed to be a DBAction, both for a passed-in action and for the
		// new one.
		DBAction castAction = (DBAction)action;

		// change status
		bChanged = false;

		tabbedPane = new RBCauseTreePane(cause, castAction, globalVariables,
                                    localVariables, tcon, this);
		tabbedPane.addChangeListener(this);

		// allow the dialog to know when the trees have focus
		causeTree = tabbedPane.getCauseTree();
		transformTree = tabbedPane.getFunctionTree();
		efTree = tabbedPane.getDestTree();

		// load the data in filter trees
		loadTrees();

		// for the destination tree
			// add a popup
		tree.addMouseListener(this);

			// as soon as edits are made in this tree if it isn't selected
		FocusListener focusListener = new FocusListener(){
				public void focusGained(FocusEvent e) 	{}
				// Ends an edit in progress when the editor loses focus, so the typed value is kept
				// rather than left pending.
				public void focusLost(FocusEvent e)		{ tree.stopEditing(); }
			};

			// set renderer and editors
		tree.setCellRenderer(RBTreeCellRenderer.getInstance());
		tree.setCellEditor(new RBTreeEditor(tree, RBTreeCellRenderer.getInstance(), focusListener));
		tree.addTreeSelectionListener(this);
		transformTree.addTreeSelectionListener(this);
		causeTree.addTreeSelectionListener(this);
		efTree.addTreeSelectionListener(this);

		tree.setTreeDnDListener(this);
		transformTree.setTreeDnDListener(this);
		causeTree.setTreeDnDListener(this);
		efTree.setTreeDnDListener(this);

		effectScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		effectScrollPane.add(tree);
		effectScrollPane.setViewportView(tree);

		// create tabbed panel for the left and add tree
		effectTabbedPane = new JTabbedPane();
		effectTabbedPane.addChangeListener(this);
		effectTabbedPane.addTab("Effect Fields", effectScrollPane);

		JPanel pCenter = new JPanel();
        pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.X_AXIS));
		btAdd = new JButton("Link>");
		btAdd.addActionListener(this);
        pCenter.add(btAdd);
        pCenter.setMaximumSize( new Dimension(50, 30) );

		btArrow = new JButton(RBResourceManager.getImageResource("arrow_table_down.gif"));
        btArrow.addActionListener(this);
        btArrow.setMargin(new Insets(6, 0, 7, 0));
        pCenter.add(btArrow);

		// Buttons for right side
		JPanel pMiddle = new JPanel();
        pMiddle.setLayout(new BoxLayout(pMiddle, BoxLayout.X_AXIS));

		btKeyMap = new JButton("Toggle Key");
		btKeyMap.addActionListener(this);

		JPanel pEButton = new JPanel();
		pEButton.add(btKeyMap);

		JPanel pLeft = new JPanel(new BorderLayout());
		pLeft.add(tabbedPane, BorderLayout.CENTER);
		pLeft.setBorder(BorderFactory.createEmptyBorder(10,10,10,10)); //add padding
		JPanel pRight =	new JPanel(new BorderLayout());
		pRight.add(effectTabbedPane, BorderLayout.CENTER);
		pRight.add(pEButton, BorderLayout.SOUTH);
		pRight.setBorder(BorderFactory.createEmptyBorder(10,10,10,10)); //add padding

		// dimension set for the two trees
		pLeft.setPreferredSize(new Dimension(115, 400));
		pRight.setPreferredSize(new Dimension(150, 400));

		pMiddle.add(pLeft, BorderLayout.WEST);
		pMiddle.add(pCenter);
		pMiddle.add(pRight, BorderLayout.EAST);

		JPanel pTop = new JPanel(new BorderLayout());
		JPanel pTopRight = new JPanel();
		JPanel pTopLeft = new JPanel();

		// Action Type Combobox
		actionType = new JComboBox();
		actionType.setPreferredSize(new Dimension(150, 25));
		actionType.setMinimumSize(new Dimension(150, 25));
		actionType.setEditable(false);
		actionType.addItem("Insert");
		actionType.addItem("Update");
		actionType.addItem("Delete");

        // for a new action
		if (mode == MODE_New)
		{
			// A new action starts as Update unless the triggering DB cause is an insert or a
			// delete, in which case it mirrors that operation.
			bDoneSomething = false;

            // default update
			actionType.setSelectedItem("Update");
            eventMode = UPDATE_MODE;

            if (cause.getType() == "DB")
            {
                TriggeredCause triggeredCause = (TriggeredCause) cause;

                if (triggeredCause.getOperationType().equals("INS"))
                {
                    actionType.setSelectedItem("Insert");
                    eventMode = INSERT_MODE;
                }
                else if (triggeredCause.getOperationType().equals("DEL"))
                {
                    actionType.setSelectedItem("Delete");
                    eventMode = DELETE_MODE;
                    // In delete mode every linked field acts as a key.
                    tree.setAlwaysUseKey(true);
                }
            }
		}
        // editing an existing action
		else
		{
			bDoneSomething = true;

			// Any operation ID other than INS or UPD is shown as Delete.
			if (castAction.getOperationID().equals("INS"))
			{
				actionType.setSelectedItem("Insert");
                eventMode = INSERT_MODE;
			}
			else if (castAction.getOperationID().equals("UPD"))
			{
				actionType.setSelectedItem("Update");
                eventMode = UPDATE_MODE;
			}
            else
            {
                actionType.setSelectedItem("Delete");
                eventMode = DELETE_MODE;
                tree.setAlwaysUseKey(true);
            }
		}

		// Registered only after the initial selection is made, so the setSelectedItem calls above
		// do not run the mode-change prompts in actionPerformed.
		actionType.addActionListener(this);	// Add listener to popup combobox

        // Add the elements to top left panel
		JLabel lbActionType = new JLabel("Action Type");
		pTopLeft.add(lbActionType, BorderLayout.WEST);
		pTopLeft.add(actionType, BorderLayout.EAST);

		JLabel lbSourceTable = new JLabel("Effect Table");

		// Destination table details in the right
		RBTableModel model = new RBTableModel(new Class[]{ JLabel.class });
		model.setColumnIdentifiers(new String[] {""});
		Vector data = new Vector();

		// This local hides the tableLabel field; changeTableLabel below writes the field and
		// replaces this placeholder cell.
		JLabel tableLabel;
		if (castAction.getTable() != null)
		{
		    tableLabel = new JLabel(castAction.getTable().getDatabase().getName() + "." + castAction.getTable().getFullName(), RBResourceManager.getImageResource("table.gif"), JLabel.LEFT);
		}
		else
		{
			tableLabel = new JLabel("(None)");
		}
		data.add(tableLabel);
		model.addRow(data);

		table = new JTable(model);
		table.setShowGrid(false);
		RBTableCellRenderer tcr = new RBTableCellRenderer();
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setPreferredSize(new Dimension(250, 21));
		table.setMinimumSize(new Dimension(250, 21));

		btBrowse = new JButton("...");
		btBrowse.setMargin(new Insets(1,3,2,3));
		btBrowse.addActionListener(this);

		JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		tablePanel.setPreferredSize(new Dimension(250, 20));
		tablePanel.setMinimumSize(new Dimension(250, 20));
		tablePanel.add(table);
		tablePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		tablePanel.setBackground(Color.white);

		// Replaces the placeholder cell with the formatted table name when a table is already set,
		// as in edit mode.
		changeTableLabel();
		pTopRight.add(lbSourceTable);
		pTopRight.add(tablePanel);
		pTopRight.add(btBrowse);

		// Top panel
		pTop.add(pTopRight, BorderLayout.EAST);
		pTop.add(pTopLeft, BorderLayout.WEST);
		pTop.setBorder(BorderFactory.createEmptyBorder(5,10,5,30)); //add padding

		// Create the property panel
		propertyPanel = new RBPropertyPanel();

		// refresh the table viewer
		focus = 1;
		refreshTable();

		// Holds the Properties Panel
		JTabbedPane propertiesPane = new JTabbedPane(JTabbedPane.TOP);
		propertiesPane.addTab("Properties", propertyPanel);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pMiddle, propertiesPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(360);

		// Add to dialog
		JPanel mainPane =	new JPanel(new BorderLayout());
		mainPane.add(splitPane, BorderLayout.CENTER);
	    mainPane.add(pTop, BorderLayout.NORTH);

		getContentPane().add(mainPane, BorderLayout.CENTER);

        // add a listener to prompt the destination table selection upon
        // opening of a new action
		addWindowListener(new WindowAdapter()
        {
			public void windowOpened(WindowEvent e)
			{
				// A new action has no destination table yet, so the table picker opens as soon as
				// the dialog is shown.
				if (mode == MODE_New)
				{
					popupTableSelection();
					// Picker cancelled: the destination stays empty and key mapping stays off.
					if (destTable == null)
                    {
						// no destination selected disabled the key mapping button
						btKeyMap.setEnabled(false);
						return;
					}
				}
			}
	    });

		// Sets btAdd and btKeyMap from the current selections; without this they keep their
		// default enabled state.
		checkStatus();
	}

	/**
	 * Shows the properties of the selected node in whichever tree last had focus. Does nothing
	 * when that tree has no selection or focus is outside 1 to 4.
	 */
	public void refreshTable ()
	{
		RBMutableTreeNode node = null;

		try
		{
			if (focus == 1)
				node = (RBMutableTreeNode)causeTree.getSelectionPath().getLastPathComponent();
			else if (focus == 2)
				node = (RBMutableTreeNode)efTree.getSelectionPath().getLastPathComponent();
			else if (focus == 3)
				node = (RBMutableTreeNode)transformTree.getSelectionPath().getLastPathComponent();
			else if (focus == 4)
				node = (RBMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
			else
				return;
		}
		catch (NullPointerException e)
		{
			// getSelectionPath returns null when nothing is selected; that case lands here and
			// leaves the panel unchanged.
			return;
		}

		propertyPanel.refresh(node);
	}

	/**
	 * Builds the destination tree from the current action and destTable; the parent cast matches
	 * the two constructor parent types.
	 */
	public void loadTrees()
	{
        DBAction castAction = (DBAction)action;

		// for the destination tree
		DefaultTreeModel model = RBTreeUtil.createDBTreeModel(castAction, cause, destTable, tcon);

		//check to see whether the dialog is a dialog or a frame
		if (parent instanceof javax.swing.JDialog)
		{
			tree = new RBEffectTree(model, cause, globalVariables,
					localVariables, tcon, (javax.swing.JDialog)parent);
		}
		else
		{
			tree = new RBEffectTree(model, cause, globalVariables,
					localVariables, tcon, (javax.swing.JFrame)parent);
		}

		tree.setRootVisible(false);
		tree.setEditable(false);
		tree.setCellRenderer(RBTreeCellRenderer.getInstance());
		tree.addFocusListener(this);

		RBTreeUtil.expandAll(tree, (RBMutableTreeNode) model.getRoot());
		// Row 1 is the second visible row, since the root is hidden.
		tree.setSelectionRow(1);
	}

	public void refreshCauseTree()
	{
		tabbedPane.refresh();
	}

	/**
	 * Enables btAdd only for a valid pairing of the left selection and the destination selection,
	 * and btKeyMap only for a linked type 17 node in update mode. Later checks override earlier
	 * ones, and the final null and gray check overrides all.
	 */
	public void checkStatus()
	{
		RBMutableTreeNode	leftNode = null,
				rightNode = null;
		TreePath tp = null;

		// tabs of the cause pane: 0 = cause, 1 = dest fields, 2 = functions
		if (tabbedPane.getSelectedIndex() == 0)
			tp = causeTree.getSelectionPath();
		else if (tabbedPane.getSelectedIndex() == 1)
			tp = efTree.getSelectionPath();
		else if (tabbedPane.getSelectedIndex() == 2)
			tp = transformTree.getSelectionPath();

		if (tp != null)
		{
			leftNode = (RBMutableTreeNode)tp.getLastPathComponent();
		}

		tp = tree.getSelectionPath();
		// No destination selection: btKeyMap is left as it was.
		if (tp == null)
		{
			btAdd.setEnabled(false);
			return;
		}

		rightNode = (RBMutableTreeNode)tp.getLastPathComponent();

		btAdd.setEnabled(true);

		// Only type 16, 12, 30 and 36 nodes may be linked from the left; a null left node is
		// handled by the final check.
		if (leftNode != null &&
			leftNode.getType() != 16 &&
			leftNode.getType() != 12 &&
            leftNode.getType() != 30 &&
			leftNode.getType() != 36)
		{
			btAdd.setEnabled(false);
		}

		int type = rightNode.getType();

		if (type == 16 ||
			type == 15 ||
			type == 30 ||
            type == 36
            )
		{
			btAdd.setEnabled(false);
		}
        else if (type == 17 &&
					rightNode.getChildCount() > 0)
		{
			btAdd.setEnabled(false);
		}
		else if (type == 8)
		// if the right node is an empty input, disable the add bt
		{
			btAdd.setEnabled(false);
		}
		else if (type == 18)
		{
			Function function = ((AppliedFunction)rightNode.getValue()).getFunction();

			// if the right node is a function,
			// and all its inputs has reached the max,
			if( rightNode.getChildCount() == function.getMaxInputs() )
				// disable the add bt
				btAdd.setEnabled(false);
		}

		// Key toggling applies only to linked type 17 nodes and only in update mode.
		if (type == 17 		&&
			rightNode.getChildCount() > 0 				&&
			eventMode ==  UPDATE_MODE)
		{
			btKeyMap.setEnabled(true);
		}
		else
		{
			btKeyMap.setEnabled(false);
		}

		if (leftNode == null ||
			rightNode == null ||
			leftNode.isGray()||
			rightNode.isGray())
		{
			btAdd.setEnabled(false);
		}
	}

	/**
	 * Records which tree changed selection; the last branch covers the destination tree.
	 */
	public void valueChanged(TreeSelectionEvent tse)
	{
		if (tse.getSource() == causeTree)
			focus = 1;
		else if (tse.getSource() == efTree)
			focus = 2;
		else if (tse.getSource() == transformTree)
			focus = 3;
		else
			focus = 4;

		refreshTable();

		TreePath tp = tse.getNewLeadSelectionPath();
		// Skipped when the selection was cleared; the button state is then left unchanged.
		if (tp != null)
		{
			checkStatus();
		}
	}

	/**
	 * Listener for both tab panes; tab changes on the left pane move focus to the tree on the new
	 * tab.
	 */
	public void stateChanged(ChangeEvent e)
	{
        // skip this until the buttons have been created
        if (btAdd == null)
            return;

		if (e.getSource() == effectTabbedPane)
			focus = 4;
		else if (tabbedPane.getSelectedIndex() == 0)
			focus = 1;
		else if (tabbedPane.getSelectedIndex() == 1)
			focus = 2;
		else if (tabbedPane.getSelectedIndex() == 2)
			focus = 3;

		checkStatus();
	}

	/**
	 * Handles the action type combo box, the link and key buttons, the popup menu items and the
	 * browse button.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String id = event.getActionCommand();
		DBAction castAction = (DBAction)action;

        // -- Action Type -- //

        // if the action is changed
        // swap/reorganize key assignments
        // between where, set
		if (event.getSource() instanceof JComboBox)
		{
			// On cancel the combo box is set back to the previous item. That fires this handler
			// again, but eventMode already matches, so only checkStatus runs.
			JComboBox source = (JComboBox)event.getSource();

            // changing to a delete operation
            if (source.getSelectedItem().equals("Delete") && eventMode != DELETE_MODE)
            {
                // in any category of fields are not keys
                if (! allAreKeys())
                {
                    // ask before turning all linked fields into keys
                    if (RBOptionPane.showConfirmDialog(this, "Changing to Delete event action will result in all relationships becoming keys.<br>" +
                                "Do you wish to continue?", "Changing Event Action", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                    {
                        eventMode = DELETE_MODE;

                        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                        RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

                        Enumeration nodes = root.depthFirstEnumeration(); // iterate through the tree
                        while (nodes.hasMoreElements())
                        {
                            RBMutableTreeNode subNode = (RBMutableTreeNode) nodes.nextElement();
                            // Every node gets the excluded flag, not only the linked columns.
                            subNode.setExcluded(true); // set all to deletable

                            if (subNode.getType() == 17 &&
                                subNode.getChildCount() != 0)
                            {
                                subNode.setKey(true); // all assignment fields are keys
                            }
                        }

                        model.reload(root);
                        RBTreeUtil.expandAll(tree, root);

                        // disable keymapping fields. Each field will be a key
                        btKeyMap.setEnabled(false);
                        tree.setAlwaysUseKey(true);
                    }
                    // keep previous action setting
                    else
                    {
                        // eventMode still holds the old mode here, so the previous item is
                        // restored.
                        if (eventMode == INSERT_MODE)
                            source.setSelectedItem("Insert");
                        else // Set to update
                            source.setSelectedItem("Update");
                    }
                }
                // all fields are already keys
                else
                {
                    // Links are already all keys; the tree is left unchanged.
                    eventMode = DELETE_MODE;
                    tree.setAlwaysUseKey(true);
                }
            }
            // changing to an insert operation
            else if (source.getSelectedItem().equals("Insert") && eventMode != INSERT_MODE)
            {
                // some fields are keys, notify the user of the changes
                if (hasKeysSet())
                {
                    if (RBOptionPane.showConfirmDialog(this, "Changing to Insert event action will remove all key fields.<br>" +
                                "Do you wish to continue?", "Changing Event Action", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                    {
                        // remove keys
                        eventMode = INSERT_MODE;

                        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                        RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

                        Enumeration nodes = root.depthFirstEnumeration(); // iterate through the tree
                        while (nodes.hasMoreElements())
                        {
                            RBMutableTreeNode subNode = (RBMutableTreeNode) nodes.nextElement();

                            // Only linked type 17 nodes lose their key and excluded flags; other
                            // nodes keep theirs.
                            if (subNode.getType() == 17 &&
                                subNode.getChildCount() != 0)
                            {
                                subNode.setKey(false);
                                subNode.setExcluded(false);
                            }
                        }

                        model.reload(root);
                        RBTreeUtil.expandAll(tree, root);

                        // disable the key mapping button
                        btKeyMap.setEnabled(false);
                        tree.setAlwaysUseKey(false);
                    }
                    // keep previous action setting
                    else
                    {
                        if (eventMode == DELETE_MODE)
                            source.setSelectedItem("Delete");
                        else // Set to update
                            source.setSelectedItem("Update");
                    }
                }
                // set the mode
                // no fields were keys
                else
                {
                    eventMode = INSERT_MODE;
                    tree.setAlwaysUseKey(false);
                }
            }
            // change to an update operation
            else if (source.getSelectedItem().equals("Update") && eventMode != UPDATE_MODE)
            {
                // no changes in the tree model
                eventMode = UPDATE_MODE;
                tree.setAlwaysUseKey(false);
            }

			checkStatus();
		}
        // -- Buttons -- //
		else if (event.getSource() == btAdd ||
                event.getActionCommand().equals("Link fields"))
		{
            // ** Check for errors ** //

			TreePath tp = tabbedPane.getActiveTree().getSelectionPath();

			if (tp == null)
				return;

			RBMutableTreeNode sourceNode = (RBMutableTreeNode)tp.getLastPathComponent();
			tp = tree.getSelectionPath();

			if (tp == null)
				return;

			RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();

            // ** Move the source node onto the destination ** //

            RBMutableTreeNode movedNode = tree.createLinkNode(sourceNode);

            if (movedNode == null)
                return;     // OPERATION ABORTED

            if (tree.linkNode(movedNode, node))
            {
                bDoneSomething = true;
                checkStatus();

                // A field linked while in delete mode becomes a key, matching the conversion done
                // when switching to Delete.
                if (eventMode == DELETE_MODE) // set the destination field as a key for deleting
                    node.setKey(true);
            }
		}
		else if (event.getSource() == btKeyMap)
		{
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			TreePath sourcePath = null;
			RBMutableTreeNode sourceNode = null;

			TreePath [] treePaths = tree.getSelectionPaths();
			int i;
			// Toggles the key on each selected linked type 17 node; other selected nodes are
			// skipped.
			for (i = 0; i < treePaths.length; i++)
			{
				sourcePath = treePaths[i];
				sourceNode = (RBMutableTreeNode)sourcePath.getLastPathComponent();

				if (sourceNode.getType() == 17 &&
					sourceNode.getChildCount() != 0)
				{
					if (sourceNode.isKey())
					{
						sourceNode.setKey(false);
					}
					else
					{
						sourceNode.setKey(true);
					}

					// Set whether the key was turned on or off.
					sourceNode.setExcluded(true);
					model.reload(sourceNode);
					RBTreeUtil.expandAll(tree, sourceNode);
				}
			}
		}
        else if (event.getSource() == btArrow)
        {
            JPopupMenu pMenu = new JPopupMenu();

            JMenuItem item = new JMenuItem("Link fields", KeyEvent.VK_L);
            // Mirrors btAdd so the popup allows linking only when the button would.
            item.setEnabled(btAdd.isEnabled());
            item.addActionListener(this);
            pMenu.add(item);

            item = new JMenuItem("Smart Link all fields",
					RBResourceManager.getImageResource("arrow_fields.gif"));
            item.setMnemonic(KeyEvent.VK_A);
            item.addActionListener(this);
            pMenu.add(item);

            // Shown 25 pixels below the top of btAdd.
            pMenu.show(btAdd, 0, 25);
        }
        else if (event.getActionCommand().equals("Smart Link all fields"))
        {
            smartLink(); // run the smart linking method
        }
        else if (id.equals("Use key for where clause only"))
        {
            // The check box carries its node; selected means the key is used only in the where
            // clause.
            RBCheckBoxMenuItem cbItem = (RBCheckBoxMenuItem) event.getSource();
            RBMutableTreeNode node = (RBMutableTreeNode) cbItem.getValue();
            node.setExcluded(cbItem.isSelected());
        }
		else if (event.getSource() instanceof RBMenuItem)
        {
			// no action for other menu items
        }
		else if (event.getSource() instanceof JButton)
		{
			if (event.getSource() == btBrowse)
			{
				popupTableSelection();
			}
		}
	}

    // returns true if any column of the effect table is a key
    private boolean hasKeysSet()
    {
        // cycle through the parent nodes
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

        Iterator i = root.getChildren().iterator(); // cycle through the first level of children
        RBMutableTreeNode tableNode = (RBMutableTreeNode) i.next(); // the parent will be the intended table

        if (tableNode != null)
        {
            // examine all the children
            Iterator childIter = tableNode.getChildren().iterator();
            while (childIter.hasNext())
            {
                RBMutableTreeNode node = (RBMutableTreeNode) childIter.next(); // get the child

                // is it a key
                if (node.getType() == 17 && node.isKey())
                {
                    return true;
                }
           }
        }

        return false; // no keys
    }

    // returns true if all of the linked columns of the effect table are keys
    private boolean allAreKeys()
    {
        // cycle through the parent nodes
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

        Iterator i = root.getChildren().iterator(); // cycle through the first level of children
        RBMutableTreeNode tableNode = (RBMutableTreeNode) i.next(); // the parent will be the intended table

        if (tableNode != null)
        {
            // examine all the children
            Iterator childIter = tableNode.getChildren().iterator();
            while (childIter.hasNext())
            {
                RBMutableTreeNode node = (RBMutableTreeNode) childIter.next(); // get the child

                // is it a non-key
                if (node.getType() == 17 &&
                    node.getChildCount() > 0 && !node.isKey())
                    return false;
            }
        }

        return true; // all linked columns are keys
    }

    /**
     * Rebuilds both destination-side trees for destTable, which must already hold the new table.
     * Without remap every existing link is dropped, because the new model is built with no action.
     */
    private void changeTable(HashMap linkedMatches, boolean remap)
    {
		// for the destination fields
		DefaultTreeModel modelLeft = (DefaultTreeModel)
                                    RBTreeUtil.createDestTree(destTable, tcon).getModel();

        // -- source trees -- //

		efTree.setModel(modelLeft);
		efTree.repaint();
		RBTreeUtil.expandAll(efTree);
		tree.setSelectionRow(0);

        // -- effect trees -- //

		// for the destination tree
		DefaultTreeModel modelRight = RBTreeUtil.createDBTreeModel(null, cause, destTable, tcon);

        // remap the columns that linked
        if (remap)
        {
            // for each of the columns that matched
            Iterator keys = linkedMatches.keySet().iterator();
            while (keys.hasNext())
            {
                String key = (String) keys.next(); // get the column that matched
                List children = (List) linkedMatches.get(key); // get the fields that matched

                RBMutableTreeNode root = (RBMutableTreeNode)modelRight.getRoot();

                // cycle each column and find a mapping spot
                Enumeration columns = root.depthFirstEnumeration();
                while (columns.hasMoreElements())
                {
                    RBMutableTreeNode node = (RBMutableTreeNode)columns.nextElement();

                    // if the column is a match
                    if(node.getText().equals(key))
                    {
                        // insert the child fields
                        // in their corresponding column
                        Iterator childIter = children.iterator();
                        // Children go in at positions 0, 1, 2 and so on, keeping their old order
                        // ahead of any existing children.
                        int index = 0; // the index to insert the node at
                        while (childIter.hasNext())
                        {
                            node.insert( (RBMutableTreeNode) childIter.next(), index);
                            index++;
                        }
                    }
                }
            }
        }

        tree.setModel(modelRight);
        tree.repaint();
        RBTreeUtil.expandAll(tree);
        tree.setSelectionRow(0);
	}

	private void changeTableLabel()
	{
		// With no table set, the label is left unchanged.
		if (destTable != null)
		{
			String tableName = destTable.getDatabase().getName()
			                   + "." + destTable.getFullName();

			if (destTable.getDatabase().isVirtual())
			{
				tableName = "<html><font color='#808080'>[unmapped] " + tableName + "</font></html>";
				// use non-breaking spaces
				tableName = tableName.replaceAll (" ", "&nbsp;");
			}

			tableLabel = new JLabel(tableName, RBResourceManager.getImageResource("table.gif"), JLabel.LEFT);
			if (destTable.getDatabase().isVirtual())
			{
				tableLabel.setForeground(Color.DARK_GRAY);
			}
			RBTableModel tableModel = (RBTableModel)table.getModel();
			tableModel.setValueAt(tableLabel, 0, 0);
		}
	}

    // returns the list of matching columns and their children
    public HashMap compareTables(Table newTable)
    {
        HashMap linkedMatches = new HashMap();

        // only check for map matches if there are linked fields to worry about
        if (! hasLinkedFields())
            return linkedMatches;

        // get the model of the current candidate for table linking
        DefaultTreeModel modelOld = (DefaultTreeModel) tree.getModel();

		// for the destination tree
		DefaultTreeModel modelNew = RBTreeUtil.createDBTreeModel(null, cause, newTable, tcon);

        // get the roots to enumerate through the tree structure
		RBMutableTreeNode rootOld = (RBMutableTreeNode) modelOld.getRoot();
		RBMutableTreeNode rootNew = (RBMutableTreeNode) modelNew.getRoot();

        // iterate through the nodes
        Enumeration iOld = rootOld.depthFirstEnumeration();
        while (iOld.hasMoreElements())
        {
            RBMutableTreeNode nodeOld = (RBMutableTreeNode) iOld.nextElement();

            // only examine columns with assignments
            if (nodeOld.getType() == 17 &&
                nodeOld.getChildCount() > 0)
            {
                // scan through all the new nodes
                Enumeration iNew = rootNew.depthFirstEnumeration();
                while (iNew.hasMoreElements())
                {
                    RBMutableTreeNode nodeNew = (RBMutableTreeNode) iNew.nextElement();

                    // the columns are equal, record the match
                    if (nodeOld.getText().equals(nodeNew.getText()))
                        linkedMatches.put(nodeOld.getText(), nodeOld.getChildren());
                }
            }
        }

        return linkedMatches;
    }

    // used to popup the selection dialog
	// to select an effect table
	private void popupTableSelection()
	{
		// selection dialog
		RBSourceSelection ss = new RBSourceSelection(tcon, false, this, "Select Effect Table");
		Table tempTable = ss.getTable();

        // cancel operation if no operation is chosen
        // or if the selected table is the same as before
		if (tempTable == null || destTable != null && destTable.equals(tempTable))
			return;

		if (tempTable != null)
		{
            // REMAPPING LOGIC
            HashMap linkedMatches = compareTables(tempTable); // store the matches found
            boolean remap = false; // set a flag for whether a remap has been set
            boolean changeTable = false; // should the table be changed

            // there exist linked fields
            if (hasLinkedFields())
            {
                // there exist common columns
                if (linkedMatches.size() > 0)
                {
                    // give the user an opportunity
                    // to reassign the linked fields to the new table
                    if (RBOptionPane.showConfirmDialog(this, "The new table you have selected contains columns that match columns of the old table.<br> Would you like to remap currently linked fields to the new table?",
                                    "Changing Effect Table", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        remap = true; // remap
                    }
                }
                // no common columns
                // prompt user for new table selection
                else
                {
                    // Links exist but no column names match, so switching loses every link;
                    // cancelling keeps the old table.
                    if (RBOptionPane.showConfirmDialog(this, "This will change the Effect Table and current linking settings will be lost.<br>" +
                            "Do you wish to continue?", "Changing Effect Table", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                        return; // stop operation
                }
            }

            // set the new destination table, THIS MUST BE SET PRIOR TO CHANGING THE TABLE
			destTable =  tempTable;
            changeTableLabel();
			changeTable(linkedMatches, remap);
		}
	}

	/**
	 * Links each visible type 16 cause node to every unlinked, visible type 17 destination column
	 * with the same name, the same field type id and a length at least as large. Example: a cause
	 * column of length 20 can fill a destination column of length 20 or 40, but not one of length
	 * 10.
	 */
	private void smartLink()
	{
        DefaultTreeModel causeModel = (DefaultTreeModel) causeTree.getModel();
        DefaultTreeModel effectModel = (DefaultTreeModel) tree.getModel();

        RBMutableTreeNode causeRoot = (RBMutableTreeNode) causeModel.getRoot();
        RBMutableTreeNode effectRoot = (RBMutableTreeNode) effectModel.getRoot();

        // -- smart mapping logic -- //

        // iterate through all the cause nodes
        Enumeration causeNodes = causeRoot.breadthFirstEnumeration();
        while (causeNodes.hasMoreElements())
        {
            // get the cause node here
            RBMutableTreeNode node = (RBMutableTreeNode) causeNodes.nextElement();

            // only interested in unstrikeout column type for comparison
            if (node.getType() != 16 || node.isGray())
                continue;

            Column causeColumn = (Column) node.getValue();
            RBMutableTreeNode movedNode = new RBMutableTreeNode(node.getText(), node.getType(), node.getValue());
            // A delete trigger leaves no post-state row, so the pre-state value is mapped.
            if (cause.getType() == "DB" &&
                ((TriggeredCause) cause).getOperationType().equals("DEL"))
                movedNode.setPre(true); // map the pre-state for deletes

            // add the cause node to each of the corresponding dest nodes
            Enumeration effectNodes = effectRoot.breadthFirstEnumeration();
            while (effectNodes.hasMoreElements())
            {
                RBMutableTreeNode destNode = (RBMutableTreeNode) effectNodes.nextElement();
                if (destNode.getType() != 17)
                    continue;

                Column effectColumn = (Column) destNode.getValue();

                // compare the fields
                if (destNode.getChildCount() == 0 && !destNode.isGray() && //unmapped field
                    effectColumn.getName().equals(causeColumn.getName()) &&
                    effectColumn.getFieldType().getId() == causeColumn.getFieldType().getId() &&
                    effectColumn.getLength() >= causeColumn.getLength() &&
                    tree.linkNode(movedNode, destNode)) // map the fields
                {
                    effectModel.reload(node); // node matching
                    RBTreeUtil.expandAll(tree, destNode);
                }
            }
        }

        // Set even when no field matched.
        bDoneSomething = true;
        checkStatus();
	}

	public void mouseClicked(MouseEvent e)
	{

		// Double-click on a type 15 node renames it; on a result set node it opens that result
		// set's properties.
		if (e.getClickCount() == 2 &&
		  e.getSource() == tree) {
			// locate the selected result set or variable
			TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
			if (tp == null)
				return;

			RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
			if (node.getType() == 15)
				tree.rename(node);
			else if (node.getValue() instanceof AppliedResultSet)
			//for result sets
            {
				AppliedResultSet ars = (AppliedResultSet) node.getValue();

                // for capture result sets, don't bring up the properties window
                if (! ars.getResult().isReserved())
    				tree.launchResultSetProperties((AppliedResultSet)node.getValue());
            }
		}
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e)  {}

	public void mousePressed(MouseEvent e)
	{
		// allow the user to select the nodes for the moment
		if(e.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			// locate the node that was clicked or dragged
			RBTree activeTree = (RBTree)e.getSource();
			TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());

			if (tp == null)
				return;

			// An already selected node keeps the current multi-selection, so the popup and key
			// toggling act on all selected nodes.
			if (!activeTree.isPathSelected(tp))
				activeTree.setSelectionPath(tp);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if(e.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			// locate the node that was clicked or dragged
			RBTree activeTree = (RBTree)e.getSource();
			TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());
			if (tp == null)
				return;

			RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
			if (e.getSource() == tree)
			{
				// get the relevant popup menu
				JPopupMenu pMenu = tree.getPopup(node);
				// Key columns get a where-clause check box at the top of their popup; it can be
				// changed only in update mode.
				if (node.getType() == 17 && node.isKey())
				{
					// add the check box
					RBCheckBoxMenuItem cbItem = new RBCheckBoxMenuItem("Use key for where clause only", node);

					if (node.isExcluded())
						cbItem.setSelected(true);
					else
						cbItem.setSelected(false);

					if (eventMode != UPDATE_MODE)
						cbItem.setEnabled(false);
					cbItem.addActionListener(this);
					pMenu.insert(cbItem, 0);
				}
				pMenu.show(activeTree, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Rules for saving: at least one linked type 17 column, every type 20 input at or past its
	 * function's minimum input count, and for Update also a key plus one linked field that is not
	 * a where-only key. Insert and Delete skip the key rules.
	 */
	private boolean verifySyntax()
	{
		// storage variables
		boolean	bHasKey = false;
		boolean bHasFields = false;
		boolean bHasNonKeyFields = false;

		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
		Enumeration i = root.depthFirstEnumeration();

        // -- enumerate through the tree nodes -- //
		while(i.hasMoreElements())
		{
			RBMutableTreeNode subNode = (RBMutableTreeNode)i.nextElement();

            // any key found
            if (subNode.isKey())
            {
                bHasKey = true;
            }

            // only column types with children are examined
            if (subNode.getType() == 17 &&
                subNode.getChildCount() > 0)
            {
                bHasFields = true;

                // A key marked where-only does not count as a set field.
                if (! (subNode.isKey() && subNode.isExcluded()))
                {
                    bHasNonKeyFields = true;
                }
            }

            // -- Function Input Verification -- //
            if (subNode.getType() == 20)
            {
                // function node is parent of inputs
                RBMutableTreeNode parentNode = (RBMutableTreeNode) subNode.getParent();
                Function function = ((AppliedFunction) parentNode.getValue()).getFunction();

                // figure out which input index the node is at
                int index = parentNode.getIndex(subNode);

                // if the index set is less than the input border set,
                // a required value doesn't have an argument
                if (index < function.getMinInputs())
                {
                    RBOptionPane.showMessageDialog(this, "The function '" + function.getName() + "' does not have all " +
                                        "required inputs", "Insufficient Function Arguments", JOptionPane.ERROR_MESSAGE);
                    return false; // stop checking
                }
            }
        }

		if (! bHasFields)
		{
			RBOptionPane.showMessageDialog(this, "Action cannot be saved. No relationships have been created.",
				"Action Creation Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (actionType.getSelectedItem().equals("Update") && ! bHasKey)
		{
			RBOptionPane.showMessageDialog(this, "At least one field must be designated as a key",
				"Action Creation Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (actionType.getSelectedItem().equals("Update") && !bHasNonKeyFields)
		{
			RBOptionPane.showMessageDialog(this, "Action cannot be saved. No non-key relationships exist.",
				"Action Creation Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	public void focusLost(FocusEvent e)
	{
		tree.repaint();
	}

	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == causeTree)
			focus = 1;
		else if (e.getSource() == efTree)
			focus = 2;
		else if (e.getSource() == transformTree)
			focus = 3;
		else
			focus = 4;
		refreshTable();
		tree.repaint();
	}

	/**
	 * True as soon as one type 17 node with children is found.
	 */
	private boolean hasLinkedFields()
	{
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();
		Enumeration i = root.depthFirstEnumeration();

        // enumerate through all the field
		while(i.hasMoreElements())
		{
			RBMutableTreeNode subNode = (RBMutableTreeNode) i.nextElement();

			// one linked field is all that's needed
			if (subNode.getType() == 17 &&
                subNode.getChildCount() > 0)
            {
                return true;
            }
        }

        return false; // no linked fields exist
    }

	/**
	 * Maps the combo box text to an operation ID; anything other than Insert or Update becomes
	 * DEL.
	 */
	private String getOp()
	{
        String op;

        if (actionType.getSelectedItem().equals("Insert"))
        {
            op = "INS";
        }
        else if (actionType.getSelectedItem().equals("Update"))
        {
            op = "UPD";
        }
        else
        {
            op = "DEL";
        }

        return op;
	}

	public void process(String name)
	{
		// get the existing action
		DBAction castAction = (DBAction)action;

        // get the cause operation ID if it is a DB trigged cause
        String causeOperationID = null;
        // The cause operation ID is passed only for DB triggered causes; otherwise it stays null.
        if (cause.getType() == "DB")
        {
            TriggeredCause triggeredCause = (TriggeredCause) cause;
            causeOperationID = triggeredCause.getOperationType();
        }

        // generate the action
		action = RBTreeUtil.formDBAction(castAction, tree, getOp(), causeOperationID, destTable, tcon);
		castAction.setName(name);
	}

	/**
	 * Example: database "db", table "orders" in update mode gives "db.orders (UPD)". Requires
	 * destTable to be set.
	 */
	protected String getDefaultName()
	{
		String ds = destTable.getDatabase().getName();
		String ts = destTable.getName();
		String as = getOp();

		return ds + "." + ts + " (" + as + ")";
	}

	protected boolean verify()
	{
		return verifySyntax();
	}

	/**
	 * Always returns false, including after a successful link.
	 */
	public boolean dropNode(TreeDnDEvent event)
	{
		TreePath tp = null;
		RBMutableTreeNode sourceNode = (RBMutableTreeNode)event.getDropNode();
		RBMutableTreeNode node = (RBMutableTreeNode)event.getDestNode();

        // smart auto mapping node to itself
		if (node.getType() == 8 && sourceNode.getType() == 8)
		{
			smartLink();
		}

        // only nodes of the same type may be dropped on these targets
		if (sourceNode.getType() != 8 && node.getType() == 8)
			return false;

        // move the source node onto the destination
        RBMutableTreeNode movedNode = tree.createLinkNode(sourceNode);

        if (movedNode == null)
            return false;     // OPERATION ABORTED


        if (tree.linkNode(movedNode, node))
        {
            bDoneSomething = true;
            checkStatus();

            if (eventMode == DELETE_MODE) // set the destination field as a key for deleting
                node.setKey(true);
        }

		return false;
	}

	public void nodeDropped(TreeDnDEvent event){}

	/**
	 * Decides whether a drop may land on the node at destination.
	 */
	public boolean testDropTarget(TreePath destination, int position, TreePath dropper)
	{
		//Get the type of the node
		RBMutableTreeNode node = (RBMutableTreeNode)destination.getLastPathComponent();

        // name of the tree's root
        String root = node.getRoot().toString();

        // don't bother operating on the node if it already has been mapped
        if (node.isGray())
            return false;

		// if the node is a column, an input or an empty input
		else if (node.getType() == 17  ||
			node.getType() == 20 ||
            node.getType() == 8)
		{
            if (node.getType() == 17 &&
                node.getChildCount() > 0)
            {
                return false; // a node is already mapped to this field
            }
            else
            {
                // Type 17, 20 and 8 targets are refused in trees whose root is named Variables,
                // Dest Fields or Functions.
                if( root.equals("Variables") ||
                    root.equals("Dest Fields")||
                    root.equals("Functions") )
                    return false;

                return true;
            }
		}

		// if the right node is a function,
		// and all its inputs has reached the max,
		else if(node.getType() == 18 )
		{
			// get the function that it represents
			Function function = ((AppliedFunction)node.getValue()).getFunction();

			// if the right node is a function,
			// and all its inputs has reached the max,
			if( node.getChildCount() == function.getMaxInputs() )
				return false;		// stop the Drop
			else					// else
				return true;		// allow the Drop
		}

		else
			return false;
    }

}
