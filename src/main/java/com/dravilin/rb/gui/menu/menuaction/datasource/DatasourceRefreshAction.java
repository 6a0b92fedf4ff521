/*
 * Refreshes the remote schema of the selected datasource inside an anonymous RBWorker labelled
 * "Refreshing datasource...", whose getBusy method holds all of the work. A successful refresh is
 * broadcast to listeners with the DATASOURCE_REFRESH_SCHEMA command. Each checked exception from
 * the refresh is turned into a message dialog or an RBException handler call, so nothing
 * propagates out of getBusy.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DatasourceRefreshAction extends RBAction<Datasource>
{
  public DatasourceRefreshAction()
  {
    super("Refresh Schema", RBResourceManager.getImageResource("edit_refresh_green.gif"));
    putValue(Action.SHORT_DESCRIPTION, "Refresh the schema for selected datasource");
    putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_R));
    setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The worker instance is not kept; its behaviour is defined entirely by the getBusy override
    // below.
    new RBWorker("Refreshing datasource...")
    {
      @Override
      public Object getBusy()
      {
        try
        {
          // Listeners are notified in the same try block, so they hear about the refresh only when
          // refreshDatasource returns without an exception.
          getTCon().refreshDatasource(getSelectedItem());
          
          // Notify listeners
          notifyActionListeners(getSelectedItem(), RBActionEvent.Command.DATASOURCE_REFRESH_SCHEMA);      
        }
        catch (DependencyException ex)
        {
          RBOptionPane.showMessageDialog(getRB(), "Datasource refresh was aborted due to schema integrity violations.<BR>Repair the remote database schema and try again.", "Refresh Abort", JOptionPane.ERROR_MESSAGE);
        }
        catch (ConnectException ex)
        {
          // ConnectException and RemoteSQLException show the same message and title.
          RBOptionPane.showMessageDialog(getRB(), "Could not refresh selected datasource because remote database could not be contacted", "Refresh Failure", JOptionPane.ERROR_MESSAGE);
        }
        catch (RemoteSQLException ex)
        {
          RBOptionPane.showMessageDialog(getRB(), "Could not refresh selected datasource because remote database could not be contacted", "Refresh Failure", JOptionPane.ERROR_MESSAGE);
        }
        catch (AuthorizationException ex)
        {
          RBException.handleAuthorizationException(ex);
        }
        catch (ExpiredSessionException ex)
        {
          // After a renewed session, getBusy is retried and its result returned directly, so
          // cleanup runs once, inside the nested call. An unrenewed session falls through to
          // cleanup.
          if (RBException.handleExpiredSessionException(ex, getTCon()))
            return getBusy();
        }
        catch (UnexpectedException ex)
        {
          RBException.handleGlobalError(ex);
        }
        // Reached after success and after every handled exception, except on the retry path above.
        cleanup();
        return null;
      }
    };
  }
}
