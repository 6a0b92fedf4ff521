/*
 * Shows one effect group's actions as an editable tree inside its rule frame, and turns user
 * gestures into model changes. The tree is built on the effect's own root node, so inserts, moves
 * and removals made through the tree model change the effect itself. The inner EffectFrameListener
 * takes frame, tree, mouse, key, cell-editor, button-drop and undoable-edit events. The RBAction
 * inner classes are shared by the menu bar, toolbar and popup menu, and most of them act on
 * whichever EffectFrame is selected in the rule frame's task pad. Edits are pushed into this
 * frame's UndoManager and usually logged and marked as modified on the rule frame. Cut, copy and
 * paste go through the TClipboard singleton, tagged with the connection's appliance ID, while the
 * rule frame's read-lock helper takes locks for added or pasted actions and releases them for cut
 * ones.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBAddAssertFrame;
import com.dravilin.rb.gui.RBAddSQLFrame;
import com.dravilin.rb.gui.RBAssignFrame;
import com.dravilin.rb.gui.RBDAVCreateFolderFrame;
import com.dravilin.rb.gui.RBDAVDeleteFrame;
import com.dravilin.rb.gui.RBDAVGetFrame;
import com.dravilin.rb.gui.RBDAVListFrame;
import com.dravilin.rb.gui.RBDAVPutFrame;
import com.dravilin.rb.gui.RBDAVWriteFrame;
import com.dravilin.rb.gui.RBFileTransferFrame;
import com.dravilin.rb.gui.RBHTTPFrame;
import com.dravilin.rb.gui.RBIfThenFrame;
import com.dravilin.rb.gui.RBLdapAddEntryFrame;
import com.dravilin.rb.gui.RBLdapDeleteEntryFrame;
import com.dravilin.rb.gui.RBLdapModifyEntryFrame;
import com.dravilin.rb.gui.RBLdapMoveEntryFrame;
import com.dravilin.rb.gui.RBLdapQueryFrame;
import com.dravilin.rb.gui.RBLoopFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBRuleEdit;
import com.dravilin.rb.gui.RBSMTPFrame;
import com.dravilin.rb.gui.RBSleepFrame;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBTreeEditor;
import com.dravilin.rb.gui.RBTreeUtil;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBMenu;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.dnd.EffectActionButtonEvent;
import com.dravilin.rb.gui.dnd.EffectActionButtonListener;
import com.dravilin.rb.gui.dnd.EffectTree;
import com.dravilin.rb.gui.dnd.TreeDnDEvent;
import com.dravilin.rb.gui.dnd.TreeDnDListener;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.undo.ActionStateUndoableEdit;
import com.dravilin.rb.gui.undo.TreeAddUndoableEdit;
import com.dravilin.rb.gui.undo.TreeCutPasteUndoableEdit;
import com.dravilin.rb.gui.undo.TreeMoveUndoableEdit;
import com.dravilin.rb.gui.undo.TreeRemoveUndoableEdit;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.AssertAction;
import com.dravilin.rbservice.model.effect.AssignAction;
import com.dravilin.rbservice.model.effect.BranchAction;
import com.dravilin.rbservice.model.effect.BreakAction;
import com.dravilin.rbservice.model.effect.DAVCreateFolderAction;
import com.dravilin.rbservice.model.effect.DAVDeleteAction;
import com.dravilin.rbservice.model.effect.DAVGetAction;
import com.dravilin.rbservice.model.effect.DAVListAction;
import com.dravilin.rbservice.model.effect.DAVPutAction;
import com.dravilin.rbservice.model.effect.DAVWriteAction;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.effect.FileTransferAction;
import com.dravilin.rbservice.model.effect.HTTPAction;
import com.dravilin.rbservice.model.effect.IfThenAction;
import com.dravilin.rbservice.model.effect.LDAPAddEntryAction;
import com.dravilin.rbservice.model.effect.LDAPDeleteEntryAction;
import com.dravilin.rbservice.model.effect.LDAPModifyDNAction;
import com.dravilin.rbservice.model.effect.LDAPModifyEntryAction;
import com.dravilin.rbservice.model.effect.LDAPQueryAction;
import com.dravilin.rbservice.model.effect.LoopAction;
import com.dravilin.rbservice.model.effect.NextAction;
import com.dravilin.rbservice.model.effect.SMTPAction;
import com.dravilin.rbservice.model.effect.SQLAction;
import com.dravilin.rbservice.model.effect.SleepAction;
import com.dravilin.rbservice.model.effect.StopAction;
import com.dravilin.util.ClipboardEvent;
import com.dravilin.util.ClipboardListener;
import com.dravilin.util.ScreenSizeUtil;
import com.dravilin.util.TClipboard;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Implementing TreeDnDListener lets the EffectTree call testDropTarget while a node is dragged
 * over rows, dropNode to carry out a drop, and nodeDropped afterwards.
 */
public class EffectFrame extends JInternalFrame implements TreeDnDListener
{
    /**
     * Receives every edit reported through undoableEditHappened; the undo and redo actions of this
     * frame act on it, and updateUndoButtons reads canUndo, canRedo and the presentation names
     * from it.
     */
    private UndoManager undoManager = new UndoManager();
    /**
     * The last EffectAction seen as the lead selection, set by the selection listener and on frame
     * activation; it stays null until one of those runs.
     */
    private EffectAction lastAction;

    /**
     * Main application frame, handed as the owner to every action editor dialog opened from this
     * frame.
     */
    private JFrame parent;
    /**
     * Connection used for the appliance check on paste, the session probe before opening an
     * editor, and passed on to every dialog.
     */
    private TsunamiConn tcon;

    //The effect modeled by this frame.
    private EffectGroup effect;
    /**
     * Owning rule frame; it supplies the task pad of sibling effect frames, the log, the modified
     * flag, the global variables, the cause and the read-lock helper.
     */
    private RuleFrame ruleFrame;

    //Listener for frame-internal events.
    private EffectFrameListener effectFrameListener;

    //Variables local to this frame's effect.
    private LinkedList localVariables;

    //Shows the effect.
    private EffectTree tree;

    /**
     * Taken from the tree in init; toggleLineNumbers adds it to or removes it from the WEST region
     * of the content pane.
     */
    private EffectTree.LineNumberPane lineNumberPane;
    /**
     * Mirrors whether lineNumberPane is currently in the content pane; init starts it as true.
     */
    private boolean showingLineNumbers;

    // the cut actions, so they can be re-enabled
    private List<EffectAction> cutList;
    // true if the user is pasting cut effect actions.
    private boolean cuttingActions = false;

    // Actions of the effect frame.  They coordinate with the appropriate menu
    // items and toolbar buttons.
    private UndoAction undoAction;
    private RedoAction redoAction;
    /**
     * Backs the check box in the View menu, which calls toggleLineNumbers on the selected frame.
     */
    private ActionLineNumbersAction lineNumbersAction;

    /**
     * These Action objects are put into the Action menu, the toolbar and the popup menu, so a
     * single setEnabled call in ActionPopupMenu.updateActions updates every control built on the
     * same action.
     */
    private ActionCutAction actionCutAction;
    private ActionCopyAction actionCopyAction;
    private ActionPasteAction actionPasteAction;
    private ActionRenameAction actionRenameAction;
    private ActionDeleteAction actionDeleteAction;
    private ActionEnableAction actionEnableAction;
    private ActionDisableAction actionDisableAction;
    private ActionPropertiesAction actionPropsAction;
    /**
     * The ElseIf and Else branch actions appear only in the popup menu, not in the menu bar or
     * toolbar.
     */
    private ActionInsertElseIfBranchAction actionInsertElseIfAction;
    private ActionAddElseBranchAction actionAddElseAction;

    // Menu Items not related to actions
    private JCheckBoxMenuItem lineNumbersItem;

    // Popup menu
    private ActionPopupMenu actionPopupMenu;

  /**
   * This form shows the actions of the effect passed in.
   * @param parent the main frame
   * @param effect the effect this form shows the actions of.
   * @param ruleFrame The rule frame this effect frame resides in.
   */
  public EffectFrame( JFrame parent, TsunamiConn tcon, EffectGroup effect, RuleFrame ruleFrame)
  {
    // The four flags make the internal frame resizable, closable, maximizable and iconifiable; the
    // effect name becomes the title.
    super( effect.getName(), true, true, true, true);

    // The fields must be set before init runs, because setupToolBar reads the effect name and
    // updateUndoButtons calls getRuleFrame.
    this.parent     = parent;
    this.tcon       = tcon;
    this.effect     = effect;
    this.ruleFrame  = ruleFrame;

    // The tooltip belongs to the icon shown when the frame is iconified, so the effect name stays
    // readable there.
    getDesktopIcon().setToolTipText( effect.getName());

    // allocate any needed resources
    localVariables = new LinkedList();
    // Must exist before init, since initTree registers this object on the tree, the cell editor
    // and as will-expand, mouse, key, button and selection listener.
    effectFrameListener = new EffectFrameListener();

    // set our initial size.
    ScreenSizeUtil.setComponentSize( this, 530, 440);
    setBackground( Color.white);

    // set the icon of the frame based on the type of effect and its mode.
    if ( effect.isPreEffect()) {
      // Mode values 1, 2 and 0 each choose their own icon, with a separate set for pre-effects;
      // any other mode leaves the look and feel's default frame icon.
      if ( effect.getMode() == 1) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_pre_active.gif"));
      } else if ( effect.getMode() == 2) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_pre_simulation.gif"));
      } else if ( effect.getMode() == 0) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_pre_inactive.gif"));
      }
    } else {
      if ( effect.getMode() == 1) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_active.gif"));
      } else if ( effect.getMode() == 2) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_simulation.gif"));
      } else if ( effect.getMode() == 0) {
        setFrameIcon( RBResourceManager.getImageResource( "effect_inactive.gif"));
      }
    }

    // listen for any effect frame events.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE set above, the close button only fires internalFrameClosing, and
    // that handler disposes the frame itself.
    addInternalFrameListener( effectFrameListener);
    addFocusListener( effectFrameListener);

    // add the menu, toolbar, and tree
    init();

    // show at last.
    setVisible( true);
  }

  /** Returns the tree for the EffectFrame */
  JTree getTree() {
    return tree;
  }

  /**
   * Package-private accessor for the lead action last recorded by the selection listener or by
   * frame activation.
   */
  EffectAction getLastAction() {
    return lastAction;
  }

  /**
   * Adds an entry to the log
   * @param entry the log event being added
   */
  public void addLogEntry( String entry) { getRuleFrame().addLogEntry( entry); }

  /**
   * Called when an action button is dropped on this effect frame.
   * @param command  the command of the action button dropped.
   */
  void fireEffectActionButtonDropped( String command)
  {
    // Sends a button drop on the frame into the same handler the tree uses for its own button
    // events, with the tree as the event source.
    EffectActionButtonEvent buttonEvent = new EffectActionButtonEvent( tree, command);
    effectFrameListener.effectActionButtonDropped( buttonEvent);
  }

  //----------------------------------------------------------
  // Private methods
  //----------------------------------------------------------

  // initializer -- builds the menu bar and initializes the tree.
  private void init()
  {
    // Layout regions: toolbar in NORTH, scrolled tree in CENTER, line-number pane in WEST.
    getContentPane().setLayout( new BorderLayout());

    // create our tree
    initTree();

    // create our actions
    setupActions();

    // set up the menu and toolbar
    setupMenuBar();
    // Must follow initTree and setupActions: it calls updateActionToolbar, which reads the tree's
    // selection and the popup menu's actions, and updateUndoButtons, which needs undoAction and
    // redoAction.
    setupToolBar();

    tree.setBorder( BorderFactory.createEmptyBorder( 2,4,2,2));

    // wrap the trees in scroller
    JScrollPane sp = new JScrollPane( tree);

    // add line number pane
    lineNumberPane = tree.getLineNumberPane();
    lineNumberPane.setViewport( sp.getViewport());

    getContentPane().add( sp, BorderLayout.CENTER);
    // The pane sits outside the scroll pane, so toggleLineNumbers can remove and re-add it without
    // touching the tree.
    getContentPane().add( lineNumberPane, BorderLayout.WEST);

    // show the line numbers
    showingLineNumbers = true;
    // Keeps the View check box in step with showingLineNumbers; lineNumbersItem only exists once
    // setupMenuBar has run.
    lineNumbersItem.setSelected( true);
  }

  // initialize all of the actions we'll be using.
  private void setupActions()
  {
    // create our common actions
    lineNumbersAction   = new ActionLineNumbersAction();
    // Every action is created here, before setupMenuBar and setupToolBar add them and before the
    // popup menu registers them.
    undoAction          = new UndoAction();
    redoAction          = new RedoAction();

    // create our effect actions
    actionCutAction         = new ActionCutAction();
    actionCopyAction        = new ActionCopyAction();
    actionPasteAction       = new ActionPasteAction();
    actionRenameAction      = new ActionRenameAction();
    actionDeleteAction      = new ActionDeleteAction();
    actionEnableAction      = new ActionEnableAction();
    actionDisableAction     = new ActionDisableAction();
    actionPropsAction       = new ActionPropertiesAction();
    actionInsertElseIfAction= new ActionInsertElseIfBranchAction();
    // The popup menu is built after this line because its constructor adds all ten effect actions,
    // which must already be created.
    actionAddElseAction     = new ActionAddElseBranchAction();

    // pre-create our popup menu and update its status
    actionPopupMenu       = new ActionPopupMenu();
  }
  /**
   * Refreshes this frame's undo and redo enablement and tooltips, then reloads the tree of every
   * frame in the task pad so changes made by an edit, undo or redo are redrawn; reloadNode keeps
   * each tree's expansion and selection.
   */
  private void updateUndoButtons()
  {
    undoAction.setEnabled( undoManager.canUndo());
    // The presentation names from UndoManager become the tooltips, so each button names the edit
    // it would undo or redo.
    undoAction.putValue( Action.SHORT_DESCRIPTION, undoManager.getUndoPresentationName());

    redoAction.setEnabled( undoManager.canRedo());
    redoAction.putValue( Action.SHORT_DESCRIPTION, undoManager.getRedoPresentationName());

    // Without a task pad, or with a pad holding no frames, there are no trees to reload, so only
    // the buttons are updated.
    if(getRuleFrame().getTaskPadPane() == null) {
        return; //nothing to update.
    }

      JInternalFrame[] frames = getRuleFrame().getTaskPadPane().getAllFrames();
      if(frames.length == 0) {
          return;
      }

      EffectFrame selectedFrame = (EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame();

      // Each frame in the pad is cast to EffectFrame, so the pad is expected to hold only effect
      // frames.
      for(int i = 0; i < frames.length; i++) {
          EffectFrame frame = (EffectFrame)frames[i];
          JTree tree = frame.tree;

          tree.repaint();

          HashSet<DefaultMutableTreeNode> expandedNodes = new HashSet<DefaultMutableTreeNode>();
          DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
          DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

          // Reloading from the root re-reads the whole model; reloadNode then restores expanded
          // paths and selection, which a plain model reload would collapse and clear.
          frame.reloadNode(root);
      }
  }

  /**
   * Builds the Action menu (undo and redo, clipboard actions, rename, delete, enable, disable,
   * properties) and a View menu holding the line-number check box, then installs them as this
   * frame's menu bar.
   */
  private void setupMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    menuBar.setBorder( new RBBevelBorder( 0));

    RBMenu actionMenu = new RBMenu( "Action");
    actionMenu.add( undoAction);
    actionMenu.add( redoAction);
    actionMenu.addSeparator();
    actionMenu.add( actionCutAction);
    actionMenu.add( actionCopyAction);
    actionMenu.add( actionPasteAction);
    actionMenu.addSeparator();
    actionMenu.add( actionRenameAction);
    actionMenu.add( actionDeleteAction);
    actionMenu.add( actionEnableAction);
    actionMenu.add( actionDisableAction);
    actionMenu.addSeparator();
    actionMenu.add( actionPropsAction);
    menuBar.add( actionMenu);

    // put together the View menu
    lineNumbersItem  = new JCheckBoxMenuItem( lineNumbersAction);
    RBMenu viewMenu = new RBMenu( "View");
    viewMenu.add( lineNumbersItem);
    menuBar.add( viewMenu);

    setJMenuBar( menuBar);
  }

  /**
   * The toolbar holds the same actions as the Action menu; a rigid area sets undo and redo apart
   * from the clipboard and edit buttons.
   */
  private void setupToolBar()
  {
    JToolBar toolbar = new JToolBar( "Action Toolbar - " + effect.getName());
    // This client property asks the look and feel for rollover-style toolbar buttons.
    toolbar.putClientProperty( "JToolBar.isRollover", Boolean.TRUE);

    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( undoAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( redoAction, false));
    toolbar.add( Box.createRigidArea( new Dimension( 10,10)));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionCutAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionCopyAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionPasteAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionRenameAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionDeleteAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionEnableAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionDisableAction, false));
    toolbar.add( new com.dravilin.rb.gui.menu.menuaction.ActionButton( actionPropsAction, false));
    // Called here so undo and redo start disabled while the manager is empty.
    updateUndoButtons();

    // Sets the starting enablement from the selection made in initTree, the root; for the root,
    // cut, copy, rename, delete, enable, disable and properties all end up disabled.
    updateActionToolbar();
    JPanel toolBarPane = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0));
    toolBarPane.setBorder( new RBBevelBorder( 0));
    toolBarPane.add( toolbar);

    getContentPane().add( toolBarPane, BorderLayout.NORTH);
  }

  // build up the tree of effect actions
  private void initTree()
  {
      // The tree works on the effect's own root node, so every tree edit changes the effect model
      // directly.
      DefaultMutableTreeNode root = effect.getRootNode();
      // DefaultMutableTreeNode.toString returns this user object, which gives the root its label.
      root.setUserObject( "Effect Actions");

      DefaultTreeModel model;
      model = new DefaultTreeModel( root);

    tree = new EffectTree( root, true, true, false);
    tree.setCellRenderer( RBTreeCellRenderer.getInstance());
    // Registrations: the will-expand listener stops the root from collapsing, DnD callbacks come
    // back to this frame, mouse events give double-click and popup handling, and button drops
    // create new actions.
    tree.addTreeWillExpandListener( effectFrameListener);
    tree.setTreeDnDListener( this);
    tree.addMouseListener( effectFrameListener);
    tree.addEffectActionButtonListener( effectFrameListener);

    RBTreeEditor cellEditor = new RBTreeEditor(
        tree, RBTreeCellRenderer.getInstance(), effectFrameListener);
    // The editor's stop event reaches editingStopped, which accepts or rejects the typed name.
    cellEditor.addCellEditorListener( effectFrameListener);
    tree.setCellEditor( cellEditor);

    // Remove the default ctrl + A mapping
    KeyStroke ks = KeyStroke.getKeyStroke( "ctrl A");
    // Binding ctrl A to "none" removes Swing's built-in select-all, leaving keyPressed to select
    // every row except the root.
    tree.getInputMap().put( ks, "none");

    tree.addKeyListener( effectFrameListener);

    // Remove the default cut/copy/paste and start-editing actions of the tree.
    ActionMap map = SwingUtilities.getUIActionMap( tree);
    // With these action-map entries removed, the tree's own cut, copy, paste and start-editing
    // bindings find no action, leaving ctrl X, C, V and F2 to the RBAction accelerators.
    map.remove( TransferHandler.getCutAction().getValue( Action.NAME));
    map.remove( TransferHandler.getCopyAction().getValue( Action.NAME));
    map.remove( TransferHandler.getPasteAction().getValue( Action.NAME));
    map.remove( "startEditing");

    // Install a new UI class to prevent double clicking on an action from expanding the tree.
    tree.setUI( new BasicTreeUI() {
      // Returning false for every event turns off click-to-toggle, so a double click opens the
      // properties dialog through mouseClicked and leaves the node expanded or collapsed as it
      // was.
      protected boolean isToggleEvent( MouseEvent event)
      {
        return false;
      }
    });

    // The tree starts fully expanded with the root selected.
    RBTreeUtil.expandAll( tree);
    tree.setSelectionPath( new TreePath( root.getPath()));
    // The selection listener is added after the initial selection, so that selection triggers no
    // toolbar or properties update.
    tree.addTreeSelectionListener( effectFrameListener);
  }

  /**
   * Returns the effect this form shows the actions for.
   * @return the effect.
   */
  public EffectGroup getEffect()
  {
    return effect;
  }

  /**
   * Returns the rule frame this effect frame resides in.
   */
  public RuleFrame getRuleFrame()
  {
    return ruleFrame;
  }
    /**
     * Moves or copies the dropped node to the drop location; returns false if the drop is not allowed.
     */
    public boolean dropNode(TreeDnDEvent event) {
        // The casts assume every node in the tree, the root included, is an EffectAction.
        EffectAction dropAction = (EffectAction) event.getDropNode();
        EffectAction destAction = (EffectAction) event.getDestNode();
        int position = event.getPosition();
        int action = event.getAction();

        EffectAction oldParent = null;
        int oldIndex = 0;

        EffectAction newParent = null;
        int newIndex = 0;

        // The old parent and index are read before any change so the move undo edit can put the
        // node back.
        oldParent = (EffectAction) dropAction.getParent();
        oldIndex = oldParent.getIndex( dropAction);

        // The root has no parent to insert beside, so a drop above it becomes a drop into it, as
        // testDropTarget also treats it.
        if (position == TreeDnDEvent.POS_Above && destAction.isRoot()) {
            position = TreeDnDEvent.POS_In;
        }

        // Three placements: Above inserts at the target's own index (target at 2 gives 2); In on a
        // node that allows children inserts at index 0; anything else goes after the target.
        if (position == TreeDnDEvent.POS_Above) {
            newParent = (EffectAction) destAction.getParent();
            newIndex = newParent.getIndex(destAction);
        } else if (position == TreeDnDEvent.POS_In && destAction.getAllowsChildren()) {
            newParent = destAction;
            newIndex = 0;
        } else {
            newParent = (EffectAction) destAction.getParent();
            // A target with no parent, such as the root, has no sibling slot here, so the drop is
            // refused.
            if (newParent == null) {
                return false;
            }
            newIndex = newParent.getIndex(destAction);
            // A move inside the same parent from before the target is not incremented, because
            // insertNodeInto first takes the node out of its old place, which shifts later
            // siblings down. Example: with siblings A, B, C, dragging A after B reads B at index 1.
            // Once A is taken out, B sits at 0, and inserting at 1 gives B, A, C. A copy inserts
            // a clone, which shifts nothing.
            if (destAction.getParent() != dropAction.getParent() || oldIndex > newIndex
                    || action == DnDConstants.ACTION_COPY) {
                newIndex++;
            }
        }

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        EffectAction parent = null;
        int index = 0;

        // Variables are gathered before the insert so a copied action can be rebound against the
        // names visible in this effect.
        VariableHash allVariables = getAllVariables();

        // Dropping a node onto itself is refused unless the position is POS_Above. A destination
        // root with any position other than POS_Above or POS_In is also refused.
        if (destAction == dropAction && position != TreeDnDEvent.POS_Above) {
            return false;
        } else if (!destAction.isRoot() || position == TreeDnDEvent.POS_Above || position == TreeDnDEvent.POS_In) {
            // A move reinserts the same node object under a new path, so expansion kept under the
            // old paths would be lost; expanded nodes of the moved subtree are recorded as objects
            // and re-expanded by their new paths.
            if (action == DnDConstants.ACTION_MOVE) {
                HashSet expandedNodes = new HashSet();
                DefaultMutableTreeNode treeNode = null;
                Enumeration en = dropAction.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    treeNode = (DefaultMutableTreeNode) en.nextElement();
                    if (tree.isExpanded(new TreePath(treeNode.getPath()))) {
                        expandedNodes.add(treeNode);
                    }
                }
                model.insertNodeInto(dropAction, newParent, newIndex);

                en = dropAction.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    treeNode = (DefaultMutableTreeNode) en.nextElement();
                    if (expandedNodes.contains(treeNode)) {
                        tree.expandPath(new TreePath(treeNode.getPath()));
                    }
                }
                // The move edit stores both the old and new parent and index so undo and redo can
                // move the node back and forth.
                effectFrameListener.undoableEditHappened(new UndoableEditEvent(tree, new TreeMoveUndoableEdit(tree, this, dropAction, oldParent, oldIndex, newParent, newIndex)));
                String effectName = getEffect().getName();
                getRuleFrame().addLogEntry(effectName + " | action '" + dropAction.getName() + "' moved");
            } else if (action == DnDConstants.ACTION_COPY) {
                // A copy inserts a clone, rebinds the clone's variable references against this
                // effect's variables and adds the names it exports to that set.
                EffectAction clonedAction = (EffectAction) dropAction.clone();
                model.insertNodeInto(clonedAction, newParent, newIndex);
                clonedAction.rebindVariables( allVariables);
                allVariables.putAll( clonedAction.getExportedResults());

                effectFrameListener.undoableEditHappened( new UndoableEditEvent( tree, new TreeAddUndoableEdit( tree, newParent, this, newIndex, clonedAction)));
                String effectName = getEffect().getName();
                getRuleFrame().addLogEntry(effectName + " | action '" + dropAction.getName() + "' copied");
            }

        } else {
            return false;
        }

        // Expanding the new parent makes the dropped node visible.
        tree.expandPath(new TreePath(newParent.getPath()));
        // Select the recently moved action
        tree.setSelectionPath(new TreePath(dropAction.getPath()));

        return true;
    }

  /**
   * Called after a node has been dropped; marks the rule as modified.
   */
  public void nodeDropped(TreeDnDEvent event) {
      // dropNode has already logged and recorded the undo edit, so this only marks the rule as
      // modified.
      getRuleFrame().setModified(true);
  }

  /**
   * User is hovering over possible drop target; return true to allow the drop, false to disallow the drop
   */
  public boolean testDropTarget(
          TreePath destination,
          int position,
          TreePath dropper)
  {
      // A null destination or dragged path refuses the drop.
      if (destination == null || dropper == null) {
          return false;
      }

      EffectAction destAction = (EffectAction) destination.getLastPathComponent();
      EffectAction sourceAction = (EffectAction) dropper.getLastPathComponent();

      // Anything dropped on the root node is placed inside it.
      if (destAction.isRoot() && position != TreeDnDEvent.POS_In) {
          position = TreeDnDEvent.POS_In;
      }

      // parentAction and index are where the node would land, worked out as in dropNode except
      // that the after-target case always adds one.
      EffectAction parentAction;
      int index;
      if (position == TreeDnDEvent.POS_Above) {
          parentAction = (EffectAction) destAction.getParent();
          index = parentAction.getIndex(destAction);
      } else if (position == TreeDnDEvent.POS_In && destAction.getAllowsChildren()) {
          parentAction = destAction;
          index = 0;
      } else {
          parentAction = (EffectAction) destAction.getParent();
          if (parentAction == null) {
              return false;
          }
          index = parentAction.getIndex(destAction) + 1;
      }

      // Landing at the node's own slot would change nothing and is refused. Example: with siblings
      // A, B, C, dropping B below A gives parent index 0 + 1 = 1, B's own index.
      if (parentAction == sourceAction.getParent() && index == parentAction.getIndex(sourceAction)) {
          return false;
      }

      // Break and Next actions, and StopAction nodes named Break or Next, are accepted only where
      // the landing parent is a LoopAction or lies inside one; this also covers the StopAction
      // built from a dropped button, whose name is the button command.
      if ((sourceAction instanceof BreakAction || sourceAction instanceof NextAction
              || (sourceAction instanceof StopAction && (sourceAction.getName().equals( "Break")
              || sourceAction.getName().equals( "Next"))))
              && !(parentAction instanceof LoopAction || hasLoopParent( parentAction))) {
          return false;
      }

      // A branch may only be reordered among its siblings and never moved under a different
      // parent.
      if (sourceAction instanceof BranchAction && sourceAction.getParent() != parentAction) {
          return false;
      }

      // When none of the rules above refuse it, the parent's own isValidChild decides for that
      // index.
      return parentAction.isValidChild(sourceAction, index);
  }

    /**
     * Returns true if the action or one of its ancestors is a LoopAction
     * @param action the action being tested
     * @return true if the action lies within a loop action
     */
  private boolean hasLoopParent( EffectAction action)
  {
    if ( action instanceof LoopAction) return true;
    // Walks from the action up through its parents and stops at the first LoopAction; the result
    // is false once the walk passes the root and the action becomes null.
    while ( action != null) {
      if ( action instanceof LoopAction) break;
      action = (EffectAction) action.getParent();
    }
    return ( action instanceof LoopAction);
  }
  /**
   * Flips showingLineNumbers, adds or removes the pane at WEST and revalidates so the layout
   * updates, and sets the View check box to match the new state.
   */
  private void toggleLineNumbers()
  {
    if( showingLineNumbers) {
      getContentPane().remove( lineNumberPane);
      revalidate();
      lineNumbersItem.setSelected( false);
      showingLineNumbers = false;
    } else {
      getContentPane().add( lineNumberPane, BorderLayout.WEST);
      revalidate();
      lineNumbersItem.setSelected( true);
      showingLineNumbers = true;
    }
  }

  /**
   * Cut happens in two steps: clones of the selected top-level nodes go on the clipboard while the
   * selected nodes stay in the tree, disabled when bFadeNodes is true; the cut nodes are removed
   * only when the clipboard reports a paste through pastedContent.
   */
  private void cutAction( boolean bFadeNodes)
  {
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

    // Re-enables nodes disabled by an earlier cut that was never pasted, before a new cut list is
    // built.
    resetDisabledActions();

    // Copy the nodes first.
    ArrayList<EffectAction> list = new ArrayList<EffectAction>();
    cutList = new ArrayList<EffectAction>();
    int[] rows = tree.getSelectionRows();
    // Sorting puts ancestors before their descendants, so isChildOfCopiedNode can skip nodes
    // inside a subtree already cut. Example: selected rows 3 and 1 with row 3 under row 1 sort to
    // 1, 3; row 1 is taken and row 3 is skipped.
    Arrays.sort( rows);

    Set<TreePath> cutPaths = new HashSet<TreePath>();
    for( int i=0; i< rows.length; i++) {
      TreePath tp = tree.getPathForRow( rows[i]);
      if ( isChildOfCopiedNode( cutPaths, tp)) {
        continue;
      }
      cutPaths.add( tp);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
      // The clone is given the cut node's parent without being added to it, so processPaste can
      // look up the old parent and index for the undo edit.
      EffectAction action = (EffectAction) node.clone();
      action.setParent( (DefaultMutableTreeNode) node.getParent());
      if(bFadeNodes) {
          ((EffectAction) node).setEnabled( false);
      }
      list.add( action);
      // cutList holds the cut nodes in the same order as the clipboard list, so processPaste can
      // pair a clipboard entry with its cut node by index.
      cutList.add( (EffectAction) node);
    }
    // Repaint shows the newly disabled nodes.
    tree.repaint();

    // Put the copies on the clipboard; the original nodes are removed
    // once the copies have been pasted.
    TClipboard.getInstance().setContents( list, this, new ClipboardListener() {
      public boolean pastingContent( ClipboardEvent e)
      {
        return true;
      }

      // After a paste, each cut node's read lock is released and the node is removed from the tree
      // if it still has a parent; the pasted clones took their own locks in processPaste.
      public void pastedContent( ClipboardEvent e)
      {
        for ( EffectAction action : cutList) {
          EffectFrame.this.getRuleFrame().getReadLockHelper().releaseLock(action);

          DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
          if (action.getParent() != null) {
            model.removeNodeFromParent( action);
          }
        }
      }

      public void resetContent( ClipboardEvent e) {}
    });
    // Recording the appliance ID lets pasteAction refuse pastes into a frame whose connection
    // points at another appliance.
    Global.lastRuleClipBoardApplianceID = tcon.getApplianceID();
    // Tells processPaste to record cut-paste undo edits against cutList instead of plain add
    // edits.
    cuttingActions = true;
  }
  /**
   * Re-enables every node of the pending cut and drops the list; does nothing when no cut is
   * pending.
   */
  private void resetDisabledActions()
  {
    if ( cutList == null) return;
    for ( EffectAction action : cutList) {
      action.setEnabled( true);
    }
    cutList = null;
  }
  /**
   * Works like cutAction but without disabling nodes or a clipboard listener: clones of the
   * selected top-level nodes go on the clipboard and the tree is left as it was.
   */
  private void copyAction()
  {
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
    ArrayList<EffectAction> list = new ArrayList<EffectAction>();

    // Clears any pending cut so its disabled nodes come back and a later paste is treated as a
    // copy.
    resetDisabledActions();
    tree.repaint();

    int[] rows = tree.getSelectionRows();
    Arrays.sort( rows);

    Set<TreePath> copiedPaths = new HashSet<TreePath>();
    for( int i=0; i< rows.length; i++) {
        TreePath tp = tree.getPathForRow( rows[i]);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        if (!isChildOfCopiedNode(copiedPaths, tp)) {
            copiedPaths.add(tp);
            EffectAction action = (EffectAction) node.clone();
            action.setParent((DefaultMutableTreeNode) node.getParent());
            list.add(action);
        }
    }

    TClipboard.getInstance().setContents(list);
    Global.lastRuleClipBoardApplianceID = tcon.getApplianceID();
    cuttingActions = false;
  }

    /**
     * True when a recorded path is an ancestor of childPath; TreePath.isDescendant is also true
     * for an equal path, so an exact duplicate counts too.
     */
    private boolean isChildOfCopiedNode(Set<TreePath> parentPaths, TreePath childPath) {
        for (TreePath parentPath : parentPaths) {
            if (parentPath.isDescendant(childPath)) {
                return true;
            }
        }
        return false;
    }

  /**
   * Checks that a paste at destNode is allowed, then hands the insert to processPaste with
   * position 0 (into the root or a node that allows children) or 1 (after any other node).
   */
  private boolean pasteAction( DefaultMutableTreeNode destNode)
  {
    // The recorded appliance ID comes from a prior cut or copy; ActionPopupMenu keeps paste
    // disabled while it is null, and a paste is refused when it differs from this connection's
    // appliance.
    if(!Global.lastRuleClipBoardApplianceID.equals(tcon.getApplianceID())) {
      RBOptionPane.showMessageDialog(this, "You cannot copy and paste actions between different appliances!", "Paste Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    //get the index of where to paste the first child of this node.
    EffectAction node = (EffectAction) destNode;
    EffectAction parent;
    int index;

    TClipboard.getInstance().fireResetContents();

    // Into the node at index 0 when it is the root or allows children, otherwise right after it at
    // its index plus one.
    if ( node.isRoot() || node.getAllowsChildren()) {
      parent = node;
      index = 0;
    } else {
      parent = (EffectAction) node.getParent();
      index = parent.getIndex( node) + 1;
    }
    // Only the first clipboard entry is checked against the target slot; on failure an error is
    // shown and nothing is inserted.
    if ( !parent.isValidChild( (EffectAction) TClipboard.getInstance().getFirst(), index)) {
      RBOptionPane.showMessageDialog(this, "Cannot move Action(s): The action type is incompatible with specified destination.", "Error Moving Action", JOptionPane.ERROR_MESSAGE);
      TClipboard.getInstance().fireResetContents();
      return false;
    }

    // Position 0 means into the node and 1 means after it; processPaste also accepts -1 for before
    // the node.
    int position;
    if (node.isRoot() || node.getAllowsChildren()) {
      position = 0;
    } else {
      position = 1;
    }

    return processPaste(node, position);
  }

  /**
   * Inserts a clone of each clipboard entry at consecutive indices, records one undo edit per
   * entry, tells the clipboard the content was pasted, then rebinds the clones' variables in order
   * and selects them all.
   */
  private boolean processPaste(EffectAction node, int position)
  {
    LinkedList pastedActions = new LinkedList();
    EffectAction clonedAction = null;

    //get the index of where to paste the first child of this node.
    ArrayList list = TClipboard.getInstance().getContents( this);
    // An empty or missing clipboard list pastes nothing and returns false.
    if ( list == null || TClipboard.getInstance().isEmpty()) return false;


    EffectAction parent;
    int index;

    // The root only receives pastes into it. Position -1 inserts before node, 0 inserts into a
    // node that allows children at index 0, and any other value inserts after node.
    if(node.isRoot() && position != 0) {
        return false;
    } else if ( position == -1) {
        parent = (EffectAction) node.getParent();
      if(parent == null) {
        return false;
      }
        index = parent.getIndex( node);
    } else if ( position == 0 && node.getAllowsChildren()) {
        parent = node;
        index = 0;
    } else {
        parent = (EffectAction) node.getParent();
      if(parent == null) {
        return false;
      }
        index = parent.getIndex( node) + 1;
    }


    EffectAction action, oldParent;
    int oldIndex;
    Iterator<EffectAction> i;
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

    // Variables visible to the pasted actions.
    VariableHash allVariables = getAllVariables();
    // Clone each clipboard action into the tree.
    for ( i = list.iterator(); i.hasNext();) {
      action = i.next();
      oldParent = (EffectAction) action.getParent();
      // the clipboard holds copies; undoing a cut puts the original back at its place
      EffectAction original = cuttingActions ? cutList.get( list.indexOf( action)) : action;
      // oldIndex is the cut node's place in its parent; a cut node stays in the tree until
      // firePastedContent, so its old index is still readable here.
      oldIndex = oldParent.getIndex( original);
      // The clone goes into the tree while the clipboard entry itself stays out of it.
      clonedAction = (EffectAction) action.clone();
      pastedActions.add( clonedAction);
      model.insertNodeInto( clonedAction, parent, index);
      getRuleFrame().setModified( true);
      // Each clone is tied to this frame's effect and takes a read lock through the rule frame's
      // helper.
      clonedAction.setEffect( effect);
      getRuleFrame().getReadLockHelper().acquireLock(clonedAction);

      //undo/redo: send an undoable edit.
      if ( cuttingActions) {
        effectFrameListener.undoableEditHappened( new UndoableEditEvent( tree, new TreeCutPasteUndoableEdit( tree, this, original, oldParent, oldIndex, clonedAction, parent, index)));
      } else {
        effectFrameListener.undoableEditHappened( new UndoableEditEvent( tree, new TreeAddUndoableEdit( tree, parent, this, index, clonedAction)));
      }

      // Advancing the index keeps clipboard order: three entries pasted at index 2 land at 2, 3
      // and 4.
      index++;
    }
    //once all of the copies have been made, rebind all of the variables.
    TClipboard.getInstance().firePastedContent();
    // firePastedContent has already run the cut listener, so cut nodes are gone by now; each
    // clone's exported results join the variable set before the next clone is rebound, letting a
    // later pasted action use names an earlier one exports.
    for ( i = pastedActions.iterator(); i.hasNext();) {
      clonedAction = i.next();
      clonedAction.rebindVariables( allVariables);
      allVariables.putAll( clonedAction.getExportedResults());
    }

    // Every pasted clone ends up selected together.
    TreePath[] paths = new TreePath[pastedActions.size()];
    int counter = 0;
    for(EffectAction tempAction : (List<EffectAction>)pastedActions) {
          paths[ counter++ ] = new TreePath(tempAction.getPath());
    }

    tree.setSelectionPaths(paths);
    return true;
  }

  /**
  * Adds the given action to the given node in the effect actions tree
  * in a way that creates a valid structure.
  */
  public void addAction( EffectAction action, EffectAction node)
  {
    // Inserts action as the first child of node when node allows children and accepts the action
    // at its end; otherwise as the next sibling. Example: a leaf at index 3 of its parent puts the
    // action at index 4.
    int index = 0;
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

    EffectAction parent = null;
    if ( node.getAllowsChildren() && node.isValidChild( action, node.getChildCount())) {
            parent = node;
        model.insertNodeInto( action, parent, index);
    } else {
            parent = (EffectAction) node.getParent();
            index = parent.getIndex( node) + 1;
        model.insertNodeInto( action, parent, index);
    }

    // Expanding the new action and its parent makes it visible in the tree.
    tree.expandPath( new TreePath( action.getPath()));
    tree.expandPath( new TreePath( parent.getPath()));
    tree.requestFocus();
    // Tree insert, effect binding, read lock and the modified flag happen here; the undo edit and
    // log entry come from updateTree, which the button-drop handler calls right after.
    action.setEffect( effect);
    getRuleFrame().getReadLockHelper().acquireLock(action);
    getRuleFrame().setModified( true);
  }

  /**
   * Updates the tree with the given action (using the selected tree path).
   * @param action the action to add to the tree
   * @param src selected node
   */
  public void updateTree( EffectAction action, EffectAction src)
  {
    // Records a TreeAddUndoableEdit for an action already inserted and logs the addition, choosing
    // parent and index by the same rule addAction uses.
    int index;
    EffectAction parent;

    if ( src.getAllowsChildren() && src.isValidChild( action, src.getChildCount())) {
      index = 0;
      parent = src;
    } else {
      parent = (EffectAction) src.getParent();
      index = parent.getIndex( src) + 1;
    }

    effectFrameListener.undoableEditHappened( new UndoableEditEvent(
        tree, new TreeAddUndoableEdit( tree, parent, this, index, action)));

    String effectName = effect.getName();
    getRuleFrame().addLogEntry( effectName + " | action '" + action.getName() + "' added");
  }

  /**
   * Updates the effect variables with the current selection.
   * @param includeStartNode whether the selected action itself is included in the scope.
   * @return the local effect variables for this frame's effect.
   */
  public LinkedList updateLocalVariables( boolean includeStartNode)
  {
    // Pre-effects return an empty local list here because getGlobalVariables already returns their
    // effect-scoped variables.
    if ( effect.isPreEffect())
      return new LinkedList();

    // Also caches the result in localVariables.
    localVariables = getEffectVariables( includeStartNode);
    return localVariables;
  }

  /**
   * Returns the current global variables.
   * @return the global variables.
   */
  public LinkedList getGlobalVariables( boolean includeStartNode)
  {
    // If this is a pre-effect, create a fake global-like scope based on the scope of this effect.
    if ( effect.isPreEffect())
      return getEffectVariables( includeStartNode);

    // This is a regular effect; return the rule's global variables.
    return new LinkedList( getRuleFrame().getGlobalHash().values());
  }
    /**
     * Gets the Effect Variables in the scope of the currently selected item in the tree.
     * @return the variables.
     */
    protected LinkedList getEffectVariables( boolean includeStartNode)
    {
        // Empty when nothing or only the root is selected; otherwise the values of the selected
        // action's scoped local hash, with includeStartNode deciding whether the action's own
        // variables count.
        LinkedList vars = new LinkedList();
        TreePath tp = tree.getSelectionPath();
        if(tp == null) {
            return vars;
        }
        EffectAction effectAction = (EffectAction)tp.getLastPathComponent();
        if ( !effectAction.isRoot()) {
            vars.addAll( effectAction.getScopedLocalHash( includeStartNode).values());
        }

        return vars;
    }

    /**
     * For a pre-effect, merges the variables of every effect in the rule frame; for a regular
     * effect, the rule's global hash followed by this effect's own variables.
     */
    public VariableHash getAllVariables() {
        VariableHash allVariables = new VariableHash();
        if(effect.isPreEffect()) {
            EffectGroup tempEffect;
            for(Iterator<EffectGroup> iter = getRuleFrame().getEffects().iterator(); iter.hasNext();) {
                tempEffect = iter.next();
                allVariables.putAll(tempEffect.getAllVariables());
            }
        }
        else {
            allVariables.putAll(getRuleFrame().getGlobalHash());
            allVariables.putAll(effect.getAllVariables());
        }

        return allVariables;
    }

  /**
   * Opens the if/then frame to create an else/elseif branch for the selected if/then action.
   * @param bElse true to add an Else branch, false to add an ElseIf branch.
   */
  private void addBranch( boolean bElse)
  {
    // Works from the selected IfThen or one of its branches: with a branch selected, a new ElseIf
    // goes right after it; with the IfThen selected, at index 1, after its first branch. An Else
    // is always appended last. The casts need such a selection, which is the only case where the
    // popup enables these actions.
    TreePath tp = tree.getSelectionPath();
    EffectAction treeNode = (EffectAction) tp.getLastPathComponent();
    IfThenAction rootAction;
    int index;

    if ( treeNode instanceof BranchAction) {
      rootAction = (IfThenAction) treeNode.getParent();
      index = rootAction.getIndex( treeNode) + 1;
    } else {
      rootAction = (IfThenAction) treeNode;
      index = 1;
    }

    BranchAction action = null;

    if ( !bElse) {
      // Get our local and global variables for use when creating the action.
      LinkedList localVariables = updateLocalVariables( true);
      LinkedList globalVariables = getGlobalVariables( true);

          // The If/Then dialog edits a new branch for rootAction and getAction returns it, with
          // variables scoped to include the selected node.
          RBIfThenFrame frame = new RBIfThenFrame( null, rootAction, getRuleFrame().getCause(), globalVariables, localVariables, tcon, parent);
          if( frame != null) {
              action = (BranchAction) frame.getAction();
          }
    } else {
      action = new BranchAction( "Else");
    }

    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
    // Nothing is inserted if the dialog produced no branch.
    if ( action != null) {
      if ( bElse) {
        model.insertNodeInto( action, rootAction, rootAction.getChildCount());
      } else {
        model.insertNodeInto( action, rootAction, index);
      }
    }
  }

  /**
   * Searches the tree in preorder for this exact node object, compared by identity, and selects
   * it; the selection is left unchanged if the action is not in this tree.
   */
  public void selectAction(EffectAction action) {
      DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
      Enumeration en = root.preorderEnumeration();
      DefaultMutableTreeNode node;
      while(en.hasMoreElements()) {
          node = (DefaultMutableTreeNode)en.nextElement();
          if(node == action) {
            tree.setSelectionPath(new TreePath(node.getPath()));
              break;
          }
      }
  }

  /** Updates the action toolbar with the currently selected action nodes. */
    public void updateActionToolbar()
    {
        // A LinkedHashSet keeps selection order, so the popup's updateActions sees the first
        // selected path first.
        Set<Object> selectedItems = new LinkedHashSet<Object>();

        TreePath[] paths = tree.getSelectionPaths();

        for(int i = 0; i < paths.length; i++) {
            TreePath path = paths[i];
            selectedItems.add(path.getLastPathComponent());
        }

        // The popup's updateActions sets the enablement of the shared actions, which also drives
        // the matching menu items and toolbar buttons.
        actionPopupMenu.updateActions( selectedItems, tcon);
  }

  /**
   * Reloads node's subtree from the model while keeping its expanded descendants and the tree
   * selection, which a bare reload would lose.
   */
  public void reloadNode(TreeNode node) {
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      // Expanded descendants and selection are captured before the reload, because afterwards the
      // subtree is collapsed.
      Enumeration expanded = tree.getExpandedDescendants(new TreePath(model.getPathToRoot(node)));
      TreePath[] selectionPaths = tree.getSelectionPaths();
      model.reload(node);
      if(expanded != null) {
          while(expanded.hasMoreElements()) {
              tree.expandPath((TreePath)expanded.nextElement());
          }
      }
      tree.setSelectionPaths(selectionPaths);
  }
  //----------------------------------------------------------
  // Inner classes
  //----------------------------------------------------------

  /**
   * Private class extension handles listener for frame-internal events.
   */
  private class EffectFrameListener
      implements InternalFrameListener, TreeSelectionListener, FocusListener, MouseListener,
      EffectActionButtonListener, CellEditorListener, KeyListener, UndoableEditListener,
      TreeWillExpandListener
  {
    /**
     * Tooltip delays of the shared ToolTipManager, saved on mouse enter and restored on mouse
     * exit.
     */
    private int oldToolTipDismissDelay;
    private int oldToolTipInitialDelay;

    //--------------------------------------------------------
    // Implementation of InternalFrameListener
    //--------------------------------------------------------

    public void internalFrameActivated( InternalFrameEvent e)
    {
      //For the tool bars to be enabled/disabled properly
      getRuleFrame().setCurrentEffectFrame(EffectFrame.this);
      // On activation the rule frame is told which effect frame is current, and the selected
      // action's properties are shown and recorded in lastAction.
      if(EffectFrame.this.tree.getSelectionPath() != null) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            EffectFrame.this.tree.getSelectionPath().getLastPathComponent();
          if(node instanceof EffectAction) {
              getRuleFrame().updateProperties(node);
              lastAction = (EffectAction) node;
          }

      }
    }

    public void internalFrameClosed( InternalFrameEvent e)
    {
    }

    public void internalFrameClosing( InternalFrameEvent e)
    {
      // Do all the close work for the frame.
      EffectFrame frame = (EffectFrame) e.getInternalFrame();
      // Closing lets the rule frame clear its state for this effect by name, disposes the frame,
      // removes the listener registrations from the tree and logs the close.
      EffectGroup frameEffect = frame.getEffect();

      //Let RuleFrame clean up any memory related to this effect.
      getRuleFrame().effectFramClosing(frameEffect.getName());
      frame.dispose();
      cleanupListeners();
      //Log the close
      getRuleFrame().addLogEntry( "Effect '" + frameEffect.getName() + "' closed.");

      frame = null;
    }

    private void cleanupListeners()
    {
      // Remove this listener from the tree
      tree.removeTreeWillExpandListener( effectFrameListener);
      tree.setTreeDnDListener( null);
      tree.removeFocusListener( effectFrameListener);
      tree.removeMouseListener( effectFrameListener);
      tree.removeEffectActionButtonListener( effectFrameListener);
      tree.removeKeyListener( effectFrameListener);
      tree.removeTreeSelectionListener( effectFrameListener);
      // The frame's listener reference is cleared once the tree no longer calls it.
      effectFrameListener = null;
    }

    public void internalFrameDeactivated( InternalFrameEvent e)
    {
    }

    public void internalFrameDeiconified( InternalFrameEvent e)
    {
    }

    public void internalFrameIconified( InternalFrameEvent e)
    {
    }

    public void internalFrameOpened( InternalFrameEvent e)
    {
    }

    //--------------------------------------------------------
    // Implementation of TreeSelectionListener
    //--------------------------------------------------------
    /** Updates the toolbar and the properties view for the new selection */
    public void valueChanged( TreeSelectionEvent e)
    {
      // All handling is skipped while the tree reports its events as disabled.
      if ( tree.disableEvents())  {
          return;
      }

      // Only a new lead path triggers updates; clearing the selection leaves the toolbar and
      // properties view as they were.
      if ( e.getNewLeadSelectionPath() != null)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            e.getNewLeadSelectionPath().getLastPathComponent();

        DefaultMutableTreeNode oldNode = null;
          if(e.getOldLeadSelectionPath() != null) {
            oldNode = (DefaultMutableTreeNode)e.getOldLeadSelectionPath().
                getLastPathComponent();
        }

          if(tree.getSelectionPath() != null) {
            updateActionToolbar();
          }

        if ( node instanceof EffectAction && node != lastAction)
        {
            lastAction = (EffectAction) node;
        }

        // Several selected paths clear the properties view; a single selected EffectAction shows
        // its properties.
        if( tree.getSelectionPaths().length > 1) {
            getRuleFrame().updateProperties(null);
        }
        else if ( node instanceof EffectAction)
        {
            getRuleFrame().updateProperties(node);
        }
      }
    }

    //--------------------------------------------------------
    // Implementation of FocusListener
    //--------------------------------------------------------

    public void focusGained( FocusEvent e) {}
    public void focusLost( FocusEvent e) {}

    //--------------------------------------------------------
    // Implementation of MouseListener
    //--------------------------------------------------------

    public void mouseClicked( MouseEvent e)
    {
      // Uses the current selection, not the click location, to pick the action.
      JTree tree = (JTree) e.getSource();
      DefaultMutableTreeNode node = null;
      if(tree.getSelectionPath() != null) {
        node = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
      }
      EffectAction action = (EffectAction) node;
      // A double click that is not a popup trigger opens the properties dialog for the selected
      // action.
      if ( e.getClickCount() == 2 && !e.isPopupTrigger() && node != null)
      {
       launchActionProperties( action);
      }

      if(node != null) {
        updateActionToolbar();
      }
    }

    public void mousePressed( MouseEvent e)
    {
      JTree tree = (JTree) e.getSource();

      // For a popup trigger on an unselected row, the selection is replaced by that row so the
      // popup acts on the row under the pointer; a trigger off any row returns with no popup.
      if ( e.isPopupTrigger()) {
        int row = tree.getRowForLocation( e.getPoint().x, e.getPoint().y);
        if ( row < 0) return;
        if ( row >= 0 && !tree.isRowSelected( row)) {
          tree.clearSelection();
          tree.setSelectionRow( row);
        }
      }
      checkPopup( e);
    }

    /**
     * Same handling on release, because platforms differ on whether the popup trigger comes with
     * the press or the release.
     */
    public void mouseReleased( MouseEvent e)
    {
      JTree tree = (JTree) e.getSource();

        if(e.isPopupTrigger()) {
          int row = tree.getRowForLocation(e.getPoint().x, e.getPoint().y);
          if(row < 0) {
            return;
          }
          if(row >= 0 && ! tree.isRowSelected(row)) {
            tree.clearSelection();
            tree.setSelectionRow(row);
          }
        }
      checkPopup(e);
    }

    public void mouseEntered( MouseEvent e)
    {
      // While the pointer is over the tree, tooltips appear at once and stay until it leaves; the
      // settings belong to the shared ToolTipManager, so exit restores the saved values.
      ToolTipManager mgr = ToolTipManager.sharedInstance();
      oldToolTipDismissDelay = mgr.getDismissDelay();
      mgr.setDismissDelay( Integer.MAX_VALUE);

      oldToolTipInitialDelay = mgr.getInitialDelay();
      mgr.setInitialDelay( 0);
    }

    public void mouseExited( MouseEvent e)
    {
      ToolTipManager mgr = ToolTipManager.sharedInstance();
      mgr.setDismissDelay( oldToolTipDismissDelay);
      mgr.setInitialDelay( oldToolTipInitialDelay);
    }

    /**
     * Shows the popup built in setupActions at the pointer, then refreshes action enablement when
     * there is a selection; the shared actions update the visible menu items as well.
     */
    private void checkPopup( MouseEvent e)
    {
      if ( e.isPopupTrigger()) {
        JTree tree = (JTree) e.getSource();
        RBPopupMenu menu = actionPopupMenu;
        if ( menu != null) {
          menu.show( tree, e.getX(), e.getY());
        }
      }
      if(tree.getSelectionPath() != null) {
        updateActionToolbar();
      }
    }

    /**
     * Probes the session with a server-time call; an expired session is passed to RBException's
     * handler, whose result decides, and any other failure is logged and counts as not alive.
     */
    private boolean isSessionAlive() {
    	try {
    		tcon.getServerTime();
		} catch (ExpiredSessionException e1) {
			return RBException.handleExpiredSessionException(e1,tcon);
		} catch (Exception e2) {
    		Trace.warn("Can't add add / view action because service is down");
    		return false;
    	}
    	return true;
    }

    //--------------------------------------------------------
    // Implementation of EffectActionButtonListener
    //--------------------------------------------------------

    public void effectActionButtonDropped( EffectActionButtonEvent eabl)
    {
      // verify that there is a row selected.
      if ( tree.getSelectionPath() == null) return;

      // verify that the session is still alive.
      if (!isSessionAlive()) return;
      
      // determine the valid drop target.
      EffectAction selectedNode = (EffectAction)
          tree.getSelectionPath().getLastPathComponent();
      EffectAction parentNode   = null;
      TreePath parentNodePath   = null;

      // create a new dummy action to find out which nodes allow that action.
      EffectAction clickAction = new StopAction( eabl.getCommand());
      // A node with no parent has a path of just itself, so testDropTarget sees this StopAction as
      // coming from nowhere in the tree.
      TreePath clickActionPath = new TreePath( clickAction.getPath());

      // The new action goes into the selected node if that node allows children and accepts this
      // action at its end, otherwise into the selected node's parent.
      if ( selectedNode.getAllowsChildren() && selectedNode.isValidChild( clickAction, selectedNode.getChildCount()))
        parentNode = selectedNode;
      else
        parentNode = (EffectAction)selectedNode.getParent();

      // check the validity of the drop.
      parentNodePath = new TreePath( parentNode.getPath());
      // testDropTarget applies the loop rule for Break and Next commands and then the parent's
      // isValidChild; a refusal ends the drop with no message.
      if ( !testDropTarget( parentNodePath, 0, clickActionPath))
        return;  // targets cannot be dropped here.

      // determine the type of action being dropped.
      String command = eabl.getCommand();
      Object o = null;

      // Get our local and global variables for use when creating the action.
      LinkedList localVariables = updateLocalVariables( true);
      LinkedList globalVariables = getGlobalVariables( true);
      VariableHash allVariables = getAllVariables();

      // add any new action commands here.
      if ( "Database Write".equals( command))
      {
          RBRuleEdit editDialog = new RBRuleEdit( getRuleFrame().getCause(), null, tcon, globalVariables, localVariables, parent);
          if ( editDialog.isChanged())
          {
            o = editDialog.getAction();
          }
      }
      else if ( "Assign Variable".equals( command))
      {
          RBAssignFrame editDialog = new RBAssignFrame( null, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
        if ( editDialog.isChanged()) {
          o = editDialog.getAction();
        }
      }
      else if ( "SQL Query".equals( command))
      {
        RBAddSQLFrame editDialog = new RBAddSQLFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
        if ( editDialog.isChanged()) {
          o = editDialog.getAction();
        }
      }
      else if ( "Send Email".equals( command))
      {
          RBSMTPFrame editDialog = new RBSMTPFrame(parent, getRuleFrame().getCause(), null, globalVariables, localVariables, tcon);
        if ( editDialog.isChanged()) {
          o = editDialog.getAction();
        }
      }
      else if ( "HTTP Request".equals( command))
      {
        RBHTTPFrame editDialog = new RBHTTPFrame( null, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
        if ( editDialog.isChanged()) {
          o = editDialog.getAction();
        }
      }
      else if ( "FTP Put".equals( command))
      {
          RBFileTransferFrame editDialog = new RBFileTransferFrame(parent, null, getRuleFrame().getCause(), globalVariables, localVariables, tcon);
        if ( editDialog.isChanged()) {
          o = editDialog.getAction();
        }
      }
      else if ( "If/Then".equals( command))
      {
          // If/Then is finished here. The first branch from the dialog is put under a new
          // IfThenAction, and that IfThenAction is then added, so the shared add code below
          // is skipped by the return.
          IfThenAction rootAction = new IfThenAction( "Conditional");

          RBIfThenFrame frame = new RBIfThenFrame( null, rootAction, getRuleFrame().getCause(), globalVariables, localVariables, tcon, parent);
          if( frame != null && frame.isChanged()) {
            // The branch from the dialog becomes child 0 of the new IfThen before the IfThen
            // itself is added to the tree.
            BranchAction branchAction = (BranchAction) frame.getAction();
            EffectAction parent = (EffectAction) EffectFrame.this.tree.getSelectionPath().getLastPathComponent();
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            model.insertNodeInto( branchAction, rootAction, 0);
            addAction( rootAction, parent);

            updateTree( rootAction, parent);
            getRuleFrame().setModified( true);
          }
          return;
      }
      else if ( "Stop Effect".equals( command))
        o = new StopAction( "Stop");
      else if ( "Sleep".equals( command))
      {
          RBSleepFrame editDialog = new RBSleepFrame( parent, null, tcon);
        if ( editDialog.isChanged())
            o = editDialog.getAction();
      }
      else if ( "Loop".equals( command))
      {
          RBLoopFrame editDialog = new RBLoopFrame( null, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
      }
      else if ( "Break".equals( command))
        o = new BreakAction ( "Break");
      else if ( "Next".equals( command))
        o = new NextAction ( "Next");
      else if ( "Assert".equals( command))
      {
          RBAddAssertFrame editDialog = new RBAddAssertFrame( null, getRuleFrame().getCause(), globalVariables, localVariables, tcon, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
      }
      else if ( "Search Directory".equals( command))
      {
        RBLdapQueryFrame editDialog = new RBLdapQueryFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
      }
      else if ("Move Entry".equals( command))
      {
        RBLdapMoveEntryFrame editDialog = new RBLdapMoveEntryFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
      }
    else if ("Add Entry".equals( command))
    {
      RBLdapAddEntryFrame editDialog = new RBLdapAddEntryFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
      }
    else if ("Modify Entry".equals( command))
    {
      RBLdapModifyEntryFrame editDialog = new RBLdapModifyEntryFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
      }
    else if ("Delete Entry".equals( command))
    {
      RBLdapDeleteEntryFrame editDialog = new RBLdapDeleteEntryFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
    }
    else if ("List Items".equals( command))
    {
        RBDAVListFrame editDialog = new RBDAVListFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
    }
    else if ("Get Item Properties".equals( command))
    {
      RBDAVGetFrame editDialog = new RBDAVGetFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
    }
    else if ("Write Item Properties".equals( command))
    {
      RBDAVWriteFrame editDialog = new RBDAVWriteFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
    }
    else if ("Delete Item".equals( command))
    {
      RBDAVDeleteFrame editDialog = new RBDAVDeleteFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
        if ( editDialog.isChanged())
          o = editDialog.getAction();
    }
    else if ("Create Folder".equals( command))
    {
      RBDAVCreateFolderFrame editDialog = new RBDAVCreateFolderFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
    }
    else if ("Put Item".equals( command))
    {
      RBDAVPutFrame editDialog = new RBDAVPutFrame( tcon, getRuleFrame().getCause(), null, globalVariables, localVariables, allVariables, parent);
      if ( editDialog.isChanged())
        o = editDialog.getAction();
      }
    else
      {
        // Unknown command type.
        Trace.error( "Why can't I recognize this command? " + command);
      }

      // add new action to the rule tree if a new action was created.
      if ( o != null)
      {
        // The node selected at drop time anchors addAction and updateTree; the new action is then
        // selected and scrolled into view.
        EffectAction parent = (EffectAction) EffectFrame.this.tree.getSelectionPath().getLastPathComponent();
        addAction( (EffectAction) o, parent);
        updateTree( (EffectAction) o, parent);

        EffectFrame.this.tree.setSelectionPath( new TreePath( ((EffectAction)o).getPath()));
        EffectFrame.this.tree.scrollPathToVisible( new TreePath( ((EffectAction)o).getPath()));
      }
    }

      /**
       * Opens the editor matching the action's runtime type and edits the action in place; only a
       * true isChanged marks the rule as modified. Stop, Break and Next actions and the branch
       * case rejected below open no editor.
       */
      private void launchActionProperties(EffectAction action) {
          if (!isSessionAlive()) return;
          
          // Get our local and global variables for use when creating the action.
          LinkedList localVariables = updateLocalVariables(false);
          LinkedList globalVariables = getGlobalVariables(false);
          VariableHash allVariables = getAllVariables();

          // For actions tied to a table or data source, a clone taken before editing keeps the old
          // id. If the dialog changes it, the lock is released through the clone and acquired
          // through the edited action. Example: a table id going from 4 to 7 releases through the
          // clone, still carrying 4, and acquires through the action, now carrying 7.
          if (action instanceof DBAction) {
              int tableID = ((DBAction) action).getTable().getId();
              DBAction clonedAction = (DBAction) action.clone();
              clonedAction.setEffect(effect);

              RBRuleEdit editDialog = new RBRuleEdit(getRuleFrame().getCause(), ((DBAction) action), tcon, globalVariables, localVariables, parent);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
                  if (tableID != ((DBAction) action).getTable().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          } else if (action instanceof AssignAction) {
              RBAssignFrame editDialog = new RBAssignFrame((AssignAction) action, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if (action instanceof SQLAction) {
              // Same lock hand-over as the DBAction case, compared on the data source id.
              int datasourceID = ((SQLAction) action).getDatasource().getId();
              SQLAction clonedAction = (SQLAction) action.clone();
              clonedAction.setEffect(effect);

              RBAddSQLFrame editDialog = new RBAddSQLFrame(tcon, getRuleFrame().getCause(), (SQLAction) action, globalVariables, localVariables, allVariables, parent);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((SQLAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          } else if (action instanceof SMTPAction) {
              RBSMTPFrame editDialog = new RBSMTPFrame(parent, getRuleFrame().getCause(), (SMTPAction) action, globalVariables, localVariables, tcon);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if (action instanceof HTTPAction) {
              RBHTTPFrame editDialog = new RBHTTPFrame((HTTPAction) action, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if (action instanceof FileTransferAction) {
              RBFileTransferFrame editDialog = new RBFileTransferFrame(parent, (FileTransferAction) action, getRuleFrame().getCause(), globalVariables, localVariables, tcon);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if ( action instanceof BranchAction) {
              // If this is an 'Else', ignore.
              if ( ((BranchAction)action).getType() == 2) return;

              // A branch's parent is its IfThen, passed to the dialog along with the branch being
              // edited.
              IfThenAction rootAction = (IfThenAction) action.getParent();

              RBIfThenFrame frame = new RBIfThenFrame( (BranchAction) action, rootAction, getRuleFrame().getCause(), globalVariables, localVariables, tcon, parent);
              if( frame != null && frame.isChanged()) {
                getRuleFrame().setModified( true);
              }
          } else if ( action instanceof StopAction) {
              // Don't do anything
          } else if (action instanceof SleepAction) {
              RBSleepFrame editDialog = new RBSleepFrame(parent, (SleepAction) action, tcon);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if (action instanceof LoopAction) {
              RBLoopFrame editDialog = new RBLoopFrame((LoopAction)action, getRuleFrame().getCause(), globalVariables, localVariables, allVariables, tcon, parent);
              if (editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
          } else if (action instanceof BreakAction || action instanceof NextAction) {
              // Don't do anything.
          } else if (action instanceof AssertAction) {
              RBAddAssertFrame editDialog = new RBAddAssertFrame( (AssertAction)action, getRuleFrame().getCause(), globalVariables, localVariables, tcon, parent);
              if ( editDialog.isChanged()) {
                  getRuleFrame().setModified( true);
              }
        	}
          else if (action instanceof LDAPQueryAction)
          {
              // The LDAP and DAV cases below repeat the data-source lock hand-over used for
              // SQLAction, each with its own dialog.
              int datasourceID = ((LDAPQueryAction) action).getDatasource().getId();
              LDAPQueryAction clonedAction = (LDAPQueryAction) action.clone();
              clonedAction.setEffect(effect);

              RBLdapQueryFrame editDialog = new RBLdapQueryFrame( tcon, getRuleFrame().getCause(), (LDAPQueryAction) action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((LDAPQueryAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof LDAPModifyDNAction)
          {
              int datasourceID = ((LDAPModifyDNAction) action).getDatasource().getId();
              LDAPModifyDNAction clonedAction = (LDAPModifyDNAction) action.clone();
              clonedAction.setEffect(effect);

              RBLdapMoveEntryFrame editDialog = new RBLdapMoveEntryFrame( tcon, getRuleFrame().getCause(), (LDAPModifyDNAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((LDAPModifyDNAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof LDAPAddEntryAction)
          {
              int datasourceID = ((LDAPAddEntryAction) action).getDatasource().getId();
              LDAPAddEntryAction clonedAction = (LDAPAddEntryAction) action.clone();
              clonedAction.setEffect(effect);

              RBLdapAddEntryFrame editDialog = new RBLdapAddEntryFrame( tcon, getRuleFrame().getCause(), (LDAPAddEntryAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((LDAPAddEntryAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof LDAPModifyEntryAction)
          {
              int datasourceID = ((LDAPModifyEntryAction) action).getDatasource().getId();
              LDAPModifyEntryAction clonedAction = (LDAPModifyEntryAction) action.clone();
              clonedAction.setEffect(effect);

              RBLdapModifyEntryFrame editDialog = new RBLdapModifyEntryFrame( tcon, getRuleFrame().getCause(), (LDAPModifyEntryAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((LDAPModifyEntryAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof LDAPDeleteEntryAction)
          {
              int datasourceID = ((LDAPDeleteEntryAction) action).getDatasource().getId();
              LDAPDeleteEntryAction clonedAction = (LDAPDeleteEntryAction) action.clone();
              clonedAction.setEffect(effect);

              RBLdapDeleteEntryFrame editDialog = new RBLdapDeleteEntryFrame( tcon, getRuleFrame().getCause(), (LDAPDeleteEntryAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((LDAPDeleteEntryAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVListAction)
          {
              int datasourceID = ((DAVListAction) action).getDatasource().getId();
              DAVListAction clonedAction = (DAVListAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVListFrame editDialog = new RBDAVListFrame( tcon, getRuleFrame().getCause(), (DAVListAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVListAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVGetAction)
          {
              int datasourceID = ((DAVGetAction) action).getDatasource().getId();
              DAVGetAction clonedAction = (DAVGetAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVGetFrame editDialog = new RBDAVGetFrame( tcon, getRuleFrame().getCause(), (DAVGetAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVGetAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVWriteAction)
          {
              int datasourceID = ((DAVWriteAction) action).getDatasource().getId();
              DAVWriteAction clonedAction = (DAVWriteAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVWriteFrame editDialog = new RBDAVWriteFrame( tcon, getRuleFrame().getCause(), (DAVWriteAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVWriteAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVDeleteAction)
          {
              int datasourceID = ((DAVDeleteAction) action).getDatasource().getId();
              DAVDeleteAction clonedAction = (DAVDeleteAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVDeleteFrame editDialog = new RBDAVDeleteFrame( tcon, getRuleFrame().getCause(), (DAVDeleteAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVDeleteAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVCreateFolderAction)
          {
              int datasourceID = ((DAVCreateFolderAction) action).getDatasource().getId();
              DAVCreateFolderAction clonedAction = (DAVCreateFolderAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVCreateFolderFrame editDialog = new RBDAVCreateFolderFrame( tcon, getRuleFrame().getCause(), (DAVCreateFolderAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVCreateFolderAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
          else if (action instanceof DAVPutAction)
          {
              int datasourceID = ((DAVPutAction) action).getDatasource().getId();
              DAVPutAction clonedAction = (DAVPutAction) action.clone();
              clonedAction.setEffect(effect);

              RBDAVPutFrame editDialog = new RBDAVPutFrame( tcon, getRuleFrame().getCause(), (DAVPutAction)action, globalVariables, localVariables, allVariables, parent);
              if ( editDialog.isChanged())
              {
                  getRuleFrame().setModified( true);
                  if (datasourceID != ((DAVPutAction) action).getDatasource().getId()) {
                      getRuleFrame().getReadLockHelper().releaseLock(clonedAction);
                      getRuleFrame().getReadLockHelper().acquireLock(action);
                  }
              }
          }
        }//launchActionProperties()

        //--------------------------------------------------------
        // Implementation of CellEditorListener
        //--------------------------------------------------------

        public void editingCanceled( ChangeEvent changeEvent)
        {
        }
        /**
         * Applies an in-place rename. The editor leaves the typed text as the selected node's user
         * object; empty text is rejected and both user object and name go back to the old name,
         * otherwise the name is set and the node reloaded so its row is redrawn.
         */
        public void editingStopped( ChangeEvent changeEvent)
        {
          // Reset the action name
          EffectAction action = (EffectAction) EffectFrame.this.tree.getSelectionPath().getLastPathComponent();
          // The cast expects the editor to have stored a String as the user object.
          String name = (String) action.getUserObject();
           String oldName = action.getName();
          if (name.length() == 0) {
            // User didn't enter anything. Set back to previous name
            RBOptionPane.showMessageDialog(null, "Cannot rename "+oldName+": You must type a valid action name", "Error Renaming Action", JOptionPane.ERROR_MESSAGE);
            action.setUserObject( oldName);
            action.setName(oldName);
          } else {
            action.setName( name);
            reloadNode(action);
          }
        } // editingStopped

        //--------------------------------------------------------
        // Implementation of KeyListener
        //--------------------------------------------------------
        public void keyPressed( KeyEvent event)
        {
      // Exact ctrl A, with no other modifier, selects rows 1 through rowCount - 1, leaving out row
      // 0, the root. Example: 5 visible rows give rows 1, 2, 3 and 4.
      if ( event.getKeyCode() == KeyEvent.VK_A && event.getModifiers() == KeyEvent.CTRL_MASK)
      {
        // ctrl+a pressed, select all the rows minus the root node.
        int[] rows = new  int[tree.getRowCount()-1];
        for ( int i=1; i<tree.getRowCount(); i++)
          rows[i-1] = i;
        tree.setSelectionRows( rows);
      }
        }

        public void keyReleased( KeyEvent event)
        {
        }

        public void keyTyped( KeyEvent event)
        {
        }

        /**
         * Vetoing collapse of the root keeps it always expanded; other nodes collapse normally.
         */
        public void treeWillCollapse( TreeExpansionEvent event) throws ExpandVetoException
        {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
          if ( node.isRoot()) {
        	  throw new ExpandVetoException(event);
          }
          
        }

        public void treeWillExpand( TreeExpansionEvent event) throws ExpandVetoException {  }

        /**
         * Every edit this frame reports funnels through here into undoManager, then
         * updateUndoButtons refreshes the buttons and reloads every frame's tree.
         */
        public void undoableEditHappened(UndoableEditEvent ev) {
            undoManager.addEdit(ev.getEdit());
            updateUndoButtons();
        }
    }

  //----------------------------------------------------------
  // Implementation of RBActions.
  //----------------------------------------------------------

    private class UndoAction extends RBAction {
        /**
         * Ctrl Z; undoes the last edit in this frame's undo manager.
         */
        public UndoAction() {
            super("Undo", RBResourceManager.getImageResource("edit_undo.gif"));
            this.putValue(SHORT_DESCRIPTION, "Undo last change");
            this.putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_Z, ActionEvent.CTRL_MASK, false));
        }

        /**
         * Any rename in progress on the selected frame is cancelled before the undo;
         * updateUndoButtons runs in finally, so the buttons refresh even when the undo throws.
         */
        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
        try {
            undoManager.undo();
            getRuleFrame().setModified(true);
        } catch(CannotUndoException ex) {
            ex.printStackTrace();
                } finally {
            updateUndoButtons();
        }
        }
    }
    private class RedoAction extends RBAction {
        public RedoAction() {
            super("Redo", RBResourceManager.getImageResource("edit_redo.gif"));
            this.putValue(SHORT_DESCRIPTION, "Redo last change");
            // Ctrl Y; redoes the most recently undone edit in this frame's undo manager.
            this.putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_Y, ActionEvent.CTRL_MASK, false));
        }

        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
        try {
            undoManager.redo();
            getRuleFrame().setModified(true);
        } catch(CannotUndoException ex) {
            ex.printStackTrace();
                } finally {
            updateUndoButtons();
        }
        }
    }
  /** Shows or hides line numbers for the effect frame. */
  private class ActionLineNumbersAction extends RBAction
  {
    public ActionLineNumbersAction() {
      super( "Line Numbers", null);
      putValue( SHORT_DESCRIPTION,
          "Toggle effect frame line numbers");
    }
    /**
     * Acts on the frame selected in the task pad, which can be a different frame from the one
     * owning this action; the other effect actions below resolve their target the same way.
     */
    public void actionPerformed( ActionEvent e) {
      EffectFrame effectFrame = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame());
      effectFrame.tree.cancelEditing();
      EffectFrame selectedFrame = (EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame();
      selectedFrame.toggleLineNumbers();
    }
  }

  /** Cut selected action(s) */
  private class ActionCutAction extends RBAction {
      public ActionCutAction() {
          super("Cut", RBResourceManager.getImageResource("edit_cut.gif"));
          putValue(SHORT_DESCRIPTION, "Cut selected action(s)");
          putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false));
      }
      public void actionPerformed(ActionEvent e) {
          EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
          effectFrame.tree.cancelEditing();
          EffectFrame selectedFrame = (EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame();
          // Passing true disables the cut nodes until a paste removes them.
          selectedFrame.cutAction(true);
      }
  }

  /** Copy selected action(s) */
  private class ActionCopyAction extends RBAction<EffectAction> {
        public ActionCopyAction() {
            super("Copy", RBResourceManager.getImageResource("edit_copy.gif"));
            putValue(SHORT_DESCRIPTION, "Copy selected action(s)");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
        }
        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
            EffectFrame selectedFrame = (EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame();
            selectedFrame.copyAction();
        }
    }

    /** Paste selected action(s) */
    private class ActionPasteAction extends RBAction<EffectAction> {
      public ActionPasteAction() {
            super("Paste", RBResourceManager.getImageResource("edit_paste.gif"));
            putValue(SHORT_DESCRIPTION, "Paste selected action(s)");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false));
        }
        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
            EffectFrame selectedFrame = (EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame();
            // Pastes relative to the action's selected item, which the popup's updateActions
            // supplies from the tree selection.
            selectedFrame.pasteAction((DefaultMutableTreeNode)getSelectedItem());
          getRuleFrame().setModified( true);
        }
    }

    /** Rename selected action */
    private class ActionRenameAction extends RBAction {
      public ActionRenameAction() {
            super("Rename", RBResourceManager.getImageResource("edit_rename.gif"));
            putValue(SHORT_DESCRIPTION, "Rename selected action");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        }
        public void actionPerformed(ActionEvent e) {
            EffectFrame selectedFrame = (EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame();
            TreePath tp = selectedFrame.tree.getSelectionPath();
          // The tree is made editable and editing starts on the selected path; editingStopped
          // later checks the new name.
          selectedFrame.tree.setEditable( true);
            selectedFrame.tree.startEditingAtPath( tp);
          getRuleFrame().setModified( true);
        }
    }

  /** Delete selected action */
  private class ActionDeleteAction extends RBAction<EffectAction> {
    public ActionDeleteAction() {
      super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
      putValue(SHORT_DESCRIPTION, "Delete selected action");
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    /**
     * Each selected action is removed with its own remove edit, which holds its parent and index
     * for undo, and is logged; after each removal the row above the first entry of
     * getSelectionRows is selected, so a first row of 4 selects row 3.
     */
    public void actionPerformed(ActionEvent e) {
      EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
      effectFrame.tree.cancelEditing();

      for(Iterator i = getSelectedItems().iterator(); i.hasNext(); ) {
            EffectAction action = (EffectAction)i.next();
        EffectAction parent = (EffectAction) action.getParent();
        int index = parent.getIndex(action);
        int row = 1;
        if(effectFrame.tree.getSelectionRows() != null) {
            row = effectFrame.tree.getSelectionRows()[0];
              }
        ((DefaultTreeModel) effectFrame.tree.getModel()).removeNodeFromParent(action);
        effectFrameListener.undoableEditHappened( new UndoableEditEvent( effectFrame.tree,
          new TreeRemoveUndoableEdit( effectFrame.tree, effectFrame, parent, index, action)));
        effectFrame.tree.setSelectionRow(row - 1);
        String effectName = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame()).getEffect().getName();
        getRuleFrame().addLogEntry( effectName + " | action '" + action.getName() + "' deleted");
      }
      getRuleFrame().setModified( true);
    }
  }

  /** Enable selected action(s) */
  private class ActionEnableAction extends RBAction<EffectAction> {
          private UndoableEditListener listener;
          public ActionEnableAction() {
            super("Enable", RBResourceManager.getImageResource("status_green.gif"));
            putValue(SHORT_DESCRIPTION, "Enable selected action(s)");
        }
        public void actionPerformed(ActionEvent e) {
      EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
      effectFrame.tree.cancelEditing();

      // Each action gets its own ActionStateUndoableEdit; the popup then re-evaluates enablement,
      // so for a single selection Enable turns off and Disable turns on.
      for( EffectAction action : getSelectedItems()) {
          action.setEnabled( true);
          effectFrameListener.undoableEditHappened( new UndoableEditEvent( action,
            new ActionStateUndoableEdit( action, true)));

            String effectName = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame()).getEffect().getName();

            getRuleFrame().addLogEntry( effectName + " | action '" + action.getName() + "' enabled");
          }
      actionPopupMenu.updateActions(getSelectedItems(), getTCon());
      getRuleFrame().setModified( true);
        }
    }

  /** Disable selected action(s) */
  private class ActionDisableAction extends RBAction<EffectAction> {
      private UndoableEditListener listener;
      public ActionDisableAction() {
            super("Disable", RBResourceManager.getImageResource("status_red.gif"));
            putValue(SHORT_DESCRIPTION, "Disable selected action(s)");
        }
        /**
         * Mirror of ActionEnableAction: disables each selected action, records a state edit, logs
         * it and re-evaluates enablement.
         */
        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
            for(Iterator i = getSelectedItems().iterator(); i.hasNext(); ) {
                EffectAction action = (EffectAction)i.next();
                action.setEnabled( false);
                effectFrameListener.undoableEditHappened( new UndoableEditEvent( action,
            new ActionStateUndoableEdit( action, false)));
                String effectName = ((EffectFrame)getRuleFrame().getTaskPadPane().getSelectedFrame()).getEffect().getName();
                getRuleFrame().addLogEntry( effectName + " | action '" + action.getName() + "' disabled");
            }
            actionPopupMenu.updateActions(getSelectedItems(), getTCon());
            getRuleFrame().setModified( true);
        }
    }

  /**
   * View selected action properties
   */
  private class ActionPropertiesAction extends RBAction<EffectAction>
  {
      public ActionPropertiesAction()
      {
          super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
          putValue(SHORT_DESCRIPTION, "View action properties");
      }

        /**
         * Routes to the selected frame's listener, so the dialog uses that frame's effect and
         * variables.
         */
        public void actionPerformed(ActionEvent e) {
            EffectFrame effectFrame = ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame());
            effectFrame.tree.cancelEditing();
            ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame()).effectFrameListener.launchActionProperties( getSelectedItem());
        }
    }

  private class ActionInsertElseIfBranchAction extends RBAction<EffectAction>
  {
      public ActionInsertElseIfBranchAction()
      {
          super("Insert ElseIf Branch", RBResourceManager.getImageResource("blankIcon.gif"));
          putValue(SHORT_DESCRIPTION, "Add an ElseIf Branch under selected IfThen Action");
      }

        /**
         * addBranch(false) opens the If/Then dialog for a new ElseIf branch.
         */
        public void actionPerformed(ActionEvent e) {
            ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame()).addBranch(false);
          getRuleFrame().setModified( true);
        }
    }

  /**
   * Add Else Branch for selected action
   */
  private class ActionAddElseBranchAction extends RBAction<EffectAction>
  {
      public ActionAddElseBranchAction()
      {
          super("Add Else Branch", RBResourceManager.getImageResource("blankIcon.gif"));
          putValue(SHORT_DESCRIPTION, "Add an Else Branch for selected IfThen Action");
      }

        /**
         * addBranch(true) appends a plain Else branch without opening a dialog.
         */
        public void actionPerformed(ActionEvent e) {
            ((EffectFrame) getRuleFrame().getTaskPadPane().getSelectedFrame()).addBranch(true);
          getRuleFrame().setModified( true);
        }
    }

    //----------------------------------------------------------
  // Implementation of EffectFrame PopupMenu
  //----------------------------------------------------------
  private class ActionPopupMenu extends RBPopupMenu {
    /**
     * Holds all ten effect actions in groups split by four separators; the same Action objects
     * also back the menu bar and toolbar.
     */
    public ActionPopupMenu() {
      addItem( actionCutAction);
      addItem( actionCopyAction);
      addItem( actionPasteAction);
      addSeparator();
      addItem( actionRenameAction);
      addItem( actionDeleteAction);
      addSeparator();
      addItem( actionEnableAction);
      addItem( actionDisableAction);
      addSeparator();
      addItem( actionInsertElseIfAction);
      addItem( actionAddElseAction);
      addSeparator();
      addItem( actionPropsAction);
    }

    /**
     * Rules run in order, so later steps override earlier ones. Paste needs a non-empty clipboard
     * and a recorded appliance. No selection disables every action except paste and the branch
     * actions, which keep their state. Several selected disable the branch actions, rename and
     * properties. For a single selection, the branch actions are offered only for IfThen or branch
     * nodes, and properties for everything but Stop, Break, Next and IfThen. The root then
     * disables the rest except paste and the branch actions.
     */
    public void updateActions( Set<?> selectedItems, TsunamiConn tcon) {
      super.updateActions( selectedItems, tcon);
      if ( !TClipboard.getInstance().isEmpty() && Global.lastRuleClipBoardApplianceID != null) {
        actionPasteAction.setEnabled( true);
      } else {
        actionPasteAction.setEnabled( false);
      }

      if(selectedItems.size() == 0) {
        actionCutAction.setEnabled(false);
        actionCopyAction.setEnabled(false);
        actionRenameAction.setEnabled(false);
        actionDeleteAction.setEnabled(false);
        actionEnableAction.setEnabled(false);
        actionDisableAction.setEnabled(false);
      	actionPropsAction.setEnabled(false);
      	return;
      }

      // With several selected, only the first in selection order is checked by the root test
      // further down.
      EffectAction action = (EffectAction) selectedItems.iterator().next();

      if(selectedItems.size() != 1) {
      	actionInsertElseIfAction.setEnabled(false);
      	actionAddElseAction.setEnabled(false);
        actionRenameAction.setEnabled(false);
      	actionPropsAction.setEnabled(false);
        // Enable and Disable both stay available for a multi-selection, whatever each action's
        // state.
        actionEnableAction.setEnabled(true);
        actionDisableAction.setEnabled(true);
      }
      else {
        if(action instanceof BranchAction || action instanceof IfThenAction) {
          actionInsertElseIfAction.setEnabled(true);
          actionAddElseAction.setEnabled(true);
          if(action instanceof BranchAction) {
            // A branch of type 2 turns off both branch actions; for any other branch, Add Else is
            // offered only while the parent IfThen has no branch of type 2.
            if(((BranchAction)action).getType() == 2) {
              actionInsertElseIfAction.setEnabled( false);
              actionAddElseAction.setEnabled( false);
            }
            else if ( ((IfThenAction)action.getParent()).hasBranch( 2)) {
              actionAddElseAction.setEnabled( false);
            }
          }
          else if ( ((IfThenAction)action).hasBranch( 2)) {
            actionAddElseAction.setEnabled( false);
          }
        }
        else {
          actionInsertElseIfAction.setEnabled(false);
          actionAddElseAction.setEnabled(false);
        }

        if(action instanceof StopAction || action instanceof BreakAction
          || action instanceof NextAction || action instanceof IfThenAction) {
          actionPropsAction.setEnabled(false);
        }
        else {
          actionPropsAction.setEnabled(true);
        }

        // Exactly one of Enable and Disable is on, opposite to the action's current state.
        if(action.isEnabled()) {
          actionEnableAction.setEnabled(false);
          actionDisableAction.setEnabled(true);
        }
        else {
          actionEnableAction.setEnabled(true);
          actionDisableAction.setEnabled(false);
        }
      }

      if(action.isRoot() ) {
        actionCutAction.setEnabled(false);
        actionCopyAction.setEnabled(false);
        actionRenameAction.setEnabled(false);
        actionDeleteAction.setEnabled(false);
        actionEnableAction.setEnabled(false);
        actionDisableAction.setEnabled(false);
      	actionPropsAction.setEnabled(false);
      }
      else {
        actionCutAction.setEnabled(true);
        actionCopyAction.setEnabled(true);
        actionRenameAction.setEnabled(true);
        actionDeleteAction.setEnabled(true);

      	// A branch of type 0 can be cut, copied and renamed but not deleted.
      	if(action instanceof BranchAction
          && (((BranchAction) action).getType() == 0)) {
          actionDeleteAction.setEnabled(false);
        }
      }

    }

  }

}//EffectFrame class
