/*
 * Lists the sessions fetched through the connection as table rows (an icon label holding the
 * session, then user name, IP, created and last-accessed times) and keeps the row count in the
 * title. The table, selection listener, sorting and resize handling come from RBTabledDataFrame,
 * while refresh and addItem fill its model. Listeners registered with the mediator for this
 * connection reload every row on a session-refresh command and drop one row on a terminate
 * command. The current selection feeds the session action menu for popups and tool bars, and the
 * Delete key hands the selected sessions to the terminate action.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBSessionActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.security.SessionTerminateAction;
import com.dravilin.rbservice.control.RBSession;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;

import java.awt.Component;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This is the RBSessionDataFrame  The DataFrame actually consists of a 
 * JTable embedded inside a JScrollPane.  The DataFrame listens to 
 * RBActionEvents in order to refresh the session list and remove terminated sessions.
 * 
 */
public class RBSessionDataFrame extends RBTabledDataFrame
{
    public RBSessionDataFrame(ConsoleFrame parent, TsunamiConn tcon)
    {
        super(parent, tcon);
        
        // The title reads 0 items until show or a refresh event fills the table, since the
        // constructor never loads data.
        setTitle("Sessions 0 item(s)");
        
        // Column 0 is an RBLabel that carries the RBSession itself; getSelectedItems finds String
        // in column 1 and falls back to column 0, and removeItem reads the session back from the
        // same cell.
        RBTableModel model = new RBTableModel
        (new Class[]{RBLabel.class, String.class, String.class,
                     String.class, String.class});
        String[] columns = {"", "User", "IP", "Created", "Last Accessed"};
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        
        // These calls must follow setTableModel, because the JTable and its column model are only
        // created there; the 18 px icon column is locked so it cannot be resized.
        setFixedColumnWidth(0, 18);
        setColumnWidth(1, 70);
        setColumnWidth(2, 180);
        setColumnWidth(3, 180);
        
        initActions();
    }

    
    private void initActions()
    {
        RBActionListener<RBSession> refreshListener = new RBActionListener<RBSession>()
        {
            public void actionPerformed(RBActionEvent<RBSession> event)
            {
                refresh();
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.SESSION_REFRESH_LIST, refreshListener);
        
        RBActionListener<RBSession> terminateListener = new RBActionListener<RBSession>()
        {
            public void actionPerformed(RBActionEvent<RBSession> event)
            {
                removeItem(event.getSelectedItem());
            }
        };
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.SESSION_TERMINATE, terminateListener);
    }

    
    /**
     * Brings up all items of this type in a data frame view
     */
    public void show(Object item)
    {
        // resetHeaders runs after the reload and installs a fresh sort renderer and header
        // listener on every column.
        refresh();
        
        resetHeaders();
    }

    
    /**
     * Refresh the data view
     */
    public void refresh()
    {
        // Detaching the selection listener while rows are cleared and re-added keeps
        // showDynamicToolBar from firing on intermediate selections; it is reattached once the
        // rows are in place.
        tableModel.removeAll();
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // Starting from an empty set means any handled failure leaves an empty table titled 0
        // items instead of throwing.
        Set<RBSession> sessions = new HashSet<RBSession>();
        try
        {
            sessions = tcon.getSessions();
        }
        catch(AuthorizationException e)
        {
            RBException.handleAuthorizationException(e);
        }
        catch(ExpiredSessionException e)
        {
            // When the handler returns true the whole refresh starts over and returns, so rows are
            // not added twice; on false it falls through with the empty set.
            if (RBException.handleExpiredSessionException(e, tcon))
            {
                refresh();
                return;
            }
        }
        catch(UnexpectedException e)
        {
            RBException.handleGlobalError(e);
        }
        
        for (RBSession session:sessions) addItem(session);
        // addItem already updates the title per row; setting it here also covers the case where no
        // sessions came back.
        setTitle("Sessions " + table.getRowCount() + " item(s)");
        
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    public void addItem(Object item)
    {
        RBSession session = (RBSession)item;
        Vector<Object> data = new Vector<Object>();
        
        RBLabel label = new RBLabel(RBResourceManager.getImageResource("user_session.gif"), session);
        data.add(label);
        data.add(session.getUser().getName());
        data.add(session.getIpAddress());
        data.add(formatDate(session.getTimeCreated()));
        data.add(formatDate(session.getLastAccessed()));
        
        tableModel.addRow(data);
        setTitle("Sessions " + table.getRowCount() + " item(s)");
    }

    public void removeItem(Object item)
    {
        RBSession session = (RBSession)item;
        
        for (int i=0;i<tableModel.getRowCount();i++)
        {
            RBLabel label = (RBLabel) tableModel.getValueAt(i,0);
            RBSession tempSession = (RBSession)label.getValue();
            
            // Rows match by session ID rather than object identity, so a session object carried by
            // an event still finds the row built from a separate fetch; only the first match is
            // removed.
            if (tempSession.getSessionID().equals(session.getSessionID()))
            {
                tableModel.removeRow(i);
                break;
            }
        }
        table.clearSelection();
        setTitle("Sessions " + table.getRowCount() + " item(s)");
    }

    public void updateItem(Object item)
    {
    }
    

    public void showPopupMenu(Object source, int x, int y)
    {
        RBPopupMenu menu = RBSessionActionMenu.getInstance().getPopupMenu(tcon,getSelectedItems(),false);
        menu.show((Component)source,x,y);
    }


    /**
     * Updates the dynamic tool bar based on the currently selected sessions
     */
    @Override
    public void showDynamicToolBar()
    {
        RBSessionActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
    }


    /**
     * Not used
     * @param object
     */
    protected void doubleClick(Object object)
    {
    }


    /** 
     *  overrides RBTabledDataFrame.deleteKeyUsed()
     */
    @Override
    protected void deleteKeyUsed()
    {
        // The LinkedHashSet keeps the selected sessions in table order and drops duplicates before
        // the terminate action sees them.
        Set<RBSession> sessions = new LinkedHashSet<RBSession>();
        for (Object object:getSelectedItems()) sessions.add((RBSession)object);

        SessionTerminateAction action = (SessionTerminateAction)RBActionFactory.getInstance().getAction(SessionTerminateAction.class);
        // No rows are removed here; this method only passes the selection to the shared terminate
        // action.
        action.simulateActionPerformed(tcon,sessions);
    }


    @Override
    protected int getMinResizeWidth()
    {
        // Below 360 px of frame width, the base class switches off column auto-resize and pins the
        // table to 360 px so the scroll pane scrolls sideways.
        return 360;
    }
}
