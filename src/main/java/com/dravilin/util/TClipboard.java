/*
 * Clipboard holding a list of objects, with one lazily created instance for dndMode true and
 * another for false. Reads through getContents let the copier's listener veto a paste, and
 * replacing the contents first sends that listener a reset.
 */
package com.dravilin.util;

import java.util.ArrayList;

public class TClipboard {

	
	protected static TClipboard _instance = null;	
	protected static TClipboard _instanceDnD = null;	

	protected ArrayList contents = new ArrayList();
	protected ClipboardListener listener;
	protected Object source;
	
	private TClipboard () {
		 
		}
		
		public static TClipboard getInstance() {
			return getInstance(false);
		}
		
		public static TClipboard getInstance(boolean dndMode) {
			if (dndMode) {
				if (_instanceDnD == null) {
					_instanceDnD = new TClipboard();
				}
				return _instanceDnD;
			} else {
				if (_instance == null) {
					_instance = new TClipboard();
				}
				return _instance;
			}
		}
		
		public ArrayList getContents() {
			return getContents(null);
		}
		
		/**
		 * Without a listener the list is returned directly; with one, a false pastingContent
		 * answer yields null, so callers must handle null.
		 */
		public ArrayList getContents(Object dest) {
			if (listener != null) {
				ClipboardEvent  event = new ClipboardEvent(source, "paste", this.contents);
				if (listener.pastingContent(event)) {
					return contents;
				} else {
					return null;
				}
			} else {
				return contents;
			}
		}
		
		public void setContents(ArrayList contents) {
			setContents(contents, null, null);
		}
		
		/**
		 * The reset goes out before the fields change, so the previous listener sees its own
		 * source and old contents; a null listener turns later paste checks off.
		 */
		public void setContents(ArrayList contents, Object source, ClipboardListener listener) {
			fireResetContents();
			this.contents = contents;
			this.listener = listener;
			this.source = source;
		}
		
		public boolean isEmpty() {
			if ((this.contents == null) || (this.contents.size() == 0)) {
				return true;
			} else {
				return false;
			}
		}
		
		public Object getFirst() {
			if (isEmpty()) return null;
			return contents.get(0);
		}
		
		public ArrayList peekContents() {
			return contents;
		}
		

		public void fireResetContents() {
			if (listener != null) {
				ClipboardEvent  event = new ClipboardEvent(source, "reset", this.contents);
				listener.resetContent(event);
			}
		}

		/**
		 * Nothing in this class calls this, so callers must invoke it themselves after a paste.
		 */
		public void firePastedContent() {
			if (listener != null) {
				ClipboardEvent  event = new ClipboardEvent(source, "pasted", this.contents);
				listener.pastedContent(event);
			}
		}
		
}
