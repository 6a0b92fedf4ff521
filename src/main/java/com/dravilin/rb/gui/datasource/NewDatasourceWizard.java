/*
 * Runs a Swing wizard that registers a new datasource of one of three kinds: relational database,
 * LDAP or WebDAV. The first page picks the kind with radio buttons. The second page, at index 1,
 * is swapped for the matching property page whenever a button is clicked, or up front when the
 * constructor gets a preset type. On finish, only the page matching the selected button is
 * validated, processed and connection-tested. The datasource it builds is then saved through the
 * shared connection tcon and given status 1. Service errors are shown in dialogs or passed to the
 * RBException handlers, and the wizard stays open.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class NewDatasourceWizard extends RBWizardNew {
    /**
     * One instance of each page is built in initWizard and re-added on every swap, so switching
     * types back and forth reuses the same page objects.
     */
    private PageType pageType;
    private PageDatabase pageDatabase;
    private PageLDAP pageLDAP;
    private PageWebDAV pageWebDAV;

    /**
     * Set in finish from the chosen page, then replaced by what addOrUpdateDatasource returns; it
     * stays null until finish gets past validation and processing.
     */
    private Datasource ds = null;
    
    /**
     * A dsType of -1 opens on the type page; 0, 1 and 3 jump straight to the database, LDAP or
     * WebDAV page. The pages are built before the size is set and the dialog is made visible.
     */
    public NewDatasourceWizard(JFrame parent, TsunamiConn tcon, int dsType) {
        super(parent, "New Datasource Wizard", tcon);

        initWizard(dsType);

        setSize(440,450);
        setLocationRelativeTo(parent);
        setVisible(true);
        setResizable(true);
    }

    private void initWizard(int dsType) {
        pageType = new PageType();
        pageDatabase = new PageDatabase();
        pageLDAP = new PageLDAP();
        pageWebDAV = new PageWebDAV();

        // The database page is the default second page, which matches the database radio button
        // that PageType preselects.
        addPage(pageType);
        addPage(pageDatabase);
        
        // If the constructor was called with a dsType, we preset the wizard with a
        // specific page so the user does not have to select it
        if (dsType != -1) {
            if (dsType == 0) {
                setPageDatabase();
                // The matching radio button must be selected too, because finish decides what to
                // save from the buttons, not from which page is currently shown.
                pageType.database.setSelected(true);
            }
            else if (dsType == 1) {
                setPageLDAP();
                pageType.ldap.setSelected(true);
            }
            else if (dsType == 3) {
                setPageWebDAV();            
                pageType.webdav.setSelected(true);
            }
            else {
                // Any other value, 2 included, is only logged with a stack trace; the default
                // database page stays in place and the wizard still advances.
                Trace.error("Invalid dsType: " + dsType);
                Thread.dumpStack();
            }            
            // Skips past the type page so the user lands directly on the preset property page.
            nextPage();
            updateTitle();
        }
    }
    
    /**
     * Relies on the wizard holding exactly two pages: removing index 1 and appending puts the new
     * page back at index 1. For example, [type, database] becomes [type] and then [type, LDAP]
     * after setPageLDAP.
     */
    public void setPageDatabase() {
        removePage(1);
        addPage(pageDatabase);
    }
    
    public void setPageLDAP() {
        removePage(1);
        addPage(pageLDAP);
    }

    public void setPageWebDAV() {
        removePage(1);
        addPage(pageWebDAV);
    }

    /**
     * The three type checks are independent ifs, but the buttons share a ButtonGroup, so at most
     * one branch runs. A failed validation returns at once and leaves the wizard open for
     * correction.
     */
    public void finish() {
        String testConnectionResponse = null;
        
        if (pageType.isDatabase()) {
            if (!pageDatabase.validateInput()) {
                return;
            }
            pageDatabase.process();
            // A null response means the connection test passed; any other value is the error text
            // shown to the user below.
            testConnectionResponse = pageDatabase.testConnection();
            ds = pageDatabase.getDatasource();
        }
        
        if (pageType.isLDAP()) {
            if (!pageLDAP.validateInput()) {
                return;
            }
            pageLDAP.process();
            testConnectionResponse = pageLDAP.testConnection();
            ds = pageLDAP.getDatasource();
        }
        
        if (pageType.isWebDAV()) {
            if (!pageWebDAV.validateInput()) {
                return;
            }
            pageWebDAV.process();
            testConnectionResponse = pageWebDAV.testConnection();
            ds = pageWebDAV.getDatasource();
        }

        // Stops before anything is saved on the server, so a datasource that fails its connection
        // test is never created.
        if (testConnectionResponse != null) {
            RBOptionPane.showMessageDialog(this, "Could not create the datasource because remote system could not be contacted<br>Error reported: " + testConnectionResponse, "Could not connect", RBOptionPane.ERROR_MESSAGE);
            return;
        }
        
        try {
            // The object returned by the service replaces the local one, so the status update and
            // getDatasource both work with the saved copy.
            ds = tcon.addOrUpdateDatasource(ds);
            tcon.updateDatasourceStatus(ds, 1);
            // The wizard is marked modified and closed only when both service calls succeed; every
            // caught exception leaves it open so the user can retry.
            setModified(true);
            dispose();
        }
        catch (ConnectException e) {
            RBOptionPane.showMessageDialog(parent, "Could not create the datasource because remote database could not be contacted<br>Error reported: " + e.getMessage(), "Connection Failure", RBOptionPane.ERROR_MESSAGE);
            Trace.warn("ConnectException: " + e.getMessage());
        }
        catch (InvalidInputException e) {
            RBOptionPane.showMessageDialog(parent, "Could not create the datasource because some of the data was invalid<br>Error reported: " + e.getMessage(), "Invalid Input", RBOptionPane.ERROR_MESSAGE);
        }        
        catch (DuplicateEntryException e) {
            RBOptionPane.showMessageDialog(parent, "Could not create the datasource because a datasource with this name already exists", "Duplicate Entry", RBOptionPane.ERROR_MESSAGE);
        }
        catch (RemoteSQLException e) {
            RBOptionPane.showMessageDialog(parent, "Could not create the datasource because remote database could not be contacted<br>Error reported: " + e.getMessage(), "Connection Failure", RBOptionPane.ERROR_MESSAGE);
            Trace.warn("RemoteSQLException: " + e.getMessage());
        }
        catch (DependencyException e) {
            RBException.handleGlobalError(e);
        }
        catch (LockException e) {
            RBException.handleGlobalError(e);
        }
        catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        }
        catch (ExpiredSessionException e) {
            // If the session cannot be renewed the attempt is dropped. Otherwise finish runs again
            // from the top: validation, processing, the connection test and the save are all
            // repeated, and each further expiry recurses once more.
            if (!RBException.handleExpiredSessionException(e, tcon)) {
                return;
            }
            finish();
        }
        catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
    }

    /**
     * Holds whatever the selected page produced even if the connection test or the save later
     * failed, because ds is assigned before both.
     */
    public Datasource getDatasource() {
        return ds;
    }

    /**
     * First wizard page. Its three radio buttons report the chosen type to finish and swap the
     * second page through the listener.
     */
    class PageType extends RBWizardPane {
        private JRadioButton database;
        private JRadioButton ldap;
        private JRadioButton webdav;
        private Listener listener = new Listener();
        
        public PageType() {
            super("Datasource Type");
        }

        /**
         * TableLayout takes column widths then row heights. Here that is an 80-pixel image column
         * and a text column that fills the rest, with three 80-pixel rows separated by 10-pixel
         * spacer rows.
         */
        public void firstShown() {
            setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

            double[][] size = {{80, TableLayout.FILL}, {80, 10, 80, 10, 80}};

            setLayout(new TableLayout(size));

            database = new JRadioButton("Database (Relational)");
            // Preselecting the database button keeps the type page consistent with the database
            // page that initWizard adds by default.
            database.setSelected(true);
            database.addActionListener(listener);
            ldap = new JRadioButton("LDAP / MS Active Directory");
            ldap.addActionListener(listener);
            webdav = new JRadioButton("WebDAV / MS Exchange");
            webdav.addActionListener(listener);
            
            // Grouping makes the selection exclusive, so exactly one of isDatabase, isLDAP and
            // isWebDAV is true once the page exists.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(database);
            buttonGroup.add(ldap);
            buttonGroup.add(webdav);

            // Wrapping the text in a 300-wide HTML table makes the JLabel wrap the description
            // instead of drawing one long line.
            StringBuffer buf = new StringBuffer();
            buf.append("<html>");
            buf.append("<table width=300>");
            buf.append("<tr>");
            buf.append("<td valign=top><font color=000000 size=3>");
            buf.append("Register a new relational datasbase, such as Oracle, SQL Server, MySQL, etc.");
            buf.append("</font></td>");
            buf.append("</tr>");
            buf.append("</table>");
            buf.append("</html>");

            JLabel databaseLabel = new JLabel();
            databaseLabel.setFont(font);
            databaseLabel.setText(buf.toString());
            
            JPanel databasePanel = new JPanel();
            databasePanel.setLayout(new BoxLayout(databasePanel, BoxLayout.Y_AXIS));
            databasePanel.add(database);
            databasePanel.add(databaseLabel);
                
            JPanel databaseImagePanel = new JPanel();
            databaseImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_ds_database.gif")));
            
            buf = new StringBuffer();
            buf.append("<html>");
            buf.append("<table width=300>");
            buf.append("<tr>");
            buf.append("<td valign=top><font color=000000 size=3>");
            buf.append("Register an LDAP repository, such as Active Directory, Netscape Directory Server, etc.");
            buf.append("</font></td>");
            buf.append("</tr>");
            buf.append("</table>");
            buf.append("</html>");

            JLabel ldapLabel = new JLabel();
            ldapLabel.setFont(font);
            ldapLabel.setText(buf.toString());
            
            JPanel ldapPanel = new JPanel();
            ldapPanel.setLayout(new BoxLayout(ldapPanel, BoxLayout.Y_AXIS));
            ldapPanel.add(ldap);
            ldapPanel.add(ldapLabel);
                
            JPanel ldapImagePanel = new JPanel();
            ldapImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_ds_ldap.gif")));
            
            buf = new StringBuffer();
            buf.append("<html>");
            buf.append("<table width=300>");
            buf.append("<tr>");
            buf.append("<td valign=top><font color=000000 size=3>");
            buf.append("Register a new WebDAV server, such as Microsoft Exchange Information Store.");
            buf.append("</font></td>");
            buf.append("</tr>");
            buf.append("</table>");
            buf.append("</html>");

            JLabel webdavLabel = new JLabel();
            webdavLabel.setFont(font);
            webdavLabel.setText(buf.toString());
            
            JPanel webdavPanel = new JPanel();
            webdavPanel.setLayout(new BoxLayout(webdavPanel, BoxLayout.Y_AXIS));
            webdavPanel.add(webdav);
            webdavPanel.add(webdavLabel);
                
            JPanel webdavImagePanel = new JPanel();
            webdavImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_ds_webdav.gif")));
            
            // Constraints read "column,row". Images go in column 0 and text in column 1 on rows 0,
            // 2 and 4, while rows 1 and 3 stay empty as gaps.
            add(databaseImagePanel, "0,0");
            add(databasePanel, "1,0");
            add(ldapImagePanel, "0,2");
            add(ldapPanel, "1,2");
            add(webdavImagePanel, "0,4");
            add(webdavPanel, "1,4");
        }
        
        public void shown() {
            setHeader("New Datasource Wizard - Datasource Type");
            setDescription("Select the type of datasource you wish to create.");
            // The header panel is shown only when this page is reached through the next button.
            if (lastSource == next) {
                showHeaderPanel();
            }
        }

        /**
         * The buttons are created in firstShown, so these checks need that method to have run.
         */
        public boolean isDatabase() {
            return database.isSelected();
        }

        public boolean isLDAP() {
            return ldap.isSelected();
        }

        public boolean isWebDAV() {
            return webdav.isSelected();
        }

        // Swaps the second wizard page to match the selected datasource type
        private class Listener implements ActionListener {
            /**
             * Every click swaps the second page, even when the same type is clicked again; the
             * page is then removed and re-added at index 1.
             */
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == database) {
                    setPageDatabase();
                }
                else if (e.getSource() == ldap) {
                    setPageLDAP();
                }
                else if (e.getSource() == webdav) {
                    setPageWebDAV();
                }
            }
        }
    }

    /**
     * Holds PaneDatabaseProperties and passes every wizard call straight to it. The pane is only
     * created in firstShown, so these calls need the page to have been shown once.
     */
    class PageDatabase extends RBWizardPane {
        private JTabbedPane tabs;
        private PaneDatabaseProperties paneDatabaseProperties;
        
        public PageDatabase() {
            super("Database (Relational)");
        }
        
        public void firstShown() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // The pane gets the enclosing wizard as its owner and the wizard's shared connection,
            // so its connection test and datasource use the same session that finish saves
            // through.
            paneDatabaseProperties = new PaneDatabaseProperties(NewDatasourceWizard.this, tcon, null);
            paneDatabaseProperties.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            paneDatabaseProperties.setBackground(RelationshipBuilder.dialogPanelColor);

            add(paneDatabaseProperties, BorderLayout.CENTER);
        }

        public void shown() {
            setHeader("New Datasource Wizard - Database (Relational)");
            setDescription("Enter properties for relational database datasource.");
            if (lastSource == next) {
                showHeaderPanel();
            }
        }

        public boolean validateInput() {
            return paneDatabaseProperties.validateInput();
        }
        
        public void loadDefaults() {
            paneDatabaseProperties.loadDefaults();
        }

        public void process() {
            paneDatabaseProperties.process();
        }

        public Datasource getDatasource() {
            return paneDatabaseProperties.getDatasource();
        }
        
        /**
         * Returns the pane's result unchanged; finish treats null as success and any other value
         * as the error to display.
         */
        public String testConnection() {
            return paneDatabaseProperties.testConnection();
        }
    }

    /**
     * Same delegating wrapper as PageDatabase, but around PaneLDAP; it likewise needs firstShown
     * to have created the pane before finish calls it.
     */
    class PageLDAP extends RBWizardPane {
        private JTabbedPane tabs;
        private PaneLDAP paneLDAP;
        
        public PageLDAP() {
            super("LDAP");
        }
        
        public void firstShown() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Built lazily on first display, so an LDAP datasource never chosen never creates this
            // pane.
            paneLDAP = new PaneLDAP(NewDatasourceWizard.this, tcon, null);
            paneLDAP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            paneLDAP.setBackground(RelationshipBuilder.dialogPanelColor);

            add(paneLDAP, BorderLayout.CENTER);
        }

        public void shown() {
            setHeader("New Datasource Wizard - LDAP");
            setDescription("Enter properties for LDAP datasource.");
            if (lastSource == next) {
                showHeaderPanel();
            }
        }

        public boolean validateInput() {
            return paneLDAP.validateInput();
        }
        
        public void loadDefaults() {
            paneLDAP.loadDefaults();
        }

        public void process() {
            paneLDAP.process();
        }

        public Datasource getDatasource() {
            return paneLDAP.getDatasource();
        }

        /**
         * Its result is read by finish only when the LDAP button is selected.
         */
        public String testConnection() {
            return paneLDAP.testConnection();
        }
    }

    /**
     * Same delegating wrapper around PaneWebDAV, which it only creates on first display.
     */
    class PageWebDAV extends RBWizardPane {
        private JTabbedPane tabs;
        private PaneWebDAV paneWebDAV;
        
        public PageWebDAV() {
            super("WebDAV");
        }
        
        public void firstShown() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            paneWebDAV = new PaneWebDAV(NewDatasourceWizard.this, tcon, null);
            paneWebDAV.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            paneWebDAV.setBackground(RelationshipBuilder.dialogPanelColor);

            add(paneWebDAV, BorderLayout.CENTER);
        }

        public void shown() {
            setHeader("New Datasource Wizard - WebDAV / MS Exchange");
            setDescription("Enter properties for WebDAV datasource.");
            // As on the other pages, the header panel appears only when arriving through the next
            // button.
            if (lastSource == next) {
                showHeaderPanel();
            }
        }

        public boolean validateInput() {
            return paneWebDAV.validateInput();
        }
        
        public void loadDefaults() {
            paneWebDAV.loadDefaults();
        }

        public void process() {
            paneWebDAV.process();
        }

        public Datasource getDatasource() {
            return paneWebDAV.getDatasource();
        }

        /**
         * Null means the WebDAV server answered; finish shows any other value and does not save.
         */
        public String testConnection() {
            return paneWebDAV.testConnection();
        }
    }

}
