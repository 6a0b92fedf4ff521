/*
 * Holds an error's name, the heading for the offender column, a digest message and a list of
 * offender/error pairs, and shows them through RBErrorDetailDialog. Details can be passed in at
 * construction or added later with addDetail. Each showErrorDialog overload builds a dialog from
 * this object, makes it visible and returns its result.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JFrame;

// Packages a table of errors for display to the end user

public class RBErrorInfo
{
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing RBErrorInfo;
	 * addDetail creates it through the current object.
	 */
	public class ErrorDetail
	{
		public ErrorDetail(String p_offender, String p_error)
		{
			offender = p_offender;
			error= p_error;
		}
		
		public String offender;
		public String error;
	}
		
	String name;
	String genericOffenderName;
	String digest;

	ArrayList<ErrorDetail> details;

	public RBErrorInfo(String p_name, String p_genericOffenderName)
	{		
		// The digest stays null until setDigest is called.
		this(p_name,p_genericOffenderName,null);
	}
	
	public RBErrorInfo(String p_name, 
			String p_genericOffenderName, 
			String p_digest, 
			Collection<ErrorDetail> p_details) 
	{		
		this(p_name,p_genericOffenderName,p_digest);
		// A null collection makes addAll throw NullPointerException; an empty one leaves the list
		// empty.
		details.addAll(p_details);
	}
	
	public RBErrorInfo(String p_name, String p_genericOffenderName, String p_digest)
	{		
		name = p_name;
		genericOffenderName = p_genericOffenderName;
		digest = p_digest;
		// All constructors chain here, so the details list always exists before anything is added.
		details = new ArrayList<ErrorDetail>();
	}
	
    public void setDigest(String p_digest) 
    {
    	digest = p_digest;
    }

    public void addDetail(String p_offender, String p_error)
    {
    	addDetail(new RBErrorInfo.ErrorDetail(p_offender, p_error));
    }
    
	public void addDetail(ErrorDetail p_detail) 
	{
		details.add(p_detail);
	}
	
	public String getName() {return name;}
	public String getGenericOffenderName() {return genericOffenderName;}
	public String getDigest() {return digest;}
	/**
	 * Returns the live list, not a copy, so a caller's changes alter this object.
	 */
	public Collection<ErrorDetail> getDetails() {return details;}
	
	public int showErrorDialog(JDialog owner, TsunamiConn tcon, boolean p_modal, boolean p_modeOKOnly)
	{
		RBErrorDetailDialog errorDialog = new RBErrorDetailDialog(owner, this, tcon, p_modal, p_modeOKOnly);
		return dialogResult(errorDialog);
	}
	public int showErrorDialog(JFrame owner, TsunamiConn tcon, boolean p_modal, boolean p_modeOKOnly)
	{
		RBErrorDetailDialog errorDialog = new RBErrorDetailDialog(owner, this, tcon, p_modal, p_modeOKOnly);
		return dialogResult(errorDialog);
	}
	public int showErrorDialog(JDialog owner, 
			TsunamiConn tcon, 
			boolean p_modal, boolean p_modeOKOnly, 
			int p_messageType, Object[] p_options)
	{
		RBErrorDetailDialog errorDialog = new RBErrorDetailDialog(owner, this, tcon, p_modal, p_modeOKOnly,
				p_messageType,p_options);
		return dialogResult(errorDialog);
	}
	public int showErrorDialog(JFrame owner, 
			TsunamiConn tcon, 
			boolean p_modal, boolean p_modeOKOnly, 
			int p_messageType, Object[] p_options)
	{
		RBErrorDetailDialog errorDialog = new RBErrorDetailDialog(owner, this, tcon, p_modal, p_modeOKOnly, 
				p_messageType,p_options);
		return dialogResult(errorDialog);
	}

	private int dialogResult(RBErrorDetailDialog p_dialog)
	{
		// For a modal dialog, setVisible blocks until the dialog closes, so getResult reads the
		// user's choice; a non-modal dialog returns at once.
		p_dialog.setVisible(true);
		return p_dialog.getResult();
	}

}
