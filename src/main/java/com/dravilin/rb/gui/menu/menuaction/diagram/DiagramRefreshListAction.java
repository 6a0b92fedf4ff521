/*
 * Menu action with mnemonic L that asks listeners to reload the diagram list, sending no diagram
 * along.
 */
package com.dravilin.rb.gui.menu.menuaction.diagram;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class DiagramRefreshListAction extends RBAction<Diagram>
{
  public DiagramRefreshListAction()
  {
    super("Refresh Diagram List", RBResourceManager.getImageResource("edit_refresh.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Refresh a list of diagrams");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_L));
    setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only the command is passed, since the refresh covers the whole list rather than the selected
    // diagrams.
    notifyActionListeners(RBActionEvent.Command.DIAGRAM_REFRESH_LIST);      
  }
}
