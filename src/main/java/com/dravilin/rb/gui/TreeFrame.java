/*
 * Builds and maintains a Swing tree of appliance connections: connected appliances get fixed group
 * nodes for datasources, projects, reports, functions, logs, tools and diagrams, plus management
 * and license groups for admin users. It also keeps the console's data frames, toolbars,
 * new-object actions and popup menus in step with the selected node. The tree is filled from the
 * console's appliance map at construction. After that, listeners registered with RBMediator per
 * appliance keep it current by calling addItem, updateItem, loadTConTreeModel and
 * unloadTConTreeModel as appliances, datasources and projects are created, changed, connected or
 * removed. Selection changes flow through valueChanged and mousePressed, which share two flags so
 * one click is handled once; they then update toolbars, a back/forward history of node keys and
 * the console. Several methods reach group nodes by child index, so the insertion order in
 * loadTConTreeModel is relied on by refresh, updateItem and addItem.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.dataframe.RBDatasourceDataFrame;
import com.dravilin.rb.gui.dataframe.RBDatasourceGroupDataFrame;
import com.dravilin.rb.gui.dataframe.RBDiagramDataFrame;
import com.dravilin.rb.gui.dataframe.RBEventProbeDataFrame;
import com.dravilin.rb.gui.dataframe.RBFunctionSubgroupDataFrame;
import com.dravilin.rb.gui.dataframe.RBGroupDataFrame;
import com.dravilin.rb.gui.dataframe.RBLicenseDataFrame;
import com.dravilin.rb.gui.dataframe.RBLockDataFrame;
import com.dravilin.rb.gui.dataframe.RBLogDataFrame;
import com.dravilin.rb.gui.dataframe.RBManagementDataFrame;
import com.dravilin.rb.gui.dataframe.RBProjectDataFrame;
import com.dravilin.rb.gui.dataframe.RBProjectSubgroupDataFrame;
import com.dravilin.rb.gui.dataframe.RBReportDataFrame;
import com.dravilin.rb.gui.dataframe.RBServerDataFrame;
import com.dravilin.rb.gui.dataframe.RBSessionDataFrame;
import com.dravilin.rb.gui.dataframe.RBTabledDataFrame;
import com.dravilin.rb.gui.dataframe.RBToolDataFrame;
import com.dravilin.rb.gui.dataframe.RBUserDataFrame;
import com.dravilin.rb.gui.dataframe.RBUserGroupDataFrame;
import com.dravilin.rb.gui.menu.RBApplianceActionMenu;
import com.dravilin.rb.gui.menu.RBDatasourceActionMenu;
import com.dravilin.rb.gui.menu.RBDiagramActionMenu;
import com.dravilin.rb.gui.menu.RBEventProbeActionMenu;
import com.dravilin.rb.gui.menu.RBFunctionActionMenu;
import com.dravilin.rb.gui.menu.RBLicenseActionMenu;
import com.dravilin.rb.gui.menu.RBLockActionMenu;
import com.dravilin.rb.gui.menu.RBLogActionMenu;
import com.dravilin.rb.gui.menu.RBProjectActionMenu;
import com.dravilin.rb.gui.menu.RBReportActionMenu;
import com.dravilin.rb.gui.menu.RBRootActionMenu;
import com.dravilin.rb.gui.menu.RBSessionActionMenu;
import com.dravilin.rb.gui.menu.RBUserActionMenu;
import com.dravilin.rb.gui.menu.RBUserGroupActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramNewAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionNewAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ImportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleNewAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Project;
import com.dravilin.util.SwingWorker;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import lombok.SneakyThrows;

/**
 * Tree panel displaying servers, datasources, and reports
 */
@SuppressWarnings("unchecked")
public class TreeFrame extends JPanel implements TreeSelectionListener, MouseListener, CellEditorListener, KeyListener {
    /**
     * The owning console. Data frames are registered and looked up on it by (tcon, node type)
     * pair, and it receives double-click, tree-path and navigation-button updates from this panel.
     */
    public final ConsoleFrame console;

    /**
     * Model whose root is the "Tsunami Appliances" node. Structural changes go through it
     * (insertNodeInto, removeNodeFromParent, reload) so the JTree redraws the changed subtree.
     */
    private DefaultTreeModel treeModel;
    private JTree tree;
    private JScrollPane scrollPane;

    // History
    private LinkedList<String> backHistory;
    /**
     * backHistory and forwardHistory hold node keys built by getNodeKey, not TreePaths, so an
     * entry can still resolve after a subtree is rebuilt with new node objects. The newest entry
     * is at the end of each list.
     */
    private LinkedList<String> forwardHistory;

    /**
     * Last selection recorded by updateHistory. valueChanged ignores events whose new path equals
     * it, and history navigation sets it to null so the next selection is not pushed onto the back
     * list.
     */
    private TreePath oldPath;

    /**
     * Text and value of the node captured by rename before editing starts, together with the data
     * frame that asked for the rename.
     */
    private String oldName;
    private Object oldObject;
    private RBTabledDataFrame renameDataFrame;

    /**
     * Flags that let valueChanged and mousePressed share one click: whichever handler runs first
     * sets the flag that the other one reads and clears.
     */
    private boolean nodeAlreadyChanged = false;
    private boolean mouseAlreadyPressed = false;

    // last right-clicked or selected tcon on the tree
    private TsunamiConn lastTCon;
    /**
     * Listeners this panel registered with RBMediator, keyed by getListenerKey, so
     * unregisterListener can hand the same instance back. A second registration for the same key
     * replaces the stored entry.
     */
    private Map<String, RBActionListener> listeners = new HashMap<String, RBActionListener>();


    /**
     * Tree panel that contains a tree of tsunami machines and
     * datasources.
     */
    public TreeFrame(ConsoleFrame console) {
        super();
        this.console = console;
        backHistory = new LinkedList<String>();
        forwardHistory = new LinkedList<String>();

        // init builds the tree and ends by selecting row 0, so the path read into oldPath next is
        // the root path; the first real selection change is recorded against it.
        init();
        oldPath = tree.getSelectionPath();
        setVisible(true);
    }

    // ---------------------------
    // Tree
    // ---------------------------
    @SneakyThrows
    public void init() {
        // Type 1 marks the root. Its data frame is registered under a null tcon because the root
        // belongs to no appliance.
        RBMutableTreeNode root = new RBMutableTreeNode("Tsunami Appliances", 1);

        // ----------------------------------------------------------
        // Register the default root node dataframe
        // ----------------------------------------------------------
        if (console.getRegisteredDataFrame(null, 1) == null) {
            console.registerDataFrame(null, 1, new RBGroupDataFrame(console));
        }
        this.treeModel = new DefaultTreeModel(root);
        this.tree = new JTree(treeModel);
        // The APPLIANCE_NEW listener is registered before loading, so appliances created later go
        // through addItem; appliances already in the console's map are loaded directly below.
        registerNewApplianceListener();
        // Runs after this.tree is assigned, so the tree != null checks inside loadTConTreeModel
        // and refresh pass, and each appliance subtree is expanded and selected as it loads.
        loadTreeModel();

        // The editor is installed here, but the tree stays non-editable until rename turns editing
        // on for a single edit.
        RBTreeEditor editor = new RBTreeEditor(tree, RBTreeCellRenderer.getInstance());
        editor.addCellEditorListener(this);
        tree.setCellEditor(editor);

        // the root node may never be collapsed
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            // Expansion is never vetoed; only a collapse of the root is refused, so the appliance
            // list stays visible.
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                RBMutableTreeNode node = (RBMutableTreeNode) event.getPath().getLastPathComponent();
                if (node.isRoot()) {
                    throw new ExpandVetoException(event);
                }
            }
        });

        setLayout(new BorderLayout());
        scrollPane = new JScrollPane(tree);

        JLabel textLabel = new JLabel(" ");

        // removeAll clears any components left by an earlier init call before the label and scroll
        // pane are laid out.
        removeAll();
        add(textLabel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // Row 0 is the root. It is selected before this panel is added as a selection listener, so
        // it triggers no valueChanged and leaves the history empty.
        tree.setSelectionRow(0);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // prevent ctrl-A from selecting all nodes
        KeyStroke ks = KeyStroke.getKeyStroke("ctrl A");
        // Mapping ctrl A to "none" ties the keystroke to an action key with no action behind it,
        // so the tree's default select-all does nothing. Single selection is also enforced by the
        // selection mode above.
        tree.getInputMap().put(ks, "none");

        // Listeners are attached last, so the selections made while loading appliance subtrees run
        // none of this panel's handlers.
        tree.addMouseListener(this);
        tree.addKeyListener(this);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(this);
        tree.setCellRenderer(RBTreeCellRenderer.getInstance());

        RBTreeUtil.expandAll(tree);
    }

    public void expandAll() {
        RBTreeUtil.expandAll(tree);
    }

    /**
     * Adds all appliances to the tree and registers event
     * listeners for each of them
     */
    public void loadTreeModel() {
        // Each appliance is loaded and then gets its per-appliance listeners. A closed appliance
        // still gets its type 2 node and its listeners, so a later connect event can fill it.
        for (TsunamiConn tcon : console.parent.getAppliances().values()) {
            loadTConTreeModel(tcon);
            // -----------------------------------------------
            // Register listeners for the TsunamiConn
            // -----------------------------------------------
            registerListeners(tcon);
        }
    }

    /**
     * Unloads the child nodes of a TsunamiConn object from the tree. This is
     * used when the appliance is disconnected.
     *
     * @param tcon TsunamiConn object to unload
     */
    public void unloadTConTreeModel(TsunamiConn tcon) {
        // Precondition: tcon already has a node under the root, matched by appliance ID; the found
        // node is used directly.
        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();
        RBMutableTreeNode foundTConNode = null;

        for (Iterator i = root.getChildren().iterator(); i.hasNext(); ) {
            RBMutableTreeNode tempNode = (RBMutableTreeNode) i.next();
            TsunamiConn tempTCon = (TsunamiConn) tempNode.getValue();

            if (tcon.getApplianceID().equals(tempTCon.getApplianceID())) {
                foundTConNode = tempNode;
                break;
            }
        }

        // ----------------------------------------------------------
        // Remove all the child nodes in the tree under the TCon node.
        // Must not remove the TCon node itself--so that the appliance
        // node appears in the tree but is disconnected.
        // ----------------------------------------------------------
        foundTConNode.removeAllChildren();
        // reload makes the JTree drop its cached rows for the emptied node, and selecting that
        // node moves the selection off the removed children.
        this.treeModel.reload(foundTConNode);
        tree.setSelectionPath(new TreePath(foundTConNode.getPath()));
        return;
    }

    /**
     * Loads a TsunamiConn object into the tree given the TsunamiConn object
     *
     * @param tcon TsunamiConn object to load into the tree
     */
    public void loadTConTreeModel(TsunamiConn tcon) {
        RBMutableTreeNode node;
        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();
        RBMutableTreeNode dsnNode = null;
        RBMutableTreeNode tsunami = null;
        RBMutableTreeNode foundTConNode = null;

        // ----------------------------------------------------------
        // Search tree for existing TCon
        // If server already exists, use it
        // ----------------------------------------------------------
        for (Iterator i = root.getChildren().iterator(); i.hasNext(); ) {
            RBMutableTreeNode tempNode = (RBMutableTreeNode) i.next();
            TsunamiConn tempTCon = (TsunamiConn) tempNode.getValue();

            if (tcon.getApplianceID().equals(tempTCon.getApplianceID())) {
                foundTConNode = tempNode;
                break;
            }
        }

        // Server does not exist - add node to tree model
        if (foundTConNode == null) {
            tsunami = new RBMutableTreeNode(tcon.getAlias(), 2, tcon);
            this.treeModel.insertNodeInto(tsunami, root, root.getChildCount());

            // ----------------------------------------------------------
            // Register the default tsunami node dataframe
            // ----------------------------------------------------------
            if (console.getRegisteredDataFrame(tcon, 2) == null) {
                // Data frames are registered once per (tcon, type) and kept across disconnects and
                // reconnects; the null checks stop a reconnect from replacing them.
                console.registerDataFrame(tcon, 2, new RBServerDataFrame(console, tcon));
            }
        } else {
            tsunami = foundTConNode;
        }

        // ----------------------------------------------------------
        // Populate tree with nodes for the TCon object
        // ----------------------------------------------------------
        if (!tcon.isOpen()) {
            // A closed connection keeps only its bare appliance node. Nothing below is built and
            // no refresh reaches the server.
            return;
        }

        // Datasources
        dsnNode = new RBMutableTreeNode("Datasources", 3);
        this.treeModel.insertNodeInto(dsnNode, tsunami, tsunami.getChildCount());

        // ----------------------------------------------------------
        // Register the default datasource node dataframe
        // -----------------------------------------------------------
        if (console.getRegisteredDataFrame(tcon, 3) == null) {
            console.registerDataFrame(tcon, 3, new RBDatasourceGroupDataFrame(console, tcon));
        }

        if (console.getRegisteredDataFrame(tcon, 9) == null) {
            // One datasource frame instance serves node types 9, 40, 52 and 54, so moving between
            // those datasource node types reuses the same frame.
            RBDatasourceDataFrame df = new RBDatasourceDataFrame(console, tcon);
            console.registerDataFrame(tcon, 9, df);
            console.registerDataFrame(tcon, 40, df);
            console.registerDataFrame(tcon, 52, df);
            console.registerDataFrame(tcon, 54, df);
        }

        // Projects
        node = new RBMutableTreeNode("Projects", 55);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 55) == null) {
            console.registerDataFrame(tcon, 55, new RBProjectDataFrame(console, tcon));
        }
        if (console.getRegisteredDataFrame(tcon, 59) == null) {
            console.registerDataFrame(tcon, 59, new RBProjectSubgroupDataFrame(console, tcon));
        }

        // Reports
        node = new RBMutableTreeNode("Reports", 31);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 31) == null) {
            console.registerDataFrame(tcon, 31, new RBReportDataFrame(console, tcon));
        }

        // Functions
        node = new RBMutableTreeNode("User Functions", 25);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 25) == null) {
            console.registerDataFrame(tcon, 25, new RBFunctionSubgroupDataFrame(console, tcon));
        }

        // Logs
        node = new RBMutableTreeNode("Logs", 51);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 51) == null) {
            console.registerDataFrame(tcon, 51, new RBLogDataFrame(console, tcon));
        }

        // Tool root
        node = new RBMutableTreeNode("Tools", 74);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 74) == null) {
            console.registerDataFrame(tcon, 74, new RBToolDataFrame(console, tcon));
        }

        // Probe
        RBMutableTreeNode subNode = new RBMutableTreeNode("Event Probe", 73);
        this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 73) == null) {
            console.registerDataFrame(tcon, 73, new RBEventProbeDataFrame(console, tcon));
        }

        // Diagrams
        node = new RBMutableTreeNode("Diagrams", 71);
        this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
        if (console.getRegisteredDataFrame(tcon, 71) == null) {
            console.registerDataFrame(tcon, 71, new RBDiagramDataFrame(console, tcon));
        }

        // Users, Groups, Sessions and Locks hang under Management, and License is a sibling group.
        // A non-admin tree ends at Diagrams, index 6.
        if (tcon.isCurrentUserAdmin()) {
            // Management
            node = new RBMutableTreeNode("Management", 64);
            this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 64) == null) {
                console.registerDataFrame(tcon, 64, new RBManagementDataFrame(console, tcon));
            }
            // Management - Users
            subNode = new RBMutableTreeNode("Users", 7);
            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 7) == null) {
                console.registerDataFrame(tcon, 7, new RBUserDataFrame(console, tcon));
            }
            // Management - Groups
            subNode = new RBMutableTreeNode("Groups", 66);
            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 66) == null) {
                console.registerDataFrame(tcon, 66, new RBUserGroupDataFrame(console, tcon));
            }
            // Management - Sessions
            subNode = new RBMutableTreeNode("Sessions", 69);
            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 69) == null) {
                console.registerDataFrame(tcon, 69, new RBSessionDataFrame(console, tcon));
            }
            // Management - Locks
            subNode = new RBMutableTreeNode("Locks", 70);
            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 70) == null) {
                console.registerDataFrame(tcon, 70, new RBLockDataFrame(console, tcon));
            }

            // Licenses - just for admins
            node = new RBMutableTreeNode("License", 67);
            this.treeModel.insertNodeInto(node, tsunami, tsunami.getChildCount());
            if (console.getRegisteredDataFrame(tcon, 67) == null) {
                console.registerDataFrame(tcon, 67, new RBLicenseDataFrame(console, tcon));
            }
        }

        // Create the datasource and project items and add them to the tree
        try {
            // Fills the Datasources and Projects groups from the server with switchSelection
            // false. refresh therefore only updates the toolbars for types 3 and 55, and the
            // appliance node is selected at the end of this method.
            refresh(tcon, 3, false, false);
            refresh(tcon, 55, false, false);
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
            // The authorization handler runs and the method returns before the reload and expand
            // below, leaving the group nodes already inserted.
            return;
        } catch (ExpiredSessionException e) {
            // Server no longer connected, so try to reload
            // the tcon. If the reload returns a successful connection,
            // re-execute this load.
            if (RBException.handleExpiredSessionException(e, tcon)) {
                // A true result from the handler means the connection was reopened. The subtree is
                // cleared and rebuilt by a recursive call, after which this call still falls
                // through to the reload and selection below.
                tsunami.removeAllChildren();
                this.treeModel.reload(tsunami);
                loadTConTreeModel(tcon);
            }
        } catch (UnexpectedException e) {
            // Other server errors go to the global handler, and the partly filled subtree is still
            // reloaded and shown.
            RBException.handleGlobalError(e);
        }

        this.treeModel.reload(tsunami);
        if (tree != null) {
            RBTreeUtil.expandAll(tree, tsunami);
            // Each load ends with the appliance node selected; during init the later
            // setSelectionRow(0) moves the selection back to the root.
            tree.setSelectionPath(new TreePath(tsunami.getPath()));
        }
    }

    /**
     * Switches the selection with no item to pick, so the path refresh computes (the new item or
     * the empty group) is selected.
     */
    public void refresh(TsunamiConn tCon, int type, boolean bNewItemAdded) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        refresh(tCon, type, bNewItemAdded, true, null);
    }


    /**
     * Same as the five-argument form with no selected item.
     */
    public void refresh(TsunamiConn tCon, int type, boolean bNewItemAdded, boolean switchSelection) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        refresh(tCon, type, bNewItemAdded, switchSelection, null);
    }

    /**
     * Rebuilds the datasource or project nodes of the appliance and updates
     * the selection and the toolbars.
     *
     * @param tCon tcon to refresh
     */
    public void refresh(TsunamiConn tCon, int type, boolean bNewItemAdded, boolean switchSelection, Object selectedItem)
            throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        // Finds the appliance node by alias text, unlike the appliance ID lookups above, so two
        // appliances sharing an alias resolve to the first. Only types 3 and 55 rebuild nodes;
        // other types only change the selection or toolbars further down.
        java.util.Iterator i;

        TreePath selectionPath = null;
        TreePath expandPath = null;
        Object selectedObject = null;
        RBMutableTreeNode node = null;
        RBMutableTreeNode subNode = null;
        RBMutableTreeNode tsunami = null;
        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();

        String serverName = tCon.getAlias();
        for (Enumeration en = root.children(); en.hasMoreElements(); ) {
            tsunami = (RBMutableTreeNode) en.nextElement();
            if (tsunami.getText().equals(serverName)) {
                break;
            }
            tsunami = null;
        }

        assert tsunami != null;

        // Rebuilds by clearing and reinserting. The clear is made on the node itself, so reload is
        // what tells the model's listeners that its children are gone.
        if (type == 3) {
            // this is the node for 'Datasources'
            node = (RBMutableTreeNode) tsunami.getChildAt(0);
            // We are going to refresh the datasources
            // so we must first delete all the children
            node.removeAllChildren();
            this.treeModel.reload(node);

            // The node type comes from the datasource type: a database type gives 9, otherwise
            // general type 1 gives 40 and general type 3 gives 54. For example, a non-database
            // source with general type 3 becomes a type 54 node that shares the datasource frame.
            // Deleted entries are skipped.
            for (Datasource ds : tCon.getDatasources(false, false).values()) {
                if (ds.isDeleted()) continue;
                if (ds.getDatasourceType().isDatabaseType()) {
                    subNode = new RBMutableTreeNode(ds.getName(), 9, ds);
                } else if (ds.getDatasourceType().getGeneralType() == 1) {
                    subNode = new RBMutableTreeNode(ds.getName(), 40, ds);
                } else if (ds.getDatasourceType().getGeneralType() == 3) {
                    subNode = new RBMutableTreeNode(ds.getName(), 54, ds);
                } else {
                    Thread.dumpStack();
                }
                this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            }

            if (tree != null)
                this.tree.expandPath(new TreePath(node.getPath()));

            // if the node has no children under it, select it, else select the new node item
            if (node.getChildCount() == 0) {
                selectionPath = new TreePath(node.getPath());
            } else if (bNewItemAdded && subNode != null) {
                selectionPath = new TreePath(subNode.getPath());
            }
        }

        if (type == 55) {
            // this is the node for 'Projects'
            node = (RBMutableTreeNode) tsunami.getChildAt(1);
            // We are going to refresh the projects
            // so we must first delete all the children
            node.removeAllChildren();
            this.treeModel.reload(node);

            // Every project becomes a type 59 node, in the map's iteration order.
            Map<Integer, Project> projects = tCon.getProjects();

            for (Project project : projects.values()) {
                subNode = new RBMutableTreeNode(project.getName(), 59, project);
                this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            }

            if (tree != null)
                this.tree.expandPath(new TreePath(node.getPath()));
            // if the node has no children under it, select it, else select the new node item
            if (node.getChildCount() == 0) {
                selectionPath = new TreePath(node.getPath());
            } else if (bNewItemAdded && subNode != null) {
                selectionPath = new TreePath(subNode.getPath());
            }
        }

        // Applies only when the JTree exists and the caller asked to switch selection. A
        // selectedItem overrides the computed path and is matched by id among the freshly built
        // nodes (by appliance ID for type 2), because the old node objects were discarded.
        if (tree != null && switchSelection) {
            // Search the selected item rather than using 'subNode' because 'subNode'
            // may have been assigned by another refresh message.
            if (selectedItem == null) {
                if (selectionPath != null) {
                    tree.setSelectionPath(selectionPath);
                }
            } else if (type == 3) {
                Datasource ds = (Datasource) selectedItem;
                node = (RBMutableTreeNode) tsunami.getChildAt(0);
                for (i = node.getChildren().iterator(); i.hasNext(); ) {
                    RBMutableTreeNode child = (RBMutableTreeNode) i.next();
                    Datasource tempDS = (Datasource) child.getValue();
                    if (tempDS.getId() == ds.getId()) {
                        this.tree.setSelectionPath(new TreePath(child.getPath()));
                        break;
                    }
                }
            } else if (type == 55) {
                Project project = (Project) selectedItem;
                node = (RBMutableTreeNode) tsunami.getChildAt(1);
                for (i = node.getChildren().iterator(); i.hasNext(); ) {
                    RBMutableTreeNode child = (RBMutableTreeNode) i.next();
                    Project tempProject = (Project) child.getValue();
                    if (tempProject.getId() == project.getId()) {
                        this.tree.setSelectionPath(new TreePath(child.getPath()));
                        break;
                    }
                }
            } else if (type == 2) {
                TsunamiConn selectedTCon = (TsunamiConn) selectedItem;
                root = (RBMutableTreeNode) this.treeModel.getRoot();

                for (i = root.getChildren().iterator(); i.hasNext(); ) {
                    RBMutableTreeNode child = (RBMutableTreeNode) i.next();
                    TsunamiConn tempTCon = (TsunamiConn) child.getValue();

                    if (selectedTCon.getApplianceID().equals(tempTCon.getApplianceID())) {
                        this.tree.setSelectionPath(new TreePath(child.getPath()));
                        break;
                    }
                }
            }

        } else if (!switchSelection) {

            // Display the new toolbar.
            if (type == 3) {
                // Without a selection switch, the toolbar for the refreshed group is shown. Types
                // 73, 31 and 25 also select their group by fixed index: Tools then its first
                // child, Reports at 2, and User Functions at 3.
                showDynamicToolBar(3, tCon);
            } else if (type == 55) {
                showDynamicToolBar(55, tCon);
            } else if (type == 73) {
                node = (RBMutableTreeNode) tsunami.getChildAt(5);
                subNode = (RBMutableTreeNode) node.getChildAt(0);
                this.tree.setSelectionPath(new TreePath(subNode.getPath()));
                showDynamicToolBar(73, tCon);
            } else if (type == 31) {
                node = (RBMutableTreeNode) tsunami.getChildAt(2);
                this.tree.setSelectionPath(new TreePath(node.getPath()));
                showDynamicToolBar(31, tCon);
            } else if (type == 25) {
                node = (RBMutableTreeNode) tsunami.getChildAt(3);
                this.tree.setSelectionPath(new TreePath(node.getPath()));
                showDynamicToolBar(25, tCon);
            }
        }

        if (tree != null) {
            tree.repaint();
        }
    }

    /**
     * Searches for the specified object and updates it or deletes. This will not
     * add an item.
     */
    public void updateItem(TsunamiConn tCon, Object object, boolean removeNode) {
        // Finds the appliance by alias. Datasources and projects are matched by id within groups 0
        // and 1; an id with no node leaves the tree unchanged, since this method never adds.
        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();
        RBMutableTreeNode tsunami = null;
        String serverName = tCon.getAlias();
        for (Enumeration en = root.children(); en.hasMoreElements(); ) {
            tsunami = (RBMutableTreeNode) en.nextElement();
            if (tsunami.getText().equals(serverName)) {
                break;
            }
            tsunami = null;
        }

        if (object instanceof Datasource) {
            Datasource datasource = (Datasource) object;

            TreeNode datasources = tsunami.getChildAt(0);
            for (Enumeration dsNodes = datasources.children(); dsNodes.hasMoreElements(); ) {
                RBMutableTreeNode dsNode = (RBMutableTreeNode) dsNodes.nextElement();
                if (((Datasource) dsNode.getValue()).getId() == datasource.getId()) {
                    // Removal moves the selection to the parent group so it does not point at a
                    // detached node.
                    if (removeNode) {
                        treeModel.removeNodeFromParent(dsNode);
                        tree.setSelectionPath(new TreePath(((RBMutableTreeNode) datasources).getPath()));
                    } else {
                        // The node keeps the new object so later value reads see the updated
                        // datasource. getPathBounds returns null when the row is not shown, and
                        // then no repaint is requested.
                        dsNode.setValue(datasource);
                        dsNode.setText(datasource.getName());
                        treeModel.reload(dsNode);

                        Rectangle bounds = tree.getPathBounds(new TreePath(dsNode.getPath()));

                        if (bounds != null) {
                            tree.repaint(bounds);
                        }
                    }

                    break;
                }
            }
        } else if (object instanceof Project) {
            Project project = (Project) object;

            TreeNode projects = tsunami.getChildAt(1);
            for (Enumeration projectNodes = projects.children(); projectNodes.hasMoreElements(); ) {
                RBMutableTreeNode projectNode = (RBMutableTreeNode) projectNodes.nextElement();
                if (((Project) projectNode.getValue()).getId() == project.getId()) {
                    if (removeNode) {
                        treeModel.removeNodeFromParent(projectNode);
                        tree.setSelectionPath(new TreePath(((RBMutableTreeNode) projects).getPath()));
                    } else {
                        projectNode.setValue(project);
                        projectNode.setText(project.getName());
                        treeModel.reload(projectNode);
                    }

                    break;
                }
            }
        } else if (object instanceof TsunamiConn) {
            // The appliance itself is matched by object identity, because after an alias change
            // the node text still holds the old name and the alias loop above finds nothing.
            for (Enumeration en = root.children(); en.hasMoreElements(); ) {
                tsunami = (RBMutableTreeNode) en.nextElement();
                if (tsunami.getValue() == object) {
                    break;
                }
                tsunami = null;
            }

            final TsunamiConn newTCon = (TsunamiConn) object;
            // After removal the root is selected. The mediator listeners for the appliance are
            // unregistered later on the event dispatch thread, not inside the listener call that
            // is running now.
            if (removeNode) {
                treeModel.removeNodeFromParent(tsunami);
                tree.setSelectionPath(new TreePath(root.getPath()));

                // unregister the tree frame event listeners for the appliance
                Runnable unregisterThread = new Runnable() {
                    public void run() {
                        RBMediator.getInstance().unregisterActionListeners(newTCon);
                    }
                };

                SwingUtilities.invokeLater(unregisterThread);
            } else {
                // The node text takes the new alias, and the subtree is expanded again because
                // reload collapses it.
                tsunami.setText(newTCon.getAlias());
                treeModel.reload(tsunami);

                Rectangle bounds = tree.getPathBounds(new TreePath(tsunami.getPath()));
                tree.repaint(bounds);
                RBTreeUtil.expandAll(tree, tsunami);
            }
        }
    }

    /**
     * Adds a new object to the tree
     */
    public void addItem(TsunamiConn tCon, Object object, boolean selectNewItem) {
        // Appliance lookup by alias, as in refresh. A datasource gets the same 9/40/54 type choice
        // as refresh, and the new node is appended at the end of its group.
        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();
        RBMutableTreeNode tsunami = null;
        String serverName = tCon.getAlias();
        for (Enumeration en = root.children(); en.hasMoreElements(); ) {
            tsunami = (RBMutableTreeNode) en.nextElement();
            if (tsunami.getText().equals(serverName)) {
                break;
            }
            tsunami = null;
        }

        RBMutableTreeNode subNode = null;
        if (object instanceof Datasource) {
            Datasource ds = (Datasource) object;

            RBMutableTreeNode node = (RBMutableTreeNode) tsunami.getChildAt(0);

            if (ds.getDatasourceType().isDatabaseType()) {
                subNode = new RBMutableTreeNode(ds.getName(), 9, ds);
            } else if (ds.getDatasourceType().getGeneralType() == 1) {
                subNode = new RBMutableTreeNode(ds.getName(), 40, ds);
            } else if (ds.getDatasourceType().getGeneralType() == 3) {
                subNode = new RBMutableTreeNode(ds.getName(), 54, ds);
            }

            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            RBTreeUtil.expandAll(tree, node);
            if (selectNewItem) {
                this.tree.setSelectionPath(new TreePath(subNode.getPath()));
            }

        } else if (object instanceof Project) {
            Project project = (Project) object;
            RBMutableTreeNode node = (RBMutableTreeNode) tsunami.getChildAt(1);
            subNode = new RBMutableTreeNode(project.getName(), 59, project);

            this.treeModel.insertNodeInto(subNode, node, node.getChildCount());
            RBTreeUtil.expandAll(tree, node);
            if (selectNewItem) {
                this.tree.setSelectionPath(new TreePath(subNode.getPath()));
            }

        } else if (object instanceof TsunamiConn) {
            // A new appliance node is inserted and given its server frame. loadTConTreeModel then
            // finds this node by appliance ID and fills it if the connection is open.
            TsunamiConn newTCon = (TsunamiConn) object;
            tsunami = new RBMutableTreeNode(newTCon.getAlias(), 2, newTCon);
            this.treeModel.insertNodeInto(tsunami, root, root.getChildCount());

            // Register the default appliance node dataframe
            if (console.getRegisteredDataFrame(newTCon, 2) == null) {
                console.registerDataFrame(newTCon, 2, new RBServerDataFrame(console, newTCon));
            }

            loadTConTreeModel(newTCon);
            if (selectNewItem) {
                this.tree.setSelectionPath(new TreePath(tsunami.getPath()));
            }
        }
    }

    /**
     * Given a dataframe, begin editing the selected tree node.
     */
    public void rename(RBTabledDataFrame renameDataFrame) {
        // When the tree node is renamed, we need to modify the dataframe
        int[] rows = tree.getSelectionRows();
        // A node must be selected. The first selected row is used, which under single selection is
        // the only one.
        TreePath tp = tree.getPathForRow(rows[0]);
        RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();

        // Before the jtree edit, cache information to check after re-naming
        // has occurred.
        oldName = node.getText();
        oldObject = node.getValue();
        this.renameDataFrame = renameDataFrame;

        // enable editing and perform the rename.
        this.tree.setEditable(true);
        // Editing is switched on only for this edit; editingCanceled switches it off again.
        this.tree.startEditingAtPath(tp);
    }


    /**
     * Fired in response to a cancellation of cell editing
     *
     * @param e Notification of cell editing changes.
     */
    public void editingCanceled(ChangeEvent e) {
        tree.setEditable(false);
    }

    /**
     * Fired when cell editing stops
     *
     * @param e Notification of cell editing changes.
     */
    public void editingStopped(ChangeEvent e) {
    }

    /**
     * Called whenever the value of the selection changes
     *
     * @param tse Notification of tree selection for list of selected tree paths
     */
    public void valueChanged(TreeSelectionEvent tse) {
        // when the mousepressed() and valuechanged() events are
        // generated from a single click, do not execute valuechanged twice.
        // one for generated by the mousepressed() and the other generated
        // by the valuechanged(). Using flags, we determine which one to act
        // on.
        if (mouseAlreadyPressed) {
            // If mousePressed ran first, it set mouseAlreadyPressed, which is cleared here. If
            // this runs first, nodeAlreadyChanged tells the coming mousePressed to return early. A
            // selection change from the keyboard or from code also sets nodeAlreadyChanged, so the
            // next press on the tree returns early.
            mouseAlreadyPressed = false;
        } else {
            nodeAlreadyChanged = true;
        }

        // A null new lead path, as when the selection is cleared, ends handling here.
        TreePath tp = tse.getNewLeadSelectionPath();
        if (tp == null) {
            return;
        }

        RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();

        lastTCon = getTCon(tp);

        // nothing to do when the selection did not change
        if (tse.getNewLeadSelectionPath() == null) {
            return;
        } else if (tse.getNewLeadSelectionPath().equals(oldPath)) {
            return;
        }

        // show the new toolbar options
        updateNewObjectToolbar(lastTCon);

        // reset dynamic toolbars for the referring tcon
        showDynamicToolBar(node.getType(), lastTCon);

        // record the selection in the history
        updateHistory();

        // notify observers that the selected tsunami item has been changed
        console.notifyChangeTreePath(lastTCon, node.getType(), node.getValue());
    }

    /**
     * The eight new-object actions are enabled only when tcon is non-null and open. Every one
     * receives tcon either way, so a null tcon becomes their target when no appliance can be
     * resolved.
     */
    public void updateNewObjectToolbar(TsunamiConn tcon) {
        if (tcon == null || !tcon.isOpen()) {
            RBActionFactory.getInstance().getAction(DatasourceNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(ProjectNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(RuleNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(EventProbeNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(ReportNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(FunctionNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(DiagramNewAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(ImportTemplateAction.class).setEnabled(false);

        } else {
            RBActionFactory.getInstance().getAction(DatasourceNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(ProjectNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(RuleNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(EventProbeNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(ReportNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(FunctionNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(DiagramNewAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(ImportTemplateAction.class).setEnabled(true);
        }
        RBActionFactory.getInstance().getAction(DatasourceNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(ProjectNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(RuleNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(EventProbeNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(ReportNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(FunctionNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(DiagramNewAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(ImportTemplateAction.class).setTCon(tcon);
    }

    // ---------------------------
    // History
    // ---------------------------
    /**
     * To uniquely identify a node at client side, use node.getType() and node.getText().
     * This should be sufficient, if there is no duplicate (type, text) pairs.
     */
    private String getNodeKey(RBMutableTreeNode node) {
        // A key reads type:text; for example, a type 59 project named Orders gives "59:Orders".
        // Nodes with equal type and text, such as same-named groups on two appliances, share a
        // key, and history lookups resolve to the first one in breadth-first order.
        if (node == null) return null;
        return node.getType() + ":" + node.getText();
    }

    private void updateHistory() {
        // Pushes the previous selection, not the new one, onto backHistory and clears
        // forwardHistory, since a fresh move discards the forward path. With oldPath null nothing
        // is pushed. oldPath then becomes the current selection, and the buttons follow the list
        // sizes and whether the root is selected.
        if (oldPath != null) {
            String key = getNodeKey((RBMutableTreeNode) oldPath.getLastPathComponent());
            backHistory.add(key);
            forwardHistory.clear();
        }
        oldPath = tree.getSelectionPath();

        console.setBackButtonEnabled(backHistory.size() > 0);
        console.setForwardButtonEnabled(forwardHistory.size() > 0);
        // Requires a selection; up is disabled only on the root.
        console.setUpButtonEnabled(!((RBMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).isRoot());
    }

    /**
     * Returns the currently selected node in the tree
     */
    public RBMutableTreeNode getSelectedNode() {
        // Returns null while no JTree exists or when nothing is selected.
        if (tree == null) return null;

        RBMutableTreeNode node = null;
        TreePath tp = tree.getSelectionPath();
        if (tp != null) {
            node = (RBMutableTreeNode) tp.getLastPathComponent();
        }
        return node;
    }

    /**
     * Selects the parent node
     */
    public void selectParentNode() {
        // The parent selection goes through valueChanged, so it is recorded in history like any
        // other move. The root has no parent and leaves the selection as it is.
        RBMutableTreeNode node = getSelectedNode();
        if (node != null) {
            RBMutableTreeNode parentNode = (RBMutableTreeNode) node.getParent();
            if (parentNode != null) {
                tree.setSelectionPath(new TreePath(parentNode.getPath()));
            }
        }
    }

    /**
     * Selects the next node in the history
     */
    public void selectNextHistoryNode() {
        // Pops the newest forward key, so forwardHistory must be non-empty, which the forward
        // button state reflects. It then searches the whole tree breadth-first for that key.
        // Example: back [A], forward [C], current B selects C and leaves back [A, B] and forward
        // empty.
        TreePath currentPath = tree.getSelectionPath();
        String currentKey = getNodeKey((RBMutableTreeNode) currentPath.getLastPathComponent());

        TreePath nextPath = null;
        String nextKey = forwardHistory.removeLast();
        RBMutableTreeNode node;
        Enumeration en = ((RBMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = (RBMutableTreeNode) en.nextElement();
            if (getNodeKey(node).equals(nextKey)) {
                nextPath = new TreePath(node.getPath());
                break;
            }
        }
        oldPath = null; // keeps updateHistory from recording this move
        // When the key resolves, setting the selection runs valueChanged, whose updateHistory sees
        // oldPath null and only records the new path. When it does not, for example after the node
        // was removed, the popped entry is dropped and updateHistory just refreshes the buttons.
        if (nextPath != null) {
            backHistory.add(currentKey);
            tree.setSelectionPath(nextPath);
        } else {
            updateHistory();
        }
    }

    /**
     * Selects the previous node in the history or a back node
     */
    public void selectPreviousHistoryNode() {
        // Mirror of selectNextHistoryNode. It pops the newest back key and on success pushes the
        // current key onto forwardHistory; for example, back [A, B] with current C selects B and
        // leaves back [A] and forward [C].
        TreePath currentPath = tree.getSelectionPath();
        String currentKey = getNodeKey((RBMutableTreeNode) currentPath.getLastPathComponent());

        TreePath backPath = null;
        String backKey = backHistory.removeLast();
        RBMutableTreeNode node;
        Enumeration en = ((RBMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = (RBMutableTreeNode) en.nextElement();
            if (getNodeKey(node).equals(backKey)) {
                backPath = new TreePath(node.getPath());
                break;
            }
        }
        oldPath = null; // keeps updateHistory from recording this move
        if (backPath != null) {
            forwardHistory.add(currentKey);
            tree.setSelectionPath(backPath);
        } else {
            updateHistory();
        }
    }

    /**
     * Returns the tree node of type for the specified TCon.
     * The root node is returned when its type matches.
     */
    public RBMutableTreeNode getNode(TsunamiConn tcon, int type, String name) {
        // Appliance nodes are matched by identity with tcon. The breadth-first walk starts at the
        // appliance node itself and returns the shallowest match, so with a null name the first
        // node of that type wins. Null means no match under that appliance.
        RBMutableTreeNode root = (RBMutableTreeNode) treeModel.getRoot();
        if (root.getType() == type) {
            return root;
        }
        for (Enumeration en = root.children(); en.hasMoreElements(); ) {
            RBMutableTreeNode tsuNode = (RBMutableTreeNode) en.nextElement();
            if (tsuNode.getValue() == tcon) {
                if (type == tsuNode.getType()) {
                    return tsuNode;
                }
                for (Enumeration en2 = tsuNode.breadthFirstEnumeration(); en2.hasMoreElements(); ) {
                    RBMutableTreeNode childNode = (RBMutableTreeNode) en2.nextElement();
                    if (type == childNode.getType() &&
                            (name == null || name.equals(childNode.getText()))) {
                        return childNode;
                    }
                }
            }
        }
        return null;
    }

    public void selectNode(TsunamiConn tcon, int type, String name) {
        // The requested node must exist. It is expanded before selection so its children show, and
        // the selection change runs valueChanged like any other move.
        RBMutableTreeNode node = getNode(tcon, type, name);
        TreePath tp = new TreePath(node.getPath());
        if (!tree.isExpanded(tp)) {
            tree.expandPath(tp);
        }
        tree.setSelectionPath(tp);
    }

    // ---------------------------
    // Mouse
    // ---------------------------
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // make sure the valueChanged() and mousePressed() events are handled
        // only once for the same mouse click.
        mouseAlreadyPressed = true;

        // when valueChanged() has already handled this click, the
        // nodeAlreadyChanged flag is set to true.
        // ignore further mouse events..
        if (nodeAlreadyChanged) {
            // This click was already handled through valueChanged, so the flag is cleared and the
            // event consumed, skipping the toolbar, double-click and root handling below.
            nodeAlreadyChanged = false;
            e.consume();
            return;
        }

        // When the mouse button (left or right) is pressed, perform the following:
        //   - Set/display current TCon toolbar
        lastTCon = getTCon(e);
        // Selects the row nearest the pointer, so a press beside or below the rows still selects
        // one. If that changes the selection, valueChanged runs right away and clears
        // mouseAlreadyPressed.
        int selectedRow = tree.getClosestRowForLocation(e.getX(), e.getY());
        ((JTree) e.getComponent()).setSelectionRow(selectedRow);

        // getNodeType reads the selection just set, so the type and the tcon taken from the
        // pointer location refer to the same row.
        int type = getNodeType();
        updateNewObjectToolbar(lastTCon);
        showDynamicToolBar(type, lastTCon);


        if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
            TreePath path = tree.getSelectionPath();
            RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
            // A double click that is not a popup trigger passes the node's value, its tcon and its
            // type to the console.
            console.fireDoubleClick(node.getValue(), lastTCon, type);
        }

        // history is updated here only when the root node is selected
        // because when other nodes are selected, valueChanged updates history
        if (tree.getSelectionPath() != null) {
            TreePath tp = tree.getSelectionPath();
            if (tp != null) {
                RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
                if (node.isRoot()) {
                    // For the root, history and the console notification run here, and the toolbar
                    // is reset with type 1 and no tcon.
                    updateHistory();
                    console.notifyChangeTreePath(getTCon(tp), node.getType(), node.getValue());
                    showDynamicToolBar(1, null);
                    return;
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Only a release whose modifiers equal exactly the third-button mask opens the popup. The
        // row under the pointer is selected first so the menu matches that node, and lastTCon
        // comes from the preceding mousePressed.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
            int selectedRow = tree.getClosestRowForLocation(e.getX(), e.getY());
            ((JTree) e.getComponent()).setSelectionRow(selectedRow);

            showPopupMenu(tree, getNodeType(), lastTCon, e.getX(), e.getY());
        }
    }

    /**
     * Returns the node type of the currently selected tree node
     */
    public int getNodeType() {
        // Requires a selection; the callers run it right after selecting a row.
        TreePath path = tree.getSelectionPath();
        RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
        return node.getType();
    }

    public TsunamiConn getTCon(MouseEvent e) {
        // Uses the closest path, so a press beside the rows still yields the tcon of the nearest
        // row.
        TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
        return getTCon(path);
    }

    public TsunamiConn getTCon(TreePath path) {
        // With exactly one appliance in getRB().getAppliances(), that appliance is returned for
        // any path, the root included. Otherwise the path is walked upward to the type 2 node, and
        // the root, which has no appliance above it, gives null.
        if (RBMediator.getInstance().getRB().getAppliances().size() == 1) {
            return RBMediator.getInstance().getRB().getAppliances().values().iterator().next();
        }

        RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
        RBMutableTreeNode parent = node;

        // the current node is an appliance, return the tcon
        if (node.getType() == 2) {
            return (TsunamiConn) node.getValue();
        }

        // walk up to the appliance node.
        while (node != null && node.getType() != 2) {
            node = (RBMutableTreeNode) node.getParent();
        }
        if (node != null) {
            return (TsunamiConn) node.getValue();
        }
        return null;
    }

    public TsunamiConn getTCon() {
        // Resolves the selected node's appliance node first, then reads its tcon through
        // getTCon(TreePath).
        return getTCon(new TreePath(getTConNode().getPath()));
    }

    public RBMutableTreeNode getTConNode() {
        // Walks from the selected node up through its parents until a type 2 node is found.
        // Returns null when the walk passes the root, as when the root itself is selected.
        TreePath path = tree.getSelectionPath();
        RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
        RBMutableTreeNode parent = node;

        // the current node is appliance, return the tcon
        if (node.getType() == 2) {
            return node;
        }


        // walk up to the appliance node.
        while (parent != null && parent.getType() != 2) {
            parent = (RBMutableTreeNode) node.getParent();
            node = parent;
        }

        if (parent != null) {
            return parent;
        }

        return null;
    }

    public RBMutableTreeNode getTConNode(TsunamiConn tcon) {
        if (tcon == null) {
            Trace.warn("Null tcon passed in: " + tcon);
            return null;
        }

        RBMutableTreeNode root = (RBMutableTreeNode) this.treeModel.getRoot();
        RBMutableTreeNode foundTConNode = null;

        // Lookup by appliance ID, the same rule as loadTConTreeModel; returns null when no
        // appliance node matches.
        for (Iterator i = root.getChildren().iterator(); i.hasNext(); ) {
            RBMutableTreeNode tempNode = (RBMutableTreeNode) i.next();
            TsunamiConn tempTCon = (TsunamiConn) tempNode.getValue();
            if (tcon.getApplianceID().equals(tempTCon.getApplianceID())) {
                foundTConNode = tempNode;
                break;
            }
        }

        return foundTConNode;
    }

    public void showPopupMenu(Object source, int type, TsunamiConn tcon, int x, int y) {
        // The selection set passed to each menu stays empty for group nodes. It holds the tcon for
        // an appliance node, or the mediator's selected item for a datasource or project node.
        // Types with no case, such as 74 for Tools, show no menu.
        Set<Object> selectedItems = new LinkedHashSet<Object>();
        RBPopupMenu menu = null;

        switch (type) {
            case 1:
                // The root uses the appliance menu with an empty selection.
                menu = RBApplianceActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 2:
                selectedItems.add(tcon);
                menu = RBApplianceActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 7:
                menu = RBUserActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 64:
                menu = RBRootActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 66:
                menu = RBUserGroupActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 69:
                menu = RBSessionActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 67:
                menu = RBLicenseActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 70:
                menu = RBLockActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 3:
                menu = RBDatasourceActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 9:
            case 40:
            case 54:
                // The item comes from the mediator rather than from the node, so it is whatever
                // the mediator last recorded as selected.
                Datasource ds = (Datasource) RBMediator.getInstance().getSelectedTreeFrameItem();
                selectedItems.add(ds);
                menu = RBDatasourceActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 55:
                menu = RBProjectActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 59:
                Project project = (Project) RBMediator.getInstance().getSelectedTreeFrameItem();
                selectedItems.add(project);
                menu = RBProjectActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 73:
                menu = RBEventProbeActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 31:
                menu = RBReportActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 51:
                menu = RBLogActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 6:
            case 25:
                menu = RBFunctionActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;

            case 71:
                menu = RBDiagramActionMenu.getInstance().getPopupMenu(tcon, selectedItems, false);
                break;
        }

        if (menu != null) {
            menu.show((Component) source, x, y);
        }
    }

    public void showDynamicToolBar(int type, TsunamiConn tcon) {
        // Uses the same type switch as the popup menu but updates the console toolbars instead.
        // The root (type 1) gets the appliance toolbar, while types 0, 64 and 74 share the root
        // menu's toolbar.
        Set<Object> selectedItems = new LinkedHashSet<Object>();

        switch (type) {
            case 0:
                RBRootActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 1:
                RBApplianceActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 2:
                // For an appliance node, the tcon is read from the selected node rather than from
                // the tcon argument.
                TreePath path = tree.getSelectionPath();
                RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
                TsunamiConn tempTCon = (TsunamiConn) node.getValue();
                selectedItems.add(tempTCon);
                RBApplianceActionMenu.getInstance().updateConsoleToolBars(tempTCon, selectedItems);
                break;
            case 7:
                RBUserActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 64:
                RBRootActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 66:
                RBUserGroupActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 69:
                RBSessionActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 67:
                RBLicenseActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 70:
                RBLockActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 3:
                RBDatasourceActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 9:
            case 40:
            case 54:
                // If the mediator's selected item is not a Datasource, the update is skipped and
                // the previous toolbar stays.
                if (!(RBMediator.getInstance().getSelectedTreeFrameItem() instanceof Datasource)) {
                    return;
                }
                Datasource ds = (Datasource) RBMediator.getInstance().getSelectedTreeFrameItem();
                selectedItems.add(ds);
                RBDatasourceActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 55:
                RBProjectActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 59:
                if (!(RBMediator.getInstance().getSelectedTreeFrameItem() instanceof Project)) {
                    return;
                }
                Project project = (Project) RBMediator.getInstance().getSelectedTreeFrameItem();
                selectedItems.add(project);
                RBProjectActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 73:
                RBEventProbeActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 31:
                RBReportActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 51:
                RBLogActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 74:
                RBRootActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;

            case 6:
            case 25:
                RBFunctionActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
            case 71:
                RBDiagramActionMenu.getInstance().updateConsoleToolBars(tcon, selectedItems);
                break;
        }

    }

    public void keyPressed(KeyEvent keyEvent) {

    }

    public void keyReleased(KeyEvent keyEvent) {
        // Delete on a project node runs the factory's project delete action with lastTCon and the
        // node's Project. On a datasource node, a new DatasourceDeleteAction is created for the
        // call. Other node types ignore the key.
        if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
            if (getNodeType() == 59) {

                Project project = (Project) getSelectedNode().getValue();

                ProjectDeleteAction action = (ProjectDeleteAction)
                        RBActionFactory.getInstance().getAction(ProjectDeleteAction.class);
                action.simulateActionPerformed(lastTCon, project);


            } else if (getNodeType() == 9 ||
                    getNodeType() == 40 ||
                    getNodeType() == 54) {
                Datasource datasource = (Datasource) getSelectedNode().getValue();
                DatasourceDeleteAction action = new DatasourceDeleteAction();
                action.simulateActionPerformed(lastTCon, datasource);
            }


        }

    }

    public void keyTyped(KeyEvent keyEvent) {

    }

    private String getListenerKey(TsunamiConn tcon, RBActionEvent.Command command) {
        // A key reads applianceID:COMMAND, or just the command name when tcon is null, so the map
        // holds at most one listener per appliance and command.
        return tcon == null ? command.toString() : tcon.getApplianceID() + ":" + command;
    }

    private void addListener(TsunamiConn tcon, RBActionEvent.Command command, RBActionListener listener) {
        String key = getListenerKey(tcon, command);
        listeners.put(key, listener);
        // Records the listener locally first, then registers it with the mediator under the same
        // tcon and command.
        RBMediator.getInstance().registerActionListener(tcon, command, listener);
    }

    private RBActionListener getListener(TsunamiConn tcon, RBActionEvent.Command command) {
        String key = getListenerKey(tcon, command);
        return listeners.get(key);
    }

    private void removeListener(TsunamiConn tcon, RBActionEvent.Command command) {
        String key = getListenerKey(tcon, command);
        // Only drops the local entry; unregisterListener does the mediator side.
        listeners.remove(key);
    }

    private void registerNewApplianceListener() {

        // The event's selected item is the new appliance and serves as both the tcon and the
        // object for addItem. The per-appliance listeners are added after its node exists. This
        // listener is registered under a null tcon and is not kept in the listeners map.
        RBActionListener<TsunamiConn> listener = new RBActionListener<TsunamiConn>() {
            public void actionPerformed(RBActionEvent<TsunamiConn> event) {
                boolean selectNewItem = !event.isControlFlagSet(RBActionEvent.ControlFlag.DONT_SELECT_ON_REFRESH);
                addItem(event.getSelectedItem(), event.getSelectedItem(), selectNewItem);
                registerListeners(event.getSelectedItem());
            }
        };

        RBMediator.getInstance().registerActionListener(null, RBActionEvent.Command.APPLIANCE_NEW, listener);

    }

    private void unregisterListener(final TsunamiConn tcon, final RBActionEvent.Command command) {
        // The lookup, the mediator unregistration and the map removal all run later on the event
        // dispatch thread, so the stored listener is read at that time, not when this method is
        // called.
        Runnable unregisterThread = new Runnable() {
            public void run() {
                RBActionListener<?> listener = getListener(tcon, command);
                RBMediator.getInstance().unregisterActionListener(tcon, command, listener);
                removeListener(tcon, command);
            }
        };


        SwingUtilities.invokeLater(unregisterThread);
    }

    private void registerListeners(final TsunamiConn tcon) {
        // The properties listener updates the appliance node in place and the delete listener
        // removes it. Both use the event's appliance rather than the captured tcon.
        RBActionListener<TsunamiConn> propertiesListener = new RBActionListener<TsunamiConn>() {
            public void actionPerformed(RBActionEvent<TsunamiConn> event) {
                updateItem(event.getSelectedItem(), event.getSelectedItem(), false);
            }
        };
        addListener(tcon, RBActionEvent.Command.APPLIANCE_REGISTRATION_PROPERTIES, propertiesListener);

        RBActionListener<TsunamiConn> deleteListener = new RBActionListener<TsunamiConn>() {
            public void actionPerformed(RBActionEvent<TsunamiConn> event) {
                updateItem(event.getSelectedItem(), event.getSelectedItem(), true);
            }
        };
        addListener(tcon, RBActionEvent.Command.APPLIANCE_DELETE, deleteListener);

        RBActionListener<TsunamiConn> connectListener = new RBActionListener<TsunamiConn>() {
            public void actionPerformed(final RBActionEvent<TsunamiConn> event) {
                // The tree rebuild is posted with invokeLater, so loadTConTreeModel, the toolbar
                // update and showing the appliance frame happen on the event dispatch thread.
                // construct only posts the work and returns null.
                SwingWorker worker = new SwingWorker() {
                    public Object construct() {
                        Runnable updateTreeThreadSafe = new Runnable() {
                            public void run() {
                                loadTConTreeModel(event.getSelectedItem());
                                updateNewObjectToolbar(event.getSelectedItem());
                                // The type 2 frame exists because every appliance node is created
                                // together with one, in addItem or loadTConTreeModel.
                                console.getRegisteredDataFrame(event.getSelectedItem(), 2).show(event.getSelectedItem());
                            }
                        };
                        SwingUtilities.invokeLater(updateTreeThreadSafe);
                        return null;
                    }
                };
                worker.start();
            }
        };
        addListener(tcon, RBActionEvent.Command.APPLIANCE_CONNECT, connectListener);

        RBActionListener<TsunamiConn> disconnectListener = new RBActionListener<TsunamiConn>() {
            public void actionPerformed(RBActionEvent<TsunamiConn> event) {
                // Disconnect keeps the appliance node but empties it, updates the new-object
                // actions for the event's tcon, and refreshes that appliance's type 2 frame.
                unloadTConTreeModel(event.getSelectedItem());
                updateNewObjectToolbar(event.getSelectedItem());
                console.getRegisteredDataFrame(event.getSelectedItem(), 2).refresh();
            }
        };
        addListener(tcon, RBActionEvent.Command.APPLIANCE_DISCONNECT, disconnectListener);

        // datasources event registrations

        RBActionListener<Datasource> dsDeleteListener = new RBActionListener<Datasource>() {
            // Datasource and project listeners use the tcon captured at registration, since their
            // events carry only the datasource or project.
            public void actionPerformed(final RBActionEvent<Datasource> event) {
                final Datasource datasource = event.getSelectedItem();
                updateItem(tcon, datasource, true);
            }
        };
        addListener(tcon, RBActionEvent.Command.DATASOURCE_DELETE, dsDeleteListener);

        RBActionListener<Datasource> dsNewListener = new RBActionListener<Datasource>() {
            public void actionPerformed(RBActionEvent<Datasource> event) {
                Datasource datasource = event.getSelectedItem();
                // DONT_SELECT_ON_REFRESH set on the event keeps the new node unselected; otherwise
                // it becomes the selection.
                boolean selectNewItem = !event.isControlFlagSet(RBActionEvent.ControlFlag.DONT_SELECT_ON_REFRESH);
                addItem(tcon, datasource, selectNewItem);
            }
        };
        addListener(tcon, RBActionEvent.Command.DATASOURCE_NEW, dsNewListener);

        RBActionListener<Project> projectNewListener = new RBActionListener<Project>() {
            public void actionPerformed(RBActionEvent<Project> event) {
                Project project = event.getSelectedItem();
                boolean selectNewItem = !event.isControlFlagSet(RBActionEvent.ControlFlag.DONT_SELECT_ON_REFRESH);
                addItem(tcon, project, selectNewItem);
            }
        };
        addListener(tcon, RBActionEvent.Command.PROJECT_NEW, projectNewListener);
    }
}
