/*
 * Callbacks that TClipboard invokes on its registered listener; a false pastingContent makes the
 * paste return null.
 */
package com.dravilin.util;

import java.util.EventListener;

public interface ClipboardListener extends EventListener {
	
	public boolean pastingContent(ClipboardEvent event);
	public void pastedContent(ClipboardEvent event);
	public void resetContent(ClipboardEvent event);
	
}
