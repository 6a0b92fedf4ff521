/*
 * Deletes the selected diagrams after a yes/no confirmation. Diagrams whose frame is open are
 * reported and skipped, and the selection is narrowed to the rest. Deletion then proceeds one
 * diagram at a time, notifying listeners with DIAGRAM_DELETE after each. A lock on any diagram
 * stops the loop. Session, authorization and unexpected errors are passed to RBException.
 */
package com.dravilin.rb.gui.menu.menuaction.diagram;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DiagramDeleteAction extends RBAction<Diagram>
{
  public DiagramDeleteAction()
  {
    super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Delete selected diagrams(s)");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_D));
    setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Confirm delete
    String message = null;
    // The wording depends on the count: with 3 selected the user reads "delete these 3 diagrams?".
    // With one, the name of getSelectedItem is shown.
    int size = getSelectedItems().size();
    if (size > 1)
      message = "Are you sure you want to delete these " + size + " diagrams?";
    else
      message = "Are you sure you want to delete diagram '" + getSelectedItem().getName() + "'?";
    int response = RBOptionPane.showConfirmDialog(getRB(), message, "Confirm diagram deletion", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // Any answer other than YES, including closing the dialog, cancels without side effects.
    if (response != JOptionPane.YES_OPTION)
      return;
    
    // Throw out open items
    Set<Diagram> objectSet = new LinkedHashSet<Diagram>();
    // Open diagrams each get their own warning and are left out. The LinkedHashSet keeps the
    // remaining diagrams in selection order.
    for (Diagram diagram : getSelectedItems())
    {
      if (RBMediator.getInstance().isDiagramFrameOpen(diagram))
      {
        RBOptionPane.showMessageDialog(getRB(), "Diagram '" + diagram.getName() + "' cannot be deleted because it is currently open.", "Diagram Open", JOptionPane.WARNING_MESSAGE);
        continue;
      }
      objectSet.add(diagram);
    }
    // If every selected diagram was open, nothing is deleted. Otherwise the selection is narrowed,
    // so the loop below and any retry see only closed diagrams.
    if (objectSet.size() == 0)
      return;
    else
      setSelectedItems(objectSet);
      
    // Delete selected items
    try
    {
      for (Diagram diagram : getSelectedItems())
      {
        try
        {
          // Diagrams deleted before a LockException stay deleted and have already been announced.
          // Those after it are not attempted.
          getTCon().deleteDiagram(diagram);
        }
        catch (LockException ex)
        {
          RBOptionPane.showMessageDialog(getRB(), "Diagram '" + diagram.getName() + "' could not be deleted because it is locked by someone else!", "Object Locked", JOptionPane.ERROR_MESSAGE);
          Trace.debug("LockException: " + ex.getMessage());
          return;
        }
        
        // Notify listeners
        notifyActionListeners(diagram, RBActionEvent.Command.DIAGRAM_DELETE);
      }
    }
    catch (AuthorizationException ex)
    {
      RBException.handleAuthorizationException(ex);
    }
    catch (ExpiredSessionException ex)
    {
      // A renewed session re-runs the whole action, which asks for confirmation again over the
      // current selection.
      if (RBException.handleExpiredSessionException(ex, getTCon()))
        actionPerformed(e);
    }
    catch (UnexpectedException ex)
    {
      RBException.handleGlobalError(ex);
    }
  }
}
