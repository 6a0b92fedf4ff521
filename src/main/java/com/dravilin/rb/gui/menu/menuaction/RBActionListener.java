/*
 * Receives the RBActionEvents sent by RBActionListenerManager or to an action's override listener.
 */
package com.dravilin.rb.gui.menu.menuaction;

import java.util.EventListener;

public interface RBActionListener<E> extends EventListener
{
    public void actionPerformed(RBActionEvent<E> e);
}
