/*
 * Provides a modal dialog for creating or editing an HTTP action: its URL, GET or POST method, an
 * optional response variable, cookie handling, advanced proxy and user-agent values, and an effect
 * tree of input fields. Each constructor stores its inputs and then calls init, which builds the
 * effect tree through loadTrees, lays out the window and shows it. Nodes from the left cause or
 * function tree are linked into the effect tree with the Link button or by drag and drop, and
 * checkStatus decides whether linking is allowed for the current selections. On OK, verifySyntax
 * and verify must both pass; process then writes everything back into action, which the caller
 * reads through getAction together with isChanged.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBEffectTree;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.dnd.TreeDnDEvent;
import com.dravilin.rb.gui.dnd.TreeDnDListener;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBCauseTreePane;
import com.dravilin.rb.gui.pane.RBPropertyPanel;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.HTTPAction;
import com.dravilin.util.ScreenSizeUtil;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The dialog registers itself as the listener for its own trees, buttons, tab panes, mouse events
 * on the effect tree, and drag-and-drop drops, so the shared focus and selection state lives in
 * this one object.
 */
public class RBHTTPFrame extends JDialog implements TreeSelectionListener, ActionListener, ChangeListener, MouseListener, FocusListener, TreeDnDListener
{
	private JScrollPane scrollPane2;

	private JTabbedPane tabbedPane2;

	private RBTextField valueField, tfURL;
	private RBVariablePaneNew responsePane;

	private JButton btAdd, btOk, btCancel, btNewField, btAdvanced;
	private JTree transformTree, causeTree;

	/**
	 * Effect tree built by loadTrees from the action; it must exist before init attaches listeners
	 * to it, and every link, drop and validation works on its model.
	 */
	private RBEffectTree tree;
	
	private RBRadioButton rbGet, rbPost;
	private RBCheckBox cbAcceptCookies;
	private Cause cause;
	private HTTPAction action;
	private TsunamiConn tcon;
	/**
	 * Kept as a Window so loadTrees can pick the RBEffectTree constructor that matches a JDialog
	 * or JFrame owner.
	 */
	private Window parent;
	private RBPropertyPanel propertyPanel;
	// 1 = cause tree, 2 = transform tree, 3 = effect tree
	private int focus;
	/**
	 * Becomes true only after OK passes both validations and process has run; Cancel leaves it
	 * false.
	 */
	private boolean bChanged;
	private LinkedList globalVariables;
	private LinkedList localVariables;
	private VariableHash allVariables;
	private boolean bNew;

	/**
	 * Reset to null in process before being passed to formHTTPEffect; the proxy kept on the action
	 * comes from proxyServerValue instead.
	 */
	private String proxyServer;
	
	/**
	 * Left-hand pane; tab index 0 holds the cause tree and index 2 the function tree, which is how
	 * checkStatus and stateChanged read it.
	 */
	private RBCauseTreePane tabbedPane;
	
	private String name;
	
	/**
	 * Values edited in the Advanced dialog; they stay null until that dialog is first opened, when
	 * they are seeded from the action.
	 */
	private String proxyServerValue;
	private String userAgentValue;

	/**
	 * Owner is a dialog; the fields are set before init because init and loadTrees read action,
	 * cause, tcon, the variable lists and parent.
	 */
	public RBHTTPFrame(HTTPAction action, Cause cause, LinkedList globalVariables, LinkedList localVariables, VariableHash allVariables, TsunamiConn tcon, JDialog parent)
	{
		super(parent, "Edit HTTP Action", true);
		
		ScreenSizeUtil.setComponentSize(this, 735, 740);

		getContentPane().setLayout(new BorderLayout());
		
		this.parent = parent;
		
		this.cause = cause;
		this.tcon = tcon;
		this.action = action;
		
		// An existing action supplies the name shown in the title; a null action marks a new one.
		if(action != null)
		{
			this.bNew = false;
			this.name = action.getName();
			setTitle("Edit HTTP Action - " + name);
		}
		else
		{
			this.bNew = true;
		}

		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.allVariables = allVariables;

		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * Same setup as the dialog-owned constructor, for a frame owner.
	 */
	public RBHTTPFrame(HTTPAction action, Cause cause, LinkedList globalVariables, LinkedList localVariables, VariableHash allVariables, TsunamiConn tcon, JFrame parent)
	{
		super(parent, "Edit HTTP Action", true);
		
		ScreenSizeUtil.setComponentSize(this, 735, 740);

		getContentPane().setLayout(new BorderLayout());

		this.parent = parent;
		this.cause = cause;

		this.tcon = tcon;
		this.action = action;
		
		if(action != null)
		{
			this.bNew = false;
			this.name = action.getName();
			setTitle("Edit HTTP Action - " + name);
		}
		else
		{
			this.bNew = true;
		}

		this.globalVariables = globalVariables;
		this.localVariables = localVariables;
		this.allVariables = allVariables;

		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * The order matters: loadTrees must create tree before listeners are attached, and
	 * propertyPanel must exist before refreshTable runs.
	 */
	public void init()
	{
		this.bChanged = false;
		loadTrees();

		this.tabbedPane = new RBCauseTreePane(cause, null, globalVariables, localVariables, tcon, true, false, true, this);
		// This listener can fire before btAdd exists, which is why stateChanged returns early
		// while btAdd is null.
		tabbedPane.addChangeListener(this);
		
		this.causeTree = tabbedPane.getCauseTree();
		this.transformTree = tabbedPane.getFunctionTree();
		
		// tree
		tree.addMouseListener(this);
		tree.setTreeDnDListener(this);

		tree.setCellRenderer(RBTreeCellRenderer.getInstance());

		tree.addTreeSelectionListener(this);

		transformTree.addTreeSelectionListener(this);
		transformTree.addFocusListener(this);
		
		causeTree.addTreeSelectionListener(this);
		causeTree.addFocusListener(this);
		
		scrollPane2 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane2.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scrollPane2.add(tree);
		scrollPane2.setViewportView(tree);

		tabbedPane2 = new JTabbedPane();
		tabbedPane2.addChangeListener(this);
		tabbedPane2.addTab("Effect Fields", scrollPane2);
		
		JPanel pCenter = new JPanel();
		pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));

		btAdd = new JButton("Link>");
		btAdd.addActionListener(this);
		pCenter.add(btAdd, BorderLayout.CENTER);
		
		pCenter.setMaximumSize(new Dimension(50, 30));
		
		JPanel p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
		
		btNewField = new JButton("New Input Field");
		btNewField.addActionListener(this);
		JPanel pEButton = new JPanel();
		pEButton.add(btNewField);
		JPanel p2 = new JPanel (new BorderLayout());
		p2.add(tabbedPane, BorderLayout.CENTER);
		p2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		JPanel p3 = new JPanel (new BorderLayout());
		p3.add(tabbedPane2, BorderLayout.CENTER);
		p3.add(pEButton, BorderLayout.SOUTH);
		p3.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		
		p2.setPreferredSize(new Dimension(115, 400));
		p3.setPreferredSize(new Dimension (150, 400));
		
		p1.add(p2, BorderLayout.WEST);
		
		p1.add(pCenter);
		
		p1.add(p3, BorderLayout.EAST);
		

		btOk = new JButton("OK");
		btOk.addActionListener(this);

		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);

		JPanel pBottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pBottom.add(btOk);
		pBottom.add(btCancel);

		propertyPanel = new RBPropertyPanel();

		// Starts with the cause tree in focus, so the property panel shows the selected cause
		// node, if any.
		focus = 1;
		refreshTable();

		JTabbedPane propertiesPane = new JTabbedPane(JTabbedPane.TOP);
		propertiesPane.addTab("Properties", propertyPanel);

		JPanel sPanel = new JPanel(new BorderLayout());
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, p1, propertiesPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(270);
		sPanel.add(splitPane, BorderLayout.CENTER);
		sPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		
		JPanel rbMainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		JPanel labPanel = new JPanel();
		rbGet = new RBRadioButton("GET");
		rbPost = new RBRadioButton("POST");
		
		ButtonGroup group = new ButtonGroup();
		group.add(rbGet);
		group.add(rbPost);
		rbGet.setSelected(true);
		
		if(!bNew)
		{
			// Method 1 is POST, the same encoding process writes back.
			if(action.getMethod() == 1)
				rbPost.setSelected(true);
		}
		
		JPanel rbPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		rbPanel.add(rbGet);
		rbPanel.add(rbPost);
		
		labPanel.add(new JLabel("Request Method:"));
		labPanel.add(rbPanel);
		
		rbMainPanel.add(labPanel);
		
		JPanel urlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labPanel = new JPanel();
		tfURL = new RBTextField(30);
		
		if(bNew)
		{
			tfURL.setText("http://");
		}
		else
		{
			tfURL.setText(action.getURL());
		}
		
		btAdvanced = new JButton("Advanced...");
		btAdvanced.addActionListener(this);
		btAdvanced.setMargin(new Insets(1, 1, 1, 1));
		labPanel.add(new JLabel("URL:"));
		labPanel.add(tfURL);
		labPanel.add(btAdvanced);
		
		urlPanel.add(labPanel);
		
		JPanel respPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		labPanel = new JPanel();
		// The response description is built from the URL text as it is when the dialog opens;
		// later URL edits do not change it.
		this.responsePane = new RBVariablePaneNew(this, globalVariables, localVariables, allVariables, 0, false, "httpResponse", "HTTP response value for " +tfURL.getText());
		
		if(!bNew)
		{
			if(action.getResponse() != null)
				responsePane.setVariable(action.getResponse());
		}
		
		labPanel.add(new JLabel("Response Result (optional):"));
		
		labPanel.add(responsePane);
		
		respPanel.add(labPanel);

		JPanel cookiePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cbAcceptCookies = new RBCheckBox("Accept cookies");
		
		if(!bNew)
			cbAcceptCookies.setSelected(action.isAcceptCookies());
		
		cookiePanel.add(cbAcceptCookies);
		
		JPanel mainPanel = new JPanel();
		
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
  		
		mainPanel.add(urlPanel);
		mainPanel.add(rbMainPanel);
		mainPanel.add(respPanel);
		
		mainPanel.add(cookiePanel);
		
		mainPanel.add(sPanel);
		
		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab("HTTP Properties", mainPanel);
		
		tabbedPanel.setBorder(BorderFactory.createEmptyBorder(20,15,20,15));
		getContentPane().add(tabbedPanel, BorderLayout.CENTER);
		
		getContentPane().add(pBottom, BorderLayout.SOUTH);

		// The dialog is modal, so this call blocks until it is disposed by OK or Cancel; the
		// constructor only returns after that.
		setVisible(true);
		checkStatus();
	}

	/**
	 * Shows in the property panel the selected node of whichever tree focus names. With no
	 * selection, getSelectionPath returns null and the resulting NullPointerException is caught,
	 * so the panel keeps its old contents; for example, focus 3 with nothing selected in the
	 * effect tree changes nothing.
	 */
	public void refreshTable()
	{
		RBMutableTreeNode node = null;

		try
		{
			if (focus == 1)
				node = (RBMutableTreeNode) causeTree.getSelectionPath().getLastPathComponent();
			else
			if (focus == 2)
				node = (RBMutableTreeNode) transformTree.getSelectionPath().getLastPathComponent();
			else
			if (focus == 3)
				node = (RBMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
			else
				return;
		}
		catch (NullPointerException npe)
		{
			return;
		}

		propertyPanel.refresh(node);
	}

	public void loadTrees()
	{
		DefaultTreeModel treeModel;
		int iField = 0, iTransform = 0, iType = 0;

		try
		{
			// The model is built from the action, which is null for a new action.
			treeModel = RBTreeUtil.createHTTPEffectTree(this.action, this.cause, this.tcon);

			if (parent instanceof JDialog)
				tree = new RBEffectTree(treeModel, this.cause, globalVariables, localVariables, tcon, (JDialog) parent);
			else
				tree = new RBEffectTree(treeModel, this.cause, globalVariables, localVariables, tcon, (JFrame) parent);

			RBTreeUtil.expandAll(tree);
			
			// Ending the edit when the editor loses focus, so a rename is not left open when the
			// user clicks elsewhere.
			FocusListener focusListener = new FocusListener()
				{
					public void focusGained(FocusEvent e)
					{
					}

					public void focusLost(FocusEvent e)
					{
						tree.stopEditing();
					}
				};

			tree.setCellRenderer(RBTreeCellRenderer.getInstance());
			tree.setCellEditor(new RBTreeEditor(tree, RBTreeCellRenderer.getInstance(), focusListener));
			tree.addFocusListener(this);
			// Selects the second visible row after expandAll, so the Link button has a target
			// right away.
			tree.setSelectionRow(1);
			tree.putClientProperty("JTree.lineStyle", "Angled");
		}
		catch (Exception e)
		{
			// Any failure is only traced, and tree is not assigned in that case.
			Trace.exception(e);
		}
	}

	public void refreshCauseTree()
	{
		tabbedPane.refresh();
	}
	
	/**
	 * Enables the Link button only when the effect tree has a selection and both nodes allow a
	 * link. The left node comes from the cause tab (index 0) or the function tab (index 2); on any
	 * other tab it stays null and adds no restriction. Left types other than 16, 12 or 30, and
	 * gray left nodes, disable the button. For example, a right node of type 18 whose function
	 * takes at most 2 inputs is blocked once it has 2 children but stays linkable with 1.
	 */
	public void checkStatus()
	{
		RBMutableTreeNode leftNode = null, rightNode = null;
		TreePath tp = null;
		int type;
		Function function;

		if(tabbedPane.getSelectedIndex() == 0)
			tp = causeTree.getSelectionPath();
		else
		if(tabbedPane.getSelectedIndex() == 2)
			tp = transformTree.getSelectionPath();

		if (tp != null)
			leftNode = (RBMutableTreeNode) tp.getLastPathComponent();

		tp = tree.getSelectionPath();

		if (tp == null)
		{
			this.btAdd.setEnabled(false);
			return;
		}
		else
			rightNode = (RBMutableTreeNode) tp.getLastPathComponent();

		btAdd.setEnabled(true);

		if (leftNode != null && leftNode.getType() != 16 && leftNode.getType() != 12 && leftNode.getType() != 30)
			btAdd.setEnabled(false);

		type = rightNode.getType();

		if (type == 16 || type == 15 || type == 30)
		{
			btAdd.setEnabled(false);
		}
		else
		if (type == 33 && rightNode.getChildCount() > 0)
		{
			btAdd.setEnabled(false);
		}
		else
		if (type == 8)
		{
			btAdd.setEnabled(false);
		}
		else
		if (type == 18)
		{
			function = ((AppliedFunction) rightNode.getValue()).getFunction();
			if (rightNode.getChildCount() == function.getMaxInputs())
			{
				btAdd.setEnabled(false);
			}
		}
		else
		if (type == 0)
		{
			btAdd.setEnabled(false);
		}

		if (leftNode != null && leftNode.isGray())
		{
			btAdd.setEnabled(false);
		}
	}

	/**
	 * Maps the event source to the focus code, with anything that is neither cause nor function
	 * tree taken as the effect tree, then refreshes the properties. checkStatus runs only when the
	 * new lead path exists, so clearing a selection does not recompute the button.
	 */
	public void valueChanged(TreeSelectionEvent tse)
	{
		if (tse.getSource() == causeTree)
		{
			focus = 1;
		}
		else
		if (tse.getSource() == transformTree)
		{
			focus = 2;
		}
		else
		{
			focus = 3;
		}
		
		refreshTable();
		TreePath tp = tse.getNewLeadSelectionPath();

		if (tp != null)
		{
			checkStatus();
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// this gets called before the object is initialized
		if (btAdd == null)
			return;

		// A tab change on the effect side focuses the effect tree; on the left side only tabs 0
		// and 2 change focus, and other tabs keep the previous value.
		if (e.getSource() == tabbedPane2)
			focus = 3;
		else
		{
			if(this.tabbedPane.getSelectedIndex() == 0)
				focus = 1;
			else
			if(this.tabbedPane.getSelectedIndex() == 2)
				focus = 2;
			
		}

		checkStatus();
		return;
	}

	/**
	 * Handles all five buttons.
	 */
	public void actionPerformed(ActionEvent event)
	{
		RBMutableTreeNode sourceNode, node, movedNode;
		DefaultTreeModel model;
		TreePath tp = null;

		if (event.getSource() == btAdd)
		{
			// The source is the selection in whichever left tree is active; with no selection on
			// either side, nothing happens.
			tp = tabbedPane.getActiveTree().getSelectionPath();

			if (tp == null)
				return;

			sourceNode = (RBMutableTreeNode) tp.getLastPathComponent();

			tp = tree.getSelectionPath();

			if (tp == null)
				return;

			node = (RBMutableTreeNode) tp.getLastPathComponent();

			// createLinkNode may refuse the source by returning null; the button state is
			// recomputed only when linkNode reports success.
			movedNode = tree.createLinkNode(sourceNode);

			if (movedNode == null)
				return;

			if (tree.linkNode(movedNode, node))
			{
				checkStatus();
			}
		}
		else
		if(event.getSource() == btCancel)
		{
			dispose();
		}
		else
		if(event.getSource() == btOk)
		{
			// Syntax is checked first so its error dialog is shown before the response variable
			// check.
			if(verifySyntax() && verify())
			{
				if(bNew)
				{
					// The URL is offered as the default name; cancelling the prompt returns null
					// and keeps the dialog open with nothing saved.
					name = (String) JOptionPane.showInputDialog(this, "Enter a name to assign to this action", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, tfURL.getText());
					if(name == null)
						return;
				}
				
				bChanged = true;
				process();
				dispose();
			}
		}
		else
		if(event.getSource() == btNewField)
		{
			model = (DefaultTreeModel) tree.getModel();
			
			RBMutableTreeNode root;
			
			root = (RBMutableTreeNode) model.getRoot();
			// New fields are appended as the last child of the root with type 33 and put straight
			// into rename mode.
			node = new RBMutableTreeNode("New Field", 33, null);
			
			model.insertNodeInto(node, root, root.getChildCount());
			tree.rename(node);
		}
		else
		if(event.getSource() == btAdvanced)
		{
			// Stored values are seeded from the action only on the first opening; later openings
			// reuse what was kept from the previous one.
			if(action != null)
			{
				if(proxyServerValue == null)
					proxyServerValue = action.getProxyServer();
				
				if(userAgentValue == null)
					userAgentValue = action.getUserAgent();
			}
			
			AdvancedDialog dialog = new AdvancedDialog(this, tcon, this.proxyServerValue, this.userAgentValue);
			
			// Values are replaced only when the dialog reports a modification, so closing it
			// unchanged keeps the earlier ones.
			if(dialog.isModified())
			{
				proxyServerValue = dialog.getProxyServer();
				userAgentValue = dialog.getUserAgent();
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * A right-click selects the path under the pointer unless it is already selected, so the popup
	 * from mouseReleased acts on that node. The modifiers must equal BUTTON3_MASK exactly, so a
	 * right-click with a key held does not match. A double-click on a result-set node in the
	 * effect tree opens its properties unless its result is reserved.
	 */
	public void mousePressed(MouseEvent e)
	{
		RBMutableTreeNode node;

		JTree activeTree = (JTree)e.getSource();
		
		TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());

		if (tp == null)
			return;

		if (e.getModifiers() == e.BUTTON3_MASK)
		{
			if (!activeTree.isPathSelected(tp))
				activeTree.setSelectionPath(tp);
		}
		else
		if (e.getClickCount() == 2 && e.getSource() == tree)
		{
			node = (RBMutableTreeNode) tp.getLastPathComponent();
			
			if(node.getValue() instanceof AppliedResultSet)
			{
				AppliedResultSet ars = (AppliedResultSet)node.getValue();
				
				if(!ars.getResult().isReserved())
					tree.launchResultSetProperties((AppliedResultSet) node.getValue());
			}
		}
	}

	/**
	 * Shows the effect tree's popup for the node under the pointer; a release over empty space
	 * shows nothing.
	 */
	public void mouseReleased(MouseEvent e)
	{
		RBMutableTreeNode node;

		if (e.getModifiers() == e.BUTTON3_MASK)
		{
			TreePath tp = tree.getPathForLocation(e.getX(), e.getY());

			if (tp == null)
				return;

			node = (RBMutableTreeNode) tp.getLastPathComponent();

			JPopupMenu pMenu = tree.getPopup(node);
			pMenu.show(tree, e.getX(), e.getY());
		}
	}

	/**
	 * Walks the effect tree depth first and copies each node's user object into its text, which
	 * requires every user object to be a String. Type 33 names are compared after trimming, so
	 * "id" and " id " count as duplicates and stop the check with an error. Any type 20 node also
	 * fails the check. An empty tree passes.
	 */
	private boolean verifySyntax()
	{
		DefaultTreeModel model;
		RBMutableTreeNode root, subNode;
		Enumeration i;
		LinkedList inputFields;
		boolean bHasFields = false;

		model = (DefaultTreeModel) tree.getModel();
		root = (RBMutableTreeNode) model.getRoot();
		inputFields = new LinkedList();

		i = root.depthFirstEnumeration();

		while (i.hasMoreElements())
		{
			subNode = (RBMutableTreeNode) i.nextElement();
			subNode.setText((String) subNode.getUserObject());

			if(subNode.getType() == 33)
			{
				if(inputFields.contains(subNode.getText().trim()))
				{
					RBOptionPane.showMessageDialog(this, "The Input Field '" + subNode.getText().trim() + "'" +
								" is already in use and must be renamed.<br>All Input Fields are required to be unique.", "Duplicate Field Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					inputFields.add(subNode.getText().trim());
				}
			}
			
			if (subNode.getType() == 16 || subNode.getType() == 18 || subNode.getType() == 15 || subNode.getType() == 30)
			{
				bHasFields = true;
			}
			else
			if (subNode.getType() == 20)
			{
				RBOptionPane.showMessageDialog(this, "One or more Functions do not have all required inputs", "Effect Creation Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * Uses the same focus mapping as valueChanged, so tabbing into a tree also updates the
	 * property panel.
	 */
	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == causeTree)
			focus = 1;
		else
		if (e.getSource() == transformTree)
			focus = 2;
		else
			focus = 3;

		refreshTable();
	}

	public EffectAction getAction()
	{
		return this.action;
	}

	/**
	 * Must run only after validation, because formHTTPEffect builds the action from the current
	 * tree and fields. The name, proxy and user agent are set after that call, so they override
	 * whatever it returns.
	 */
	public void process()
	{
		proxyServer = null;
		ResultVariable response = (ResultVariable)responsePane.getVariable(false);
		// 0 = GET, 1 = POST
		int method = this.rbGet.isSelected() ? 0 : 1;
		
		action = RBTreeUtil.formHTTPEffect(action, tree, this.tfURL.getText(), method, proxyServer, cbAcceptCookies.isSelected(), response, tcon);
		action.setName(name);
		action.setProxyServer(proxyServerValue);
		action.setUserAgent(userAgentValue);
	}

	/**
	 * Fails only when a variable name has been typed but getVariable(true) returns null; an empty
	 * name passes.
	 */
	public boolean verify()
	{
		if(responsePane.variableNameEntered() && responsePane.getVariable(true) == null)
			return false;
		
		return true;
	}
	
	public boolean isChanged()
	{
		return this.bChanged;
	}

	/**
	 * Links a dragged node into the effect tree the same way the Link button does, recomputing the
	 * button state only when linkNode succeeds; every path returns false.
	 */
	public boolean dropNode(TreeDnDEvent event)
	{
		RBMutableTreeNode sourceNode, node, movedNode;
		TreePath tp = null;

		sourceNode = (RBMutableTreeNode) event.getDropNode();
		node = (RBMutableTreeNode) event.getDestNode();

		movedNode = tree.createLinkNode(sourceNode);

		if (movedNode == null)
			return false;

		if (tree.linkNode(movedNode, node))
		{
			checkStatus();
		}

		return false;
	}

	public void nodeDropped(TreeDnDEvent event)
	{
	}

	/**
	 * Accepts a drop only onto a type 20 node or onto a type 33 field with no children, so a field
	 * that already has one link rejects a second drop.
	 */
	public boolean testDropTarget(TreePath destination, int position, TreePath dropper)
	{
		RBMutableTreeNode node = (RBMutableTreeNode) destination.getLastPathComponent();

		if (node.getType() == 20)
		{
			return true;
		}
		else
		if (node.getType() == 33 && node.getChildCount() <= 0)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Small dialog for the user agent and proxy server; its fields start from the values passed
	 * in, and the getters read the text fields after the dialog is shown.
	 */
	class AdvancedDialog extends RBDialogNew
	{
		private RBTextField userAgent;
		private RBTextField proxyServer;
		
		private String proxyServerValue;
		private String userAgentValue;
		
		public AdvancedDialog(JDialog parent, TsunamiConn tcon, String proxyServerValue, String userAgentValue)
		{
			super(parent, "HTTP Action Advanced Settings", tcon, true, false);
			
			setSize(400,170);
			this.setLocationRelativeTo(parent);
			
			this.proxyServerValue = proxyServerValue;
			this.userAgentValue = userAgentValue;
			
			init();
		}
		
		private void init()
		{
			JPanel mainPanel = new JPanel();
			// -1 fills the remaining width
			double[][] size = { {100, TableLayout.FILL}, {20, 5, 20} };
			// Two columns (100 pixels and the rest) and three rows, with the 5-pixel middle row as
			// a gap; cells are addressed as "column,row".
			mainPanel.setLayout(new TableLayout(size));
			
			this.userAgent = new RBTextField();
			// User agent text is limited to 100 characters and proxy server text to 250.
			this.userAgent.setMaxLength(100);
			this.userAgent.setText(userAgentValue);
			
			this.proxyServer = new RBTextField();
			this.proxyServer.setMaxLength(250);
			this.proxyServer.setText(proxyServerValue);
			
			mainPanel.add(new JLabel("User Agent: "), "0,0");
			mainPanel.add(userAgent, "1,0");
			
			mainPanel.add(new JLabel("Proxy Server: "), "0,2");
			mainPanel.add(proxyServer, "1,2");
			
			setMainComponent(mainPanel);
			setVisible(true);
		}
		
		/**
		 * Returns the field's current text, which is read after the dialog has been shown.
		 */
		public String getUserAgent()
		{
			return this.userAgent.getText();
		}
		
		public String getProxyServer()
		{
			return this.proxyServer.getText();
		}
	}
}
