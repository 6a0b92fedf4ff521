package com.dravilin.rb.gui.menu.menuaction;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates event information about a particular action.
 */
public class RBActionEvent<E> extends ActionEvent
{
	/*
	 * Enumeration of all of the commands that RelationshipBuilder can generate - other controls may
 	 * also fire these types of events in order to simulate a toolbar or menu action.
	 */
	public static enum Command
	{
		/**
		 * The constant name becomes the event's action command through toString, and also forms
		 * listener keys in RBActionListenerManager. Renaming a constant changes both.
		 */
		APPLIANCE_CONNECT, APPLIANCE_DISCONNECT, APPLIANCE_NEW, APPLIANCE_DELETE, APPLIANCE_REGISTRATION_PROPERTIES,
		DATASOURCE_CONNECT, DATASOURCE_DISCONNECT, DATASOURCE_DELETE, DATASOURCE_SET_KEYS, DATASOURCE_NEW, DATASOURCE_PROPERTIES,
		DATASOURCE_REFRESH_LIST, DATASOURCE_REFRESH_SCHEMA,
		FUNCTION_DELETE, FUNCTION_NEW, FUNCTION_PROPERTIES, FUNCTION_REFRESH_LIST,
		LICENSE_REFRESH_LIST, PROJECT_DELETE, PROJECT_PROPERTIES, PROJECT_NEW,
		PROJECT_REFRESH_LIST, PROJECT_REFRESH_RULE_LIST, PROBE_DELETE, PROBE_PROPERTIES, PROBE_NEW,
		PROBE_REFRESH_LIST, REPORT_DELETE, REPORT_PROPERTIES, REPORT_NEW, REPORT_REFRESH_LIST,
		RULE_CHANGE_MODE, RULE_NEW, RULE_PROPERTIES, RULE_DELETE, RULE_EXECUTE, RULE_MOVE,
		RULE_CUT_COPY, RULE_PASTE,
		USER_REFRESH_LIST, USER_PROPERTIES, USER_DELETE, USER_NEW,
		GROUP_REFRESH_LIST, GROUP_PROPERTIES, GROUP_DELETE, GROUP_NEW,
		SESSION_TERMINATE, SESSION_REFRESH_LIST, OBJECT_PROPERTIES,
		LOCK_REFRESH_LIST, LOCK_FORCE_RELEASE,
		DIAGRAM_DELETE, DIAGRAM_NEW, DIAGRAM_PROPERTIES, DIAGRAM_REFRESH_LIST;
	}

	/**
	 * The set of possible flags that control the flow of particular action events.
	 */
	public static enum ControlFlag
	{
		/**
		 * Listeners test these flags with isControlFlagSet. RBAction passes them on for one
		 * notification only.
		 */
		DONT_SELECT_ON_REFRESH, RESET_SELECTED_ITEMS_ON_FAIL, DONT_NOTIFY_LISTENERS;
	}

	/** The current command associated with this event. */
	private Command command;

	/** The currently selected items at the time of the event. */
	private Set<E> selectedItems;

	/** Control information regarding the auxiliary behavior of this event. */
	private EnumSet<ControlFlag> controlFlags;

	/**
	 * Constructs a new <code>RBActionEvent</code> object with no selected items (e.g. this option is
	 * only valid for those actions that create or refresh the tree list).
	 *
	 * @param command The command that should be associated with this event.
	 */
	public RBActionEvent (Command command)
	{
		// With no selection, the command name serves as the event source, because an ActionEvent
		// needs a non-null source. A null command raises NullPointerException.
		super (command.toString (), 0, command.toString ());

		// The selection is null here, not empty, so callers of getSelectedItems must check for
		// null.
		setSelectedItems(null);
		setCommand(command);
	}

	/**
	 * Constructs a new <code>RBActionEvent</code> object using the specified selected item.
	 *
	 * @param command The command that should be associated with this event.
	 * @param selectedItem The currently selected item.
	 */
	public RBActionEvent (E selectedItem, Command command)
	{
		// The item is the event source, so a null item raises IllegalArgumentException in the
		// ActionEvent constructor.
		super (selectedItem, 0, command.toString ());

		setSelectedItem (selectedItem);
		setCommand (command);
	}

	/**
	 * Constructs a new <code>RBActionEvent</code> object using the specified collection of selected objects.
	 *
	 * @param command The command that should be associated with this event.
	 * @param selectedItems The currently selected items.
	 */
	public RBActionEvent (Set<E> selectedItems, Command command)
	{
		// The set is the source, so a null set is rejected the same way. Empty sets are allowed.
		super (selectedItems, 0, command.toString ());

		setSelectedItems (selectedItems);
		setCommand (command);
	}

	/**
	 * Sets the command associated with this event.
	 *
	 * @param command The command to set.
	 */
	private void setCommand (Command command)
	{
		this.command = command;
	}

	/**
	 * Returns the associated command of this event.
	 *
	 * The <code>getSelectedItem</code> and <code>getSelectedItems</code> methods can be used to
	 * retrieve the associated item(s).
	 *
	 * @return The command to return.
	 *
	 * @see #getSelectedItem()
	 * @see #getSelectedItems()
	 */
	public Command getCommand ()
	{
		return command;
	}

	/**
	 * Sets a single item as the default selected item for this event. Note that calling this method
	 * will remove all previously selected items with this event. A subsequent call to
	 * <code>getSelectedItem</code> should return this item.
	 *
	 * @param selectedItem The item to set as the selected item for this event.
	 */
	private void setSelectedItem (E selectedItem)
	{
		// A one-element set; any earlier selection is discarded.
		Set<E> selectedItems = new HashSet<E> (1);
		selectedItems.add (selectedItem);

		setSelectedItems (selectedItems);
	}

	/**
	 * Returns the default selected object: the first of the selected items, or <code>null</code> if
	 * there are none.
	 *
	 * @return The object that was selected at the time this event was generated.
	 *
	 * @see #getSelectedItems()
	 */
	public E getSelectedItem ()
	{
		// A HashSet has no defined order, so with several items "first" is arbitrary.
		if (selectedItems == null || selectedItems.size () == 0)
			return null;
		else
			return selectedItems.iterator ().next ();
	}

	/**
	 * Sets the collection of all selected objects. Note that this will immediately remove all of the previously
	 * selected items from the internal list. A subsequent call to <code>getSelectedItems</code> will only contain
	 * those elements that were just added.
	 *
	 * @param selectedItems The collection of objects to associated with this event.
	 */
	private void setSelectedItems (Set<E> selectedItems)
	{
		// The set is kept by reference, not copied.
		this.selectedItems = selectedItems;
	}

	/**
	 * Returns the collection of selected items.
	 *
	 * @return The objects that were selected at the time this event was generated
	 */
	public Set<E> getSelectedItems ()
	{
		return selectedItems;
	}

	/**
	 * Sets the control information for this event. This filter mechanism can be used to conditionally exclude
	 * certain auxiliary behavior of corresponding callback methods.
	 *
	 * @param controlFlags The control flags for this object.
	 *
	 * @see #getControlFlags()
	 */
	public void setControlFlags (EnumSet<ControlFlag> controlFlags)
	{
		// The set is stored by reference, and RBAction passes in its own set.
		this.controlFlags = controlFlags;
	}

	/**
	 * Returns the corresponding control flags for this event. This functions as a filter mechanism.
	 *
	 * @return The control flags.
	 */
	public EnumSet<ControlFlag> getControlFlags ()
	{
		return controlFlags;
	}
	
	/**
	 * Checks whether or not the given control flag is set. 
	 *
	 * @return <code>true</code> if the specified control flag is set, <code>false</code> if not.
	 */
	public boolean isControlFlagSet (ControlFlag flag)
	{
		// Null flags mean no flag is set.
		return getControlFlags () != null && getControlFlags ().contains (flag);
	}
}
