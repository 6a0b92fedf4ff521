/*
 * Creates one project through a wizard, after asking the service whether the user may create
 * objects of kind "PROJECT". When the wizard reports a change, its project becomes this action's
 * selection and listeners receive PROJECT_NEW. Service failures go to the RBException handlers,
 * and a re-established expired session reruns the whole action, permission check included.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.project.NewProjectWizard;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ProjectNewAction extends RBAction<Project>
{
    public ProjectNewAction()
    {
        super( "New Project...", RBResourceManager.getImageResource( "project_new.gif" ) );

        putValue( SHORT_DESCRIPTION, "Create new project" );
        putValue( MNEMONIC_KEY, (int)'J' );
        // Bound to Ctrl+P, while the menu mnemonic is J.
        putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_P, InputEvent.CTRL_MASK, false ) );
        setLargeIcon( RBResourceManager.getImageResource( "project_l.gif" ) );
    }
    public void actionPerformed( ActionEvent event )
    {
        try
        {
            // A denied permission shows a message and stops before the wizard is built.
            if ( !getTCon().canCreateObject( "PROJECT" ) )
            {
                RBOptionPane.showMessageDialog( getRB(), "You are not authorized to create projects!", "Not Authorized", JOptionPane.ERROR_MESSAGE );
                return;
            }
            NewProjectWizard frame = new NewProjectWizard( getRB(), getTCon() );

            // The result is read as soon as the wizard's constructor returns. If the wizard is
            // unmodified, nothing is selected or announced.
            if ( frame.isModified() )
            {
                setSelectedItem( frame.getProject() ); // Only support one-at-a-time project add currently
                notifyActionListeners( frame.getProject(), RBActionEvent.Command.PROJECT_NEW );
            }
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
        catch ( InvalidInputException e )
        {
            RBException.handleGlobalError( e );
        }
    }
}
