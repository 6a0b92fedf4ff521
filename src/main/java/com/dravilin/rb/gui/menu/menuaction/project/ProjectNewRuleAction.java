/*
 * Opens the new-rule wizard for the single selected project, after checking that the project is
 * readable. The wizard's outcome is not examined here, and no listeners are notified.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.rule.NewRuleWizard;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ProjectNewRuleAction extends RBAction<Project>
{
    public ProjectNewRuleAction()
    {
        super( "Create Rule in Project...", RBResourceManager.getImageResource( "rule_new.gif" ) );

        putValue( SHORT_DESCRIPTION, "Create rule in this project" );
        putValue( MNEMONIC_KEY, (int)'C' );
    }

    public void actionPerformed( ActionEvent e )
    {
        // An unreadable project gets a not-authorized message instead of the wizard.
        if ( !getSelectedItem().isReadable() )
        {
            RBOptionPane.showMessageDialog( getRB(), "You do not have permission to create rules in this project", "Not Authorized", JOptionPane.ERROR_MESSAGE );
            return;
        }
        new NewRuleWizard( getRB(), getTCon(), getSelectedItem() );
    }
}
