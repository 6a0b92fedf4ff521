package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class RBPopupMenu extends JPopupMenu
    {
    /**
     * Keyed by action class name, so a second action of the same class replaces the first here
     * while both menu items remain. Only the latest one then receives updateActions.
     */
    protected Map<String,RBAction> actions = new HashMap<String,RBAction>();
    
    public RBPopupMenu( )
        {
        }

    /**
     * Posts the popup menu with the top-left corner at the coordinates (x,y) relative to the component origin.
     * 
     * @param invoker the component in whose space the popup menu is to appear
     * @param x the x-coordinate for the popup menu
     * @param y the y-coordinate for the popup menu
     */
    @Override
    public void show( Component invoker, int x, int y )
        {
        super.show( invoker, x, y );
        }

    /**
     * Adds an item without tool tips.
     * @param action The Tsunami Action to be added
     */
    public void addItem( RBAction action )
        {
        this.addItem( action, false );
        }
    
    /**
     * Adds an item.
     * @param action The Tsunami Action to be added
     * @param showTooltips Whether or not tool tips will be added
     */
    public void addItem( RBAction action, boolean showTooltips )
        {
        this.actions.put(action.getClass().getName(), action);
        if( showTooltips )
            {
            // JPopupMenu.add(Action) builds a menu item from the action, and that item takes the
            // action's short description as its tool tip.
            this.add( action );
            }
        else
            {
            this.add( new RBActionMenuItem( action ) );             
            }
        }

    public void updateActions( Set<?> selectedItems, TsunamiConn tcon )
        {
        for( RBAction action : this.actions.values() )
            {
            // Every registered action receives the same selection and connection.
            action.setSelectedItems( selectedItems );
            action.setTCon( tcon );
            }
        }
   }
