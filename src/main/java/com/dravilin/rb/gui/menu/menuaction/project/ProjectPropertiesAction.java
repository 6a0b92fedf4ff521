/*
 * Opens the properties editor that matches the selected project's runtime type: a frame for
 * BlankProject and a dialog for ReplicationProject. With either editor, if it reports a change,
 * the returned project replaces the selection and listeners receive PROJECT_PROPERTIES. Any other
 * type is logged through Trace and reported as a global error.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.project.RBBlankProjectPropertiesFrame;
import com.dravilin.rb.gui.project.ReplicationProjectDialog;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ProjectPropertiesAction extends RBAction<Project>
{
    public ProjectPropertiesAction()
    {
        super( "Properties", RBResourceManager.getImageResource( "edit_properties.gif" ) );

        putValue( SHORT_DESCRIPTION, "Edit project properties" );
        putValue( MNEMONIC_KEY, (int)'P' );
        setLargeIcon( RBResourceManager.getImageResource( "edit_properties_l.gif" ) );
    }

    public void actionPerformed( ActionEvent e )
    {
        // Readability is checked before the type, so an unreadable project of any type gets only
        // this message.
        if ( !getSelectedItem().isReadable() )
        {
            RBOptionPane.showMessageDialog( getRB(), "You do not have read privileges for this project!", "Not Authorized", JOptionPane.ERROR_MESSAGE );
            return;
        }
        // BlankProject is tested first, so a project matching both types would open the
        // blank-project frame.
        if ( getSelectedItem() instanceof BlankProject )
        {
            RBBlankProjectPropertiesFrame frame = new RBBlankProjectPropertiesFrame( getRB(), getTCon(), getSelectedItem() );

            if ( frame.isModified() )
            {
                setSelectedItem( frame.getProject() );
                notifyActionListeners( frame.getProject(), RBActionEvent.Command.PROJECT_PROPERTIES );
            }
        }
        else if ( getSelectedItem() instanceof ReplicationProject )
        {
            ReplicationProjectDialog dialog = new ReplicationProjectDialog( getRB(), getTCon(), (ReplicationProject)getSelectedItem() );

            if ( dialog.isModified() )
            {
                setSelectedItem( dialog.getProject() );
                notifyActionListeners( dialog.getProject(), RBActionEvent.Command.PROJECT_PROPERTIES );
            }
        }
        else
        {
            // The message includes the project's string form, and the same text goes both to the
            // log and to the global error handler.
            String message = "Invalid project type: " + getSelectedItem();

            Trace.error( message );
            RBException.handleGlobalError( new Exception( message ) );
        }
    }
}
