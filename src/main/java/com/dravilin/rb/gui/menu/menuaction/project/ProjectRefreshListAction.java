/*
 * Broadcasts a PROJECT_REFRESH_LIST event with no project attached. The refresh itself is left to
 * the listeners that receive it, and this action makes no service call.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;

public class ProjectRefreshListAction extends RBAction<Project>
{
    public ProjectRefreshListAction()
    {
        super( "Refresh Project List", RBResourceManager.getImageResource( "edit_refresh.gif" ) );

        putValue( SHORT_DESCRIPTION, "Refresh a list of projects" );
        putValue( MNEMONIC_KEY, (int)'L' );
        setLargeIcon( RBResourceManager.getImageResource( "edit_refresh_l.gif" ) );
    }

    public void actionPerformed( ActionEvent event )
    {
        // The selection is ignored, since this command carries no item.
        notifyActionListeners( RBActionEvent.Command.PROJECT_REFRESH_LIST );
    }
}
