package com.dravilin.rb.gui.menu.menuaction.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBErrorInfo;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IllegalModificationException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * EventProbeDeleteAction removes the currently selected EventProbes from the system.
 * <P>
 * The Rules of each EventProbe are deleted first. An EventProbe is only deleted if
 * all of its Rules could be deleted.
 */
public class EventProbeDeleteAction extends RBAction<EventProbeProject> {
	/**
	 * These codes are only compared with each other and map to messages in generateErrorInfo, so
	 * each value must stay distinct and -1 must stay unused. ERROR_NOT_EMPTY marks a probe kept
	 * because a rule delete failed or the server raised IllegalModificationException.
	 */
	private static final int ERROR_NOT_EMPTY = 0;
	private static final int ERROR_OPEN = 5;
	private static final int ERROR_UNAUTHORIZED = 1;  
	private static final int ERROR_SESSION_EXPIRED = 2;
	private static final int ERROR_UNEXPECTED = 3;
	private static final int ERROR_LOCKED = 4; 
	/**
	 * One failure per probe or rule. Cause holds the rule failures for an ERROR_NOT_EMPTY probe
	 * and is null otherwise.
	 */
	@SuppressWarnings("unused")
	private class RBProjectDeleteError {
		public final String name;
		public final int error;
		public final ArrayList<RBProjectDeleteError> cause;
		public RBProjectDeleteError(String name, int error, ArrayList<RBProjectDeleteError> cause) {
			this.name=name;
			this.error=error;
			this.cause=cause;
		}
	}
	public EventProbeDeleteAction() {
		super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
		putValue(SHORT_DESCRIPTION, "Delete this event probe");
		putValue(MNEMONIC_KEY, KeyEvent.VK_D);
		setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}

	/**
	 * actionPerformed performs the delete operation over the collection of EventProbes
	 * represented by the current selection.
	 * <P>
	 * Errors discovered during the removal are collected and delivered in bulk once
	 * the entire selection has been processed, so that a single error does not halt
	 * the deletion of the remaining EventProbes.
	 * <P>
	 * @param event The ActionEvent causing the call
	 */
	public void actionPerformed(ActionEvent event) {
		ArrayList<RBProjectDeleteError> errors = new ArrayList<RBProjectDeleteError>();
		// Copying the selection into a set drops duplicate entries, so the count in the prompt is
		// the number of distinct probes. The iteration order is not defined.
		HashSet<EventProbeProject> probes = new HashSet<EventProbeProject>(getSelectedItems());
		EventProbeProject probe;
		int numRules=0,response;
		// When getNext or getNextRule is false, the next pass retries the current probe or rule
		// instead of advancing. It is reset to true as soon as it has been used.
		boolean errorEncountered=false, getNext=true,getNextRule=true;
		String message;
		if(probes.size() == 1)
			message="Are you sure you wish to delete event probe '"+probes.iterator().next().getName()+"'?";
		else
			message="Are you sure you wish to delete these "+probes.size()+" event probes?";
		response=RBOptionPane.showConfirmDialog(getRB(),
				message,
				"Confirm event probe deletion",
				RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
		// Any answer but YES, including closing the dialog, returns before anything is deleted.
		if(response != RBOptionPane.YES_OPTION)
			return;
		Iterator<EventProbeProject> it = probes.iterator();
		probe=null;
		//We want to display "best effort" style errors, that is-- every probe that can be deleted should be deleted.

		//If there is only one selection, we still use this same basic mechanic, it just means we'll wind out the end of the while loop quickly.

		while(true) {
			if(getNext==true) {
				if(it.hasNext() == false)
					break;
				probe=it.next();
			}
			else
				getNext=true;
			try {
				Map<Integer,Rule> rules=getTCon().getRulesByProject(probe);
				ArrayList<RBProjectDeleteError> ruleErrors = new ArrayList<RBProjectDeleteError>();
				Iterator<Rule> ruleIt;
				Rule rule=null;
				if(rules.size() != 0) { 
					// Rules are deleted from a copy of the map's values, so the map returned by
					// the server is never changed while iterating.
					Set<Rule> s=new HashSet<Rule>(rules.values());
					ruleIt = s.iterator();
					while(true) {
						//retry the same rule after a reestablished session
						if(getNextRule==true) {
							if(ruleIt.hasNext() == false)
								break;
							rule=ruleIt.next();
						}
						else
							getNextRule=true;
						// A rule open in a frame is skipped and recorded as ERROR_OPEN, which
						// keeps its probe from being deleted.
						if(getMediator().isRuleFrameOpen(rule) == true) {
							ruleErrors.add(new RBProjectDeleteError(rule.getName(),ERROR_OPEN,null));
							continue;
						}
						try {
							getTCon().deleteRule(rule,false);
						} 
						catch(LockException e) { //locked by someone else
							ruleErrors.add(new RBProjectDeleteError(rule.getName(),ERROR_LOCKED,null));
							continue;
						}
						catch(AuthorizationException e) {  //forbidden
							ruleErrors.add(new RBProjectDeleteError(rule.getName(),ERROR_UNAUTHORIZED,null));
							continue;
						}
						catch(ExpiredSessionException e) {  //session expired 
							// When the session comes back, the same rule is tried again. Otherwise
							// the rule is recorded and the loop moves on.
							if(RBException.handleExpiredSessionException(e,getTCon()) == true ) {
								getNextRule=false;
								continue;
							}
							else {
								ruleErrors.add(new RBProjectDeleteError(rule.getName(),ERROR_SESSION_EXPIRED,null));
								continue;
							}
						}
						catch(UnexpectedException e) {
							//these are errors we don't know about
							ruleErrors.add(new RBProjectDeleteError(rule.getName(),ERROR_UNEXPECTED,null));
							continue;
						}	
					}
				}
				// A probe is deleted only when every one of its rules was deleted. Otherwise
				// deleteProject is not called, and the rule failures are attached as the cause.
				if(ruleErrors.size() > 0) {
					errors.add(new RBProjectDeleteError( probe.getName(), ERROR_NOT_EMPTY, ruleErrors)) ;
					continue;
				}
				//now try to delete the EventProbe
				getTCon().deleteProject(probe);
				// Listeners hear only about probes the server actually deleted.
				notifyActionListeners(probe, RBActionEvent.Command.PROBE_DELETE);
			}
			catch(LockException e) {//locked by someone else
				errors.add(new RBProjectDeleteError( probe.getName(), ERROR_LOCKED,null));
			}
			catch(IllegalModificationException e) {
				errors.add(new RBProjectDeleteError( probe.getName(), ERROR_NOT_EMPTY, null));
			}
			catch(AuthorizationException e) { //forbidden
				errors.add(new RBProjectDeleteError( probe.getName(), ERROR_UNAUTHORIZED,null));
			}
			catch(ExpiredSessionException e) { //session expired
				// Retrying the probe fetches its rules again, so rules already deleted before the
				// session expired are not deleted twice.
				if(RBException.handleExpiredSessionException(e,getTCon()) == true ) {
					getNext=false;
					continue;
				}
				else {
					errors.add(new RBProjectDeleteError( probe.getName(),ERROR_SESSION_EXPIRED,null));
					continue;
				}
			}
			catch(UnexpectedException e) { //unexpected from the server
				errors.add(new RBProjectDeleteError( probe.getName(), ERROR_UNEXPECTED,null));
			} 
		} 
		// Errors are shown once, after every probe has been tried, and only if at least one
		// failed.
		if(errors.size() > 0) {
			RBErrorInfo errorInfo;
			errorInfo=generateErrorInfo(errors);
			errorInfo.showErrorDialog(getRB(), getTCon(), true, true, RBOptionPane.ERROR_MESSAGE, null);
		}
	}
	/**
	 * Builds the error dialog content. An empty list gets a generic digest and no details.
	 * ERROR_OPEN only appears in rule causes, so it never reaches these switches directly.
	 */
	private RBErrorInfo generateErrorInfo(ArrayList<RBProjectDeleteError> errors) {
		RBErrorInfo errorInfo = new RBErrorInfo("Event Probe Delete Errors","Probe");
		String digest, msg;
		if(errors.size() == 0) {
			errorInfo.setDigest("Errors were encountered during probe delete.");
			return errorInfo;
		}
		if(errors.size() == 1) {
			digest="Event probe '"+errors.get(0).name+"' could not be deleted because ";
			switch(errors.get(0).error) {
			case ERROR_NOT_EMPTY: digest+="of an unexpected error. The probe may have been corrupted in the process."; break;
			case ERROR_LOCKED: digest+="it is locked by another user."; break;
			case ERROR_UNAUTHORIZED: digest+=
					"you are not authorized to remove it. Check that you have write permission on the project."; break;
			case ERROR_SESSION_EXPIRED: digest+="your session expired and could not be reestablished."; break;
			case ERROR_UNEXPECTED: 
			default: digest+="an unexpected error occurred.";
			}

			//only the failed rule deletions get details
			if(errors.get(0).error != ERROR_NOT_EMPTY) {
				errorInfo.setDigest(digest);
				return errorInfo;
			}
		}
		else {
			digest="Some of the event probes could not be deleted";
			// The value -1 means no code has been seen yet. For example, codes 4,4,4 give "because
			// they are locked", while 4,1 gives "See details".
			int errorNum=-1;
			boolean allSame=true;
			for(RBProjectDeleteError e:errors) {
				if( errorNum != -1 && e.error != errorNum) {
					allSame=false;
					break;
				}
				errorNum=e.error;
			}
			if(allSame == true) {
				digest+=" because ";
				switch(errorNum) {

				case ERROR_NOT_EMPTY: digest+="unexpected errors occurred. The probes may have been corrupted in the process."; break;
				case ERROR_LOCKED: digest+="they are locked by another user."; break;
				case ERROR_SESSION_EXPIRED: digest+="your session expired and could not be reestablished."; break;
				case ERROR_UNAUTHORIZED: digest+=
						"you are not authorized to remove them. Check that you have write permission on all projects being deleted."; break;
				case ERROR_UNEXPECTED: 
				default: digest+="unexpected errors occurred. ";
				}
			}
			else
				digest+=". See details for more information. ";
		}
		errorInfo.setDigest(digest);
		// Each failed probe gets one detail row. Rule-level causes are not listed separately.
		for(RBProjectDeleteError error:errors) {
			switch(error.error) {
			case ERROR_NOT_EMPTY:   msg = "Unexpected errors. Probe may be corrupt."; break;
			case ERROR_LOCKED: msg="Locked by another user."; break;
			case ERROR_SESSION_EXPIRED: msg="Session expired and could not be reestablished."; break;
			case ERROR_UNAUTHORIZED: msg= "Not authorized / insufficient permissions."; break;
			case ERROR_UNEXPECTED: 
			default:  msg="Unexpected error.";
			}
			errorInfo.addDetail(error.name,msg);
		}    
		return errorInfo;
	}
}
