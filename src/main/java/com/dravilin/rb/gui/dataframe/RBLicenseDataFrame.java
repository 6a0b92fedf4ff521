/*
 * Lists the license features reported by the connection in a six-column table, with one row per
 * feature. refresh empties the model, detaches the selection listener, fetches the features with
 * tcon.getLicenseFeatures, passes each one to addItem, and then reattaches the listener. A
 * listener registered with the mediator for LICENSE_REFRESH_LIST reruns refresh on demand. The
 * popup menu and the toolbar both come from RBLicenseActionMenu, built from the current selection.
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
import com.dravilin.rb.gui.menu.RBLicenseActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rbservice.control.LicenseFeature;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

public class RBLicenseDataFrame extends RBTabledDataFrame {
	private TsunamiConn tcon;
	
    public RBLicenseDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);
        this.tcon = tcon;
        setTitle("License 0 item(s)");
        // The column classes pair one-to-one with the headers below: columns 0 and 2 hold RBLabel
        // cells (icon and status), and the rest hold text.
        RBTableModel model = new RBTableModel(new Class[] {RBLabel.class, String.class, RBLabel.class, String.class, String.class, String.class});
        String[] columns = new String[] {"", "License Feature", "Status", "Number Allowed", "Number Used", "Expires In"};
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        // Column 0 only shows an icon, so it gets a fixed narrow width, while column 5 keeps
        // whatever width the table gives it.
        setFixedColumnWidth(0, 18);
        setColumnWidth(1, 135);
        setColumnWidth(2, 90);
        setColumnWidth(3, 140);
        setColumnWidth(4, 140);
        
        initActions();
    }
    
    private void initActions() {        
    	
    	// The listener is registered for this connection only, so refresh requests for other
    	// connections leave this table alone.
    	RBActionListener refreshListener = new RBActionListener() {
			public void actionPerformed(RBActionEvent e) {
				refresh();
			}
        };

        RBMediator.getInstance().registerActionListener(this.tcon, RBActionEvent.Command.LICENSE_REFRESH_LIST, refreshListener);
        
    }
    
    /**
     * The argument is ignored, because the content always comes from a fresh fetch.
     */
    public void show(Object object) {        
        refresh();
        resetHeaders();
    }
    
    public void refresh() {
        tableModel.removeAll();
        // Detaching the listener stops selection handling from running while rows are rebuilt; it
        // is reattached only after clearSelection further down.
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // This empty set stays in place when a caught exception is handled without a retry, so the
        // loop adds nothing and the table ends up empty.
        Set<LicenseFeature> licenseFeatures = new HashSet<LicenseFeature>();
        try {
            licenseFeatures = tcon.getLicenseFeatures();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // When the handler returns true, the whole refresh runs again. This outer call then
            // returns, leaving the table to the inner call.
            if (RBException.handleExpiredSessionException(e, this.tcon)) {
                refresh();
                return;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        
        // Rows appear in the iteration order of the set returned by the connection, which is not
        // sorted here.
        for (LicenseFeature feature : licenseFeatures) { 
            addItem(feature);
        }

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }
    
    public void addItem(Object object) {
        LicenseFeature feature = (LicenseFeature) object;
        Vector<Object> data = new Vector<Object>();
        RBLabel label = null;
        Icon icon = null;
        
        // Green requires both conditions, so a feature that is current but expired still gets the
        // red icon.
        if (feature.isCurrent() && (!feature.isExpired())) {
            icon = RBResourceManager.getImageResource("status_green.gif");
        } else {
            icon = RBResourceManager.getImageResource("status_red.gif");
        }
        
        // The feature object is kept as the label value, so the row stays linked to its
        // LicenseFeature.
        data.add(new RBLabel(RBResourceManager.getImageResource("license.gif"), feature));
        data.add(feature.getName());
        data.add(new RBLabel(feature.getStatus(), icon, feature));
        
        // A count of 99 shows as "Unlimited" for any feature. Otherwise only the two system
        // features show the number: a count of 5 on ReadableSystems gives "5", and on any other
        // feature it gives "N/A".
        if (feature.getCount() == 99) {
            data.add("Unlimited");
        }
        else if ("ReadableSystems".equals(feature.getName()) || 
        		"WritableSystems".equals(feature.getName())) {
            data.add(Integer.toString(feature.getCount()));
        }
        else {
            data.add("N/A");
        }

        // The used count is shown only for the same two features, regardless of whether the
        // allowed count was "Unlimited".
        if ("ReadableSystems".equals(feature.getName()) || 
        		"WritableSystems".equals(feature.getName())) {
            data.add(Integer.valueOf(feature.getUsed()));
        }
        else {
            data.add("N/A");
        }
        
        // For example, 30 days left shows as "30 day(s)".
        data.add(feature.getDaysLeft() + " day(s)");
        tableModel.addRow(data);
        // The title is recomputed after every row, so after a refresh it reflects the final row
        // count.
        setTitle("License " + table.getRowCount() + " item(s)");
    }

    /**
     * Rows are never removed, updated or opened one at a time; changes show up only through a full
     * refresh.
     */
    public void removeItem(Object object) {       
    }
    
    public void updateItem(Object object) {
    }
    
    protected void doubleClick(Object object) {
    }

    public void showPopupMenu(Object source, int x, int y) {
        // The menu is built for the items selected at the moment of the click and shown at the
        // mouse position on the clicked component.
        RBPopupMenu menu = RBLicenseActionMenu.getInstance().getPopupMenu(this.tcon, getSelectedItems(), false);
        menu.show((Component) source, x, y);
    }
    
    public void showDynamicToolBar() {
        RBLicenseActionMenu.getInstance().updateConsoleToolBars(this.tcon, getSelectedItems());
    }

    protected int getMinResizeWidth() {
        return 300;
    }
}
