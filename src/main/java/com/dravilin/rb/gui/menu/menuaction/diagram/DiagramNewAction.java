/*
 * Starts the diagram creation wizard when the server allows the current user to create objects of
 * type "DIAGRAM", and otherwise shows a not-authorized message. Errors from the permission check
 * are routed to RBException. An expired session that is renewed triggers a full retry of the
 * action.
 */
package com.dravilin.rb.gui.menu.menuaction.diagram;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBDiagramWizard;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DiagramNewAction extends RBAction<Diagram>
{
  public DiagramNewAction()
  {
    super("New Diagram...", RBResourceManager.getImageResource("diagram.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Create a new Diagram");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_G));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // The permission check is a call through getTCon(), so it can throw the session and
      // authorization exceptions handled below. The wizard is built only after a true answer.
      if (getTCon().canCreateObject("DIAGRAM"))
        new RBDiagramWizard(getTCon(), getRB());
      else
        RBOptionPane.showMessageDialog(getRB(), "You are not authorized to create diagrams!", "Not Authorized", JOptionPane.ERROR_MESSAGE);
    }
    catch (AuthorizationException ex)
    {
      RBException.handleAuthorizationException(ex);
    }
    catch (ExpiredSessionException ex)
    {
      // After renewal the check is asked again from the start.
      if (RBException.handleExpiredSessionException(ex, getTCon()))
        actionPerformed(e);
    }
    catch (UnexpectedException ex)
    {
      // UnexpectedException and InvalidInputException both end in the global error handler.
      RBException.handleGlobalError(ex);
    }
    catch (InvalidInputException ex)
    {
      RBException.handleGlobalError(ex);
    }
  }
}
