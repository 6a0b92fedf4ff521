/*
 * Deletes the selected projects after one yes/no confirmation, removing each project's rules first
 * and gathering every failure into a single error dialog at the end. For each project,
 * actionPerformed fetches its rules from the TCon, records rules open in a frame as failures,
 * deletes the rest, and deletes the project itself only when no rule failed. A rule failure leaves
 * the project in place, with the rule failures nested as its cause. Failures are coded with the
 * ERROR_ constants, and generateErrorInfo turns the collected list into a digest plus per-project
 * detail lines. When an expired session is re-established, the same rule or project is tried
 * again.
 */
package com.dravilin.rb.gui.menu.menuaction.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBErrorInfo;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeleteAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IllegalModificationException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class ProjectDeleteAction extends RBAction<Project>
{
    /**
     * Failure codes stored in RBProjectDeleteError.error. ERROR_OPEN is only given to rules.
     * ERROR_NOT_EMPTY marks a project held back by rule failures, or one refused by the service
     * with IllegalModificationException.
     */
    private static final int ERROR_NOT_EMPTY = 0;
    private static final int ERROR_OPEN = 5;
    private static final int ERROR_UNAUTHORIZED = 1;
    private static final int ERROR_SESSION_EXPIRED = 2;
    private static final int ERROR_UNEXPECTED = 3;
    private static final int ERROR_LOCKED = 4;


    /**
     * One failure, for a project or a rule, identified by its display name. cause holds the rule
     * failures that kept a project from being deleted and is null otherwise, so the nesting is at
     * most two levels deep.
     */
    private class RBProjectDeleteError
    {
        public final String name;
        public final int error;
        public final ArrayList<RBProjectDeleteError> cause;


        public RBProjectDeleteError( String name, int error, ArrayList<RBProjectDeleteError> cause )
        {
            this.name = name;
            this.error = error;
            this.cause = cause;
        }
    }


    public ProjectDeleteAction()
    {
        super( "Delete", RBResourceManager.getImageResource( "edit_delete.gif" ) );

        putValue( SHORT_DESCRIPTION, "Delete this project" );
        putValue( MNEMONIC_KEY, (int)'D' );
        setLargeIcon( RBResourceManager.getImageResource( "edit_delete_l.gif" ) );
    }

    /**
     * Runs the whole delete for the current selection. It returns with nothing changed unless the
     * user answers Yes, and it shows the error dialog only when at least one project failed.
     */
    public void actionPerformed( ActionEvent event )
    {
        ArrayList<RBProjectDeleteError> errors = new ArrayList<RBProjectDeleteError>();
        // The HashSet drops duplicate selections, so each project is tried once, in the set's own
        // iteration order rather than in selection order.
        HashSet<Project> projects = new HashSet<Project>( getSelectedItems() );
        int numRules = 0;
        boolean errorEncountered = false;

        // Get confirmation of intent, with ackowledgement that rules in project will go as well
        String message;

        // Exactly one project gets a message that names it; any other count gets the plural
        // wording with the count.
        if ( projects.size() == 1 )
            message = "Are you sure you wish to delete project '" + projects.iterator().next().getName() + "'?"
                    + "<br>The rules contained in this project will also be deleted.";
        else
            message = "Are you sure you wish to delete these " + getSelectedItems().size() + " projects?"
                    + "<br>The rules they contain will also be deleted.";
        int response = RBOptionPane.showConfirmDialog( getRB(), message, "Confirm project deletion", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

        if ( response != JOptionPane.YES_OPTION )
            return;

        // When getNext is false, the previous pass asked for a retry, so the loop reuses the same
        // project instead of advancing; the loop ends once the iterator is exhausted.
        Iterator<Project> it = projects.iterator();
        Project project = null;
        boolean getNext = true;

        while ( true )
        {
            if ( !getNext )
                getNext = true;
            else
            {
                if ( !it.hasNext() )
                    break;
                project = it.next();
            }

            try
            {
                // We do not want child rules to remain open
                Map<Integer, Rule> rules = getTCon().getRulesByProject( project );
                // Created inside the try, so a project retried after a session renewal starts with
                // an empty rule-failure list and freshly fetched rules.
                ArrayList<RBProjectDeleteError> ruleErrors = new ArrayList<RBProjectDeleteError>();

                if ( rules.size() != 0 )
                {
                    // The rules are copied into a set and walked with the same retry pattern as
                    // the projects: a false getNextRule repeats the current rule.
                    Set<Rule> rulesSet = new HashSet<Rule>( rules.values() );
                    Iterator<Rule> ruleIt = rulesSet.iterator();
                    Rule rule = null;
                    boolean getNextRule = true;

                    while ( true )
                    {
                        if ( !getNextRule )
                            getNextRule = true;
                        else
                        {
                            if ( !ruleIt.hasNext() )
                                break;
                            rule = ruleIt.next();
                        }
                        // A rule shown in an open frame is not deleted and counts as a failure,
                        // which in turn keeps its project from being deleted.
                        if ( getMediator().isRuleFrameOpen( rule ) )
                            ruleErrors.add( new RBProjectDeleteError( rule.getName(), ERROR_OPEN, null ) );
                        else
                        {
                            try
                            {
                                getTCon().deleteRule( rule, false );
                                // Each deleted rule is announced with a RULE_DELETE event sent
                                // from a new RuleDeleteAction that is given this action's TCon.
                                RuleDeleteAction action = new RuleDeleteAction();
                                action.setTCon( getTCon() );
                                action.notifyActionListeners( rule, RBActionEvent.Command.RULE_DELETE );
                            }
                            catch ( LockException e )
                            {
                                ruleErrors.add( new RBProjectDeleteError( rule.getName(), ERROR_LOCKED, null ) );
                            }
                            catch ( AuthorizationException e )
                            {
                                ruleErrors.add( new RBProjectDeleteError( rule.getName(), ERROR_UNAUTHORIZED, null ) );
                            }
                            catch ( ExpiredSessionException e )
                            {
                                // If the session is re-established, the same rule is deleted
                                // again; otherwise it is recorded as a session failure and the
                                // loop moves on to the next rule.
                                if ( RBException.handleExpiredSessionException( e, getTCon() ) )
                                {
                                    getNextRule = false;
                                    continue;
                                }
                                ruleErrors.add( new RBProjectDeleteError( rule.getName(), ERROR_SESSION_EXPIRED, null ) );
                            }
                            catch ( UnexpectedException e )
                            {
                                ruleErrors.add( new RBProjectDeleteError( rule.getName(), ERROR_UNEXPECTED, null ) );
                            }
                        }
                    }
                }
                // Any rule failure skips the project delete, and rules already deleted in this
                // pass stay deleted. Example: with rules A and B, A is deleted and B is open, so
                // the project is kept with ERROR_NOT_EMPTY and cause [B, ERROR_OPEN], while A is
                // gone.
                if ( ruleErrors.size() > 0 )
                    errors.add( new RBProjectDeleteError( project.getName(), ERROR_NOT_EMPTY, ruleErrors ) );
                else
                {
                    // Delete project
                    getTCon().deleteProject( project );
                    // If we reach this point, it is safe to assume project deletion was successful
                    notifyActionListeners( project, RBActionEvent.Command.PROJECT_DELETE );
                }
            }
            catch ( LockException e )
            {
                // Project-level failures, including ones thrown while the rules are being fetched,
                // are recorded with a null cause.
                errors.add( new RBProjectDeleteError( project.getName(), ERROR_LOCKED, null ) );
            }
            catch ( IllegalModificationException e )
            {
                errors.add( new RBProjectDeleteError( project.getName(), ERROR_NOT_EMPTY, null ) );
            }
            catch ( AuthorizationException e )
            {
                errors.add( new RBProjectDeleteError( project.getName(), ERROR_UNAUTHORIZED, null ) );
            }
            catch ( ExpiredSessionException e )
            {
                // A re-established session sets getNext to false, so the same project is retried
                // from the top, rule fetch included.
                if ( RBException.handleExpiredSessionException( e, getTCon() ) )
                {
                    getNext = false;
                    continue;
                }
                errors.add( new RBProjectDeleteError( project.getName(), ERROR_SESSION_EXPIRED, null ) );
            }
            catch ( UnexpectedException e )
            {
                errors.add( new RBProjectDeleteError( project.getName(), ERROR_UNEXPECTED, null ) );
            }
        }
        if ( errors.size() > 0 )
        {
            RBErrorInfo errorInfo = generateErrorInfo( errors );
            errorInfo.showErrorDialog( getRB(), getTCon(), true, true, JOptionPane.ERROR_MESSAGE, null );
        }
    }


    /**
     * In practice this is called only with a non-empty list, though an empty one still yields a
     * generic digest. Several errors share one stated reason when all their codes match. A single
     * error names the project and, unless its code is ERROR_NOT_EMPTY, returns with the digest
     * alone and no detail lines.
     */
    private RBErrorInfo generateErrorInfo( ArrayList<RBProjectDeleteError> errors )
    {
        RBErrorInfo errorInfo = new RBErrorInfo( "Project Delete Errors", "Project" );
        String digest;

        if ( errors.size() == 0 )
        {
            errorInfo.setDigest( "Errors were encountered during project delete." );
            return errorInfo;
        }

        // Generate digest
        if ( errors.size() != 1 )
        {
            digest = "Some of the projects could not be deleted";
            // errorNum holds the first code seen (-1 before any), and each later code is compared
            // with it; the first mismatch ends the scan. Example: codes 4, 4, 4 give "because they
            // are locked by another user.", while codes 4, 1 give the "See details" wording.
            int errorNum = -1;
            boolean allSame = true;

            for ( RBProjectDeleteError error : errors )
            {
                if ( errorNum != -1 )
                {
                    if ( error.error != errorNum )
                    {
                        allSame = false;
                        break;
                    }
                }
                errorNum = error.error;
            }
            if ( allSame )
            {
                digest += " because ";
                switch ( errorNum )
                {
                case ERROR_NOT_EMPTY:
                    digest += "one or more rules they contain could not be deleted. See details for more information.";
                    break;
                case ERROR_LOCKED:
                    digest += "they are locked by another user.";
                    break;
                case ERROR_SESSION_EXPIRED:
                    digest += "your session expired and could not be reestablished.";
                    break;
                case ERROR_UNAUTHORIZED:
                    digest += "you are not authorized to remove them. Check that you have write permission on all projects being deleted.";
                    break;
                // ERROR_UNEXPECTED, and any code without its own case, ends up here.
                default:
                    digest += "an unexpected error occurred. ";
                    break;
                }
            }
            else
                digest += ". See details for more information. ";
        }
        else
        {
            digest = "Project '" + errors.get( 0 ).name + "' could not be deleted because ";
            switch ( errors.get( 0 ).error )
            {
            case ERROR_NOT_EMPTY:
                digest += "one or more of the rules it contains could not be deleted. See details for more information.";
                break;
            case ERROR_LOCKED:
                digest += "it is locked by another user.";
                break;
            case ERROR_SESSION_EXPIRED:
                digest += "your session expired and could not be reestablished.";
                break;
            case ERROR_UNAUTHORIZED:
                digest += "you are not authorized to remove it. Check that you have write permission on the project.";
                break;
            default:
                digest += "an unexpected error occurred.";
                break;
            }
            // For a single failure of any other kind, the digest already states the whole reason,
            // so no detail lines are added.
            if ( errors.get( 0 ).error != ERROR_NOT_EMPTY )
            {
                errorInfo.setDigest( digest );
                return errorInfo;
            }
        }

        errorInfo.setDigest( digest );

        // Generate details
        for ( RBProjectDeleteError error : errors )
        {
            String msg;
            switch ( error.error )
            {
            case ERROR_NOT_EMPTY:
                msg = "Rules in project could not be deleted. (See other errors.)";
                // A project refused by the service itself carries no rule errors
                if ( error.cause != null )
                {
                    for ( RBProjectDeleteError ruleError : error.cause )
                    {
                        String ruleMsg = "Rule '" + ruleError.name + "' could not be deleted because ";
                        // Rule failures only carry ERROR_OPEN, ERROR_LOCKED, ERROR_UNAUTHORIZED,
                        // ERROR_SESSION_EXPIRED or ERROR_UNEXPECTED, and the last of these falls
                        // to default.
                        switch ( ruleError.error )
                        {
                        case ERROR_LOCKED:
                            ruleMsg += "it is locked by another user.";
                            break;
                        case ERROR_OPEN:
                            ruleMsg += "it is currently open.";
                            break;
                        case ERROR_SESSION_EXPIRED:
                            ruleMsg += "your session expired and could not be reestablished.";
                            break;
                        case ERROR_UNAUTHORIZED:
                            ruleMsg += "you are not authorized to modify it.";
                            break;
                        default:
                            ruleMsg += "an unexpected error occurred.";
                            break;
                        }
                        errorInfo.addDetail( error.name, ruleMsg );
                    }
                }
                break;
            case ERROR_LOCKED:
                msg = "Locked by another user.";
                break;
            case ERROR_SESSION_EXPIRED:
                msg = "Session expired and could not be reestablished.";
                break;
            case ERROR_UNAUTHORIZED:
                msg = "Not authorized / insufficient permissions.";
                break;
            default:
                msg = "Unexpected error.";
                break;
            }
            errorInfo.addDetail( error.name, msg );
        }
        return errorInfo;
    }
}
