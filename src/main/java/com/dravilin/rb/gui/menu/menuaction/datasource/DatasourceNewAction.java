/*
 * Creates a datasource through a wizard after checking that the user may create datasource
 * objects. The type set beforehand with setDSType is passed to the wizard. A completed wizard
 * makes the new datasource the selection and notifies listeners; a cancelled one clears the
 * selection. Server errors go to the shared handlers, and an expired session re-runs the action
 * once renewed.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.datasource.NewDatasourceWizard;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class DatasourceNewAction extends RBAction<Datasource> {
    /**
     * Holds -1 until setDSType is called; the value is passed to the wizard unchanged and is never
     * reset, so it carries over to later invocations.
     */
    private int dsType = -1;

    public DatasourceNewAction() {
        super("New Datasource...", RBResourceManager.getImageResource("datasource_db_new.gif"));
        putValue(SHORT_DESCRIPTION, "Create new datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK, false));
        setLargeIcon(RBResourceManager.getImageResource("datasource_db_new_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The permission check for object code "DS" comes before the wizard opens, so an
            // unauthorized user never sees it.
            if (!getTCon().canCreateObject("DS")) {
                RBOptionPane.showMessageDialog(getRB(), "You are not authorized to create datasources!",
                        "Not Authorized", JOptionPane.ERROR_MESSAGE);
                return;
            }

            NewDatasourceWizard frame = new NewDatasourceWizard(getRB(), getTCon(), getDSType());
            // The wizard's result is read right after construction; clearing the selection on
            // cancel lets callers that read the selected item see null instead of an older
            // datasource.
            if (frame.isModified()) {
                setSelectedItem(frame.getDatasource());

                notifyActionListeners(frame.getDatasource(), RBActionEvent.Command.DATASOURCE_NEW);
            } else {
                setSelectedItem(null);
            }
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // A renewed session re-runs the action from the start, checking permission again and
            // reopening the wizard.
            if (RBException.handleExpiredSessionException(e, getTCon())) {
                actionPerformed(event);
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        } catch (InvalidInputException e) {
            // Invalid input goes to the same global error handler as unexpected errors.
            RBException.handleGlobalError(e);
        }
    }

    /**
     * Call before actionPerformed to choose the wizard's datasource type; the value stays set for
     * later runs.
     */
    public void setDSType(int dsType) {
        this.dsType = dsType;
    }

    private int getDSType() {
        return dsType;
    }
}
