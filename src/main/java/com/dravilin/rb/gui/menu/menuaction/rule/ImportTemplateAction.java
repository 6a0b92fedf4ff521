/*
 * Opens the template import wizard, preselecting a project when the current selection is a
 * Project. If the import completes, it offers to map the imported rules' datasource dependencies
 * through RuleRemapAction. It then refreshes the target project's rule list through
 * ProjectRefreshRuleListAction.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rb.gui.rule.template.ImportTemplateWizard;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ImportTemplateAction extends RBAction {
    
    public ImportTemplateAction() {
        super("Import Template...", RBResourceManager.getImageResource("rule_template.gif"));        
        putValue(SHORT_DESCRIPTION, "Import Tsunami template");
        putValue(MNEMONIC_KEY, KeyEvent.VK_I);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, false));
    }
    
    public void actionPerformed(ActionEvent e) {
        TsunamiConn tcon = getTCon();
        // A null or empty selection, or a selected item that is not a Project, starts the wizard
        // with no preselected project.
        if (getSelectedItems() == null || getSelectedItems().size() == 0
        || !(getSelectedItem() instanceof Project)) {
            launchRBImportTemplateFrame(tcon, null);
        } else {
            launchRBImportTemplateFrame(tcon, (Project)getSelectedItem());
        }
    }
    
    /**
     * The tcon argument is used only for the remap step; the other calls fetch the connection
     * again with getTCon.
     */
    private void launchRBImportTemplateFrame(TsunamiConn tcon, Project project) {
        ImportTemplateWizard frame = null;
        if (project == null) {
            frame = new ImportTemplateWizard(getRB(), getTCon());
        } else {
            frame = new ImportTemplateWizard(getRB(), getTCon(), project);
        }
        // If the import was not completed, the method ends without prompting or refreshing.
        if (frame.importCompleted()) {
            // The wizard's chosen project replaces the argument and can differ from the
            // preselected one. The message and the refresh both use this chosen project.
            project = frame.getSelectedProject();
            StringBuilder sbMsg = new StringBuilder();
            sbMsg.append("The selected template(s) have been imported into project '");
            sbMsg.append(project.getName()).append(".'<br>");
            sbMsg.append("The rules created will remain in an incomplete state until their datasource<br>");
            sbMsg.append("dependencies have been mapped to registered datasources.<br><br>");
            sbMsg.append("Would you like to map dependencies now?<br><br>");
            int result = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(), sbMsg.toString(),
                "Map Datasource Dependencies?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Only an answer of YES maps the imported rules now; any other answer leaves them
            // incomplete.
            if (result == JOptionPane.YES_OPTION) {
                Set<Rule> rules = frame.getImportedRules();
                RuleRemapAction remapAction = new RuleRemapAction();
                remapAction.simulateActionPerformed(tcon, rules);
            }
            // The refresh runs whether or not the user chose to map dependencies.
            ProjectRefreshRuleListAction action = new ProjectRefreshRuleListAction();
            action.simulateActionPerformed(getTCon(), project);
            
        }
    }
    
}
