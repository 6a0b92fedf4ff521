package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.util.Helper;

import java.sql.Timestamp;

import javax.swing.JPanel;

/**
 * Base panel for the console's data views. tcon is null when built with the one-argument
 * constructor.
 */
public abstract class RBDataFrame extends JPanel {
    protected ConsoleFrame parent;
    protected TsunamiConn tcon;

    public RBDataFrame(ConsoleFrame parent) {
        this(parent, null);
    }

    public RBDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        this.parent = parent;
        this.tcon = tcon;
    }

    protected void setStatusMessage(String message) {
        // Requires a non-null parent frame.
        parent.getStatusBar().setMessage(message);
    }

    /**
     * Does nothing by default; subclasses override it to react to a double click in the tree.
     */
    public void treeDoubleClick(Object item) {
    }

    protected static String formatDate(Timestamp dateToFormat) {
        return Helper.formatDate(dateToFormat);
    }

    /**
     * For refreshing the table after changes have been made.
     */
    public abstract void refresh();

    /**
     * For showing a new type of table after a different item has been selected.
     *
     * @param item The object to associate with table
     */
    public abstract void show(Object item);

    public abstract void hideDataFrame();

    public abstract void showPopupMenu(Object source, int x, int y);

    public abstract void showDynamicToolBar();
}
