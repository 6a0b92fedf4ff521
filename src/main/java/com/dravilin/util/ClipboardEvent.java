/*
 * Carries the command name and contents list for a clipboard notification; TClipboard builds these
 * with "paste", "reset" or "pasted" and its own list.
 */
package com.dravilin.util;

import java.util.ArrayList;
import java.util.EventObject;

public class ClipboardEvent extends EventObject {

	protected String command;
	protected ArrayList contents;
	
	
	public ClipboardEvent (Object source, String command, ArrayList contents) {
		super(source);
		this.command = command;
		this.contents = contents;
	}
	
	
	
	public String getCommand() {
		return command;
	}
	
	public ArrayList getContents() {
		return contents;
	}


}
