/*
 * Provides a Swing panel for building a condition as a tree: nodes selected in an RBCauseTreePane
 * on the left are linked into an RBEffectTree on the right by the Paste button, a double-click,
 * drag-and-drop or, in boolean-only mode, operator buttons that insert system functions. The
 * constructor stores its inputs and calls init, which builds the source pane and calls loadTrees
 * to create the destination tree, filled from the given condition or empty when it is null, before
 * wiring listeners and layout. Each selection, tab change or accepted link reruns checkStatus,
 * which enables Paste and the operator buttons from the node types selected on each side. The
 * result is read back through verifySyntax, getCondition and isNegated, the last taken from a
 * True/False combo box.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBTransProperties;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBTreeEditor;
import com.dravilin.rb.gui.RBTreeUtil;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBEffectTree;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.dnd.TreeDnDEvent;
import com.dravilin.rb.gui.dnd.TreeDnDListener;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.SystemFunction;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RBBooleanPane extends JPanel implements TreeSelectionListener, ActionListener, ChangeListener, MouseListener, FocusListener,TreeDnDListener{
	private JScrollPane scrollPane2;

	private RBCauseTreePane tabbedPane;

	private JButton btAdd;
	private JButton btAnd;
	private JButton btOr;
	private JButton btNot;
	private JButton btIsDefined;
	private JButton btMatches;
	private JButton btEquals;
	private JButton btLessThan;
	private JButton btGreaterThan;
	private JButton btLte;
	private JButton btGte;
	private JButton btNotEquals;
	
	/**
	 * Created only in boolean-only mode; maps each operator button to its prebuilt type 12 node,
	 * keyed by button identity.
	 */
	private HashMap<JButton,RBMutableTreeNode> opFunctions;
	
	private JTree transformTree;
	private JTree causeTree;
	private RBEffectTree tree;
	
	private JComboBox coAssert;
	
	private LinkedList localHash;
	private LinkedList globalHash;
	private Cause cause;
	private TsunamiConn tcon;
	
	/**
	 * True when no condition was passed; the destination tree then starts as a bare root and the
	 * combo box stays at True.
	 */
	private boolean bNew;
	private boolean bNegated;
	private String name;
	
	private JDialog parent;
	/**
	 * Set after each link that RBEffectTree.linkNode accepts.
	 */
	private boolean bDoneSomething;
	
	/**
	 * Records which tree last had focus or selection: 1 for the cause tree, 2 for the transform
	 * tree, 3 for the destination tree.
	 */
	private int focus;
	private AppliedFunction condition;
	private boolean bBooleanOnly;
	/**
	 * Label of the destination root; testDropTarget compares it to the literals "Value" and
	 * "Expression", so renaming the root changes which empty-root drops are allowed.
	 */
	private String rootName;
	
	/**
	 * Defaults to boolean-only mode.
	 */
	public RBBooleanPane (AppliedFunction condition, boolean bNegated, Cause cause,LinkedList globalHash, LinkedList localHash, TsunamiConn tcon, JDialog parent) {
		this(condition, true, bNegated, cause, globalHash, localHash, tcon, parent);
	}

	public RBBooleanPane (AppliedFunction condition, boolean bBooleanOnly, boolean bNegated, Cause cause,LinkedList globalHash, LinkedList localHash, TsunamiConn tcon, JDialog parent) {
		// All fields are assigned before init because init, loadTrees and checkStatus read them.
		setSize(550, 600);		
		setLayout(new BorderLayout());

		this.tcon = tcon;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.bNegated = bNegated;
		this.condition = condition;
		this.bBooleanOnly = bBooleanOnly;
		this.parent = parent;
		
		this.rootName = "Expression";
		
		if(condition == null) bNew = true;
		else bNew = false;
		
		init();
	}

	/**
	 * Commits an edit in progress through the RBTreeEditor installed in init; does nothing if no
	 * editing component is active.
	 */
	public void editingStopped() {
		RBTreeEditor treeEditor = ((RBTreeEditor) tree.getCellEditor());

		if(treeEditor.getEditingComponent() != null) {
			treeEditor.editingStopped(new ChangeEvent(tree));
		}
	}
	
	public void init() {
		tabbedPane = new RBCauseTreePane(cause, globalHash, localHash, tcon, parent);

		causeTree = tabbedPane.getCauseTree();
		transformTree = tabbedPane.getFunctionTree();
		
		// The destination tree is built only after this check passes.
		if (transformTree == null) throw new NullPointerException("Could not build cause tree pane");
		// Must run before the listener setup below, because tree is first created inside
		// loadTrees.
		loadTrees();
		
		tree.addMouseListener(this);
		tree.setCellRenderer(RBTreeCellRenderer.getInstance());
		tree.setCellEditor(new RBTreeEditor(tree, RBTreeCellRenderer.getInstance()));
		tree.addTreeSelectionListener(this);
		tree.setTreeDnDListener(this);
		
		transformTree.addTreeSelectionListener(this);
		// A double-click in the source trees acts like pressing Paste, but only while Paste is
		// enabled; a right double-click matches META_MASK, which AWT shares with BUTTON3_MASK, and
		// is ignored.
		transformTree.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				if (e.getClickCount() == 2){	
					if (e.getModifiers() == e.META_MASK) return;
					if(btAdd.isEnabled()){	
						ActionEvent event =  new ActionEvent(btAdd,0,"");
						actionPerformed(event);
					}
				}
			}
		});
		causeTree.addTreeSelectionListener(this);
		causeTree.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				if (e.getClickCount() == 2){	
					if (e.getModifiers() == e.META_MASK) return;
					if(btAdd.isEnabled()){
						ActionEvent event =  new ActionEvent(btAdd,0,"");
						actionPerformed(event);
					}
				}
			}
		});

		JPanel destPane = new JPanel(new BorderLayout());
		scrollPane2 = new JScrollPane(tree);
		scrollPane2.setBorder(new BevelBorder(BevelBorder.LOWERED));
		destPane.add(scrollPane2, BorderLayout.CENTER);

		JPanel causePane = new JPanel(new BorderLayout());

		// Registered before btAdd exists, so stateChanged returns early on any tab event fired
		// before the button is created.
		tabbedPane.addChangeListener(this);
      
		btAdd = new JButton("Paste");
		btAdd.addActionListener(this);
		btAdd.setEnabled(false);

		JPanel addPanel = new JPanel();
		addPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		addPanel.add(btAdd);

		causePane.add(tabbedPane, BorderLayout.CENTER);
		causePane.add(addPanel, BorderLayout.SOUTH);
		

		JPanel opPanel = new JPanel();
		// Operator buttons and opFunctions exist only in boolean-only mode; setOpsEnabled returns
		// early otherwise because these fields stay null.
		if (bBooleanOnly){
			opFunctions = new HashMap<JButton,RBMutableTreeNode>();

			btAnd = getFunctionButton("And","AND");
			opPanel.add(btAnd);

			btOr = getFunctionButton("Or","OR");
			opPanel.add(btOr);

			btNot = getFunctionButton("Not","NOT");
			opPanel.add(btNot);

			btIsDefined = getFunctionButton("IsDefined","IsDefined");
			opPanel.add(btIsDefined);

			btMatches = getFunctionButton("Matches","Matches");
			opPanel.add(btMatches);

			btEquals = getFunctionButton("=","IsEqual");
			opPanel.add(btEquals);

			btNotEquals = getFunctionButton("<>","IsNotEqual");
			opPanel.add(btNotEquals);

			btLessThan = getFunctionButton("<","IsLess");
			opPanel.add(btLessThan);

			btGreaterThan = getFunctionButton(">","IsGreater");
			opPanel.add(btGreaterThan);

			btLte = getFunctionButton("<=","IsLessOrEqual");
			opPanel.add(btLte);

			btGte = getFunctionButton(">=","IsGreaterOrEqual");
			opPanel.add(btGte);
		}
		

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, causePane, destPane);
		splitPane.setDividerLocation(220);
		splitPane.setOneTouchExpandable(true);
		causePane.setMinimumSize(new Dimension(220,10));
		add(splitPane, BorderLayout.CENTER);

		JPanel destTop = new JPanel();
		RBLabel label = new RBLabel("Assert that the following condition is ");
		Vector result = new Vector();
		result.add("True");
		result.add("False");
		coAssert = new JComboBox(result);
		coAssert.setEditable(false);
		// The combo defaults to index 0 (True); an existing negated condition selects index 1
		// (False).
		if(!bNew){
			if(bNegated){
				coAssert.setSelectedIndex(1);
			}
		}
		destTop.add(label);
		destTop.add(coAssert);
		// Outside boolean-only mode the operator row and the assert row are not added, yet
		// isNegated still reads the hidden combo box.
		if (bBooleanOnly){
			RBPanel topPanel = new RBPanel(new BorderLayout());
			topPanel.add(destTop,BorderLayout.CENTER);
			destPane.add(opPanel,BorderLayout.NORTH);
			add(topPanel, BorderLayout.NORTH);
		}

		// Sets the initial button state from whatever is selected after construction.
		checkStatus();
	}
	/**
	 * Each button is mapped to a type 12 node wrapping the named system function, and
	 * actionPerformed looks that node up again. On an expired session the lookup runs again if the
	 * handler reports success. After any other caught exception it returns a plain button with no
	 * action.
	 */
	private JButton getFunctionButton(String Title, String functionName){
		JButton result = new JButton(Title);
		try{
			Function function = tcon.getSystemFunction(functionName);
			RBMutableTreeNode node = new RBMutableTreeNode(function.getLongName(), 12,function);
			// Buttons whose lookup fails never reach this map.
			opFunctions.put(result,node);
			result.setFont(RelationshipBuilder.smallLabelFont);
			result.setMargin(new Insets(2, 4, 2, 4));
			result.addActionListener(this);
			result.setToolTipText(function.getDescription());
			return result;
		}catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
    	}catch (ExpiredSessionException e) {
    		if (RBException.handleExpiredSessionException(e, tcon)) return getFunctionButton(Title, functionName);
    	}catch (UnexpectedException e) {
    		RBException.handleGlobalError(e);
    	}
		return result;
	}
	
	public void loadTrees(){
		int iField = 0;
		int iTransform = 0;
		int iType = 0;
		DefaultTreeModel model = null;

		try {
			// Type 0 marks the root; checkStatus uses it to apply the root-specific paste rules.
			RBMutableTreeNode root = new RBMutableTreeNode(rootName, 0);

			if (!bBooleanOnly) root.setAllowConstants(true);
			// An existing condition is expanded into child nodes under root; a new one leaves root
			// empty.
			if (!bNew){
				model = RBTreeUtil.createTreeFromTransform(condition, root,cause);
			}else{
				model = new DefaultTreeModel(root);
			}

			tree = new RBEffectTree(model, cause, globalHash, localHash, tcon,parent);
			tree.addFocusListener(this);
			tree.setSelectionRow(0);
			tree.putClientProperty("JTree.lineStyle", "Angled");
			RBTreeUtil.expandAll(tree, root);
		} catch (Exception e) {
			// Failures are logged and not rethrown, so tree keeps its previous value if
			// construction fails before it is assigned.
			Trace.exception(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the destination model with a fresh root holding one empty node for the given
	 * function, discarding anything already built.
	 */
	public void loadTransform(Function function){
		RBMutableTreeNode root = new RBMutableTreeNode(rootName, 0);
		DefaultTreeModel model = new DefaultTreeModel(root);
		final RBMutableTreeNode node = RBTreeUtil.createNodeFromEmptyTransform(function);
		model.insertNodeInto(node, root, root.getChildCount());
		tree.setModel(model);
		
		RBTreeUtil.expandAll(tree);
		
	    //if function has required params then launch properties dialog on startup
		if (function.isHasRequiredParams()){
	  		// windowOpened fires only the first time the dialog is shown, so the properties dialog
	  		// opens automatically only if this runs before parent becomes visible.
	  		parent.addWindowListener(new WindowAdapter(){
				public void windowOpened(WindowEvent e){
					new RBTransProperties(parent,(AppliedFunction) node.getValue());
				}
			});	
		}
	}
	
	public void refreshCauseTree() {
         tabbedPane.refresh();
	}
	
	/**
	 * Recomputes Paste and operator button state: it starts with everything enabled and then
	 * disables by rule, first from the source selection, then from the destination selection.
	 */
	public void checkStatus(){
 		RBMutableTreeNode leftNode =  null;
 		RBMutableTreeNode rightNode =  null;
 		TreePath tp = null;
 		
		// Tab 0 reads the cause tree and tab 2 the transform tree; any other tab leaves leftNode
		// null, so the source checks below are skipped.
		if (tabbedPane.getSelectedIndex() == 0){
			tp = causeTree.getSelectionPath();
		}else if (tabbedPane.getSelectedIndex() == 2){
			tp = transformTree.getSelectionPath();
		}

		if (tp != null) leftNode = (RBMutableTreeNode) tp.getLastPathComponent();

		btAdd.setEnabled(true);
		setOpsEnabled(true);
		//disable button tree is grayed out
		if ((leftNode != null && leftNode.isGray()) || (rightNode != null && rightNode.isGray())) btAdd.setEnabled(false);
		
		//disable if selected node is not a field or transform
		if (leftNode != null && 
				(leftNode.getType() != 16 &&
						leftNode.getType() != 12 &&
						leftNode.getType() != 30)){
			btAdd.setEnabled(false);
		}

		tp = tree.getSelectionPath();
		// Without a destination selection, the state set by the source checks is kept.
		if (tp == null) return;
		
 
		rightNode = (RBMutableTreeNode) tp.getLastPathComponent();
		int type = rightNode.getType();
		// Destination nodes of type 16, 15 or 30 accept nothing, so both Paste and the operators
		// are disabled.
		if (type == 16 || type == 15 || type == 30) {
			//disable if constant or field
			btAdd.setEnabled(false);
			setOpsEnabled(false);
		}else if (type == 18){
			Function function = ((AppliedFunction) rightNode.getValue()).getFunction();
			// A type 18 node is full once its children reach the function's maximum inputs; for
			// example, with getMaxInputs 2 and two children, both Paste and the operators are
			// disabled.
			if (rightNode.getChildCount() == function.getMaxInputs()){
				btAdd.setEnabled(false);
				setOpsEnabled(false);
			}
		}else if (type == 0){
			if (bBooleanOnly){
				// In boolean-only mode the root takes exactly one child: Paste stays enabled only
				// if the root is empty and the source is a type 12 node whose Function is boolean.
				if (leftNode != null && leftNode.getType() == 12 && rightNode.getChildCount() == 0){//only one function allowed on filter root
					Function function = (Function) leftNode.getValue();
					if (!function.isBoolean()) btAdd.setEnabled(false);//disable if not boolean function
				}else{
					btAdd.setEnabled(false);
				}
				if (rightNode.getChildCount() != 0) setOpsEnabled(false); //disable ops if allready a function under filter root
			}else{
				// Outside boolean-only mode the root also takes a single child, but with no
				// restriction on its type.
				if (rightNode.getChildCount() > 0) btAdd.setEnabled(false);
			}
		}
	}
	
	private void setOpsEnabled(boolean bEnabled){
		if (!bBooleanOnly) return;
		btAnd.setEnabled(bEnabled);
		btAnd.setEnabled(bEnabled);
		btOr.setEnabled(bEnabled);
		btNot.setEnabled(bEnabled);
		btIsDefined.setEnabled(bEnabled);
		btMatches.setEnabled(bEnabled);
		btEquals.setEnabled(bEnabled);
		btNotEquals.setEnabled(bEnabled);
		btLessThan.setEnabled(bEnabled);
		btGreaterThan.setEnabled(bEnabled);
		btLte.setEnabled(bEnabled);
		btGte.setEnabled(bEnabled);
	}
	
	/**
	 * Locks every input; enabledAll reverses it and then reruns checkStatus so the selection rules
	 * apply again.
	 */
	public void disableAll(){
		setOpsEnabled(false);
		coAssert.setEnabled(false);
		btAdd.setEnabled(false);
		tree.setEnabled(false);
		causeTree.setEnabled(false);
		transformTree.setEnabled(false);
	}

	public void enabledAll(){
		setOpsEnabled(true);
		coAssert.setEnabled(true);
		btAdd.setEnabled(true);
		tree.setEnabled(true);
		causeTree.setEnabled(true);
		transformTree.setEnabled(true);
		checkStatus();
	}
	
	/**
	 * checkStatus runs only when a new lead path exists, so clearing a selection leaves the
	 * buttons unchanged.
	 */
	public void valueChanged(TreeSelectionEvent tse){
		if(tse.getSource() == causeTree) focus = 1;
		else if(tse.getSource() == transformTree) focus = 2;
		else focus = 3;
		
		TreePath tp = tse.getNewLeadSelectionPath();
		if(tp != null) checkStatus();
	}

	public void stateChanged(ChangeEvent e){
		if(btAdd == null) return; //called at start of init

		if(tabbedPane.getSelectedIndex() == 0) focus = 1;
		else if(tabbedPane.getSelectedIndex() == 2) focus = 2;

		checkStatus();
	}

	public void actionPerformed(ActionEvent event){
		boolean bConstant = false;
		String action = event.getActionCommand();

		// Paste links the source selection; any other button is an operator whose prebuilt node
		// from opFunctions is linked under the destination selection.
		if (event.getSource() == btAdd){
			linkNode();
		}else if (event.getSource() instanceof JButton){
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			JButton button = (JButton) (event.getSource());
			RBMutableTreeNode node =  opFunctions.get(button);
			RBMutableTreeNode movedNode = tree.createLinkNode(node);
			TreePath tp = tree.getSelectionPath();
			// Nothing is inserted when the destination tree has no selection.
			if (tp == null) return;
 
			RBMutableTreeNode destNode = (RBMutableTreeNode) tp.getLastPathComponent();
			if(movedNode == null) return;

			if(tree.linkNode(movedNode, destNode)){
				bDoneSomething = true;
				checkStatus();
			}
		}
	}
	
	//link node in source tree to node in results tree
	private void linkNode(){
		TreePath tp = null;

		tp = tabbedPane.getActiveTree().getSelectionPath();
		if(tp == null) return;
		RBMutableTreeNode sourceNode = (RBMutableTreeNode)tp.getLastPathComponent();

		tp = tree.getSelectionPath();
		if(tp == null) return;
		RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();

		RBMutableTreeNode movedNode = tree.createLinkNode(sourceNode);

		if(movedNode == null) return;

		if(tree.linkNode(movedNode, node)){
			bDoneSomething = true;
			checkStatus();
		}
	}
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 * Registered only on the destination tree, so the cast source is always tree.
	 */
	public void mousePressed(MouseEvent e) {
		JTree activeTree =  (JTree) e.getSource();
		TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());
		if(tp == null) return;
		RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();

		// A right press with no other modifier selects the node under the cursor unless it is
		// already selected, so mouseReleased's popup matches the selection.
		if (e.getModifiers() == e.META_MASK){
			if (!activeTree.isPathSelected(tp)) activeTree.setSelectionPath(tp);
		}else{
			if(e.getClickCount() == 2){
				// Double-click renames type 15 nodes, or opens properties for a non-reserved
				// result set and then updates the node's label.
				if(node.getType() == 15){//Rename
					tree.rename(node);
				} else if (node.getValue() instanceof AppliedResultSet) {
					AppliedResultSet ars = (AppliedResultSet) node.getValue();
					if (!ars.getResult().isReserved()) {
						tree.launchResultSetProperties(ars);
						tree.renameResultNode(node, ars);
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Shows the node's popup menu at the cursor on a right-button release with no other
		// modifier held.
		if (e.getModifiers() == e.META_MASK){
			TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
			if (tp == null) return;
			RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
			JPopupMenu pMenu = tree.getPopup(node);
			pMenu.show(tree, e.getX(), e.getY()); 
		}
	}
	
	/**
	 * Returns false after showing an error dialog, either for an empty root or for a type 20 node
	 * positioned below its parent function's minimum input count.
	 */
	public boolean verifySyntax() {
		RBMutableTreeNode node = null;
		RBMutableTreeNode parentNode = null;
		boolean bHasKey = false;
		boolean bHasFields = false;
		Function function;

		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

		if(root.getChildCount() == 0) {
			RBOptionPane.showMessageDialog(this, rootName + " must have at least one mapped function or field",rootName + " Creation Error", RBOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Depth-first walk over every node, the root included.
		for(Enumeration j = root.depthFirstEnumeration(); j.hasMoreElements();) {
			node = (RBMutableTreeNode)j.nextElement();
			 if(node.getType() == 16 || node.getType() == 18 || node.getType() == 15 || node.getType() == 30) {
					bHasFields = true;
			}else if(node.getType() == 20) {
				parentNode = (RBMutableTreeNode)node.getParent();
				function = ((AppliedFunction) parentNode.getValue()).getFunction();
				// A type 20 child must sit at an index at least getMinInputs; for example, with a
				// minimum of 2, index 1 fails and index 2 passes.
				int index = parentNode.getIndex(node);
				if(index < function.getMinInputs()) {
					RBOptionPane.showMessageDialog(this, "One or more mapped functions do not have all required inputs", rootName + " Creation Error", RBOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
         	
		return true;
	}
	
	

	//FocusListener methods
	public void focusLost(FocusEvent e) {}

	/**
	 * Records focus with the same 1/2/3 codes as valueChanged.
	 */
	public void focusGained(FocusEvent e) {
        if(e.getSource() == causeTree) focus = 1;
        else if(e.getSource() == transformTree) focus = 2;
        else focus = 3;
    }

	public void setRootName(String rootName){
		this.rootName = rootName;
        // Before loadTrees has run, only the field changes, and the new name is used when the tree
        // is built.
        if (tree == null) return;
        
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();
		root.setText(rootName);
		root.setUserObject(rootName);
        
		// reload makes the model fire a structure change, which collapses the tree, so the root is
		// reselected and everything is expanded again.
		model.reload(root);
		
		tree.addSelectionRow(0);
        RBTreeUtil.expandAll(tree);
	}
	
	public AppliedFunction getCondition(){
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();
		// Builds the AppliedFunction from the whole destination tree, starting at its root.
		return RBTreeUtil.formFunctionFromNode(root,tcon);
	}
	
	public boolean isNegated(){
		// Index 1 is the "False" entry, meaning the condition is asserted negated.
		return coAssert.getSelectedIndex() == 1;
	}
	

	/**
	 * Returns true as soon as a link node is created, even when linkNode rejects it; only an
	 * accepted link sets bDoneSomething and refreshes the buttons.
	 */
	public boolean dropNode(TreeDnDEvent event){
		TreePath tp = null;
		RBMutableTreeNode sourceNode = null;

		sourceNode = (RBMutableTreeNode) event.getDropNode();
		
		RBMutableTreeNode node = (RBMutableTreeNode) event.getDestNode();


		RBMutableTreeNode movedNode = tree.createLinkNode(sourceNode);

		if(movedNode == null) return false;

		if(tree.linkNode(movedNode, node)){
			bDoneSomething = true;
			checkStatus();
		}
		
		return true;
	}
	
	public void nodeDropped(TreeDnDEvent event){};
	/**
	 * Allows drops onto any type 20 node, onto an empty root labelled "Value", or onto an empty
	 * root labelled "Expression" when the dragged value is a boolean system function of type
	 * SYSFUNC.
	 */
	public boolean testDropTarget(TreePath destination, int position, TreePath dropper){
		RBMutableTreeNode node = (RBMutableTreeNode) destination.getLastPathComponent();
		
		if (node.getType() == 20) return true;
		
		if (node.isRoot() && node.getText().equals("Value") && node.getChildCount() == 0) return true;
		
		// A null dropper path skips this rule, so an empty "Expression" root then rejects the
		// drop.
		if (node.isRoot() && node.getText().equals("Expression") && node.getChildCount() == 0 && dropper != null){
			RBMutableTreeNode selectedNode = (RBMutableTreeNode) dropper.getLastPathComponent();
			Object object = selectedNode.getValue();
			if(object instanceof RBObject && ((RBObject) object).getType().equals("SYSFUNC")){
				SystemFunction function = (SystemFunction) object;
				if (function.isBoolean()) return true;
			}
		}
		
		return false;
	}
}
