/*
 * Exports the rules of all selected projects through the shared ExportTemplateAction, as though
 * those rules had been selected directly. Rules from every project are merged into one map keyed
 * by Integer, so an entry whose key repeats across projects appears only once.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.rule.ExportTemplateAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ProjectExportAction extends RBAction<Project>
{
    public ProjectExportAction()
    {
        super( "Export to Template", RBResourceManager.getImageResource( "rule_template.gif" ) );

        putValue( SHORT_DESCRIPTION, "Export the rules in selected project(s) to a Tsunami template" );
        putValue( MNEMONIC_KEY, (int)'T' );
    }

    /**
     * A service failure while fetching any project's rules aborts the whole export, and nothing is
     * passed on. After an expired session is re-established, the action runs again from scratch
     * with a new empty map.
     */
    public void actionPerformed( ActionEvent event )
    {
        Map<Integer, Rule> rules = new HashMap<Integer, Rule>();

        try
        {
            // Aggregate the rules in project(s)
            for ( Project project : getSelectedItems() )
                rules.putAll( getTCon().getRulesByProject( project ) );

            // Simulate collection of rules and pass to export template action
            ExportTemplateAction action = (ExportTemplateAction)RBActionFactory.getInstance().getAction( ExportTemplateAction.class );
            // The map's values are copied into a set and handed over together with this action's
            // TCon.
            action.simulateActionPerformed( getTCon(), new HashSet<Rule>( rules.values() ) );
        }
        catch ( AuthorizationException e )
        {
            RBException.handleAuthorizationException( e );
        }
        catch ( ExpiredSessionException e )
        {
            if ( RBException.handleExpiredSessionException( e, getTCon() ) )
                actionPerformed( event );
        }
        catch ( UnexpectedException e )
        {
            RBException.handleGlobalError( e );
        }
    }
}
