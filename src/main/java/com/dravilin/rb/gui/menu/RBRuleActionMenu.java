/*
 * Builds the rule popup menu, the console toolbar and console menu entries, and keeps the rule
 * actions' enabled and selected state in step with the current selection. A single lazily created
 * instance fetches its action objects once, wraps them in menu items and console buttons, and
 * reuses those same components each time a menu or toolbar is rebuilt. getPopupMenuImpl and
 * updateConsoleToolBarsImpl clear and refill the shared popup menu and common toolbar, while
 * updateActionStates sets enabled flags on the actions and selection on the activation radio
 * items. initActions must run before initItems and initButtons, because both build components from
 * the action fields.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.Global;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBMenu;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.control.RBRadioButtonMenuItem;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ExportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleActivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCopyAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCutAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeactivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDependenciesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleExecuteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleMoveAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePasteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleRemapAction;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.Rule;

import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBRuleActionMenu extends RBActionMenu {

	/**
	 * Set by the first getInstance call and returned unchanged by every later call.
	 */
	private static RBRuleActionMenu _instance;

	/**
	 * Filled once by initActions from the inherited getAction lookup; ruleNewTemplateAction holds
	 * an ExportTemplateAction.
	 */
	private RuleNewAction ruleNewAction;
	private RulePropertiesAction rulePropsAction;
	private RuleDeleteAction ruleDeleteAction;
	private RuleMoveAction ruleMoveAction;
	private RuleExecuteAction ruleExecuteAction;
	private RuleRemapAction ruleRemapAction;
	private ExportTemplateAction ruleNewTemplateAction;
	private RuleDependenciesAction ruleDepsAction;
	private RuleActivateAction ruleActivateAction;
	private RuleDeactivateAction ruleDeactivateAction;
	private LockAcquireAction lockAcquireAction;
	private LockReleaseAction lockReleaseAction;
	private RenameAction ruleRenameAction;
	private ManagePermissionsAction managePermissionsAction;
	private ChangeOwnerAction changeOwnerAction;
	private RuleCopyAction ruleCopyAction;
	private RuleCutAction ruleCutAction;
	private RulePasteAction rulePasteAction;

	/**
	 * Created once in initItems and re-added on every popup rebuild; Swing takes a component out
	 * of its old parent when it is added to a new one, so each item shows in one place at a time.
	 */
	private JMenuItem ruleNewActionItem;
	private JMenuItem rulePropsActionItem;
	private JMenuItem ruleDeleteActionItem;
	private JMenuItem ruleRenameActionItem;
	private JMenuItem ruleMoveActionItem;
	private JMenuItem ruleExecuteActionItem;
	private JMenuItem ruleRemapActionItem;
	private JMenuItem ruleNewTemplateActionItem;
	private JMenuItem ruleDepsActionItem;
	/**
	 * Radio items whose selected flag updateActionStates sets to show whether the selected rules
	 * are active.
	 */
	private RBRadioButtonMenuItem ruleActivateActionItem;
	private RBRadioButtonMenuItem ruleDeactivateActionItem;
	private JMenuItem lockAcquireActionItem;
	private JMenuItem lockReleaseActionItem;
	private JMenuItem managePermissionsActionItem;
	private JMenuItem changeOwnerActionItem;
	private JMenuItem ruleCopyActionItem;
	private JMenuItem ruleCutActionItem;
	private JMenuItem rulePasteActionItem;

	/**
	 * initButtons creates the properties and delete buttons, which updateConsoleToolBarsImpl puts
	 * on the common toolbar.
	 */
	private JButton ruleNewActionButton;
	private JButton rulePropsActionButton;
	private JButton ruleDeleteActionButton;
	private JButton ruleRenameActionButton;
	private JButton ruleMoveActionButton;
	private JButton ruleExecuteActionButton;
	private JButton ruleNewTemplateActionButton;
	private JButton ruleDepsActionButton;
	private JButton ruleActivateActionButton;
	private JButton ruleDeactivateActionButton;
	private JButton lockAcquireActionButton;
	private JButton lockReleaseActionButton;
	private JButton managePermissionsActionButton;
	private JButton changeOwnerActionButton;
	private JButton ruleCopyActionButton;
	private JButton ruleCutActionButton;
	private JButton rulePasteActionButton;

	/**
	 * Private so that getInstance is the only way to obtain the menu.
	 */
	private RBRuleActionMenu() {
	}

	/**
	 * Runs initActions, initItems and initButtons in that order, because items and buttons are
	 * built from the action fields.
	 */
	public static RBRuleActionMenu getInstance() {
		if (_instance == null) {
			_instance = new RBRuleActionMenu();
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}
	
	/**
	 * Rebuilds the shared popup from scratch. minimalActions drops New, All Tasks and the editing
	 * entries. For one selected rule with minimalActions false, the menu holds New, All Tasks,
	 * export template, delete/rename/move, the Activation Mode submenu, execute/remap,
	 * cut/copy/paste, dependencies, permissions/owner/locks and properties. With no selection it
	 * holds only copy, cut and paste after a separator, plus New and All Tasks when not minimal.
	 */
	protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions) {
		// The same menu object is returned on every call, so its old entries must be cleared
		// first.
		menu.removeAll();

		if (!minimalActions) {
			menu.add(ruleNewActionItem);

			// The All Tasks menu is a shared instance, so it is given the current connection,
			// enabled and given an icon each time it is added.
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));

			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		if (selectedItems.size() > 0) {
			if (!minimalActions) {
				menu.addSeparator();
				menu.add(ruleNewTemplateActionItem);

				menu.addSeparator();
				menu.add(ruleDeleteActionItem);
				menu.add(ruleRenameActionItem);
				menu.add(ruleMoveActionItem);
				
				menu.addSeparator();
				// A new submenu is created on each rebuild, and the two radio items move into it
				// from the previous one.
				RBMenu statusMenu = new RBMenu("Activation Mode");
				statusMenu.setMnemonic('V');
				statusMenu.add(ruleActivateActionItem);
				statusMenu.add(ruleDeactivateActionItem);
				menu.add(statusMenu);
				
				menu.addSeparator();
				menu.add(ruleExecuteActionItem);
				menu.add(ruleRemapActionItem);
				
				menu.addSeparator();
			}

			// Cut, copy and paste appear in this order with a selection, but as copy, cut, paste
			// when nothing is selected.
			menu.add(ruleCutActionItem);
			menu.add(ruleCopyActionItem);
			menu.add(rulePasteActionItem);

			menu.addSeparator();
			menu.add(ruleDepsActionItem);
			
			menu.addSeparator();
			menu.add(managePermissionsActionItem);
			menu.add(changeOwnerActionItem);
			menu.add(lockAcquireActionItem);
			menu.add(lockReleaseActionItem);
			
			menu.addSeparator();
			menu.add(rulePropsActionItem);
		} else {
			menu.addSeparator();
			menu.add(ruleCopyActionItem);
			menu.add(ruleCutActionItem);
			menu.add(rulePasteActionItem);
		}

		// The popup's children changed, so layout and painting are redone before it is returned.
		menu.revalidate();
		menu.repaint();

		return menu;
	}
	
	/**
	 * Puts refresh, delete and properties on the common toolbar for any selection; their enabled
	 * state comes from updateActionStates.
	 */
	protected void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems) {
		com.dravilin.rb.gui.ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();

		JToolBar commonToolBar = console.getCommonToolBar();

		commonToolBar.removeAll();

		// The refresh button is created anew on each call, while the delete and properties buttons
		// are the reused fields.
		ProjectRefreshRuleListAction refreshAction = (ProjectRefreshRuleListAction) RBActionFactory.getInstance().getAction(ProjectRefreshRuleListAction.class);
		ConsoleActionButton refreshButton = new ConsoleActionButton(refreshAction);
		commonToolBar.add(refreshButton);
		commonToolBar.add(ruleDeleteActionButton);
		commonToolBar.add(rulePropsActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}
	
	/**
	 * Keeps one rule-specific slot at the end of the Edit and Object menus.
	 */
	protected void updateConsoleMenus(Set<?> selectedItems) {
		// Add the Rule delete action to the Edit menu.
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();						

		// If six items are present, the last one is taken as the entry added by a previous call
		// and removed, so the count returns to six after the add. With any other count the new
		// item is just appended.
		if (editMenu.getItemCount() == 6) {
			editMenu.remove(5);
		}

		editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(RuleDeleteAction.class)));
						
		// Add the Rule properties action to the Object menu.
		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();

		// Same rule as the Edit menu with ten items: index 9 is dropped before the properties item
		// is appended.
		if (objectMenu.getItemCount() == 10) {
			objectMenu.remove(9);
		}

		objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(RulePropertiesAction.class)));
	}
	
	/**
	 * The inherited updateActions and updateMenuActionState run first, and the flags set below
	 * overwrite whatever they set for these actions.
	 */
	public void updateActionStates(TsunamiConn tcon, Set<?> selectedItems) {
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);

		// The size test runs first because the || short-circuits, so next() is never called on an
		// empty set. A null first element is treated like no selection; New and Paste are not
		// switched off here.
		if (selectedItems.size() == 0 || selectedItems.iterator().next() == null) {
			rulePropsAction.setEnabled(false);
			ruleDeleteAction.setEnabled(false);
			ruleRenameAction.setEnabled(false);
			ruleMoveAction.setEnabled(false);
			ruleExecuteAction.setEnabled(false);
			ruleRemapAction.setEnabled(false);
			ruleNewTemplateAction.setEnabled(false);
			ruleDepsAction.setEnabled(false);
			ruleActivateAction.setEnabled(false);
			ruleDeactivateAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);
			ruleCopyAction.setEnabled(false);
			ruleCutAction.setEnabled(false);
		} else {
			// Several rules: actions that work on one object are disabled, while export template,
			// remap, copy and cut stay enabled.
			if (selectedItems.size() > 1) {
				rulePropsAction.setEnabled(false);
				ruleRenameAction.setEnabled(false);
				ruleExecuteAction.setEnabled(false);
				ruleDepsAction.setEnabled(false);
				ruleNewTemplateAction.setEnabled(true);
				ruleRemapAction.setEnabled(true);
				lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(false);
				managePermissionsAction.setEnabled(false);
				changeOwnerAction.setEnabled(false);

				// When every rule shares the same active and incomplete flags, the radio items
				// reflect that state. Otherwise both are cleared and both actions are enabled.
				if (allRulesInSameState(selectedItems)) {
					// Any element serves as the sample, because all of them were just shown to
					// share the same flags.
					Rule rule = (Rule)selectedItems.iterator().next();
					// Incomplete is checked before active, so an incomplete rule can be neither
					// activated nor deactivated even if its active flag is set.
					if (rule.isIncomplete()) {
						ruleActivateAction.setEnabled(false);
						ruleDeactivateAction.setEnabled(false);
						ruleDeactivateActionItem.setSelected(true);
						ruleActivateActionItem.setSelected(false);
					}
					else if (rule.isActive()) {
						ruleActivateAction.setEnabled(false);
						ruleDeactivateAction.setEnabled(true);
						ruleDeactivateActionItem.setSelected(false);
						ruleActivateActionItem.setSelected(true);
					}
					else {
						ruleActivateAction.setEnabled(true);
						ruleDeactivateAction.setEnabled(false);
						ruleDeactivateActionItem.setSelected(true);
						ruleActivateActionItem.setSelected(false);
					}
				} else {
					ruleActivateActionItem.setSelected(false);
					ruleDeactivateActionItem.setSelected(false);
					ruleActivateAction.setEnabled(true);
					ruleDeactivateAction.setEnabled(true);
				}
				ruleCopyAction.setEnabled(true);
				ruleCutAction.setEnabled(true);
			} else {
				ruleNewAction.setEnabled(true);
				rulePropsAction.setEnabled(true);
				ruleDeleteAction.setEnabled(true);
				ruleRenameAction.setEnabled(true);
				ruleMoveAction.setEnabled(true);
				ruleNewTemplateAction.setEnabled(true);
				ruleDepsAction.setEnabled(true);
				ruleActivateAction.setEnabled(true);
				ruleDeactivateAction.setEnabled(true);
				ruleRemapAction.setEnabled (true);
				
				Rule rule = (Rule)selectedItems.iterator().next();

				// Execute is enabled only for an active rule whose cause is null or has type "SC".
				// For example, an active rule with any other cause type, or an inactive rule with
				// a null cause, gets execute disabled.
				if (rule.getCause() == null || rule.getCause().getType().equals("SC")) {
					if (rule.isActive())
						ruleExecuteAction.setEnabled(true);
					else
						ruleExecuteAction.setEnabled(false);
				} else {
					ruleExecuteAction.setEnabled(false);
				}
				
				if (rule.isIncomplete()) {
					ruleActivateAction.setEnabled(false);
					ruleDeactivateAction.setEnabled(false);
					ruleDeactivateActionItem.setSelected(true);
					ruleActivateActionItem.setSelected(false);
				}
				else if (rule.isActive()) {
					ruleActivateAction.setEnabled(false);
					ruleDeactivateAction.setEnabled(true);
					ruleDeactivateActionItem.setSelected(false);
					ruleActivateActionItem.setSelected(true);
				}
				else {
					ruleActivateAction.setEnabled(true);
					ruleDeactivateAction.setEnabled(false);
					ruleDeactivateActionItem.setSelected(true);
					ruleActivateActionItem.setSelected(false);
				}

				// The same first element is cast again, so the selected object must be both a Rule
				// and a Lockable or the casts throw ClassCastException.
				Lockable lockable = (Lockable)selectedItems.iterator().next();
				
				managePermissionsAction.setEnabled(true);
				changeOwnerAction.setEnabled(true);
				
				// A present exclusive lock allows only release; no lock allows only acquire.
				if (lockable.getExclusiveLock() != null) {
					lockAcquireAction.setEnabled(false);
					lockReleaseAction.setEnabled(true);
				} else {
					lockAcquireAction.setEnabled(true);
					lockReleaseAction.setEnabled(false);
				}

				ruleCopyAction.setEnabled(true);
				ruleCutAction.setEnabled(true);
			}
		}

		// Paste depends only on whether the shared rule clipboard holds anything, whatever the
		// selection is.
		if (Global.ruleClipBoard.size() == 0)
			rulePasteAction.setEnabled(false);
		else
			rulePasteAction.setEnabled(true);
	}

	/**
	 * Compares each rule's active and incomplete flags with the first rule's (the first is
	 * compared with itself). The caller must pass a non-empty set of Rule objects. Example: one
	 * active and one inactive rule returns false on the second element.
	 */
	private boolean allRulesInSameState(Set<?> selectedItems) {
		Rule rule = (Rule)selectedItems.iterator().next();

		boolean isActive = rule.isActive();
		boolean isIncomplete = rule.isIncomplete();

		Iterator iterator = selectedItems.iterator();
		while (iterator.hasNext()) {
			rule = (Rule)iterator.next();

			if (isActive != rule.isActive() || isIncomplete != rule.isIncomplete())
				return false;
		}

		return true;
	}

	/**
	 * Each result is cast to the class it was requested with, so the lookup must return an object
	 * of that class.
	 */
	protected void initActions() {
		ruleNewAction = (RuleNewAction) getAction(RuleNewAction.class);
		rulePropsAction = (RulePropertiesAction) getAction(RulePropertiesAction.class);
		ruleDeleteAction = (RuleDeleteAction) getAction(RuleDeleteAction.class);
		ruleMoveAction = (RuleMoveAction) getAction(RuleMoveAction.class);
		ruleExecuteAction = (RuleExecuteAction) getAction(RuleExecuteAction.class);
		ruleRemapAction = (RuleRemapAction) getAction(RuleRemapAction.class);
		ruleNewTemplateAction = (ExportTemplateAction) getAction(ExportTemplateAction.class);
		ruleDepsAction = (RuleDependenciesAction) getAction(RuleDependenciesAction.class);
		ruleActivateAction = (RuleActivateAction) getAction(RuleActivateAction.class);
		ruleDeactivateAction = (RuleDeactivateAction) getAction(RuleDeactivateAction.class);
		ruleRenameAction = (RenameAction) getAction(RenameAction.class);
		changeOwnerAction = (ChangeOwnerAction) getAction(ChangeOwnerAction.class);
		lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
		managePermissionsAction = (ManagePermissionsAction) getAction(ManagePermissionsAction.class);
		ruleCopyAction = (RuleCopyAction) getAction(RuleCopyAction.class);
		ruleCutAction = (RuleCutAction) getAction(RuleCutAction.class);
		rulePasteAction = (RulePasteAction) getAction(RulePasteAction.class);
	}

	/**
	 * Creates the popup menu that getPopupMenuImpl later refills. The activation radio items get
	 * green and red status icons, and the other items wrap one action each.
	 */
	protected void initItems() {
		menu = new RBPopupMenu();
		ruleNewActionItem = new RBActionMenuItem(ruleNewAction);
		rulePropsActionItem = new RBActionMenuItem(rulePropsAction);
		ruleDeleteActionItem = new RBActionMenuItem(ruleDeleteAction);
		ruleRenameActionItem = new RBActionMenuItem(ruleRenameAction);
		ruleMoveActionItem = new RBActionMenuItem(ruleMoveAction);
		ruleExecuteActionItem = new RBActionMenuItem(ruleExecuteAction);
		ruleRemapActionItem = new RBActionMenuItem(ruleRemapAction);
		ruleNewTemplateActionItem = new RBActionMenuItem(ruleNewTemplateAction);
		ruleDepsActionItem = new RBActionMenuItem(ruleDepsAction);
		changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
		lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
		lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
		managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
		ruleActivateActionItem = new RBRadioButtonMenuItem(ruleActivateAction, RBResourceManager.getImageResource("status_green.gif"));
		ruleDeactivateActionItem = new RBRadioButtonMenuItem(ruleDeactivateAction, RBResourceManager.getImageResource("status_red.gif"));
		ruleCopyActionItem = new RBActionMenuItem(ruleCopyAction);
		ruleCutActionItem = new RBActionMenuItem(ruleCutAction);
		rulePasteActionItem = new RBActionMenuItem(rulePasteAction);
	}	
	
	/**
	 * Only these two buttons are created; the refresh button is built on each toolbar update
	 * instead.
	 */
	protected void initButtons() {
		rulePropsActionButton = new ConsoleActionButton(rulePropsAction);
		ruleDeleteActionButton = new ConsoleActionButton(ruleDeleteAction);
	}
}
