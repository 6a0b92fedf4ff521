/*
 * Modal dialog that lists the connection's projects under a single root node so the user can pick
 * the project that selected rules are moved to. The constructor builds the tree and layout, then
 * blocks in setVisible(true) until the dialog is disposed, so callers read isChanged() and
 * getProject() after construction returns. OK, Cancel and a double-click on a project node each
 * dispose the dialog, with bChanged recording whether a project was accepted. A selection listener
 * enables OK only when the new lead selection is a project node.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Project;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** 
 * Shows project tree for rule move dialog
 */

public class RBMoveRuleFrame extends RBDialog implements ActionListener
{
    private JButton btOk;
    private JButton btCancel;
    private JTree tree;
	private DefaultTreeModel treeModel;
	private TsunamiConn tcon;
    /**
     * True after OK or a double-click on a project, false after Cancel; callers use it to decide
     * whether getProject() holds a choice.
     */
    private boolean bChanged;
    private JFrame parent;

    public RBMoveRuleFrame(JFrame parent, TsunamiConn tcon) {
        super(parent,"Move Rules", true);
        this.parent = parent;
		this.tcon = tcon;
        setSize(400,350);
        init();
		setLocationRelativeTo(parent);
		// Must be set before setVisible, because the modal call blocks until dispose; resetting it
		// afterwards would erase the user's choice.
		bChanged=false;
		setVisible(true);
    }

    private void init() {
        loadTree();

        JPanel rightPanel = new JPanel(new BorderLayout());
		RBLabel rightLabel = new RBLabel("Move the selected items to the project:");
		rightPanel.add(rightLabel, "North");

		JScrollPane scrollPane = new JScrollPane(tree);
		rightPanel.add(scrollPane, "Center");

		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel bottomRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk = new JButton("OK");
		btOk.addActionListener(this);
		// Starts disabled because nothing is selected until the tree listener sees a project node.
		btOk.setEnabled(false);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		bottomRightPanel.add(btOk);
		bottomRightPanel.add(btCancel);
		bottomPanel.add(bottomRightPanel, "East");

		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(rightPanel, "Center");
		dataPanel.add(bottomPanel, "South");
		dataPanel.setBorder(BorderFactory.createEmptyBorder(10,10,4,10));
		getContentPane().add(dataPanel,"Center");
		getRootPane().setDefaultButton(btOk);
    }

    private void loadTree() {
		try
		{
			// root node of type 0, project nodes of type 59
			RBMutableTreeNode root = new RBMutableTreeNode("Projects", 0);
			treeModel = new DefaultTreeModel(root);

			RBMutableTreeNode projectNode = null;
			// Each project becomes a direct child appended after the last one, so tree order
			// follows the map's iteration order.
			for (Iterator i = tcon.getProjects().values().iterator(); i.hasNext();) {
				// construct project tree node
				Project project = (Project)i.next();
				projectNode = new RBMutableTreeNode(project.getName(), 59, project);						

				treeModel.insertNodeInto(projectNode, root, root.getChildCount());
			}
	
			// The JTree is built on the root and then given treeModel, which holds that same root,
			// so inserts made through the model show in the tree.
			tree = new JTree(root);
			tree.setModel(treeModel);
			// use the custom tree cell renderer
			tree.setCellRenderer(RBTreeCellRenderer.getInstance());

			// use the custom tree selection model
			tree.setSelectionModel(new RBTreeSelectionModel(true));		
			// Row 0 is the root; expanding it makes the project children visible at once.
			tree.expandRow(0);
			tree.addTreeSelectionListener(new TreeSelectionListener() 
			{
				public void valueChanged(TreeSelectionEvent tse) 
				{
					// The path is null when the selection is cleared, which falls through to
					// disabling OK.
					TreePath tp = tse.getNewLeadSelectionPath();
					if(tp != null)
					{
						RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
						// OK is only enabled while a project is selected
						if(node.getType() == 59) {
							btOk.setEnabled(true);
						} else {
							btOk.setEnabled(false);				
						}
					} else {
						btOk.setEnabled(false);
					}
				}	
			});
		} 
		catch (Exception e)
		{
			Trace.exception(e);
			// If the exception came before the tree was created, an empty root keeps the scroll
			// pane and the mouse listener below from getting a null tree.
			if (tree == null) {
				tree = new JTree(new RBMutableTreeNode("Projects", 0));
			}
		}
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath tp = tree.getSelectionPath();
				RBMutableTreeNode node = null;						

				// The node comes from the current selection rather than the click point, relying
				// on the first click of the double-click having selected it.
				if(e.getClickCount() >= 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) !=0 && tp!=null) {
					node = (RBMutableTreeNode)tp.getLastPathComponent();
					// double-clicking a project accepts it like the OK button
					if (node.getType() == 59) {
						bChanged = true;
						dispose();
					}
					
				}				
			}
		});
	}

    public void actionPerformed(ActionEvent event) {
    	if(event.getSource() == btCancel) {
    		bChanged = false;
        	dispose();
    	} else if (event.getSource() == btOk) {
			bChanged = true;
			dispose();
		}
	}

	/**
	 * Reads the node selected when the dialog closed; its value is a Project because OK and
	 * double-click accept only project nodes.
	 */
	public Project getProject() {
		TreePath tp = tree.getSelectionPath();
		RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
		return (Project)node.getValue();
	}

    public boolean isChanged()
    {
    	return bChanged;
    }    
}
