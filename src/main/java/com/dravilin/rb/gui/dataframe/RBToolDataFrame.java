package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.menu.RBRootActionMenu;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The RBToolDataFrame is used to display the available tools in a JTable.
 */

public class RBToolDataFrame extends RBTabledDataFrame
{

    /**
     * Initializes the RBToolDataFrame
     */
    public RBToolDataFrame(ConsoleFrame parent, TsunamiConn tcon)
    {
        // Single-column table; the label holds the tool's name, icon and the Tool itself.
        super(parent,tcon);

        setTitle("Tools 0 item(s)");

        RBTableModel model = new RBTableModel
        (new Class[]{RBLabel.class});
        String[] columns = {"Tool"};
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        
        //Refresh the available table data
        refresh();
    }


    /** Brings up all items of this type in a data frame view */
    public void show(Object item)
    {
        refresh();

        resetHeaders();
    }


    /**
     * Refresh the data in the table
     */
    public void refresh()
    {
        tableModel.removeAll();
        // The listener is detached during the rebuild so that adding the row does not update the
        // tool bar.
        table.getSelectionModel().removeListSelectionListener(lsl);

        //The event probe is the only listed tool; 73 is its console view type
        addItem(new Tool("Event Probe", 73, RBResourceManager.getImageResource("event_probe_group.gif")));

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }


    /** Adds a single tool to the list */
    public void addItem(Object item)
    {
        Tool tool = (Tool)item;

        Vector data = new Vector();

        // With only one column, getSelectedItems and mousePressed both read the label from column
        // 0.
        RBLabel label = new RBLabel(tool.getName(), tool.getIcon(), tool);
        data.add(label);

        tableModel.addRow(data);
        setTitle("Tools " + table.getRowCount() + " item(s)");
    }


    /** Removes a single tool from the list */
    public void removeItem(Object item)
    {
        Tool tool = (Tool)item;

        for (int i=0;i<tableModel.getRowCount();i++)
        {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,0);
            Tool tempTool = (Tool)label.getValue();

            // Tools are matched by view type, and only the first match is removed.
            if (tempTool.getType() == tool.getType())
            {
                tableModel.removeRow(i);
                break;
            }
        }
        table.clearSelection();
        setTitle("Tools " + table.getRowCount() + " item(s)");
    }

    /**
     * Not used
     */
    public void updateItem(Object item)
    {
    }


    /**
     * This dataframe has no popup menu
     */
    public void showPopupMenu(Object source, int x, int y)
    {}


    /**
     * Updates the dynamic tool bar based on the currently selected tools
     */
    @Override
    public void showDynamicToolBar()
    {
        RBRootActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
    }
    


    /**
     * Double clicking a tool sets the console view to that tool.
     * @param object
     */
    protected void doubleClick(Object object)
    {
        Tool tool = (Tool)object;

        // The tool's type picks the console view that is opened on the same connection.
        parent.setConsoleView(tool.getType(), tcon, null);
    }


    /**
     * Overrides RBTabledDataFrame.getMinResizeWidth()
     */
    @Override
    protected int getMinResizeWidth()
    {
        // Below 150 pixels the single column stops auto-resizing.
        return 150;
    }

    
    
    //inner class: Tool used to represent a tool entry in the table
    private class Tool
    {
        private String name;
        private int type;
        private ImageIcon icon;

        public Tool(String name, int type, ImageIcon icon)
        {
            this.name = name;
            this.type = type;
            this.icon = icon;
        }

        public String getName(){return name;}
        public int getType(){return type;}
        public ImageIcon getIcon(){return icon;}
    }
}
