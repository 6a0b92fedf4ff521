/*
 * Creates one action per class on first request, via its no-argument constructor, and caches it so
 * later callers share that instance and its state.
 */
package com.dravilin.rb.gui.menu.menuaction;

import com.dravilin.util.Trace;

import java.util.HashMap;

public class RBActionFactory
{
	private HashMap<Class, RBAction> actions = new HashMap<Class, RBAction> ();
	private static RBActionFactory _instance;

	private RBActionFactory () {}

	public static RBActionFactory getInstance ()
	{
		if (_instance == null)
			_instance = new RBActionFactory ();

		return _instance;
	}

	public RBAction getAction (Class actionClass)
	{
		// If construction fails, the error is logged, nothing is cached and null is returned; a
		// later call tries again.
		if (actions.get (actionClass) == null) {
			try {
				RBAction action = (RBAction) actionClass.newInstance ();
				actions.put (actionClass, action);
			} catch (Exception e) {
				Trace.error ("Could not make instance of: " + actionClass.getName ());
				Trace.exception (e);
			}
		}

		return actions.get (actionClass);
	}
}
