/*
 * Builds the single "All Tasks" submenu, which gathers the create-new actions for each object type
 * plus template import. getInstance creates it lazily in three steps: initActions fetches each
 * action from RBActionFactory, initItems wraps each action in a menu item, and loadMenu adds the
 * items. Fetching an action through getAction also records it in the actions map. setTCon,
 * setSelectedItems and updateActions walk that map, so every action the menu shows receives the
 * same connection and selection.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBMenu;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramNewAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionNewAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ImportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleNewAction;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class RBAllTasksMenu extends RBMenu
{

    /**
     * Holds one entry per action class, filled only by getAction; a second fetch of the same class
     * replaces the earlier entry rather than adding a duplicate.
     */
    protected    Map<Class, RBAction>	actions											= new HashMap<Class, RBAction>();    
    private static RBAllTasksMenu _instance;
	private JComponent componentMenu;
	private RBPopupMenu menu;	
	private DatasourceNewAction newDSAction;
	private ProjectNewAction newProjectAction;
	private RuleNewAction newRuleAction;
	private EventProbeNewAction newProbeAction;
	private ReportNewAction newReportAction;
	private FunctionNewAction newFunctionAction;
	private DiagramNewAction newDiagramAction;
	private ImportTemplateAction importTemplateAction;	
	private JMenuItem newDSActionItem;
	private JMenuItem newProjectActionItem;
	private JMenuItem newProbeActionItem;
	private JMenuItem newReportActionItem;
	private JMenuItem newFunctionActionItem;
	private JMenuItem newDiagramActionItem;
	private JMenuItem newRuleActionItem;
	private JMenuItem importTemplateActionItem;
		
	/**
	 * Private so that callers go through getInstance. The label, icon and Alt+A mnemonic are set
	 * here, before any items exist.
	 */
	private RBAllTasksMenu()
	{
		super("All Tasks");     
        setIcon(RBResourceManager.getImageResource("blankIcon.gif")); 
        setMnemonic(KeyEvent.VK_A);
	}
	
	/**
	 * The three init calls run in this order because initItems wraps the action fields that
	 * initActions assigns, and loadMenu adds the items that initItems creates. They run only on
	 * the first call, so the item list is built once and later calls return the same populated
	 * menu.
	 */
	public static RBAllTasksMenu getInstance()
	{
		if (_instance == null) 
		{
			_instance = new RBAllTasksMenu();	
			_instance.initActions();
			_instance.initItems();
			_instance.loadMenu();
		}
		return(_instance);		
	}

	
    private void initActions()
    {
    	newDSAction = (DatasourceNewAction)getAction(DatasourceNewAction.class);
    	newProjectAction = (ProjectNewAction)getAction(ProjectNewAction.class);
    	newProbeAction = (EventProbeNewAction)getAction(EventProbeNewAction.class);
    	newRuleAction = (RuleNewAction)getAction(RuleNewAction.class);
    	newReportAction = (ReportNewAction)getAction(ReportNewAction.class);
    	newFunctionAction = (FunctionNewAction)getAction(FunctionNewAction.class);
    	newDiagramAction = (DiagramNewAction)getAction(DiagramNewAction.class);
		importTemplateAction = (ImportTemplateAction)getAction(ImportTemplateAction.class);
		
	}
	
    /**
     * Each item is built from the action already held in the matching field, so item state follows
     * that action.
     */
    private void initItems()
    {
		newDSActionItem = new RBActionMenuItem(newDSAction);	    
		newProjectActionItem = new RBActionMenuItem(newProjectAction);	    
		newProbeActionItem = new RBActionMenuItem(newProbeAction);	    
		newRuleActionItem = new RBActionMenuItem(newRuleAction);
		newReportActionItem = new RBActionMenuItem(newReportAction);
		newFunctionActionItem = new RBActionMenuItem(newFunctionAction);
		newDiagramActionItem = new RBActionMenuItem(newDiagramAction);
		importTemplateActionItem = new RBActionMenuItem(importTemplateAction);
    }
    
    /**
     * The seven create-new items come first and import-template comes after a separator. This is
     * the order the user sees.
     */
    private void loadMenu()
    {
    	add(newDSActionItem);
		add(newProjectActionItem);
		add(newProbeActionItem);
		add(newRuleActionItem);
		add(newReportActionItem);
		add(newFunctionActionItem);
		add(newDiagramActionItem);
		addSeparator();
		add(importTemplateActionItem);		
    }
		
	/**
	 * The Iterator is untyped, so each value is cast back to RBAction before the connection is
	 * passed on.
	 */
	public void setTCon(TsunamiConn tcon)
	{
		Iterator i = actions.values().iterator();
		while(i.hasNext())
		{
			RBAction action = (RBAction)i.next();
			action.setTCon(tcon);
		}
	}
	
	/**
	 * The selection goes to every registered action, not only the ones shown as items.
	 */
	public void setSelectedItems(Set<?> selectedItems)
	{
		Iterator i = actions.values().iterator();
		while(i.hasNext())
		{
			RBAction action = (RBAction)i.next();
			action.setSelectedItems(selectedItems);
		}
	}
	
    /**
     * Registers the factory's action under its class key as well as returning it. This is what
     * makes the action reachable from setTCon, setSelectedItems and updateActions.
     */
    protected RBAction getAction(Class c)
    {
    	RBAction action = RBActionFactory.getInstance().getAction(c);
    	actions.put(c, action);
    	return(action);
    }
    	
	/**
	 * Combines setSelectedItems and setTCon in one pass, applying the selection first and then the
	 * connection to each action.
	 */
	protected void updateActions(Set<?> selectedItems, TsunamiConn tcon)
	{
		Iterator i = actions.values().iterator();
		while(i.hasNext())
		{
			RBAction action = (RBAction)i.next();
			action.setSelectedItems(selectedItems);
			action.setTCon(tcon);
		}
	}    
}
