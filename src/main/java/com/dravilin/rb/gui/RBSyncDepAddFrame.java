/*
 * Runs a modal dialog that edits which effect groups the given effect depends on, held as a list
 * of OrderEffectDependency objects. initTrees fills a right tree with the current dependencies,
 * grouped under their rules. It fills a left tree with the remaining effects of the current rule
 * and of the other rules in allRules; the edited effect appears there grayed and cannot be moved.
 * The arrow buttons and double-clicks move effect nodes between the trees, creating or dropping
 * rule nodes and keeping the rule-id maps in step. On OK, process rewrites the caller's
 * dependencies list in place from the right tree; Cancel leaves it untouched, and isChanged
 * reports which happened.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.OrderEffectDependency;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.effect.EffectGroup;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Handles its own four buttons as the ActionListener and the left tree's expansions as the
 * TreeWillExpandListener.
 */
public class RBSyncDepAddFrame extends JDialog implements ActionListener,TreeWillExpandListener {

  private Collection allRules;
  private Rule currentRule;
  private Set<EffectGroup> currentEffects;
  private EffectGroup effect;
  /**
   * The caller's own list; process clears and refills this same object, so the caller sees the
   * result through it or through getDependencies.
   */
  private LinkedList dependencies;
  private JDialog parent;
  private TsunamiConn tcon;
  private JButton btOk;
  private JButton btCancel;
  private JButton btRight;
  private JButton btLeft;
  /**
   * Set true only by OK.
   */
  private boolean bChanged;
  private JTree leftTree;
  private JTree rightTree;
  /**
   * Rule id (boxed Integer) to that rule's node in the right tree; an entry is added when the node
   * is created and removed when its last effect leaves, so a lookup tells whether the rule is
   * currently shown.
   */
  private HashMap rightRuleNodes;
  /**
   * Same mapping for the left tree.
   */
  private HashMap leftRuleNodes;
  private HashMap leftEffectNodes;
  /**
   * Effect to the dependency object it came from in the passed list; process reuses these, so an
   * effect moved away and back keeps its original dependency instead of getting a new one.
   */
  private HashMap depHash;
  
  /**
   * The dialog is modal, so setVisible(true) at the end blocks until OK or Cancel disposes it, and
   * the caller can read isChanged and getDependencies once the constructor returns. Every field
   * and map must be set before init, since initTrees reads them.
   */
  public RBSyncDepAddFrame(JDialog parent,Rule currentRule,EffectGroup effect,Set<EffectGroup> currentEffects,Collection allRules,LinkedList dependencies,TsunamiConn tcon) {
    super(parent,"Edit Dependencies",true);
    
    this.parent = parent;
    this.currentRule = currentRule;
    this.effect = effect;
    this.currentEffects = currentEffects;
    this.allRules = allRules;
    this.dependencies = dependencies;
    this.tcon = tcon;
    
    rightRuleNodes = new HashMap();
    leftRuleNodes = new HashMap();
    leftEffectNodes = new HashMap();
    depHash = new HashMap();
    
    bChanged = false;
    
    setSize(560,450);
    setLocationRelativeTo(parent);
    getContentPane().setLayout(new BorderLayout());
    
    init();
    
    setVisible(true);
  }
  
  private void init() {
    initTrees();
    
    JScrollPane leftScroll = new JScrollPane(leftTree);
    JLabel label = new JLabel("Available Effects:");
    JPanel leftPane = new JPanel(new BorderLayout());
    leftPane.add(label,BorderLayout.NORTH);
    leftPane.add(leftScroll,BorderLayout.CENTER);
    
    JPanel centerPane = new JPanel();
    // The two 23-unit rows hold the arrow buttons and the 5-unit row the gap between them, while
    // the FILL rows above and below share the remaining height so the pair sits in the middle.
    double    sizea[][] =
    {
        { TableLayout.FILL },
        { TableLayout.FILL, 23, 5, 23, TableLayout.FILL }
    };
    centerPane.setLayout(new TableLayout(sizea));
    centerPane.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
    btRight = new JButton(">");
    btRight.addActionListener(this);
    btRight.setMargin(new Insets(1,6,1,6));
    btLeft = new JButton("<");
    btLeft.addActionListener(this);
    btLeft.setMargin(new Insets(1,6,1,6));
    centerPane.add(btRight,"0,1");
    centerPane.add(Box.createVerticalGlue(),"0,2");
    centerPane.add(btLeft,"0,3");
    
    JScrollPane rightScroll = new JScrollPane(rightTree);
    label = new JLabel("Added Effects:");
    JPanel rightPane = new JPanel(new BorderLayout());
    rightPane.add(label,BorderLayout.NORTH);
    rightPane.add(rightScroll,BorderLayout.CENTER);
    
    JPanel mainPane = new JPanel();
    // The left and right trees share the width left after the 70-unit middle column for the arrow
    // buttons.
    double    sizeb[][] =
    {
        { TableLayout.FILL, 70, TableLayout.FILL },
        { TableLayout.FILL }
    };
    mainPane.setLayout(new TableLayout(sizeb));
    mainPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    mainPane.add(leftPane,"0,0");
    mainPane.add(centerPane,"1,0");
    mainPane.add(rightPane,"2,0");
    
    JPanel navPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    btOk = new JButton("OK");
    btOk.addActionListener(this);
    btCancel = new JButton("Cancel");
    btCancel.addActionListener(this);
    navPane.add(btOk);
    navPane.add(btCancel);

    getContentPane().add(mainPane,BorderLayout.CENTER);
    getContentPane().add(navPane,BorderLayout.SOUTH);
    
    // Nothing is selected yet, so this starts both arrow buttons disabled.
    checkButtons();
  }
  
  private void initTrees() {
    RBMutableTreeNode root = new RBMutableTreeNode("Added Effects",0);
    DefaultTreeModel rightModel = new DefaultTreeModel(root);
    rightTree = new JTree(rightModel);
    rightTree.setCellRenderer(RBTreeCellRenderer.getInstance());
    rightTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        checkButtons();
      }
    });
    
    // Each dependency's effect goes under a node for its rule, reusing that node when several
    // dependencies share a rule; two dependencies on effects of the same rule give one rule node
    // with two children.
    Iterator iter = dependencies.iterator();
    while(iter.hasNext()) {
      OrderEffectDependency dep = (OrderEffectDependency)iter.next();
      EffectGroup effect = dep.getDepEffect();
      Rule rule = effect.getRule();
      
      RBMutableTreeNode ruleNode = (RBMutableTreeNode)rightRuleNodes.get(new Integer(rule.getId()));
      if(ruleNode == null) {
        ruleNode = new RBMutableTreeNode(rule.getName(),5,rule);
        rightModel.insertNodeInto(ruleNode,root,root.getChildCount());
        rightRuleNodes.put(new Integer(rule.getId()),ruleNode);
      }
      
      RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
      rightModel.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
      
      // Recorded so the left tree can leave this effect out and process can reuse this exact
      // dependency object.
      depHash.put(effect,dep);
    }
    
    RBTreeUtil.expandAll(rightTree);
    // A double-click moves the selected right-tree nodes back to the left.
    rightTree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2) {
          moveLeft();
        }
      }
    });
    
    root = new RBMutableTreeNode("Available Effects",0);
    DefaultTreeModel leftModel = new DefaultTreeModel(root);
    leftTree = new JTree(leftModel);
    leftTree.setCellRenderer(RBTreeCellRenderer.getInstance());
    leftTree.addTreeWillExpandListener(this);
    leftTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        checkButtons();
      }
    });
    
    // The current rule always gets a node first, even when none of its effects remain to show.
    RBMutableTreeNode ruleNode = new RBMutableTreeNode(currentRule.getName(),5,currentRule);
    leftModel.insertNodeInto(ruleNode,root,root.getChildCount());
    leftRuleNodes.put(new Integer(currentRule.getId()),ruleNode);
    
    iter = currentEffects.iterator();
    while(iter.hasNext()) {
      EffectGroup effect = (EffectGroup)iter.next();
      // Effects already on the right are left out, so no effect appears in both trees.
      if(depHash.containsKey(effect)) {
        continue;
      }
      
      RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
      // The local variable shadows the field, hence this.effect. The edited effect is shown but
      // grayed, and checkButtons, moveRight and the double-click handler all pass over gray nodes,
      // so it is never added as its own dependency.
      if(effect == this.effect) {
        effectNode.setGray(true);
        effectNode.setFaded(true);
      }
      leftModel.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
      
      leftEffectNodes.put(effect,effectNode);
    }
    
    RBTreeUtil.expandAll(leftTree,ruleNode);
    
    iter = allRules.iterator();
    while(iter.hasNext()) {
      Rule rule = (Rule)iter.next();
      // The current rule was added above; skipping it by id avoids a second node for it.
      if (rule.getId() == currentRule.getId()) {
        continue;
      }
      RBMutableTreeNode rightRuleNode = (RBMutableTreeNode)rightRuleNodes.get(new Integer(rule.getId()));
      if(rightRuleNode != null) {
        // A rule whose effect count equals its number of effect nodes on the right is left out
        // entirely: with 3 effects, all 3 dependencies, it is omitted; with 2 of the 3, it appears
        // holding the one remaining effect.
        if(rule.getEffects().size() == rightRuleNode.getChildCount()) {
          continue;
        }
      }
      ruleNode = new RBMutableTreeNode(rule.getName(),5,rule);
      // The flag ends true once the node exists, and treeWillExpand rebuilds children only for
      // nodes whose flag is false.
      ruleNode.setLoaded(false);
      leftModel.insertNodeInto(ruleNode,root,root.getChildCount());
      leftRuleNodes.put(new Integer(rule.getId()),ruleNode);
      ruleNode.setLoaded(true);
      
      Iterator effectIter = rule.getEffects().iterator();
      while(effectIter.hasNext()) {
        EffectGroup effect = (EffectGroup)effectIter.next();
        if(depHash.containsKey(effect)) {
          continue;
        }
        
        RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
        leftModel.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
        
        leftEffectNodes.put(effect,effectNode);
      }
      
      // Expanding the root makes each added rule node visible, while those rule nodes themselves
      // stay collapsed.
      leftTree.expandPath(new TreePath(root.getPath()));
    }
    
    leftTree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if(e.getClickCount() == 2) {
          TreePath tp = leftTree.getSelectionPath();
          if(tp != null) {
            RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
            // Only non-gray effect nodes start a move, matching the cases in which the > button is
            // enabled.
            if(node.getType() == 53 && !node.isGray()) {
              moveRight();
            }
          }
        }
      }
    });
  }
  
  /**
   * Recomputes both arrow buttons from each tree's lead selection: > needs a non-gray effect node
   * selected on the left, < any effect node on the right. Root and rule nodes never enable either
   * button.
   */
  private void checkButtons() {
    TreePath tp = leftTree.getSelectionPath();
    btRight.setEnabled(false);
    if(tp != null) {
      RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
      if(node.getType() == 53 && !node.isGray()) {
        btRight.setEnabled(true);
      }
    }
    
    tp = rightTree.getSelectionPath();
    btLeft.setEnabled(false);
    if(tp != null) {
      RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
      if(node.getType() == 53) {
        btLeft.setEnabled(true);
      }
    }
  }
  
  public void actionPerformed(ActionEvent event) {
    if(event.getSource() == btCancel) {
      // Cancel leaves the dependencies list exactly as it was passed in.
      bChanged = false;
      dispose();
    } else if(event.getSource() == btOk) {
      // OK marks the dialog changed even if nothing was moved; process runs before dispose, so the
      // list is rebuilt before the blocked constructor returns to the caller.
      bChanged = true;
      process();
      dispose();
    } else if(event.getSource() == btRight) {
      moveRight();
    } else if(event.getSource() == btLeft) {
      moveLeft();
    }
  }
  
  /*
   * Called before collapse
   */
  public void treeWillCollapse(TreeExpansionEvent e) {
    
  }
  
  /*
   * Called before expand
   */
  public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
    DefaultTreeModel model = (DefaultTreeModel)leftTree.getModel();
    
    TreePath tp = e.getPath();
    RBMutableTreeNode ruleNode = (RBMutableTreeNode)tp.getLastPathComponent();
    // The root holds rule nodes already, so only rule nodes are considered for loading.
    if(ruleNode.getType() == 0) {
      return;
    }
    // For a rule node whose loaded flag is false, the old children are dropped and one effect node
    // is inserted per effect of the rule before Swing expands it; this pass inserts every effect
    // of the rule.
    if(!ruleNode.isLoaded()) {
      Rule rule = (Rule)ruleNode.getValue();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ruleNode.removeAllChildren();
      Iterator iter = rule.getEffects().iterator();
      while(iter.hasNext()) {
        EffectGroup effect = (EffectGroup)iter.next();
        RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
        model.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
      }
      setCursor(Cursor.getDefaultCursor());
    }
  }
  
  private void moveRight() {
    TreePath[] paths = leftTree.getSelectionPaths();
    // Every selected path that is not grayed is handed on, and moveOneRight ignores any that are
    // not effect nodes.
    for(int i=0;i<paths.length;i++) {
      RBMutableTreeNode node = (RBMutableTreeNode)paths[i].getLastPathComponent();
      if(!node.isGray()) {
        moveOneRight(node);
      }
    }
  }
  
  private void moveOneRight(RBMutableTreeNode node) {
    DefaultTreeModel lmodel = (DefaultTreeModel)leftTree.getModel();
    DefaultTreeModel rmodel = (DefaultTreeModel)rightTree.getModel();
    RBMutableTreeNode lroot = (RBMutableTreeNode)lmodel.getRoot();
    RBMutableTreeNode rroot = (RBMutableTreeNode)rmodel.getRoot();
    // The effect's rule is read from the parent, so an effect node must sit directly under a rule
    // node.
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
    
    if(node.getType() == 53) {
      Rule rule = (Rule)parentNode.getValue();
      // Reuses the rule's right-tree node if present, otherwise appends a new one to the right
      // root and records it.
      RBMutableTreeNode ruleNode = (RBMutableTreeNode)rightRuleNodes.get(new Integer(rule.getId()));
      if(ruleNode == null) {
        ruleNode = new RBMutableTreeNode(rule.getName(),5,rule);
        rmodel.insertNodeInto(ruleNode,rroot,rroot.getChildCount());
        rightRuleNodes.put(new Integer(rule.getId()),ruleNode);
      }
      
      EffectGroup effect = (EffectGroup)node.getValue();
      RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
      rmodel.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
      
      // makeVisible expands the rule node as needed, so the moved effect shows at once.
      rightTree.makeVisible(new TreePath(effectNode.getPath()));
      
      lmodel.removeNodeFromParent(node);
      // A rule node left with no effects is removed and forgotten, so a later move back recreates
      // it at the end of the tree; the current rule's node stays while the grayed effect remains
      // under it.
      if(parentNode.getChildCount() == 0) {
        lmodel.removeNodeFromParent(parentNode);
        leftRuleNodes.remove(new Integer(rule.getId()));
      }
    }
  }
  
  private void moveLeft() {
    TreePath[] paths = rightTree.getSelectionPaths();
    // nothing selected, e.g. double-click on an empty tree
    if(paths == null) {
      return;
    }
    // Each selected node is handed on, and moveOneLeft ignores any that are not effect nodes.
    for(int i=0;i<paths.length;i++) {
      RBMutableTreeNode node = (RBMutableTreeNode)paths[i].getLastPathComponent();
      moveOneLeft(node);
    }
  }
  
  /**
   * Mirror of moveOneRight from right to left; depHash is left as is, so the effect keeps its
   * original dependency if moved right again before OK.
   */
  private void moveOneLeft(RBMutableTreeNode node) {
    DefaultTreeModel lmodel = (DefaultTreeModel)leftTree.getModel();
    DefaultTreeModel rmodel = (DefaultTreeModel)rightTree.getModel();
    RBMutableTreeNode lroot = (RBMutableTreeNode)lmodel.getRoot();
    RBMutableTreeNode rroot = (RBMutableTreeNode)rmodel.getRoot();
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
    
    if(node.getType() == 53) {
      Rule rule = (Rule)parentNode.getValue();
      RBMutableTreeNode ruleNode = (RBMutableTreeNode)leftRuleNodes.get(new Integer(rule.getId()));
      // A rule node removed earlier, or one never listed on the left because all its effects were
      // dependencies, is recreated at the end of the left tree.
      if(ruleNode == null) {
        ruleNode = new RBMutableTreeNode(rule.getName(),5,rule);
        lmodel.insertNodeInto(ruleNode,lroot,lroot.getChildCount());
        leftRuleNodes.put(new Integer(rule.getId()),ruleNode);
      }
      
      EffectGroup effect = (EffectGroup)node.getValue();
      RBMutableTreeNode effectNode = new RBMutableTreeNode(effect.getName(),53,effect);
      lmodel.insertNodeInto(effectNode,ruleNode,ruleNode.getChildCount());
      
      leftTree.makeVisible(new TreePath(effectNode.getPath()));
      
      rmodel.removeNodeFromParent(node);
      if(parentNode.getChildCount() == 0) {
        rmodel.removeNodeFromParent(parentNode);
        rightRuleNodes.remove(new Integer(rule.getId()));
      }
    }
  }
  
  public void process() {
    DefaultTreeModel model = (DefaultTreeModel)rightTree.getModel();
    RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
    
    // Clearing first means the list ends up holding exactly the effects now in the right tree, in
    // its preorder: rules in tree order, each rule's effects in order.
    dependencies.clear();
    Enumeration nodes = root.preorderEnumeration();
    while(nodes.hasMoreElements()) {
      RBMutableTreeNode node = (RBMutableTreeNode)nodes.nextElement();
      RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
      if(node.getType() == 53) {
        EffectGroup effect = (EffectGroup)node.getValue();
        Rule rule = (Rule)parentNode.getValue();
        
        OrderEffectDependency dep = (OrderEffectDependency)depHash.get(effect);
        // An effect that was not a dependency when the dialog opened gets a fresh
        // OrderEffectDependency with an empty second argument.
        if(dep == null) {
          dep = new OrderEffectDependency(effect,"");
        }
        
        dependencies.add(dep);
      }
    }
  }
  
  /**
   * Returns the same list passed to the constructor, rewritten only if OK was pressed.
   */
  public LinkedList getDependencies() {
    return dependencies;
  }
  
  public boolean isChanged() {
    return bChanged;
  }
}
