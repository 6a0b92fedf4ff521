/*
 * Builds a modal dialog in which the user maps each node of a datasource binding's dependency tree
 * onto a table, column or datasource picked from a database tree. Selection events from the
 * database tree (dbTree) and the dependency tree-table (treeTable) call updateButtons, which
 * builds a fresh SelectionState snapshot and enables or disables the Map and Unmap buttons. The
 * four mapping buttons go through actionPerformed to BindManager, which changes bindings and calls
 * bindingChanged back here. A status console below shows the bindings, and clicking a binding in
 * either view selects and scrolls to it in both. Callers construct the dialog, call getResult to
 * show it and wait, then read getBinding and isDirty.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBButton;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDBTableTreePane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.TableBinding;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * ExplicitBindDialog provides a GUI for explicitly mapping the dependency
 * tree of an object to the appropriate database tables and fields.
 */
public class ExplicitBindDialog extends JDialog
                                implements TreeSelectionListener, ListSelectionListener, ActionListener,
                                           BindingChangeListener
{
  /**
   * Values getResult can return. Only the OK button stores RESULT_OK.
   */
  public static final int RESULT_OK = 0;
  public static final int RESULT_CANCEL = 1;

  //================================================================================
  // Member Variables
  //================================================================================

  private TsunamiConn tcon;                           // Connection to the server
  /**
   * Binding given by the caller. init reads its bind object as the Datasource for dbTree and
   * builds dependencyModel from it. Map All later replaces the model root, so getBinding reads the
   * model instead of this field.
   */
  private DatasourceBinding dsBinding;                // Explicit mapping for the object

  // GUI components

  private PrettyButton mapAllButton;                  // Replace all bindings with an automatic mapping of the dependency tree
  private PrettyButton mapButton;                     // Bind the row of treeTable to the object/field selected from dbTree
  private PrettyButton unmapButton;                   // Remove the binding of the selected table row
  private PrettyButton unmapAllButton;                // Remove all bindings

  private RBDBTableTreePane dbTree;                    // The tree used to select objects from which to create bindings
  private DependencyTree treeTable;           // Displays a list of Effect/CauseFields in a tree
  private JScrollPane treeTablePane;                  // The container for the treeTable
  /**
   * Aggregate status table built on the same model and manager as treeTable. A double click on one
   * of its rows selects that binding in both views.
   */
  private BindStatusConsole console;
  private JScrollPane consolePane;

  // Models

  private DependencyModel dependencyModel;
  /**
   * Shared by dependencyModel, treeTable and console. It holds the dirty flag and performs bind
   * and unbind. It reports each change back through bindingChanged.
   */
  private BindManager bindManager;

  // Data

  private JButton okButton;
  private JButton cancelButton;

  /**
   * Assigned only by the OK and Cancel buttons. If neither runs, it keeps its initial value,
   * RESULT_CANCEL.
   */
  private int result = RESULT_CANCEL;                 // RESULT_OK if the user presses OK, RESULT_CANCEL if the user hits cancel.

  //================================================================================
  // Constructors
  //================================================================================

  /**
   * @param owner The parent dialog.
   * @param tcon The connection object to the server.
   * @param dsBinding The explicit mapping for the object.
   */
  public ExplicitBindDialog(Dialog owner, TsunamiConn tcon, DatasourceBinding dsBinding)
  {
    // The true flag makes the dialog modal, so setVisible(true) in getResult does not return until
    // a button hides the dialog.
    super(owner, "Explicit Datasource Map", true);

    this.tcon = tcon;
    this.dsBinding = dsBinding;

    // init reads tcon and dsBinding, so both must be assigned before this call.
    init();
  }

  /**
   * @param owner The parent frame.
   * @param tcon The connection object to the server.
   * @param dsBinding The explicit mapping for the object.
   */
  public ExplicitBindDialog(Frame owner, TsunamiConn tcon, DatasourceBinding dsBinding)
  {
    super(owner, "Explicit Datasource Map", true);

    this.tcon = tcon;
    this.dsBinding = dsBinding;

    init();
  }

  private void init()
  {
    // The bind object of the passed binding must be a Datasource, or this cast throws
    // ClassCastException.
    dbTree = new RBDBTableTreePane(tcon, (Datasource)dsBinding.getBindObject());
    dbTree.setBackground(Color.WHITE);
    dbTree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    dbTree.setPreferredSize(new Dimension(200, 400));
    // Single selection lets SelectionState read the one selected node through getSelectionPath.
    dbTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // BindManager is created before the model, tree-table and console because each of their
    // constructors takes it. It is given the root node of the database tree's model.
    bindManager = new BindManager(this, (DefaultMutableTreeNode)dbTree.getTree().getModel().getRoot());

    dependencyModel = new DependencyModel(dsBinding, bindManager);
    treeTable = new DependencyTree(dependencyModel, bindManager);
    BindingTableMouseListener clickListener = new BindingTableMouseListener();
    treeTable.addMouseListener(clickListener);
    treeTable.setBackground(Color.WHITE);
    treeTablePane = treeTable.getScrollPane();
    treeTablePane.setPreferredSize(new Dimension(treeTable.getPreferredSize().width+22, 350));
    // Minimum height fits four rows plus 4 pixels. With 16-pixel rows that is 68.
    treeTablePane.setMinimumSize(new Dimension(0, treeTable.getRowHeight()*4+4));
    treeTablePane.setBackground(Color.WHITE);
    treeTablePane.getViewport().setBackground(Color.WHITE);
    treeTablePane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    treeTablePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    treeTablePane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new JButton(""));
    treeTablePane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, new JButton(""));

    // Create the mapping buttons panel
    JPanel mappingPanel = createMappingPanel();
    // Sets the initial Map and Unmap states before any selection event arrives. It must run after
    // createMappingPanel, which creates the buttons it touches.
    updateButtons();

    // Listeners are added only after every component exists, because each handler reaches into
    // dbTree, treeTable and console.
    dbTree.getTree().getSelectionModel().addTreeSelectionListener(this);
    treeTable.getSelectionModel().addListSelectionListener(this);
    bindManager.addBindingChangeListener(this);

    JSplitPane treePane = new RBInterposedSplitPane(JSplitPane.HORIZONTAL_SPLIT, dbTree, treeTablePane, mappingPanel);
    // Starting height of the top split is the mapping panel's preferred height plus 50 pixels. The
    // row sizes in createMappingPanel fix that preferred height.
    int treePaneStartHeight = mappingPanel.getPreferredSize().height + 50;
    treePane.setPreferredSize(new Dimension(treePane.getPreferredSize().width, treePaneStartHeight));

    treePane.setDividerSize(5);

    console = new BindStatusConsole(dependencyModel, bindManager);
    console.addMouseListener(clickListener);
    consolePane = console.getScrollPane();
    consolePane.setBackground(Color.WHITE);
    consolePane.getViewport().setBackground(Color.WHITE);
    consolePane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, new JButton(""));
    TitledBorder consoleBorder = BorderFactory.createTitledBorder("Aggregate Status");
    consoleBorder.setTitleColor(Color.GRAY);
    consolePane.setBorder(consoleBorder);
    int consolePaneMinHeight = console.getRowHeight()*2 +
            consoleBorder.getBorderInsets(console).top + consoleBorder.getBorderInsets(console).bottom;
    int scrollBarThickness = consolePane.getHorizontalScrollBar().getPreferredSize().height;
    int consolePaneStartWidth = treePane.getPreferredSize().width;
    // Console start height is four rows plus the title border's top and bottom insets, the
    // horizontal scroll bar height and 2 pixels. For example, 16-pixel rows, 20 pixels of insets
    // and a 17-pixel bar give 64 + 20 + 17 + 2 = 103.
    int consolePaneStartHeight  = 
            4*console.getRowHeight() +
            consoleBorder.getBorderInsets(console).top + consoleBorder.getBorderInsets(console).bottom 
            + scrollBarThickness
            + 2;
    // The minimum equals the start height, so dragging the vertical divider cannot shrink the
    // console below its opening size.
    consolePane.setMinimumSize(new Dimension(0, consolePaneStartHeight));
    consolePane.setPreferredSize(new Dimension(consolePaneStartWidth, consolePaneStartHeight));

    JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePane, consolePane);
    centerPane.setDividerSize(5);
    centerPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
    // Preferred height is the sum of both panes' start heights and the divider. Setting the
    // divider at treePaneStartHeight opens the top pane at exactly its start height.
    int centerPaneStartHeight = treePaneStartHeight + centerPane.getDividerSize() + consolePaneStartHeight;
    centerPane.setPreferredSize(new Dimension(centerPane.getPreferredSize().width, centerPaneStartHeight));
    centerPane.setDividerLocation(treePaneStartHeight);

    okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // result is stored before the dialog is hidden because getResult reads it as soon as
        // setVisible(false) ends the modal wait.
        result = RESULT_OK;
        setVisible(false);
        dispose();
      }
    });

    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // With no unsaved changes Cancel closes at once. Otherwise only a Yes answer closes the
        // dialog.
        boolean doCancel = true;

        // Give the user a warning if unsaved changes exist
        if (bindManager.isDirty())
        {
          String title = "Confirm Cancel";
          String message = "<html>All changes will be lost. Cancel explicit datasource map?</html>";
          JLabel messageLabel = new JLabel(message);
          messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN));
          // No, or closing the prompt, keeps the dialog open.
          if (JOptionPane.showConfirmDialog(ExplicitBindDialog.this,
                                            messageLabel,
                                            title,
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            doCancel = false;
        }

        if (doCancel)
        {
          result = RESULT_CANCEL;
          setVisible(false);
          dispose();
        }
      }
    });

    // OK and Cancel sit right-aligned beneath the split panes.
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 3, 3));
    mainPanel.add(centerPane, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().add(mainPanel);

    // Sizes the dialog from the preferred sizes set above.
    pack();
  }

  /** Creates the panel which handles mapping a dependency tree to fields in a database.
   *
   */
  private JPanel createMappingPanel()
  {
    // The layout has one 60-pixel column between 5-pixel borders. Rows repeat a 38-pixel button
    // row, a 12-pixel label row and a 15-pixel gap. Buttons use rows 1, 4, 7 and 10 and their
    // labels use rows 2, 5, 8 and 11. Adding a button means inserting rows into size and shifting
    // these constraint strings.
    double border = 5;

    double[][] size = { {border, 60, border},
                        {10, 38, 12, 15, 38, 12, 15, 38, 12, 15, 38, 12, 20} };
    JPanel panel = new JPanel(new TableLayout(size));

    mapAllButton = new PrettyButton("Automap all fields",
                                    RBResourceManager.getImageResource("move_all.gif"),
                                    RBResourceManager.getImageResource("move_all_select.gif"),
                                    RBResourceManager.getImageResource("move_all_click.gif"),
                                    RBResourceManager.getImageResource("move_all_disable.gif"));
    // All four buttons share this dialog's actionPerformed, which tells them apart by event
    // source.
    mapAllButton.addActionListener(this);
    panel.add(mapAllButton, "1,1");
    panel.add(new ToolbarLabel("<html><center>Map All</center></html>"), "1,2");

    mapButton = new PrettyButton("Map selected fields",
                                    RBResourceManager.getImageResource("move_single.gif"),
                                    RBResourceManager.getImageResource("move_single_select.gif"),
                                    RBResourceManager.getImageResource("move_single_click.gif"),
                                    RBResourceManager.getImageResource("move_single_disable.gif"));
    mapButton.addActionListener(this);
    panel.add(mapButton, "1,4");
    panel.add(new ToolbarLabel("<html><center>Map</center></html>"), "1,5");

    unmapButton = new PrettyButton("Unmap selected field",
                                    RBResourceManager.getImageResource("remove_single.gif"),
                                    RBResourceManager.getImageResource("remove_single_select.gif"),
                                    RBResourceManager.getImageResource("remove_single_click.gif"),
                                    RBResourceManager.getImageResource("remove_single_disable.gif"));
    unmapButton.addActionListener(this);
    panel.add(unmapButton, "1,7");
    panel.add(new ToolbarLabel("<html><center>Unmap</center></html>"), "1,8");

    unmapAllButton = new PrettyButton("Unmap all fields",
                                    RBResourceManager.getImageResource("remove_all.gif"),
                                    RBResourceManager.getImageResource("remove_all_select.gif"),
                                    RBResourceManager.getImageResource("remove_all_click.gif"),
                                    RBResourceManager.getImageResource("remove_all_disable.gif"));
    unmapAllButton.addActionListener(this);
    panel.add(unmapAllButton, "1,10");
    panel.add(new ToolbarLabel("<html><center>Unmap All</center></html>"), "1,11");

    return panel;
  }

  /** Show the dialog until the user confirms or cancels, then return the result.
   */
  public int getResult()
  {
    // Center the dialog over its owner
    setLocationRelativeTo(getOwner());
    // Because the dialog is modal, this call returns only after OK, Cancel or another close hides
    // the window.
    setVisible(true);

    return result;
  }

  public DatasourceBinding getBinding()
  {
    // Reads the model root, not the dsBinding field, because doMapAll installs a new root through
    // setDatasourceBinding.
    return (DatasourceBinding)dependencyModel.getRoot();
  }

  public boolean isDirty()
  {
    // Delegates to BindManager, which holds the one dirty flag also read by the Cancel and Map All
    // prompts.
    return bindManager.isDirty();
  }
  
  public void setDirty(boolean isDirty)
  {
    bindManager.setDirty(isDirty);
  }
  
  //================================================================================
  // ActionListener implementation
  //================================================================================

  public void actionPerformed(ActionEvent e)
  {
    // Compares the source by identity against each mapping button. Events from any other source
    // are ignored.
    if (e.getSource() == mapAllButton)
      doMapAll();
    else if (e.getSource() == mapButton)
      doMap();
    else if (e.getSource() == unmapButton)
      doUnmap();
    else if (e.getSource() == unmapAllButton)
      doUnmapAll();
  }

  //================================================================================
  // BindingChangeListener implementation
  //================================================================================

  public void bindingChanged(Binding binding)
  {
    // A change may give or take away a bind object on the selected row, so the buttons are
    // recomputed.
    updateButtons();
  }
  
  //================================================================================
  // TreeSelectionListener implementation
  //================================================================================

  public void valueChanged(TreeSelectionEvent e)
  {
    updateButtons();
  }

  //================================================================================
  // ListSelectionListener implementation
  //================================================================================

  public void valueChanged(ListSelectionEvent e)
  {
    updateButtons();

    // A selection in treeTable is mirrored into the console. If the console has no entry for the
    // binding, its selection is cleared.
    int selectedRow = treeTable.getSelectedRow();
    if (selectedRow != -1)
    {
      Binding selection = (Binding)treeTable.nodeForRow(selectedRow);
      selectBinding(selection);
    }
  }
  
  /**
   * A collection of flags that reflect the state of the selected tree nodes
   */
  private class SelectionState 
  {
    public RBObject objectSelection;             // The table/column/datasource currently selected from dbTree
    public int objectSelectionID;                // The ID of objectSelection, or -1 if objectSelection is null
    public Binding bindingSelection;               // The binding currently selected from the treeTable
    /**
     * Bind object of bindingSelection. It is null when no row is selected or the selected binding
     * is not bound.
     */
    public RBObject bindingSelectionBindObject;
    public int bindingSelectionBindObjectID;     // The ID of bindingSelection's bindObject, or -1 if bindingSelection's bindObject is null
    public boolean bothSelected;                 // Both objectSelection and bindingSelection exist
    public boolean typesMatch;                   // objectSelection and bindingSelection are both Tables, Columns or Datasources
    public boolean bindingSelectionIsCause;      // bindingSelection exists and can behave as a cause field
    public boolean bindingSelectionIsEffect;     // bindingSelection exists and can behave as an effect field
    public boolean bindAllowed;                  // bindingSelection and objectSelection may legally be bound
    public boolean sameObject;                   // bindingSelection and objectSelection are bindings to representations of the same object

    public SelectionState()
    {
      // Save a pointer to the current object and binding selection
      TreePath treeSelectionPath = dbTree.getTree().getSelectionPath();
      // A selected node that is not an RBDBTableTreeNode counts as no object selection.
      if (treeSelectionPath != null && !(treeSelectionPath.getLastPathComponent() instanceof RBDBTableTreePane.RBDBTableTreeNode))
        treeSelectionPath = null;
      objectSelection = (treeSelectionPath != null && (treeSelectionPath.getLastPathComponent() instanceof RBDBTableTreePane.RBDBTableTreeNode))
                        ? (RBObject)((RBDBTableTreePane.RBDBTableTreeNode)treeSelectionPath.getLastPathComponent()).getValue() : null;
      objectSelectionID = (objectSelection != null) ? objectSelection.getId() : -1;

      int tableSelectionRow = treeTable.getSelectedRow();
      bindingSelection = tableSelectionRow != -1 ? (Binding)treeTable.nodeForRow(tableSelectionRow) : null;
      bindingSelectionBindObject = (bindingSelection != null) ? bindingSelection.getBindObject() : null;
      bindingSelectionBindObjectID = (bindingSelectionBindObject != null) ? bindingSelectionBindObject.getId() : -1;

      // Initialize the state flags
      bothSelected = objectSelection != null && bindingSelection != null;

      // Pairs are accepted by kind only. For example, a TableBinding row with a Column selected
      // gives false, which keeps Map disabled.
      typesMatch = bothSelected &&
        (bindingSelection instanceof TableBinding && objectSelection instanceof Table ||
         bindingSelection instanceof FieldBinding && objectSelection instanceof Column ||
         bindingSelection instanceof DatasourceBinding && objectSelection instanceof Datasource);

      bindingSelectionIsCause = bindingSelection != null && isCause(bindingSelection);
      bindingSelectionIsEffect = bindingSelection != null && isEffect(bindingSelection);

      // Bindings other than FieldBinding need only matching types. A FieldBinding also needs the
      // column to be valid for a role its dependency uses. For example, a dependency used only in
      // causes needs isValidCauseField. The Column casts hold because typesMatch pairs
      // FieldBinding only with Column.
      bindAllowed = typesMatch &&
        (!(bindingSelection instanceof FieldBinding) ||
         bindingSelectionIsCause && ((Column)objectSelection).isValidCauseField() ||
         bindingSelectionIsEffect && ((Column)objectSelection).isValidEffectField());

      sameObject = typesMatch && objectSelectionID == bindingSelectionBindObjectID;
    }

    /**
     * Assumes every FieldBinding carries a FieldDependency. Any other dependency type makes the
     * cast throw ClassCastException.
     */
    private boolean isCause(Binding binding)
    {
      if (!(binding instanceof FieldBinding))
        return false;

      return ((FieldDependency)binding.getDependency()).isUsedInCause();
    }

    private boolean isEffect(Binding binding)
    {
      if (!(binding instanceof FieldBinding))
        return false;

      return ((FieldDependency)binding.getDependency()).isUsedInEffect();
    }

    public String toString()
    {
      // Dumps every flag, for use in trace output while debugging selection state.
      String str = "[objectSelection = " + objectSelection +
                   " objectSelectionID = " + objectSelectionID +
                   " bindingSelection = " + bindingSelection +
                   " bindingSelectionBindObject = " + bindingSelectionBindObject +
                   " bindingSelectionBindObjectID = " + bindingSelectionBindObjectID +
                   " bothSelected = " + bothSelected +
                   " typesMatch = " + typesMatch +
                   " bindingSelectionIsCause = " + bindingSelectionIsCause +
                   " bindingSelectionIsEffect = " + bindingSelectionIsEffect +
                   " bindAllowed = " + bindAllowed +
                   " sameObject = " + sameObject +
                   " bindingSelection = " + bindingSelection + "]";
      return str;
    }
  }

  /**
   * Returns true if binding mutable, false if it is immutable
   */
  private boolean bindingIsMutable(Binding binding)
  {
    // A null binding means no row is selected. A DatasourceBinding cannot be mapped or unmapped
    // through the single-row buttons.
    return binding != null && !(binding instanceof DatasourceBinding);
  }

  /**
   * Update the state of the gui buttons to reflect the state of the table and
   * object selections.
   */
  private void updateButtons()
  {
    // The snapshot is rebuilt on every call from the live selections and is never cached.
    SelectionState ss = new SelectionState();

    // Map needs a legal pairing and a mutable binding. Map All and Unmap All are never disabled
    // here.
    if (ss.bindAllowed && bindingIsMutable(ss.bindingSelection))
      mapButton.setEnabled(true);
    else
      mapButton.setEnabled(false);

    // Unmap needs a mutable binding that is already bound.
    if (ss.bindingSelectionBindObject != null && bindingIsMutable(ss.bindingSelection))
      unmapButton.setEnabled(true);
    else
      unmapButton.setEnabled(false);
  }

  private boolean showMapAllWarning = true;
  /**
   * Replaces the whole model root with a binding the server builds for the same dependency and
   * datasource. The user is asked first only when changes are unsaved.
   */
  private void doMapAll()
  {
    boolean doMap = true;
    // Give the user a warning if unsaved changes exist
    if (isDirty() && showMapAllWarning)
    {
      String title = "Confirm Map All";
      String message = "<html>All changes will be discarded. Do you wish to continue?</html>";
      JLabel messageLabel = new JLabel(message);
      messageLabel.setFont(messageLabel.getFont().deriveFont(Font.PLAIN));
      JCheckBox checkBox = new JCheckBox("Do not show this message again");
      JPanel messageComponent = new JPanel(new BorderLayout());
      messageComponent.add(messageLabel, BorderLayout.CENTER);

      // No or closing the prompt skips the automap.
      if (JOptionPane.showConfirmDialog(this,
                                        messageComponent,
                                        title,
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
        doMap = false;
    }

    if (!doMap)
      return;

    try
    {
      DatasourceBinding oldDSBinding = (DatasourceBinding)dependencyModel.getRoot();
      // Asks the server for an automatic binding of the root's DatasourceDependency to its
      // Datasource. The exceptions handled below can come from this call.
      DatasourceBinding newDSBinding = tcon.getBinding((DatasourceDependency)oldDSBinding.getDependency(),
                                                       (Datasource)oldDSBinding.getBindObject());
      // Dirty is set after the swap because the new root differs from what the caller passed in.
      // Cancel will then prompt, and getBinding returns this new root.
      dependencyModel.setDatasourceBinding(newDSBinding);
      bindManager.setDirty(true);
      // Every row is new, so the tree is expanded and the column widths recomputed before the
      // console refreshes.
      treeTable.expandTree();
      treeTable.adjustColumnWidths(true);

      // Refresh the display
      console.refresh();
    }
    catch (ConnectException e)
    {
      // A connection failure leaves the old root in place and reports the server's message.
      RBOptionPane.showMessageDialog(this,
          "Could not automap because the selected datasource could not be contacted.<br>Error reported: " + e.getMessage(),
          "Could not connect",
          JOptionPane.ERROR_MESSAGE);
      Trace.warn("RemoteSQLException: " + e.getMessage());
    }
    catch (ExpiredSessionException e)
    {
      // If the session is renewed, the whole method runs again, including the dirty prompt when
      // changes are still unsaved.
      if (RBException.handleExpiredSessionException(e, tcon))
        doMapAll();
    }
    catch (AuthorizationException e)
    {
      RBException.handleAuthorizationException(e);
    }
    catch (UnexpectedException e)
    {
      RBException.handleGlobalError(e);
    }
  }

  private boolean showMapTableWarning = true;
  /**
   * Should be called when the "map" button is pressed on the gui
   */
  private void doMap()
  {
    // Rechecks the selection when the button is clicked instead of relying on the button state. It
    // binds only matching types on a mutable binding.
    SelectionState ss = new SelectionState();
    if (ss.typesMatch && bindingIsMutable(ss.bindingSelection))
      bindManager.doBind(ss.bindingSelection, ss.objectSelection);
  }

  private void doUnmap()
  {
    // Unbinds only a mutable binding that is already bound, the same test that enables the Unmap
    // button.
    SelectionState ss = new SelectionState();
    if (ss.bindingSelectionBindObject != null && bindingIsMutable(ss.bindingSelection))
      bindManager.doUnbind(ss.bindingSelection);
  }

  private void doUnmapAll()
  {
    // Passes the model root, the DatasourceBinding that bindingIsMutable rejects for single
    // unmapping, so BindManager works on the whole tree from its top.
    bindManager.doUnbind((Binding)dependencyModel.getRoot());
  }

  /**
   * Matches rows by reference, and only the first match in each table is used. If treeTable has no
   * match, its selection is left as it was.
   */
  private void selectBinding(Binding binding)
  {
    // Select this binding in the display
    for (int i = 0; i < treeTable.getModel().getRowCount(); i++)
      if (treeTable.nodeForRow(i) == binding)
      {
        selectAndShowTableRow(treeTable, i, treeTablePane.getViewport());
        break;
      }
    boolean entryExists = false;
    for (int i = 0; i < console.getModel().getRowCount(); i++)
      if (console.getBindingAtRow(i) == binding)
      {
        selectAndShowTableRow(console, i, consolePane.getViewport());
        entryExists = true;
        break;
      }
    // Clears the console so it does not keep highlighting a binding other than the one just
    // chosen.
    if (!entryExists)
      console.clearSelection();
  }

  private void selectAndShowTableRow(JTable table, int row, JViewport viewport)
  {
    // Changes the selection only when it differs. When this is reached from treeTable's own
    // selection listener, the row is already selected and the selection model is left alone.
    if (table.getSelectedRow() != row)
      table.setRowSelectionInterval(row, row);

    Rectangle viewRect = viewport.getViewRect();
    // Assumes every row has the same height. Row 5 with 16-pixel rows spans pixels 80 to 95. In a
    // 64-pixel view at y 0, botY 95 is past the edge, so the view moves to 95 - 64 + 1 = 32 and
    // shows pixels 32 to 95.
    int topY = (row)*table.getRowHeight();
    int botY = (row+1)*table.getRowHeight()-1;
    // If the row is above the view, scroll so its top is the first visible pixel. If it is below,
    // scroll so its last pixel sits at the bottom edge: with a 100-pixel view, botY 63 gives view
    // y = -36 only when already visible, so this branch is reached only when botY is past the
    // edge.
    if (topY < viewRect.y)
      viewport.setViewPosition(new Point(viewRect.x, topY));
    else
      if (botY >= viewRect.y + viewRect.height)
        viewport.setViewPosition(new Point(viewRect.x, botY - viewRect.height + 1));
  }
  
  //================================================================================
  // Private classes
  //================================================================================
  
  private class ToolbarLabel extends JLabel
  {
    public ToolbarLabel(String text)
    {
      // Centered small black text, used for the captions under each mapping button.
      super(text, SwingConstants.CENTER);
      setFont(RelationshipBuilder.smallLabelFont);
      setForeground(Color.black);
    }
  }

  /**
   * Icon-only button with no fill or painted border. The tooltip carries the action name. Any null
   * alternate icon keeps the button's default for that state.
   */
  private class PrettyButton extends RBButton
  {
    public PrettyButton(String toolTipText, ImageIcon icon, ImageIcon rolloverIcon, ImageIcon pressedIcon, ImageIcon disabledIcon)
    {
      super(icon);

      setToolTipText(toolTipText);
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);

      setFocusPainted(false);
      setRolloverEnabled(true);
      setContentAreaFilled(false);
      setBorderPainted(false);
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

      if (pressedIcon != null)
        setPressedIcon(pressedIcon);
      if (rolloverIcon != null)
        setRolloverIcon(rolloverIcon);
      if (disabledIcon != null)
        setDisabledIcon(disabledIcon);
    }
  }

  /**
   * Shared by treeTable and console through the one instance created in init.
   */
  private class BindingTableMouseListener extends MouseAdapter
  {
    public BindingTableMouseListener()
    {
      super();
    }
    
    public void mouseClicked(MouseEvent e)
    {
      // Only double clicks on the console act. The clicked row's binding is selected in both
      // views.
      if (e.getSource() == console && e.getClickCount() == 2)
      {
        Point clickPoint = new Point(e.getX(), e.getY());
        int selectedRow = ((JTable)e.getSource()).rowAtPoint(clickPoint);
        Binding selection = console.getBindingAtRow(selectedRow);
        selectBinding(selection);
      }
    }
    
    public void mousePressed(MouseEvent e)
    {
      // Uses mousePressed on treeTable, so the clicked binding is selected in both views as soon
      // as the button goes down.
      if (e.getSource() == treeTable)
      {
        Point clickPoint = new Point(e.getX(), e.getY());
        int selectedRow = ((JTable)e.getSource()).rowAtPoint(clickPoint);
        Binding selection = (Binding)treeTable.nodeForRow(selectedRow);
        selectBinding(selection);
      }
    }
  }
}
