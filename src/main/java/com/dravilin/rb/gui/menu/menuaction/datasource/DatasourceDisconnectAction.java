/*
 * Updates the selected datasource's status through the connection and tells listeners it was
 * disconnected. It then refreshes the datasource menu's enabled states so that connect and
 * disconnect entries reflect the change.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.RBDatasourceActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DatasourceDisconnectAction extends RBAction<Datasource> {
    public DatasourceDisconnectAction() {
        super("Disconnect", RBResourceManager.getImageResource("datasource_db_inactive.gif"));
        putValue(SHORT_DESCRIPTION, "Disconnect from this datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
    }

    public void actionPerformed(ActionEvent e) {
        // Status code 2 is passed as-is; no server exception is caught here.
        getTCon().updateDatasourceStatus(getSelectedItem(), 2);
        notifyActionListeners(getSelectedItem(), RBActionEvent.Command.DATASOURCE_DISCONNECT);

        // The refresh uses the factory's shared instance's connection and selection, which may
        // differ from this instance's when the action was built separately.
        DatasourceDisconnectAction commonDSDisconnectAction =
                (DatasourceDisconnectAction) RBActionFactory.getInstance().getAction(DatasourceDisconnectAction.class);
        RBDatasourceActionMenu.getInstance().updateActionStates(
                commonDSDisconnectAction.getTCon(),
                commonDSDisconnectAction.getSelectedItems());
    }
}
