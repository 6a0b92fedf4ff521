/*
 * Shows the selected diagram by asking the RBMediator singleton to launch a diagram frame with the
 * current connection. Unlike the datasource properties action, it does no read check, loading or
 * listener notification itself.
 */
package com.dravilin.rb.gui.menu.menuaction.diagram;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class DiagramPropertiesAction extends RBAction<Diagram>
{
  public DiagramPropertiesAction()
  {
    super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
    putValue(Action.SHORT_DESCRIPTION, "View properties for selected digram");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_P));
    setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    RBMediator.getInstance().launchDiagramFrame(getSelectedItem(), getTCon(), false);
  }
}
