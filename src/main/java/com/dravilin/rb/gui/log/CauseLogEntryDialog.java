/*
 * Shows one cause log entry and its effects in a non-modal dialog with two tabs. The cause tab
 * lists the cause row and its pre- and post-values. The effect tab links three views: picking an
 * effect row rebuilds the action tree, and picking a tree node fills the message area. Four
 * objects are shared state: the position-keyed effect map, the flagged-action list, the combo box
 * and the two tables. Every refresh reads them, so the constructor must build the widgets before
 * the refreshes that fill them. Toolbar buttons ask the owning view for the previous or next entry
 * and reload the dialog in place.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBTable;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.menu.menuaction.ActionButton;
import com.dravilin.rbservice.model.log.ActionLogEntry;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogRow;
import com.dravilin.rbservice.model.log.EffectLogEntry;
import com.dravilin.rbservice.model.log.IfThenLogEntry;
import com.dravilin.rbservice.model.util.KeyValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Handles four kinds of events itself: toolbar and combo actions, effect-table selection,
 * action-tree selection, and double-clicks on the tree.
 */
public class CauseLogEntryDialog extends JDialog implements ActionListener, ListSelectionListener, TreeSelectionListener, MouseListener
{
	/**
	 * The entry on display. refreshCause may replace it with the fully loaded copy returned by the
	 * connection.
	 */
	private CauseLogEntry 		causeEntry;
  
	private JButton			 	btPrevEntry;
	private JButton			 	btNextEntry;
	private JButton				btNextError;
	private JButton				btProperties;
  
  /**
   * Owning log view. It supplies prev/next navigation and decides whether those buttons are
   * enabled.
   */
  private CauseLogView	parent;
  
	private JTable				cTable;
	private JTree				actionTree;
	private JScrollPane			listPane;
	private JScrollPane			spActions;
	private JScrollPane			cListPane;
	private JScrollPane			cTopTablePane;
  	
	/**
	 * Flagged-action picker. Item 0 is always a prompt string and each later item is an RBLabel
	 * holding the KeyValue of an action and its effect.
	 */
	private JComboBox			coActions;
  
	/**
	 * KeyValue pairs of flagged action and owning effect, in the same depth-first order as the
	 * combo box items after the prompt.
	 */
	private ArrayList			errorList;
	/**
	 * Index of the next pair the next-problem button will show. It wraps to 0 after the last pair.
	 */
	private int				currentError;
	
	private JToolBar 			toolBar;
	private JSplitPane			splitPane;
    private JSplitPane			topSplitPane;
	private JSplitPane			cSplitPane;
    private JSplitPane			cRightSplitPane;
  
	private JTable				leftTable;
	private JTable				cLeftTable;
	
  /**
   * Maps an Integer effect-table row index to the EffectLogEntry shown in that row. Selection
   * handlers use it to turn a row number back into its entry.
   */
  private HashMap			  entries;
  
	private JLabel				topLabel;
  private JLabel				bottomLabel;
				
  private JLabel			    effectLabel;
  private JLabel			    causeLabel;
  
	private RBTextArea 	taMessage;
	private JScrollPane	 	messagePanel;
  private JScrollPane	 	cMessagePanel;
	
	private JTabbedPane   mainTab;
  
  private TsunamiConn      tcon;
  
    /**
     * Opens the dialog on the effect tab with no row picked by id; id -1 skips the search.
     */
    public CauseLogEntryDialog(CauseLogEntry causeEntry, CauseLogView	parent, TsunamiConn tcon, com.dravilin.rb.gui.log.LogViewer root)
    {
        this(causeEntry, parent, -1, false, tcon, root);
    }
  
    /**
     * The build order matters. setupToolBar creates the combo box and button that refreshEffect
     * fills and toggles. initCause creates the scroll pane that loadCauseTables fills. initEffect
     * creates leftTable, which loadActionTree reads.
     */
    public CauseLogEntryDialog(CauseLogEntry causeEntry, CauseLogView	parent, int id, boolean bStartOnCause, TsunamiConn tcon, com.dravilin.rb.gui.log.LogViewer root)
    {
       	super(JOptionPane.getFrameForComponent(root), "Log Details", false);

		setSize(630, 560);
		getContentPane().setLayout(new BorderLayout());
	
	    this.parent		                = parent;
		this.causeEntry                 = causeEntry;
      	this.tcon                       = tcon;
		// The dialog is shown at the end of the constructor, so callers get a visible window with
		// no further call.
		setLocationRelativeTo(parent);
	
		entries = new HashMap();
	    errorList = new ArrayList();
		
		setDefaultCloseOperation(	DISPOSE_ON_CLOSE);    
		setupToolBar();
		initCause();
		loadCauseTables();
		initEffect();
		loadActionTree();
	
		mainTab = new JTabbedPane(JTabbedPane.BOTTOM);
      	mainTab.addTab("Cause Data", cSplitPane);
       	mainTab.addTab("Effect Data", splitPane);
      	getContentPane().add(mainTab, BorderLayout.CENTER);
        
      	if(!bStartOnCause)
      	{
      		// Looks for the effect whose id matches and selects its row; with ids 5, 9, 12 and id
      		// 9, the loop stops at row 1.
      		mainTab.setSelectedComponent(splitPane);
      		//select effect in id
      		if(id >= 0)
      		{
      			Iterator i = causeEntry.getEffectLogEntries().iterator();
      			int row = 0;
      			while(i.hasNext())
      			{
      				EffectLogEntry effectLogEntry = (EffectLogEntry)i.next();
      				if(effectLogEntry.getId() == id)
      					break;
      				row++;
      			}
      			leftTable.addRowSelectionInterval(row, row);
      		}
      	}
      	else
      	{
      		// Row 0 is the only row the cause table ever holds, since refreshCause adds exactly
      		// one.
      		cLeftTable.addRowSelectionInterval(0, 0);
      	}
      
      	setVisible(true);
    }
	
  	/**
  	 * Called by prev/next navigation to reuse this window for another cause entry. Each view is
  	 * refilled from the new entry in the same order the constructor builds them.
  	 */
  	public void loadEntry(CauseLogEntry causeEntry)
  	{
		this.causeEntry = causeEntry;
      
      	refreshCause();
      	refreshCauseTable();
      	refreshEffect();
      	refreshActionTree();
		refreshMessage();
        checkStatus();
  	}
  
	/**
	 * Builds the toolbar. The next and previous buttons start disabled when the parent view has no
	 * row in that direction. The combo box gets a fixed 250x22 size so the rollover toolbar does
	 * not stretch it.
	 */
	private void setupToolBar()
      {
		btPrevEntry = new ActionButton(RBResourceManager.getImageResource("arrow_up.gif"));
        btPrevEntry.setToolTipText("Previous Log Entry"); 
        btPrevEntry.setMargin(new Insets(3,3,3,3));
        btPrevEntry.addActionListener(this);
        
        btNextEntry = new ActionButton(RBResourceManager.getImageResource("arrow_down.gif"));
        btNextEntry.setToolTipText("Next Log Entry");
        btNextEntry.setMargin(new Insets(3,3,3,3));
       	btNextEntry.addActionListener(this);
        
        if(!parent.hasNextRow())
        		btNextEntry.setEnabled(false);
        	
        if(!parent.hasPrevRow())
        		btPrevEntry.setEnabled(false);
       
		coActions = new JComboBox();
      	coActions.addActionListener(this);
		coActions.setToolTipText("Find Problem Action");
		coActions.setEditable(false);
		coActions.setRenderer(new RBListCellRenderer());
		coActions.setMaximumSize(new Dimension (250, 22));
		coActions.setPreferredSize(new Dimension (250, 22));
      
        btProperties  = new ActionButton(RBResourceManager.getImageResource("edit_properties.gif"));
		btProperties.setToolTipText("Properties");
      	btProperties.addActionListener(this);
      
		btNextError = new ActionButton(RBResourceManager.getImageResource("nextError.gif"));
		btNextError.setToolTipText("Next Problem Action");
      	btNextError.addActionListener(this);
      
		toolBar = new JToolBar();
    	toolBar.add(btProperties);
		toolBar.addSeparator(new Dimension(2,0));
    	toolBar.add(new JSeparator(SwingConstants.VERTICAL));
		toolBar.addSeparator(new Dimension(2,0));
      	toolBar.add(btNextError);
		toolBar.addSeparator(new Dimension(2,0));
		toolBar.add(coActions);
		toolBar.addSeparator(new Dimension(2,0));
    	toolBar.add(new JSeparator(SwingConstants.VERTICAL));
		toolBar.addSeparator(new Dimension(2,0));
        
		toolBar.add(Box.createRigidArea(new Dimension(20, 0)));
      	toolBar.add(btPrevEntry);
		toolBar.add(btNextEntry);
        
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setBorder(new RBBevelBorder(0));
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		panel.add(toolBar);
		getContentPane().add(panel, BorderLayout.NORTH);
	}
  
	/**
	 * Builds the left side of the cause tab: a one-row status and cause table beside the scroll
	 * pane that loadCauseTables fills later. No selection listener is attached, so selecting here
	 * changes nothing else.
	 */
	private void initCause()
  {
		String[] columns = {"Status", "Cause"};
        RBTableModel model = new RBTableModel(new Class[] {JLabel.class, JLabel.class});
        model.setColumnIdentifiers(columns);
        cLeftTable = new RBTable(model);
      
        javax.swing.DefaultListSelectionModel lsm = new javax.swing.DefaultListSelectionModel();
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cLeftTable.setSelectionModel(lsm);
        
        cLeftTable.getTableHeader().setReorderingAllowed(false); 
        cLeftTable.setShowVerticalLines(false);
        cLeftTable.setShowHorizontalLines(false);
        
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        cLeftTable.setDefaultRenderer(JLabel.class, tcr);
        
        TableColumnModel columnModel = cLeftTable.getColumnModel();
        TableColumn column = columnModel.getColumn(0);
        // Min, max and preferred widths all equal 84, which pins the status column so only the
        // cause column resizes.
        column.setPreferredWidth(84);
      	column.setMinWidth(84);
        column.setMaxWidth(84);
        
        cLeftTable.setRowHeight(cLeftTable.getRowHeight() + 1);
        cListPane = new JScrollPane(cLeftTable);
      
      	JPanel leftPanel = new JPanel(new BorderLayout());
        causeLabel = new RBLabel("Cause Entry");
        leftPanel.add(causeLabel, BorderLayout.NORTH);
        leftPanel.add(cListPane, BorderLayout.CENTER);
      
        JPanel upPanel = new JPanel(new BorderLayout());
        upPanel.add(new RBLabel("Data Input"), BorderLayout.NORTH);
        cTopTablePane = new JScrollPane();    
   		upPanel.add(cTopTablePane, BorderLayout.CENTER);
        
		cSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, upPanel); 
		cSplitPane.setOneTouchExpandable(true); 
		cSplitPane.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		cSplitPane.setDividerLocation(250);
        
    	cListPane.getViewport().setBackground(Color.white);
      
      	refreshCause();
  }
  
  /**
   * Fills the single cause row. If the entry is not yet loaded it is first reloaded through the
   * connection, and a failed load leaves the old entry in place.
   */
  private void refreshCause() 
  { 
    if(!causeEntry.isLoaded()) 
      refreshEntry();
      
    JLabel label = null;
    RBTableModel model = (RBTableModel)cLeftTable.getModel();
  	model.setNumRows(0);
    Vector data = new Vector();
    
	// Maps cause status codes to the shared labels: 0 success, 1 error, 3 warning, 4 queued, 7
	// pending.
	if(causeEntry.getStatus()==0)
	  data.add(CauseLogView.LABEL_Success);
	else if(causeEntry.getStatus()==1)
	  data.add(CauseLogView.LABEL_Error);
	else if(causeEntry.getStatus()==3)
	  data.add(CauseLogView.LABEL_Warning);
	else if(causeEntry.getStatus()==4)
	  data.add(CauseLogView.LABEL_Queued);
	else if(causeEntry.getStatus()==7)
	  data.add(CauseLogView.LABEL_Pending);   
    
    if(causeEntry.getCauseType().equals("DB"))
    {
        String text;
        // A database cause reads like "source:table (action)", for example "crm:orders (INSERT)".
        // When either name is missing, the text falls back to "?:(INSERT)".
        if( causeEntry.getDatasourceName() != null && causeEntry.getTableName() != null )    
            text = causeEntry.getDatasourceName() + ":" + causeEntry.getTableName() + " (" + causeEntry.getAction() + ")";
        else
            text = "?" + ":" + "(" + causeEntry.getAction() + ")";       

        label = new JLabel(text, RBResourceManager.getImageResource("table.gif"), JLabel.LEFT);
    }
    else if(causeEntry.getCauseType().equals("SC")) 
        label = new JLabel("Scheduled", RBResourceManager.getImageResource("action_sleep_s.gif"), JLabel.LEFT);     
    
    data.add(label);
    model.addRow(data);
    cLeftTable.addRowSelectionInterval(0, 0);
    
    // The id in the heading is the only place the cause entry's id is shown.
    causeLabel.setText("Cause Entry (id=" + causeEntry.getId() + ")");            
  }

  /**
   * Builds the effect tab: the effect list and action tree sit side by side in a horizontal split,
   * with the message area below in a vertical split. Only this table's selection model gets this
   * dialog as listener, so only effect selection drives the tree and messages.
   */
  private void initEffect()
  {
        String[] columns = {"Status", "Effect"};
        RBTableModel model = new RBTableModel(new Class[] {RBLabel.class, RBLabel.class});
        model.setColumnIdentifiers(columns);
        leftTable = new RBTable(model);
        
        javax.swing.DefaultListSelectionModel lsm = new javax.swing.DefaultListSelectionModel();
        // The listener is added before any rows exist. That is why valueChanged checks actionTree
        // for null: the first row selection in refreshEffect happens before loadActionTree has
        // run.
        lsm.addListSelectionListener(this);
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        leftTable.setSelectionModel(lsm);
        
        leftTable.getTableHeader().setReorderingAllowed(false); 
        leftTable.setShowVerticalLines(false);
        leftTable.setShowHorizontalLines(false);
        
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        leftTable.setDefaultRenderer(RBLabel.class, tcr);
        
        TableColumnModel columnModel = leftTable.getColumnModel();
        TableColumn column = columnModel.getColumn(0);
        column.setPreferredWidth(105);
        
        leftTable.setRowHeight(leftTable.getRowHeight() + 1);
        listPane = new JScrollPane(leftTable);
      
        JPanel leftPanel = new JPanel(new BorderLayout());
        effectLabel = new RBLabel("Effect Entries");
        leftPanel.add(effectLabel, BorderLayout.NORTH);
        leftPanel.add(listPane, BorderLayout.CENTER);
      
		topLabel = new RBLabel("Executed Action Flow");
		taMessage = new RBTextArea();
		taMessage.setEditable(false);
      
      	JPanel mPanel = new JPanel(new BorderLayout());
        mPanel.add(taMessage, BorderLayout.CENTER);
		messagePanel = new JScrollPane(mPanel);
      	messagePanel.setColumnHeaderView(new RBLabel("Messages"));
      
        spActions = new JScrollPane();
     
        JPanel upPanel = new JPanel(new BorderLayout());
        upPanel.add(topLabel, BorderLayout.NORTH);
        upPanel.add(spActions, BorderLayout.CENTER);
        
        topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, upPanel);
      	topSplitPane.setOneTouchExpandable(true);
		topSplitPane.setDividerLocation(230);
        
      	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplitPane, messagePanel);
      	splitPane.setOneTouchExpandable(true);
        splitPane.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		splitPane.setDividerLocation(350);
        
      	listPane.getViewport().setBackground(Color.white);
      
      	// taMessage and messagePanel must exist before this call, because selecting row 0 fires
      	// valueChanged, which calls setMessage.
      	refreshEffect();
  }
  
  /**
   * Rebuilds the effect rows, the row-to-entry map and the flagged-action list together, so row
   * numbers, map keys and combo contents stay in step.
   */
  private void refreshEffect()
  { 
    RBLabel label = null;
    RBTableModel model = (RBTableModel)leftTable.getModel();
  	// Clearing the rows also clears the selection. The listener then sees row -1, which has no map
  	// entry, so nothing else changes.
  	model.setNumRows(0);
    
	int count = 0;
	Iterator i = causeEntry.getEffectLogEntries().iterator();
 
	// The flagged list and its cursor are reset here, so the next-problem button starts from the
	// first flagged action of the newly loaded entry.
	errorList.clear();
	currentError = 0;
	coActions.removeAllItems();
	coActions.addItem("Jump to flagged action...");
	while(i.hasNext())
	{
		EffectLogEntry effectLogEntry = (EffectLogEntry)i.next();
        // Keys start at 0 and follow iteration order, so key n is the entry in table row n.
        entries.put(new Integer(count++), effectLogEntry);
        
        Vector data = new Vector();
      	// Column 0 holds the effect entry itself rather than a label, and the table's cell
      	// renderer draws it.
      	data.add(effectLogEntry);
        data.add(new JLabel(effectLogEntry.getName()));
		model.addRow(data);
      	
      	loadErrorList(effectLogEntry);
	}
	
 	// A count of 1 means only the prompt is present. No action is flagged, so both the picker and
 	// the next-problem button are disabled. This also keeps btNextError from indexing an empty
 	// list.
 	if(coActions.getItemCount() == 1)
  {
		coActions.setEnabled(false);
		btNextError.setEnabled(false);
  }
	else
  {
		coActions.setEnabled(true);
		btNextError.setEnabled(true);
  }
      
  if(leftTable.getRowCount() > 0)
    leftTable.addRowSelectionInterval(0, 0);
}
	
	/**
	 * Builds the cause data table, one row per changed column with its value before and after. The
	 * table is then placed into the scroll pane that initCause created.
	 */
	private void loadCauseTables()
	{
		String[] columns = {"Column", "Pre-Value", "Post-Value"};
			
		RBTableModel model = new RBTableModel(new Class[] {String.class, String.class, String.class});
      
        model.setColumnIdentifiers(columns);
    
		cTable = new RBTable(model);
    
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cTable.setSelectionModel(lsm);
    
	    cTable.getTableHeader().setReorderingAllowed(false); 
		refreshCauseTable();
      
		cTopTablePane.setViewportView(cTable);   
    	cTopTablePane.getViewport().setBackground(Color.white);
	}

  /**
   * Creates the action tree with a fixed root of type 0. Type 0 is what the properties,
   * double-click and selection handlers test to ignore the root.
   */
  private void loadActionTree()
     {
        RBMutableTreeNode root = new RBMutableTreeNode("Actions", 0);
    	DefaultTreeModel model = new DefaultTreeModel(root);
    	actionTree = new JTree(model);
    	actionTree.setCellRenderer(RBTreeCellRenderer.getInstance()); 
    	actionTree.addTreeSelectionListener(this);
      	actionTree.addMouseListener(this);
      
        //no more collapsing
        actionTree.setUI(new BasicTreeUI()
        {
  			protected boolean isToggleEvent(java.awt.event.MouseEvent e) {
    			return false;
  			}	
		});
                 
      	// leftTable already has its first row selected at this point, so the tree starts filled
      	// with that effect's actions.
      	refreshActionTree();
      
      	spActions.setViewportView(actionTree);   
      	spActions.getViewport().setBackground(Color.white);
    }
  
   	/**
   	 * Rebuilds the tree for the effect row selected in leftTable. Top-level actions become
   	 * children of the root, and addChildren adds nested actions below them to any depth.
   	 */
   	private void refreshActionTree()
  	{
     
        DefaultTreeModel model = (DefaultTreeModel) actionTree.getModel();
        RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();
        
        int row = leftTable.getSelectedRow();
        // With no selected row, or when the effect has no action list, the method returns early
        // and the tree is left empty.
        root.removeAllChildren();
        EffectLogEntry effectEntry = (EffectLogEntry)entries.get(new Integer(row)); 
        if(effectEntry==null)
        {
            model.reload(root);
            return;
        }
            
        List actionEntries = effectEntry.getActionLogEntries();
        if(actionEntries==null)
        {
            model.reload(root);
            return;
        }

          root.removeAllChildren();       
          Iterator i = actionEntries.iterator();
          while(i.hasNext()) 
          {
            ActionLogEntry actionEntry = (ActionLogEntry)i.next();
            String name = actionEntry.getName();

            // For if/then actions, a non-empty branch name is appended, for example "Check stock
            // (then)". An empty branch name leaves the name as it is.
            if(actionEntry.getDetails() instanceof IfThenLogEntry) {
                String branch = ((IfThenLogEntry)actionEntry.getDetails()).getBranchName();
                if(branch.length()!=0)
                    name += " (" + branch + ")";
            }
            // Type 49 marks action nodes. Each node carries its ActionLogEntry, which the handlers
            // read back with getValue.
            RBMutableTreeNode node = new RBMutableTreeNode(name, 49, actionEntry);
            model.insertNodeInto(node, root, root.getChildCount());																
            //specific children
            addChildren(model, node, actionEntry);
          }
          
        // A full reload after the inserts makes the tree redraw from the root and collapse back to
        // its initial state.
        model.reload(root);
     }
	
    /**
     * Recursive depth-first walk that mirrors each action's nested entries under its node, with
     * the same branch-name suffix as top-level actions. It stops at actions with no nested
     * entries.
     */
    private void addChildren(DefaultTreeModel model, RBMutableTreeNode parentNode, ActionLogEntry actionEntry)
    {
        Iterator i = actionEntry.getNestedEntries().iterator();
        while(i.hasNext())
        {
          ActionLogEntry nestedEntry = (ActionLogEntry)i.next();
          String name = nestedEntry.getName();
            
            if(nestedEntry.getDetails() instanceof IfThenLogEntry) {
                String branch = ((IfThenLogEntry)nestedEntry.getDetails()).getBranchName();
                if(branch.length()!=0)
                    name += " (" + branch + ")";
            }
            
          RBMutableTreeNode node = new RBMutableTreeNode(name, 49, nestedEntry);
          model.insertNodeInto(node, parentNode, parentNode.getChildCount());																
          //specific children
          addChildren(model, node, nestedEntry);
        }
    }
    
    /**
     * Collects actions of this effect with status 1 or 3, including nested ones through
     * loadChildErrors. Each flagged action goes into the combo box and into errorList as the same
     * pair, so both keep the same order.
     */
    private void loadErrorList(EffectLogEntry effectEntry)
    {
        Iterator i = effectEntry.getActionLogEntries().iterator();
        while(i.hasNext())
        {
            ActionLogEntry actionEntry = (ActionLogEntry)i.next();
            int status = actionEntry.getStatus();
            if(status == 1 || status == 3)
            {
              	KeyValue pair = new KeyValue(actionEntry, effectEntry);
              	coActions.addItem(new RBLabel(actionEntry.getName(), pair));
                errorList.add(pair);
            }
            // Children are checked whether or not the parent is flagged, so a flagged child under
            // a clean parent is still found.
            loadChildErrors(actionEntry, effectEntry);
        }
    }
   
    //search for children with error/warning
    private void loadChildErrors(ActionLogEntry actionEntry, EffectLogEntry effectEntry)
    {
        //check children
        Iterator i = actionEntry.getNestedEntries().iterator();
        while(i.hasNext())
        {
            ActionLogEntry nestedEntry = (ActionLogEntry)i.next();
            int status = nestedEntry.getStatus();
            if(status == 1 || status == 3)
            {
              	KeyValue pair = new KeyValue(nestedEntry, effectEntry);
              	coActions.addItem(new RBLabel(nestedEntry.getName(), pair));
                errorList.add(pair);
            }
          
           	loadChildErrors(nestedEntry, effectEntry);
        }
    }
    
  	/**
  	 * Replaces causeEntry with the copy returned by the connection, which includes its effect
  	 * entries. On an exception the global handler is called and the current entry stays.
  	 */
  	private void refreshEntry()
      	{
     	try
		{
            causeEntry = tcon.loadEffectLogEntries(causeEntry);
		}
    	catch (Exception e)
    	{
			RBException.handleGlobalError(e);
    	}
  	}
  
    public void refreshMessage()
    {
    }

  
  /**
   * Syncs the navigation buttons with the parent's position after a move. The first and last
   * entries disable the button that would step past them.
   */
  private void checkStatus()
  {
  	if (!parent.hasNextRow())
    	btNextEntry.setEnabled(false); 
    	else
        btNextEntry.setEnabled(true); 

    if (!parent.hasPrevRow())
		btPrevEntry.setEnabled(false); 
    	else
        btPrevEntry.setEnabled(true);         
  }
  
  /**
   * Opens the detail dialog for one action, loading its full data first when it is not yet loaded.
   * If that load fails, the error is reported and the dialog opens with the entry as it was.
   */
  private void launchLogEventFrame(ActionLogEntry entry)
  {
    if(entry==null)
        return;
        
    ActionLogEntry actionEntry = entry;
    if(!entry.isLoaded())
        try
        {
            actionEntry = tcon.loadActionLogEntry(entry);
        }
        catch(Exception e)
        {
            RBException.handleGlobalError(e);
        }
  
    new ActionLogEntryDialog(actionEntry, this);
  }
  
	//Action implementation
	public void actionPerformed(ActionEvent e)
	{
        // The parent moves its own selection and returns the new entry, and the dialog reloads it
        // in place.
        if (e.getSource() == btNextEntry) {
            loadEntry(parent.gotoNextEntry());
            checkStatus();
        } else if (e.getSource() == btPrevEntry) {
            loadEntry(parent.gotoPrevEntry());
            checkStatus();
        } else if (e.getSource() == btProperties) {
            TreePath tp = actionTree.getSelectionPath();
            if (tp!=null) {  
                RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
                // The root (type 0) and actions of type "ITER" never open a detail dialog. The
                // double-click handler applies the same checks.
                if(node.getType() != 0)
                {                   
                    ActionLogEntry entry = (ActionLogEntry)node.getValue();
                    if(!entry.getActionType().equals("ITER"))
                        launchLogEventFrame((ActionLogEntry)node.getValue());
                }
            }
        } else if (e.getSource() == btNextError) {
            // Post-increment shows the current pair and then moves the cursor. With 3 pairs the
            // order is 0, 1, 2, and after index 2 the cursor returns to 0.
            KeyValue pair = (KeyValue)errorList.get(currentError++);
            if(currentError == errorList.size())
                currentError = 0;
            ActionLogEntry actionEntry = (ActionLogEntry)pair.getKey();
            EffectLogEntry effectEntry = (EffectLogEntry)pair.getValue();
            showAction(actionEntry, effectEntry);
        } else if (e.getSource() == coActions) {
            // Only RBLabel items carry a pair, so choosing the prompt string does nothing.
            if (coActions.getSelectedItem() instanceof RBLabel) {
                RBLabel label = (RBLabel)coActions.getSelectedItem();
                KeyValue pair = (KeyValue)label.getValue();
                ActionLogEntry actionEntry = (ActionLogEntry)pair.getKey();
                EffectLogEntry effectEntry = (EffectLogEntry)pair.getValue();
                showAction(actionEntry, effectEntry);
            }
        }
	}
  
    //Helper to navigate tree to actionLog
    private void showAction(ActionLogEntry actionEntry, EffectLogEntry effectEntry)
    {
        RBTableModel model = (RBTableModel)leftTable.getModel();
        for(int i=0;i < model.getRowCount();i++)
            if(effectEntry == entries.get(new Integer(i))) {
                leftTable.setRowSelectionInterval(i, i);
                break;
            }

        // The explicit rebuild covers the case where the row was already selected. In that case
        // setRowSelectionInterval fires no selection event, so valueChanged would not run.
        refreshActionTree();
    
        DefaultTreeModel treeModel = (DefaultTreeModel)actionTree.getModel();
        RBMutableTreeNode root = (RBMutableTreeNode)treeModel.getRoot();
        // Preorder visits nodes in the same order loadErrorList collected them, and it stops at
        // the first node holding the same entry object.
        Enumeration en = root.preorderEnumeration();
 
        while(en.hasMoreElements())
        { 
            RBMutableTreeNode node = (RBMutableTreeNode)en.nextElement();
            ActionLogEntry tempActionEntry = (ActionLogEntry)node.getValue();
            if(tempActionEntry == actionEntry) {
                TreePath tp = new TreePath(node.getPath());
                // makeVisible expands the collapsed ancestors, which the reload in
                // refreshActionTree left closed.
                actionTree.makeVisible(tp); 
                actionTree.setSelectionPath(tp);
                actionTree.scrollPathToVisible(tp);
                return;
            }      
        }
   }
  
	//ListSelectionHandler
	public void valueChanged(ListSelectionEvent e)
	{
        if (leftTable != null) {
            int row = leftTable.getSelectedRow();
            EffectLogEntry entry = (EffectLogEntry)entries.get(new Integer(row));
            
            if (entry != null) {    
                // Status 8 gets a fixed cancellation message in place of the entry's own message.
                if (entry.getStatus() == 8)
                    setMessage("Queued Effect cancelled by user");
                else
                    setMessage(entry.getMessage());                  
                if (actionTree != null) {
                    refreshActionTree();
                }
            }
        }
	}
 
	//TreeSelectionListener
	public void valueChanged(TreeSelectionEvent e)
	{    
        leftTable.getSelectedRow();
        TreePath tp = actionTree.getSelectionPath();
        if (tp==null) {
             setMessage("");
             return;
        }
        
        RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
        if (node.getType() == 0) {
            setMessage("");
            return;
        }
        
        ActionLogEntry entry = (ActionLogEntry)node.getValue();

        // Status 6 gets a fixed cycle-detection message in place of the entry's own message.
        if(entry.getStatus() == 6)
            setMessage("The database action was not carried out because a cycle was detected.");
        else
            setMessage(entry.getMessage());
	}
 
	//MouseListener implementation
	public void mouseClicked(MouseEvent e)
	{
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
        } else {
            if (e.getClickCount() == 2) {
                //handle selection of tree node
                TreePath tp = actionTree.getSelectionPath();
                if (tp!=null) {  
                    RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
                    if(node.getType() != 0)
                    {
                        ActionLogEntry entry = (ActionLogEntry)node.getValue();
                        if(!entry.getActionType().equals("ITER"))
                            launchLogEventFrame((ActionLogEntry)node.getValue());
                    }
                }
            }
        }
	}       
	
  public void mouseEntered(MouseEvent e){}       
  public void mouseExited(MouseEvent e){}   
  public void mousePressed(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}
  
	/**
	 * Refills the cause data table from the entry's rows. A row whose table is set shows
	 * "name(table)", for example "PRICE(ITEMS)". Null pre- or post-values show as empty strings.
	 */
	private void refreshCauseTable()
	{
    	RBTableModel model = (RBTableModel)cTable.getModel();
    	model.setNumRows(0);
    
		int count = 0;
    	Iterator i = causeEntry.getRows().iterator();
    	while (i.hasNext())
		{
	  		CauseLogRow row = (CauseLogRow)i.next();
	        Vector data = new Vector();
      
	        String name = row.getName();
            if(row.getTable() != null)
                name += "(" + row.getTable() + ")";
            data.add(name);
            if(row.getPreValue() != null)
                data.add(row.getPreValue());
            else
                data.add("");
            if(row.getPostValue() != null)
                data.add(row.getPostValue());
            else
                data.add("");
        	// count tracks how many rows have been inserted, so each row is appended in iteration
        	// order.
        	model.insertRow(count++, data);
    	}
  	    
		cTable.repaint();
	}
  
    //MessagePanel
    public void setMessage(String message)
    {
        taMessage.setText(message);
        taMessage.setCaretPosition(0);
        messagePanel.repaint();      
    }
    
}
