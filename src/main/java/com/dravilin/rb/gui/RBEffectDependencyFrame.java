/*
 * Modal dialog that edits one effect group's dependencies on two tabs: an order-dependency tree
 * and a CPU load choice. The constructor stores the rule, its effects and the edited effect, then
 * init indexes the effects by id and builds the inner panels. Both inner panels are inner classes,
 * so they read the outer effectHash and tcon and mark the outer dirty flag. Edits stay in
 * panel-local state (a cloned dependency list and a rebuilt load dependency) until OK runs
 * process, which writes both into the effect's DependencyHash. Cancel only clears the dirty flag
 * and closes, leaving the effect untouched.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.LoadEffectDependency;
import com.dravilin.rbservice.model.OrderEffectDependency;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.component.DependencyHash;
import com.dravilin.rbservice.model.effect.EffectGroup;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RBEffectDependencyFrame
  extends JDialog
  implements ActionListener
{
  /**
   * Set true by the sync panel after its edit dialog reports a change, or by the load panel when
   * the selected load differs from the load at open; Cancel resets it to false and callers read it
   * through isDirty.
   */
  private boolean dirty = false;

  /** The tabbed pane displayed for each panel. */
  private JTabbedPane tabbedPane;

  /** The container that holds this panel. */
  private Container parent;

  /** Local intance of TsunamiConn used to get to main WS. */
  private TsunamiConn tcon;

  /** OK button to save changes */
  private JButton btOk;

  /** Cancel button to close properties dialog. */
  private JButton btCancel;

  /**
   * Rule that owns the edited effect; passed to the sync panel and on to its edit dialog.
   */
  private Rule currentRule;

  /**
   * Effects of the current rule; indexed by id into effectHash and handed to the edit dialog.
   */
  private Set<EffectGroup> currentEffects;

  /**
   * Built by updateEffectHash from currentEffects; refresh uses it to copy each listed effect's
   * mode onto the dependency's own effect object with the same id.
   */
  private Map<Integer, EffectGroup> effectHash;

  /** Effect Group being worked on */
  private EffectGroup effect;

  /**
   * Stays null if loading the rule list fails in init, which is why process checks it before use.
   */
  private RBSyncDependencyPanel syncPanel;

  private RBLoadDependencyPanel loadPanel;

  /** Class constructor */
  public RBEffectDependencyFrame(
    JDialog parent,
    Rule currentRule,
    Set<EffectGroup> currentEffects,
    EffectGroup effect,
    TsunamiConn tcon)
  {
    super(parent, "Effect Synchronization", true);

    this.parent = parent;
    this.currentRule = currentRule;
    this.currentEffects = currentEffects;
    this.effect = effect;
    this.tcon = tcon;
    setSize(500, 440);
    setLocationRelativeTo(parent);
    // Missing dependency data does not stop the dialog; the stack trace is printed to the console
    // and init still runs.
    DependencyHash depHash = effect.getDependencyHash();
    if (!depHash.isLoaded())
    {
      // Effect being edited has not yet been loaded, show console of stack
      Thread.dumpStack();
    }
    init();

    setVisible(true);
  }

  /** Class constructor */
  public RBEffectDependencyFrame(
    JFrame parent,
    Rule currentRule,
    Set<EffectGroup> currentEffects,
    EffectGroup effect,
    TsunamiConn tcon)
  {
    super(parent, "Effect Synchronization", true);

    this.parent = parent;
    this.currentRule = currentRule;
    this.currentEffects = currentEffects;
    this.effect = effect;
    this.tcon = tcon;
    setSize(500, 440);
    setLocationRelativeTo(parent);
    // Unlike the JDialog constructor, this one makes no isLoaded check; the returned hash is
    // discarded.
    effect.getDependencyHash();
    init();

    setVisible(true);
  }

  /**
   * Keys every effect in currentEffects by getId; if two effects share an id, the one iterated
   * last wins, and an empty set gives an empty map.
   */
  private void updateEffectHash()
  {
    // Create hash of effects by id
    effectHash = new HashMap<Integer, EffectGroup>(currentEffects.size());
    for (Iterator i = currentEffects.iterator(); i.hasNext(); )
    {
      EffectGroup effect = (EffectGroup)i.next();
      effectHash.put(effect.getId(), effect);
    }
  }

  private void init()
  {
    // Must run before the sync panel is built, because its constructor calls refresh, which reads
    // effectHash.
    updateEffectHash();
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    tabbedPane = new JTabbedPane();

    try
    {
      // getRules(true) supplies the id-to-rule map whose values the sync panel passes to its edit
      // dialog.
      syncPanel =
        new RBSyncDependencyPanel(
          this,
          currentRule,
          currentEffects,
          effect,
          tcon.getRules(true));
    }
    catch (AuthorizationException e)
    {
      RBException.handleAuthorizationException(e);
    }
    catch (ExpiredSessionException e)
    {
      // On a re-established session init is run again from the start and this call returns at
      // once, so the components are added only by the inner call; otherwise execution falls
      // through with syncPanel still null.
      if (RBException.handleExpiredSessionException(e, tcon))
      {
        // Session has been reestablished, continue init
        init();
        return;
      }
    }
    catch (UnexpectedException e)
    {
      RBException.handleGlobalError(e);
    }
    // The load panel needs no server call, so it is created whatever happened to the sync panel.
    loadPanel = new RBLoadDependencyPanel(this, effect);

    tabbedPane.addTab("Effect Dependencies", syncPanel);
    tabbedPane.addTab("CPU Load", loadPanel);

    mainPanel.add(tabbedPane, BorderLayout.CENTER);

    // Create button panel
    JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    btOk = new JButton("OK");
    btOk.addActionListener(this);
    butPanel.add(btOk);
    btCancel = new JButton("Cancel");
    btCancel.addActionListener(this);
    butPanel.add(btCancel);

    // Add main panel plus button panel.
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(butPanel, BorderLayout.SOUTH);
  }

  /**
   * Private, but reachable from both inner panels, which call it to report edits.
   */
  private void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == btOk)
    {
      // process must run before dispose so the effect already holds the new dependencies when the
      // modal constructor returns to the caller.
      process();
      dispose();
    }
    else if (event.getSource() == btCancel)
    {
      setDirty(false);
      dispose();
    }
  }

  /**
   * loadPanel.process first rebuilds loadDep from the current radio selection, so the value
   * written is current even if no change event fired; the order list written is the sync panel's
   * working list object itself.
   */
  private void process()
  {
    loadPanel.process();
    DependencyHash depHash = effect.getDependencyHash();
    if (syncPanel != null)
    {
      depHash.setOrderDependencies(syncPanel.getDependencies());
    }
    depHash.setLoadDependency(loadPanel.getDependency());
  }

  /**
   * Returns the same object passed in, which process has updated in place when OK was pressed.
   */
  public EffectGroup getEffect()
  {
    return effect;
  }

  /**
   * Shows the effects this effect is ordered against as a two-level tree: one node per rule with
   * its dependent effects beneath, backed by the syncDependencies list.
   */
  class RBSyncDependencyPanel
    extends JPanel
    implements ActionListener
  {

    /** Tree of ordered effects grouped by rule */
    private JTree tree;

    /** Button to edit dependencies */
    private JButton btAdd;

    /** Button to delete dependency */
    private JButton btDelete;

    private JDialog parent;

    private Rule currentRule;

    private Set<EffectGroup> currentEffects;

    private EffectGroup effect;

    private Map<Integer, Rule> allRules;

    /**
     * Shallow clone of the effect's order dependency list, so adding or removing entries here does
     * not touch the effect until the outer process stores this list.
     */
    private LinkedList syncDependencies;

    // Maps EffectGroup object to OrderEffectDependency objec
    private HashMap depHash;

    // Maps Rule ids to tree nodes
    private HashMap ruleNodes;

    public RBSyncDependencyPanel(
      JDialog parent,
      Rule currentRule,
      Set<EffectGroup> currentEffects,
      EffectGroup effect,
      Map<Integer, Rule> allRules)
    {
      this.parent = parent;

      this.currentRule = currentRule;
      this.currentEffects = currentEffects;
      this.effect = effect;
      this.allRules = allRules;

      // Casts assume getOrderDependencies returns a LinkedList; any other list type fails here
      // with a ClassCastException.
      this.syncDependencies =
        (LinkedList)((LinkedList)effect
          .getDependencyHash()
          .getOrderDependencies())
          .clone();
      this.depHash = new HashMap();

      JPanel butPanel = new JPanel();

      btAdd = new JButton("Edit Dependencies...");
      btAdd.addActionListener(this);
      btDelete = new JButton("Remove");
      btDelete.addActionListener(this);
      btDelete.setEnabled(false);
      butPanel.add(btAdd);
      butPanel.add(btDelete);

      // The tree must exist before it is wrapped in the scroll pane below.
      loadTree();

      setLayout(new BorderLayout());

      JScrollPane sp = new JScrollPane(tree);
      JPanel spPanel = new JPanel(new BorderLayout());
      spPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      spPanel.add(sp, BorderLayout.CENTER);

      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(
        new CompoundBorder(
          BorderFactory.createEmptyBorder(10, 10, 10, 10),
          new TitledBorder("Ordered Effects:")));
      mainPanel.add(spPanel, BorderLayout.CENTER);
      mainPanel.add(butPanel, BorderLayout.SOUTH);

      JPanel descPanel = new JPanel(new BorderLayout());

      descPanel.setBorder(
        new CompoundBorder(
          BorderFactory.createEmptyBorder(10, 10, 10, 10),
          new TitledBorder("")));
      descPanel.add(
        new RBLabel(
          "Dependent effects are guaranteed to execute in the order received by the server."),
        BorderLayout.CENTER);
      add(mainPanel, BorderLayout.CENTER);
      add(descPanel, BorderLayout.SOUTH);
    }

    /** Method to load tree */
    private void loadTree()
    {
      RBMutableTreeNode root =
        new RBMutableTreeNode("Ordered Effects", 0);
      DefaultTreeModel model = new DefaultTreeModel(root);
      tree = new JTree(model);
      tree.setRootVisible(false);
      tree.setCellRenderer(RBTreeCellRenderer.getInstance());

      tree
        .addTreeSelectionListener(new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          checkButtons();
        }
      });

      refresh();
    }

    /** Method to launch dialog to edit dependencies */
    private void edit()
    {
      // The edit dialog receives the working list; when it reports a change, refresh rebuilds the
      // tree from that list so the dialog's changes appear.
      RBSyncDepAddFrame sdf =
        new RBSyncDepAddFrame(
          parent,
          currentRule,
          effect,
          currentEffects,
          allRules.values(),
          syncDependencies,
          tcon);
      if (sdf.isChanged())
      {
        setDirty(true);
        refresh();
      }
    }

    /** Method to remove dependency from list */
    private void remove()
    {
      // Each selected node is handled by its type code as assigned in refresh: 53 for effect
      // nodes, 5 for rule nodes. An effect's dependency is found through depHash and dropped from
      // both the map and syncDependencies before its node is removed. The getParent checks skip
      // rule nodes already detached earlier in the same loop.
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      TreePath[] paths = tree.getSelectionPaths();
      RBMutableTreeNode node;
      for (int i = 0; i < paths.length; i++)
      {
        node = (RBMutableTreeNode)paths[i].getLastPathComponent();
        if (node.getType() == 53)
        {
          // Node is an effect node
          RBMutableTreeNode ruleNode = (RBMutableTreeNode)node.getParent();
          EffectGroup depEffect = (EffectGroup)node.getValue();
          OrderEffectDependency syncDep =
            (OrderEffectDependency)depHash.remove(depEffect);
          syncDependencies.remove(syncDep);
          model.removeNodeFromParent(node);
          // A rule node whose last effect was just removed is dropped too, so no empty rule groups
          // remain.
          if (ruleNode.getChildCount() == 0
            && ruleNode.getParent() != null)
          {
            // Rule node has no children left, remove this rule node
            model.removeNodeFromParent(ruleNode);
          }
        }
        else if (node.getType() == 5)
        {
          // Node is a rule node
          for (int n = 0; n < node.getChildCount(); n++)
          {
            RBMutableTreeNode effectNode =
              (RBMutableTreeNode)node.getChildAt(n);
            EffectGroup depEffect = (EffectGroup)effectNode.getValue();
            OrderEffectDependency syncDep =
              (OrderEffectDependency)depHash.remove(depEffect);
            syncDependencies.remove(syncDep);
          }
          if (node.getParent() != null)
          {
            model.removeNodeFromParent(node);
          }
        }
      }
    }

    /**
     * Remove is enabled only when the lead selection is a rule or effect node, never the hidden
     * root, whose type code is 0.
     */
    private void checkButtons()
    {
      btDelete.setEnabled(false);
      TreePath tp = tree.getSelectionPath();
      if (tp != null)
      {
        RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
        if (node.getType() != 0)
        {
          // Only allow deletes on rules and effects
          btDelete.setEnabled(true);
        }
      }
    }

    /** Reload tree model */
    private void refresh()
    {
      // Rebuilds the whole tree and both maps from syncDependencies in list order, grouping
      // effects under one node per rule id in first-seen order. For example, dependencies on A
      // (rule 1), B (rule 2) and C (rule 1) give rule 1 {A, C} then rule 2 {B}.
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
      root.removeAllChildren();
      model.reload(root);

      ruleNodes = new HashMap();
      depHash = new HashMap();
      for (Iterator i = syncDependencies.iterator(); i.hasNext(); )
      {
        OrderEffectDependency syncDep = (OrderEffectDependency)i.next();
        EffectGroup effect = syncDep.getDepEffect();
        // Effects with id 0 are not looked up in effectHash and keep their own mode.
        if(effect.getId() != 0){
        	//preserve any modifications to this effect by loading effect from table so that changes carry over diff dependency frame invocations
        	EffectGroup tempEffect = effectHash.get(effect.getId());
        	if (tempEffect != null){
        		effect.setMode(tempEffect.getMode());
        	}
        }
        Rule rule = effect.getRule();

        // Dependencies on deleted rules are removed from the working list itself, so they are
        // dropped from the effect when OK is pressed.
        if (rule.isDeleted())
        {
          i.remove();
        }
        else
        {
          RBMutableTreeNode ruleNode =
            (RBMutableTreeNode)ruleNodes.get(new Integer(rule.getId()));
          if (ruleNode == null)
          {
            // Adding rule
            ruleNode =
              new RBMutableTreeNode(
                rule.getName(),
                5,
                rule);
            model.insertNodeInto(ruleNode, root, root.getChildCount());
            ruleNodes.put(new Integer(rule.getId()), ruleNode);
          }
          RBMutableTreeNode effectNode =
            new RBMutableTreeNode(
              effect.getName(),
              53,
              effect);
          // Keyed by the EffectGroup object that is also the effect node's value, so remove can
          // find the dependency from a selected node.
          depHash.put(effect, syncDep);
          model.insertNodeInto(effectNode, ruleNode, ruleNode.getChildCount());
        }
      }
      RBTreeUtil.expandAll(tree);
    }

    /** Method to process all button events. */
    public void actionPerformed(ActionEvent event)
    {
      if (event.getSource() == btAdd)
      {
        edit();
      }
      else if (event.getSource() == btDelete)
      {
        remove();
      }
    }

    /**
     * Returns the live working list rather than a copy; the outer process stores it into the
     * dependency hash.
     */
    public LinkedList getDependencies()
    {
      return syncDependencies;
    }
  }

  /**
   * Maps the radio selection to a load code: independent is 0, idle 1, light 2 and medium 3,
   * matching the codes read back in init.
   */
  class RBLoadDependencyPanel
    extends JPanel
    implements ChangeListener
  
  {

    private LoadEffectDependency loadDep;

    // Effect being worked on
    private EffectGroup effect;

    // Buttons used to select which load level
    private RBRadioButton rbInd;

    private RBRadioButton rbDep;

    private RBRadioButton rbMedium;

    private RBRadioButton rbLight;

    private RBRadioButton rbIdle;

    private boolean bNew;

    /**
     * Load at open, 0 when no dependency exists; process and isChanged compare against it to
     * detect a change.
     */
    private int oldLoad;

    public RBLoadDependencyPanel(JDialog parent, EffectGroup effect)
    {
      this.effect = effect;
      loadDep = effect.getDependencyHash().getLoadDependency();

      setLayout(new BorderLayout());
      init();
    }

    /** Initialize the panel, displaying cpu load list. */
    private void init()
    {
      rbInd = new RBRadioButton("Execute effect independent of CPU load average");
      rbDep = new RBRadioButton("Only execute effect if CPU load is no more than:");

      rbMedium = new RBRadioButton("medium");
      rbLight = new RBRadioButton("light");
      rbIdle = new RBRadioButton("idle");

      // Two separate groups, so one execution mode and one load level are always selected
      // independently of each other.
      ButtonGroup group = new ButtonGroup();
      group.add(rbInd);
      group.add(rbDep);

      group = new ButtonGroup();
      group.add(rbMedium);
      group.add(rbLight);
      group.add(rbIdle);
      
      oldLoad = 0;
      if (loadDep != null)
      {
        // Get the currently set CPU load from dependency hash
        oldLoad = loadDep.getLoad();
        // Code 0 and any code other than 1 to 3 leave the panel on independent execution, with
        // medium preselected for a later switch to dependent.
        if (oldLoad == 0)
        {
          rbMedium.setSelected(true);
          rbInd.setSelected(true);
        }
        else if (oldLoad == 3)
        {
          rbDep.setSelected(true);
          rbMedium.setSelected(true);
        }
        else if (oldLoad == 2)
        {
          rbDep.setSelected(true);
          rbLight.setSelected(true);
        }
        else if (oldLoad == 1)
        {
          rbDep.setSelected(true);
          rbIdle.setSelected(true);
        }
      }
      else
      {
        // No dependency currently exists, select independent execution by default
        rbMedium.setSelected(true);
        rbInd.setSelected(true);
      }      

      // The level buttons are enabled only while dependent execution is selected.
      setLoadButtonsEnabled(rbDep.isSelected());     
      
      // Listeners are added after the initial selection so restoring the saved state does not call
      // process or mark the dialog dirty.
      rbInd.addChangeListener(this);
      rbDep.addChangeListener(this);
      rbMedium.addChangeListener(this);
      rbLight.addChangeListener(this);
      rbIdle.addChangeListener(this);

      JPanel botPanel = new JPanel();
      botPanel.setBorder(
        new CompoundBorder(
          BorderFactory.createEmptyBorder(10, 10, 10, 10),
          new TitledBorder("CPU Load Settings:")));

      botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.Y_AXIS));

      JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      topPanel.add(rbInd);
      JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      p1.add(rbDep);

      JPanel optPanel = new JPanel();
      optPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
      optPanel.setLayout(new BoxLayout(optPanel, BoxLayout.Y_AXIS));
      optPanel.setMaximumSize(new Dimension(1000, 80));
      JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      p2.add(rbMedium);
      JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      p3.add(rbLight);
      JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      p4.add(rbIdle);

      botPanel.add(topPanel);
      botPanel.add(p1);
      
      optPanel.add(p2);
      optPanel.add(p3);
      optPanel.add(p4);
      
      botPanel.add(optPanel);
      
      botPanel.add(Box.createRigidArea(new Dimension(0,75)));

      JPanel descPanel = new JPanel(new BorderLayout());

      descPanel.setBorder(
        new CompoundBorder(
          BorderFactory.createEmptyBorder(10, 10, 10, 10),
          new TitledBorder("")));
      descPanel.add(
        new RBLabel(
          "Restricts effect execution to a specified level of server CPU load. This is useful for preventing lower priority effects from taking resources during periods of high load."),
        BorderLayout.CENTER);

      add(botPanel, BorderLayout.CENTER);
      add(descPanel, BorderLayout.SOUTH);
    }

    /**
     * Called when a state of one of the buttons changes.
     */
    public void stateChanged(ChangeEvent e)
    {
      if (e.getSource() == rbInd || e.getSource() == rbDep)
      {
        setLoadButtonsEnabled(rbDep.isSelected());
      }

      // Runs on every change event from all five buttons, so loadDep always follows the visible
      // selection.
      process();
    }

    private void setLoadButtonsEnabled(boolean enabled)
    {
      rbMedium.setEnabled(enabled);
      rbLight.setEnabled(enabled);
      rbIdle.setEnabled(enabled);
    }

    public void process()
    {
      // rbInd is checked first, so a remembered level is ignored while execution is independent;
      // for example, independent with light still selected gives 0, while dependent with light
      // gives 2.
      int load = 0;
      if (rbInd.isSelected())
      {
        load = 0;
      }
      else if (rbLight.isSelected())
      {
        load = 2;
      }
      else if (rbIdle.isSelected())
      {
        load = 1;
      }
      else if (rbMedium.isSelected())
      {
        load = 3;
      }

      // A new dependency is built even for load 0, so after the first call loadDep is never null.
      loadDep = new LoadEffectDependency(load);
      // Only marks the dialog dirty and never clears it, so changing the load and changing it back
      // still leaves the outer flag true.
      if (load != oldLoad)
      {
        setDirty(true);
      }
    }

    /**
     * A null dependency counts as load 0, the same default oldLoad takes when no dependency
     * exists.
     */
    public boolean isChanged()
    {
      int load = 0;
      if (loadDep != null)
      {
        load = loadDep.getLoad();
      }
      return load != oldLoad;
    }

    public LoadEffectDependency getDependency()
    {
      return loadDep;
    }

  }
}
