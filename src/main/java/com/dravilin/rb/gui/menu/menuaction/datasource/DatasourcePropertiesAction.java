/*
 * Opens the properties dialog for the selected datasource, but only if the user may read it. A
 * selection that is not fully loaded is first fetched again by id through getTCon() and stored
 * back as the selection. Each failure of that load ends the action, either with a message or by
 * handing off to RBException. If the dialog reports a change, the edited datasource becomes the
 * new selection and is broadcast with the DATASOURCE_PROPERTIES command.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.datasource.DatasourceDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DatasourcePropertiesAction extends RBAction<Datasource>
{
  public DatasourcePropertiesAction()
  {
    super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Edit datasource properties");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_P));
    setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Check read authorization
    if (!getSelectedItem().isReadable())
    {
      // An unreadable datasource stops the action before any remote call, so no load is attempted
      // for it.
      RBOptionPane.showMessageDialog(getRB(), "You do not have read privileges for this datasource", "Not Authorized", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Load the object if necessary
    if (!getSelectedItem().isLoaded())
      try
      {
        // The loaded copy replaces the selection, so the dialog and any retry both work on the
        // complete object.
        setSelectedItem(getTCon().loadDatasource(getSelectedItem().getId()));
      }
      catch (AuthorizationException ex)
      {
        RBException.handleAuthorizationException(ex);
        return;
      }
      catch (ExpiredSessionException ex)
      {
        // If the session is renewed, the whole action runs again from the top, repeating the read
        // check and the load. If it is not renewed, the action ends silently.
        if (RBException.handleExpiredSessionException(ex, getTCon()))
          actionPerformed(e); 
        return;
      }
      catch (UnexpectedException ex)
      {
        RBException.handleGlobalError(ex);
        return;
      }
      catch (FinderException ex)
      {
        RBOptionPane.showMessageDialog(getRB(), "Could not view function properties because it has been deleted", "Function Deleted", JOptionPane.ERROR_MESSAGE);
        return;
      }
   
    // Launch dialog
    DatasourceDialog dialog = new DatasourceDialog(getRB(), getTCon(), getSelectedItem());
    
    // Notify listeners
    if (dialog.isModified())
    {
      // The selection is updated and listeners are told only when the dialog says it was modified.
      // Closing it unchanged leaves everything as it was.
      setSelectedItem(dialog.getDatasource());
      notifyActionListeners(dialog.getDatasource(), RBActionEvent.Command.DATASOURCE_PROPERTIES);
    }
  }
}
