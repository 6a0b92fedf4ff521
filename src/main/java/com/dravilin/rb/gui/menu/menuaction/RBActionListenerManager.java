package com.dravilin.rb.gui.menu.menuaction;

import com.dravilin.rb.TsunamiConn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class that manages the various types of action listeners that can be
 * registered against a particular tree. Listeners are keyed by appliance ID and
 * command; without a connection the command alone is the key.
 */
public class RBActionListenerManager {
	// The single instance of this manager.
	private static final RBActionListenerManager _instance;
	
	/**
	 * Keys are "applianceID:COMMAND", or just "COMMAND" without a connection; for example,
	 * appliance 7 and GROUP_DELETE give "7:GROUP_DELETE". A listener is held at most once per key.
	 */
	Map<String, Set<RBActionListener>> listeners = new HashMap<String, Set<RBActionListener>>();

	// Perform static initialization work.
	static
	{
		_instance = new RBActionListenerManager();
	}

	/**
	 * Default constructor.
	 */
	private RBActionListenerManager()
	{
	}

	/**
	 * Returns the singleton instance of this class.
	 *
	 * @return The singleton instance.
	 */
	public static RBActionListenerManager getInstance()
	{
		return _instance;
	}

	/**
	 * Returns the key under which the listeners for the given connection and command are stored.
	 *
	 * @param tcon The connection, or null for connection-independent listeners.
	 * @param command The command to build the key for.
	 *
	 * @return The listener key.
	 */
	private String getListenerKey(TsunamiConn tcon, RBActionEvent.Command command)
	{
		// The two key forms never match each other, so a listener registered without a connection
		// does not receive events sent with one, and the reverse also holds.
		return tcon == null ? command.toString() : (tcon.getApplianceID() + ":" + command.toString());
	}
	
	/**
	 * Registers the given listener against the specified command. This operation
	 * is not thread-safe. Several listeners can be registered for the same command.
	 *
	 * @param command The command to register for events. All subsequent
	 * invocations of the given event will call the specified listener.
	 *
	 * @see #notifyListeners(TsunamiConn, RBActionEvent)
	 */
	public void registerListener(TsunamiConn tcon, RBActionEvent.Command command, RBActionListener listener)
	{
		Set<RBActionListener> commandListeners = null;
		String key = getListenerKey(tcon, command);
		
		commandListeners = listeners.get(key);
		if (commandListeners == null)
		{
			commandListeners = new HashSet<RBActionListener>();
			listeners.put(key, commandListeners);
		}
		
		// Registering a listener that is already present leaves the set unchanged.
		commandListeners.add(listener);
	}
	
	/**
	 * Unregisters the given listener against the specified command. This operation
	 * is not thread-safe.
	 *
	 * @param command The command to unregister events for.
	 *
	 * @see #notifyListeners(TsunamiConn, RBActionEvent)
	 */
	public void unregisterListener(TsunamiConn tcon, RBActionEvent.Command command, RBActionListener listener)
	{
		String key = getListenerKey(tcon, command);
		Set<RBActionListener> commandListeners = null;
		
		commandListeners = listeners.get(key);
		// An emptied set stays in the map, and later notifications for that key find it and do
		// nothing.
		if (commandListeners != null)
			commandListeners.remove(listener);
	}
	
	/**
	 * Unregisters all listeners whose key is prefixed by the appliance ID of the given
	 * connection. This operation is not thread-safe.
	 *
	 * @param tcon The connection whose listeners are removed.
	 *
	 * @see #notifyListeners(TsunamiConn, RBActionEvent)
	 */
	public void unregisterListeners(TsunamiConn tcon)
	{
		// Entries are removed through the iterator, so no ConcurrentModificationException is
		// raised.
		Iterator<String> i = listeners.keySet().iterator();
		String key = null;
		
		while (i.hasNext())
		{
			key = i.next();
			if (key.startsWith(tcon.getApplianceID() + ":"))
				i.remove();
		}
	}
	
	/**
	 * Notifies all interested listeners that the given event has occurred.
	 * 
	 * @param event The event to broadcast to any interested parties.
	 */
	public void notifyListeners(TsunamiConn tcon, RBActionEvent event)
	{
		RBActionEvent.Command command = event.getCommand();
		Set<RBActionListener> commandListeners = null;
		String key = getListenerKey(tcon, command);
		
		commandListeners = listeners.get(key);
		if (commandListeners != null)
		{
			// Listeners are called in unspecified HashSet order. A listener that registers or
			// unregisters on the same key during this loop changes the set being iterated.
			for (RBActionListener listener : commandListeners)
				listener.actionPerformed(event);
		}
	}
}
