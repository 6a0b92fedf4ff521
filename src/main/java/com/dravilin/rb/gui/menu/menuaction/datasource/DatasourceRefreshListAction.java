/*
 * Menu action that asks listeners to reload the list of registered datasources, with mnemonic L
 * and refresh icons.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class DatasourceRefreshListAction extends RBAction<Datasource>
{
  public DatasourceRefreshListAction()
  {
    super("Refresh Datasource List", RBResourceManager.getImageResource("edit_refresh.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Refresh a list of currently registered datasources");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_L));
    setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only the command is sent, with no datasource, because the action concerns the whole list
    // rather than the selection.
    notifyActionListeners(RBActionEvent.Command.DATASOURCE_REFRESH_LIST);      
  }
}
