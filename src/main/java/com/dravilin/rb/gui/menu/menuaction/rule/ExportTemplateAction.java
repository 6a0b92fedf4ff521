/*
 * Exports the selected rules as a template file. Every selected rule must be readable, and each
 * one must pass RuleActivateAction.verifyKeys, which may prompt for primary keys. The export
 * dialog collects the target file and a description. The server-side export then runs inside an
 * RBWorker, and the returned XML is written to that file unless the worker was interrupted.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.rule.template.ExportTemplateDialog;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;

public class ExportTemplateAction extends RBAction<Rule> {
    
    public ExportTemplateAction() {
        super("Export to Template...", RBResourceManager.getImageResource("rule_template.gif"));
        putValue(SHORT_DESCRIPTION, "Create new Tsunami template from selected rule(s)");
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);
    }
    
    public void actionPerformed(ActionEvent e) {
        
        BufferedWriter writer = null;
        
        // The loop does not stop early, but a single unreadable rule is enough to block the whole
        // export.
        boolean allReadable = true;
        for (Rule rule : getSelectedItems()) {
            if (!rule.isReadable()) {
                allReadable = false;
            }
        }
        if (!allReadable) {
            String message = null;
            if (getSelectedItems().size() == 1) {
                message = "You do not have read prilvelges for this rule!";
            } else {
                message = "You do not have read prilvelges for one or more of these rules!";
            }
            RBOptionPane.showMessageDialog(getRB(), message, "Not Authorized", 
                RBOptionPane.ERROR_MESSAGE);
            return;
        }
        
        try {
            for (Rule rule : getSelectedItems()) {
                // A false result means the user declined or cancelled key designation. The export
                // then ends without a message and no file is written.
                if (!RuleActivateAction.verifyKeys(rule, getTCon())) {
                    return;
                }
                
            }
            
            final ExportTemplateDialog dialog = new ExportTemplateDialog(getTCon(), getRB());
            
            // Nothing is exported unless the dialog reports a modification.
            if (dialog.isModified()) {
                RBWorker worker = new RBWorker("Creating Tsunami Template File") {
                  public Object getBusy() {
                      String xml = null;
                      try {
                          // Only the chosen file's name, not its path, is passed to the export,
                          // along with the description.
                          xml = getTCon().exportRules(getSelectedItems(), 
                              dialog.getFile().getName(), dialog.getDescription());
                      } catch (Exception ex) {
                          RBException.handleGlobalError(ex);
                          // Interrupting after the error is reported tells the caller to skip
                          // writing; cleanup still runs on both paths.
                          interrupt();
                      }
                      cleanup();
                      return xml;
                  }
                };
                // getValue yields the XML string returned by getBusy.
                if (!worker.isInterrupted()) {
                    String xml = (String)worker.getValue();
                    // FileWriter replaces any existing content of the chosen file.
                    writer = new BufferedWriter(new FileWriter(dialog.getFile()));
                    writer.write(xml);
                    writer.flush();
                }
            }
        } catch (Exception ex) {
            RBException.handleGlobalError(ex);
        } finally {
            // The writer is still null when nothing was opened. Errors raised while closing are
            // ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e1) {}
            }
        }
    }
    
}
