/*
 * Declares the callback that receives drops from the effect action buttons. It also holds one
 * string constant per action kind, and each constant's value is a readable label. Because these
 * are interface fields, they are implicitly public, static and final, so an implementing class can
 * use them unqualified.
 */
package com.dravilin.rb.gui.dnd;

import java.util.EventListener;

/**
 * This is the interface for classes listening for drag and drop events
 * occurring on the effect action buttons
 */
public interface EffectActionButtonListener extends EventListener
{
   /**
    * Each value is a plain label with spaces and punctuation. The six LDAP names and six WebDAV
    * names carry no prefix in their values, so only the constant name tells them apart from
    * similar actions.
    */
   String COMMAND_DB = "Database Write";
   String COMMAND_ASSIGN = "Assign Variable";
   String COMMAND_SQL = "SQL Query";
   String COMMAND_EMAIL = "Send Email";
   String COMMAND_HTTP = "HTTP Request";
   String COMMAND_FTP = "FTP Put";
   String COMMAND_IF_THEN = "If/Then";
   String COMMAND_STOP = "Stop Effect";
   String COMMAND_SLEEP = "Sleep";
   String COMMAND_LOOP = "Loop";
   String COMMAND_BREAK = "Break";
   String COMMAND_NEXT = "Next";
   String COMMAND_ASSERT = "Assert";
   String COMMAND_LDAP_SEARCH = "Search Directory";
   String COMMAND_LDAP_MOVE = "Move Entry";
   String COMMAND_LDAP_ADD = "Add Entry";
   String COMMAND_LDAP_MODIFY = "Modify Entry";
   String COMMAND_LDAP_DELETE = "Delete Entry";
   String COMMAND_WEBDAV_LIST = "List Items";
   String COMMAND_WEBDAV_GET = "Get Item Properties";      
   String COMMAND_WEBDAV_WRITE = "Write Item Properties";
   String COMMAND_WEBDAV_DELETE = "Delete Item";
   String COMMAND_WEBDAV_CREATE_FOLDER = "Create Folder";
   String COMMAND_WEBDAV_PUT = "Put Item";

   /**
    * Invoked when a button drop completes; the event object carries what was dropped.
    */
   public void effectActionButtonDropped(EffectActionButtonEvent e);
}
