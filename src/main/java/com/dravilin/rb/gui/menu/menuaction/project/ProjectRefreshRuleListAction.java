/*
 * Broadcasts PROJECT_REFRESH_RULE_LIST carrying the selected project, leaving the reload of that
 * project's rules to the listeners. No service call is made here.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;

public class ProjectRefreshRuleListAction extends RBAction<Project>
{
    public ProjectRefreshRuleListAction()
    {
        super( "Refresh Rule List", RBResourceManager.getImageResource( "rule_refresh.gif" ) );

        putValue( SHORT_DESCRIPTION, "Refresh a list of rules in selected project" );
        putValue( MNEMONIC_KEY, (int)'R' );
        setLargeIcon( RBResourceManager.getImageResource( "edit_refresh_l.gif" ) );
    }

    public void actionPerformed( ActionEvent e )
    {
        // Only the one item from getSelectedItem is passed, unlike the delete and export actions,
        // which walk getSelectedItems.
        notifyActionListeners( getSelectedItem(), RBActionEvent.Command.PROJECT_REFRESH_RULE_LIST );
    }
}
