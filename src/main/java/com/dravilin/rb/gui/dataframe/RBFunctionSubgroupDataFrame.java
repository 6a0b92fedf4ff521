/*
 * Lists the user functions of one appliance connection in a six-column table and keeps it current
 * through mediator commands. The constructor builds the model and registers listeners for this
 * connection's delete, new, properties, refresh and object-properties commands. These listeners
 * route into removeItem, addItem, updateItem and refresh. Each row's icon label in column 1
 * carries its UserFunction, and rows are matched by that function's id. refresh fetches the whole
 * function map from the connection and rebuilds rows with the selection listener detached. Popup
 * menu, toolbar, double-click and Delete key delegate to the function actions with the current
 * selection.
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
import com.dravilin.rb.gui.menu.RBFunctionActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.UserFunction;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RBFunctionSubgroupDataFrame extends RBTabledDataFrame {

    public RBFunctionSubgroupDataFrame(ConsoleFrame parent,TsunamiConn tcon) {
        super(parent,tcon);

        setTitle("User Functions 0 item(s)");

        // Set up the table model
        RBTableModel model = new RBTableModel(new Class[] { Lock.class,RBLabel.class,String.class,String.class,String.class,String.class });
        // Column order used by addItem and updateItem: 0 lock, 1 icon label carrying the function,
        // 2 name, 3 owner, 4 description, 5 flags.
        String[] columns = { "","","Name","Owner","Description","Flags" };
        model.setColumnIdentifiers(columns);
        setTableModel(model);

        // Set the column widths
        setFixedColumnWidth(0,10); // lock
        setFixedColumnWidth(1,18); // icon
        setColumnWidth(2,160);
        setColumnWidth(3,130);
        setColumnWidth(4,300);
        setColumnWidth(5,55);

        // Runs after the model is set, so listeners that call addItem or updateItem always have a
        // table model to write to.
        initActions();
    }

    private void initActions() {
        // Delete/new/properties listeners
        RBActionListener<UserFunction> deleteListener = new RBActionListener<UserFunction>() {
            public void actionPerformed(RBActionEvent<UserFunction> event) {
                UserFunction function = event.getSelectedItem();
                removeItem(function);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.FUNCTION_DELETE,deleteListener);

        RBActionListener<UserFunction> newListener = new RBActionListener<UserFunction>() {
            public void actionPerformed(RBActionEvent<UserFunction> event) {
                UserFunction function = event.getSelectedItem();
                addItem(function);
                // The added function is appended, so the last row is selected; one row gives
                // lastRow 0.
                int lastRow = table.getRowCount()-1;
                table.setRowSelectionInterval(lastRow,lastRow);
                setStatusMessage("Function Added");
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.FUNCTION_NEW,newListener);

        RBActionListener<UserFunction> propertiesListener = new RBActionListener<UserFunction>() {
            public void actionPerformed(RBActionEvent<UserFunction> event) {
                UserFunction function = event.getSelectedItem();
                updateItem(function);
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.FUNCTION_PROPERTIES,propertiesListener);

        RBActionListener<UserFunction> refreshListener = new RBActionListener<UserFunction>() {
            public void actionPerformed(RBActionEvent<UserFunction> event) {
                refresh();
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.FUNCTION_REFRESH_LIST,refreshListener);

        RBActionListener<UserFunction> objectPropertiesListener = new RBActionListener<UserFunction>() {
            public void actionPerformed(RBActionEvent<UserFunction> event) {
                // The event probe frame also registers OBJECT_PROPERTIES. Only UserFunction items
                // are handled here, followed by a toolbar refresh.
                if (event.getSelectedItem() instanceof UserFunction) {
                    updateItem(event.getSelectedItem());
                    showDynamicToolBar();
                }
            }
        };
        RBMediator.getInstance().registerActionListener(tcon,RBActionEvent.Command.OBJECT_PROPERTIES,objectPropertiesListener);

    }

    /**
     * Show this frame
     */
    public void show(Object item) {
        // Unlike the event probe frame, showing this frame triggers no tree update.
        refresh();
        resetHeaders();
    }

    public void refresh() {
        tableModel.removeAll();
        // Reads 0 right after removeAll; addItem recounts as rows arrive.
        setTitle("User Functions "+table.getRowCount()+" item(s)");
        // Detached while rows are rebuilt so no selection events fire. It is reattached below on
        // every path except the session-retry return, where the nested refresh reattaches it.
        table.getSelectionModel().removeListSelectionListener(lsl);
        // The map starts empty, so an authorization error, a general error or an unrenewed session
        // all leave an empty table. Control still reaches the restore steps below.
        Map<Integer,UserFunction> userFunctions = new HashMap<Integer,UserFunction>();
        // The false argument is passed through to the connection unchanged.
        try { userFunctions=tcon.getUserFunctions(false); }
        catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        }
        catch (ExpiredSessionException e) {
            // A renewed session restarts refresh from scratch; the outer call then returns without
            // adding rows.
            if (RBException.handleExpiredSessionException(e,tcon)) {
                refresh();
                return;
            }
        }
        catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        for(UserFunction function:userFunctions.values()) {addItem(function);}
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    public void addItem(Object item) {
        UserFunction function = (UserFunction)item;
        Vector<Object> data = new Vector<Object>();
        // The function is kept as the label's value for lookups by id in removeItem, updateItem
        // and the selection.
        RBLabel label = new RBLabel(RBResourceManager.getImageResource("function.gif"),function);
        data.add(function.getExclusiveLock());
        data.add(label);
        // The name column is filled from getLongName here, and updateItem refills it from getName.
        data.add(function.getLongName());
        data.add(function.getOwner().getName());
        data.add(function.getDescription());
        // Flags: "rw" when readable and writable, "r" or "w" for one of them, "" for neither.
        String attr = "";
        if (function.isReadable())
            attr = "r";
        if (function.isWritable())
            attr += "w";
        data.add(attr);
        tableModel.addRow(data);
        setTitle("User Functions "+table.getRowCount()+" item(s)");
    }

    public void removeItem(Object item) {
        UserFunction function = (UserFunction)item;
        // Removes only the first row whose function id matches, then clears selection and recounts
        // even if nothing matched.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            UserFunction tempFunction = (UserFunction)label.getValue();
            if (tempFunction.getId() == function.getId()) {
                tableModel.removeRow(i);
                break;
            }
        }
        table.clearSelection();
        setTitle("User Functions "+table.getRowCount()+" item(s)");
    }

    public void updateItem(Object item)
    {
        RBTableModel model = (RBTableModel)table.getModel();
        UserFunction function = (UserFunction)item;
        int updatedRow=-1;
        for(int i=0;i<tableModel.getRowCount();i++)
        {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,1);
            UserFunction tempFunc = (UserFunction)label.getValue();
            if(tempFunc.getId()==function.getId())
            {
                updatedRow=i;
                // Stops at the first matching row; if no row matches, updatedRow stays -1 and
                // nothing changes.
                break;
            }
        }
        if (updatedRow == -1)
            return;
        // Cells are set directly in the model's data vector, which fires no change events, so the
        // repaint below redraws the row.
        Vector<Object> dataRow = model.getDataVector().elementAt(updatedRow);
        RBLabel label = (RBLabel)dataRow.elementAt(1);
        // Later lookups and actions on this row now see the updated function object.
        label.setValue(function);
        dataRow.setElementAt(function.getExclusiveLock(),0);
        dataRow.setElementAt(function.getName(),2);
        dataRow.setElementAt(function.getOwner().getName(),3);
        dataRow.setElementAt(function.getDescription(),4);
        String attr = "";
        if (function.isReadable())
            attr = "r";
        if (function.isWritable())
            attr += "w";
        dataRow.setElementAt(attr,5);
        table.repaint();
    }

    protected void doubleClick(Object object) {
        // Opens the properties action the menu uses, passing the clicked item as a Function.
        FunctionPropertiesAction action = (FunctionPropertiesAction)RBActionFactory.getInstance().getAction(FunctionPropertiesAction.class);
        action.simulateActionPerformed(tcon,(Function)object);
    }

    public void showPopupMenu(Object source,int x,int y) {
        RBPopupMenu menu = RBFunctionActionMenu.getInstance().getPopupMenu(tcon,getSelectedItems(),false);
        menu.show((Component)source, x,y);
    }

    public void showDynamicToolBar() {
        RBFunctionActionMenu.getInstance().updateConsoleToolBars(tcon,getSelectedItems());
    }

    protected void deleteKeyUsed() {
        // The del key was used to perform a delete, so we need to do
        // the same thing that the menu delete action would have done
        Set<UserFunction> functions = new LinkedHashSet<UserFunction>();
        for (Object object : this.getSelectedItems())
            functions.add((UserFunction)object);
        FunctionDeleteAction action = (FunctionDeleteAction)RBActionFactory.getInstance().getAction(FunctionDeleteAction.class);
        action.simulateActionPerformed(tcon,functions);
    }
    
    protected int getMinResizeWidth() {
        return 300;
    }

}
