/*
 * A two-page Swing wizard that imports rule templates from a file into a writable project over the
 * TsunamiConn connection. On the first page the user browses for a file and picks a destination
 * project. The file's whole text goes to tcon.getRuleTemplates, and the parsed set is stored in
 * the outer ruleTemplates field. The second page reads that field through refreshRuleSelector,
 * lets the user pick templates and shows each one's description. On finish, the picked templates
 * and the project go to tcon.importRuleTemplates inside an RBWorker, and callers then read
 * importedRules and the importCompleted flag.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.XMLGenerator;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectPropertiesAction;
import com.dravilin.rb.gui.pane.RBObjectSelectPane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.template.RuleTemplate;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Implementation of Rule Import Wizard.
 */
public class ImportTemplateWizard extends RBWizardNew
{
    /**
     * Project to preselect in the destination combo; when it is null, PageSource.firstShown may
     * take it from the node selected in the tree frame.
     */
    private Project defaultDestinationProject = null;

    /** UI components */
    private PageSource pageSource;
    /**
     * Both pages are inner classes, so they share tcon, ruleTemplates and each other through this
     * outer instance.
     */
    private PageRules pageRules;

    /**
     * Set this in pageSource ("home page") and reuse it in other pages.
     */
    private Set<RuleTemplate> ruleTemplates;
    private StringBuffer description;
    /**
     * Set to true by finish, and reset to false by dialogClosing when the superclass lets the
     * close go ahead; callers read it through importCompleted().
     */
    private boolean importCompleted;
    /**
     * Stays null until finish runs, and can still be null afterwards when the import ended in one
     * of the handled exceptions.
     */
    private Set<Rule> importedRules = null;


    /**
     * Constructor.
     */
    public ImportTemplateWizard(JFrame parent, TsunamiConn tcon)
    {
        // The fixed 500x550 size is applied before init shows the dialog; the other constructor
        // sets no size of its own.
        super(parent,"Import Template Wizard",tcon);
        setSize(500,550);
        init(parent);
    }

    /**
     * Constructor.
     */
    public ImportTemplateWizard(JFrame parent, TsunamiConn tcon, Project defaultDestinationProject)
    {
        super(parent,"Import Template Wizard",tcon);
        this.defaultDestinationProject = defaultDestinationProject;

        init(parent);
    }

    private void init(JFrame parent)
    {
        // Pages are built first, then the dialog is placed relative to parent and made visible, so
        // it already holds its pages when it appears.
        initWizard();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Initialize the rule wizard and add all the pages.
     */
    private void initWizard()
    {
        /* Construct the pages */
        pageSource = new PageSource();
        pageRules = new PageRules();

            /* Add them to the wizard */
        addPage(pageSource);
        addPage(pageRules);
    }

    public Project getSelectedProject()
    {
        // Only valid once PageSource.firstShown has built the combo and a Project is selected; the
        // placeholder String at index 0 would fail this cast.
        return (Project)pageSource.projects.getSelectedItem();
    }

    public boolean importCompleted()
    {
        return importCompleted;
    }

    public Set<Rule> getImportedRules()
    {
        return importedRules;
    }

    @Override
    public boolean dialogClosing()
    {
        // The flag is cleared only when the superclass agrees to close; a refused close leaves it
        // unchanged and returns false.
        if (super.dialogClosing())
        {
            importCompleted = false;

            return true;
        }

        return false;
    }

    @Override
    public void finish()
    {
        // Read on the calling thread before the worker is built, and declared final so the
        // anonymous getBusy can use it.
        final Project project = (Project)pageSource.projects.getSelectedItem();

        RBWorker worker = new RBWorker("Creating rules from Tsunami Template") {
            @Override
            public Object getBusy()
            {
                Set<Rule> rules = null;
                // The cast needs selectPane.getRuleTemplates to return a HashSet;
                // PageRules.validateInput has already required it to be non-empty.
                HashSet<RuleTemplate> templates = (HashSet<RuleTemplate>) pageRules.selectPane.getRuleTemplates();
                // HashSet order is unspecified, so the templates reach importRuleTemplates in no
                // set order.
                ArrayList<RuleTemplate> templateList = new ArrayList<RuleTemplate>(templates);
                Trace.debug("Importing templates: " + templates);
                try  {
                    rules = tcon.importRuleTemplates(templateList, project);
                }
                catch (ExpiredSessionException e) {
                        // If the handler restores the session, finish is called again from inside
                        // this worker. That nested call runs its own import, sets importedRules
                        // and disposes the dialog, and its result is then returned from here.
                        if (RBException.handleExpiredSessionException(e, tcon)) // Restart on valid
                        {
                            ImportTemplateWizard.this.finish();
                            rules = importedRules;
                        }
                }
                catch (AuthorizationException e) {
                            // After this or the UnexpectedException handler, rules stays null, so
                            // the wizard still finishes with importedRules null.
                            RBException.handleAuthorizationException(e);
                }
                catch (UnexpectedException e) {
                            RBException.handleGlobalError(e);
                }
                // Reached both after success and after any of the three handled exceptions; in the
                // latter case rules is null unless the retried import stored its rules.
                cleanup();
                return rules;
            }
        };

        // Holds whatever getBusy returned: the imported rules, or null after a handled failure.
        importedRules = (Set<Rule>)worker.getValue();

        // Set to true even when importedRules is null, so callers need both values to tell a
        // successful import from a failed one.
        importCompleted = true;
        dispose();
    }


    /**
     * First page: pick the template file (parsed into the outer ruleTemplates) and a writable
     * destination project. Its components are created in firstShown, so these fields stay null
     * until then.
     */
    class PageSource extends RBWizardPane
    {
        private RBTextField tfFile;
        private JButton btBrowse ;

        private File selectedFile; // the file to load rules from
        /**
         * Index 0 holds a placeholder String, and every later item is a writable Project; the code
         * tells them apart with instanceof.
         */
        private RBComboBox projects;

        private JButton projNew, projProps, templateProps;
        /**
         * One listener serves the combo and all buttons, branching on the event source.
         */
        private SourcePageListener listener = new SourcePageListener();

        /**
         * Constructor.
         */
        public PageSource()
        {
            super("Source and Destination Pane");
        }

        @Override
        public void firstShown()
        {
            /* Set a BorderLayout as the layout for this pane */
            setLayout(new BorderLayout());

            /* Set a 10 pixel Empty border */
            setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

            /*************** Source *****************/
            /*
             * "Template File" label
             */
            JLabel title = new JLabel("Template File:");
            // Each label row starts with a 15-pixel rigid gap so it lines up with the 15-pixel
            // indent of the controls below.
            RBPanel tPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            tPanel.add(Box.createRigidArea(new Dimension(15,0)));
            tPanel.add(title);

            /* Construct main panel */
            RBPanel mPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            mPanel.setBorder(BorderFactory.createEmptyBorder(0,0,8,0));

            // Read-only: it only shows the chosen file's name, and it is cleared when loading that
            // file fails.
            tfFile = new RBTextField(27);
            tfFile.setText("[Click Browse to select template file]");
            tfFile.setEditable(false);
            tfFile.addActionListener(listener);
            tfFile.setToolTipText("Tsunami Template filename");
            btBrowse = new JButton("Browse...");
            btBrowse.setMargin(new Insets(0,6,1,6));
            btBrowse.addActionListener(listener);
            btBrowse.setToolTipText("Browse your computer for Tsunami Template file");

            templateProps = new JButton(RBResourceManager.getImageResource("edit_properties.gif"));
            templateProps.setMargin(new Insets(0,1,0,1));
            // Stays disabled until the first successful Browse approval enables it.
            templateProps.setEnabled(false);
            templateProps.addActionListener(listener);
            templateProps.setToolTipText("View properties for this Tsunami Template");

            /* Build the Panel */
            mPanel.add(Box.createRigidArea(new Dimension(15,0)));
            mPanel.add(tfFile);
            mPanel.add(Box.createRigidArea(new Dimension(3,0)));
            mPanel.add(btBrowse);
            mPanel.add(Box.createRigidArea(new Dimension(15,0)));

            // Build source panel
            RBPanel sourcePanel = new RBPanel(new BorderLayout());
            sourcePanel.add(tPanel,BorderLayout.NORTH);
            sourcePanel.add(mPanel,BorderLayout.CENTER);
            // Fixed 440x70 preferred size, so the source and destination boxes match in size
            // inside their wrapper panels.
            sourcePanel.setPreferredSize(new Dimension(440,70));
            sourcePanel.setBorder(BorderFactory.createTitledBorder("Import Source"));

            /*************** Destination *****************/
            /*
             * "Project" label & combo
             * Edit,New
             */
            RBPanel projectPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT,0,0));

            projects = new RBComboBox();
            projects.setEditable(false);
            projects.setToolTipText("Current destination project");
            // Placeholder kept as the first item, so "nothing chosen" is a String selection that
            // validateInput rejects.
            projects.addItem("< Select Project >");

            // Loop through projects looking for a writable one
            // Try to select the project we want as default: last selected or the one selected in the tree frame
            RBMutableTreeNode selectedNode = RBMediator.getInstance().getConsoleFrame().getTreeFrame().getSelectedNode();
            // A tree node of type 59 has its value cast to Project; this fallback runs only when
            // no default project was passed in.
            if (defaultDestinationProject == null && selectedNode.getType() == 59)
            {
                defaultDestinationProject = (Project) selectedNode.getValue();
            }

            // fill in the combo box
            try {
                // Every project from tcon.getProjects is visited; only writable ones become
                // choices.
                for (Project project : tcon.getProjects().values())
                {
                    if(!project.isWritable()) continue;
                    projects.addItem(project);
                    // Preselects the project whose id matches the default; with no match the
                    // placeholder stays selected.
                    if (defaultDestinationProject != null && defaultDestinationProject.getId() == project.getId())
                            projects.setSelectedItem(project);
                }
            }
            catch (AuthorizationException e) {
                RBException.handleAuthorizationException(e);
            }
            catch (ExpiredSessionException e) {
                        // If the session is restored, firstShown is rerun from the start and this
                        // call returns at once. The fresh run builds every component, so this call
                        // must not go on to add a second set.
                        if (RBException.handleExpiredSessionException(e, tcon)) // Restart on valid
                        {
                            firstShown();
                            return;
                        }
            }
            catch (UnexpectedException e) {
                RBException.handleGlobalError(e);
            }

            // Added after the combo is filled, so preselecting the default above fires no event,
            // and projProps keeps its initial disabled state.
            projects.addActionListener(listener);

            projNew = new JButton(RBResourceManager.getImageResource("project.gif"));
            projNew.addActionListener(listener);
            projNew.setToolTipText("Create new project");
            projNew.setMargin(new Insets(1,1,1,1));

            projProps = new JButton(RBResourceManager.getImageResource("edit_properties.gif"));
            projProps.addActionListener(listener);
            projProps.setToolTipText("View properties for selected project");
            projProps.setMargin(new Insets(1,1,1,1));
            projProps.setEnabled(false); // because the initially selected item is a string

            // Construct the Project panel
            JLabel projectLabel = new JLabel("Project:");
            RBPanel projectLabelPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            projectLabelPanel.add(Box.createRigidArea(new Dimension(15,0)));
            projectLabelPanel.add(projectLabel);
            // build the panel
            projectPanel.add(Box.createRigidArea(new Dimension(15,0)));
            projectPanel.add(projects);
            projectPanel.add(Box.createRigidArea(new Dimension(2,0)));
            projectPanel.add(projNew);
            projectPanel.add(Box.createRigidArea(new Dimension(2,0)));
            projectPanel.add(projProps);
            projectPanel.add(Box.createRigidArea(new Dimension(15,0)));


            // Build destination panel
            RBPanel destinationPanel = new RBPanel(new BorderLayout());
            destinationPanel.add(projectLabelPanel,BorderLayout.NORTH);
            destinationPanel.add(projectPanel,BorderLayout.CENTER);
            destinationPanel.setPreferredSize(new Dimension(440,70));
            destinationPanel.setBorder(BorderFactory.createTitledBorder("Destination"));

            /*************************************************************/

            RBPanel sourceWrapperPanel = new RBPanel();
            sourceWrapperPanel.add(sourcePanel);
            RBPanel destinationWrapperPanel = new RBPanel();
            destinationWrapperPanel.add(destinationPanel);

            // Add the subpanels to one main panel and stash
            RBPanel wrapperPanel = new RBPanel();
            // One filling column. Rows are a 10-pixel gap, a 100-pixel source row, a 5-pixel gap,
            // a 100-pixel destination row and a filling remainder, so "0,1" and "0,3" place the
            // two boxes in rows 1 and 3.
            double[][] size =
            {
                 {TableLayout.FILL}, {10.0,100.0,5.0,100.0,TableLayout.FILL}
            };

            TableLayout tableLayout = new TableLayout(size);
            wrapperPanel.setLayout(tableLayout);
            wrapperPanel.setBorder(BorderFactory.createEtchedBorder());

            wrapperPanel.add(sourceWrapperPanel, "0,1");
            wrapperPanel.add(destinationWrapperPanel, "0,3");

            add(wrapperPanel, BorderLayout.CENTER);
        }

        @Override
        public boolean validateInput()
        {
            // ruleTemplates is null until a file loads successfully, and it becomes null again
            // after a failed load.
            if (ruleTemplates == null)
            {
                RBOptionPane.showMessageDialog(PageSource.this,
                        "A valid template file must be selected.",
                        "Invalid Input",
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
            // A String selection can only be the placeholder, since every other item is a Project.
            if (projects.getSelectedItem() instanceof String)
            {

                RBOptionPane.showMessageDialog(PageSource.this,
                        "A valid destination project must be selected.",
                        "Invalid Input",
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }

            return true;
        }

        @Override
        public void shown()
        {
            setHeader("Tsunami Import Template Wizard - Source and Destination");
            setDescription("Choose the template file (source) and the project (destination).");
        }

        /**
         * Parses the selected file and stores the rule templates it
         * contains.
         *
         * @return      true unless the worker was interrupted
         */
        private boolean loadRuleTemplates()
        {
            // Returned as true only when the worker was not interrupted, whether or not parsing
            // succeeded.
            boolean bSuccess = false;
            // A fresh empty buffer; it is what gets stored in the outer description field after
            // each load.
            StringBuffer tempDesc = new StringBuffer();

            RBWorker worker = new RBWorker("Parsing Tsunami Template") {
                @Override
                public Object getBusy()
                {
                    // This local shadows the outer ruleTemplates field; its value reaches that
                    // field only through worker.getValue below.
                    Set<RuleTemplate> ruleTemplates = null;
                    StringBuffer buf = new StringBuffer(300);
                    FileReader in = null;
                    int val = 0;
                    try {
                        in = new FileReader(selectedFile);

                        // Reads one char at a time with FileReader's platform default charset
                        // until read returns -1; buf grows past its initial 300 chars as needed.
                        while ((val = in.read()) >= 0)
                        {
                            buf.append((char) val);
                        }
                        // The whole file text is passed as one string, so parsing happens in
                        // tcon.getRuleTemplates. Any exception it throws falls to the generic
                        // catch.
                        ruleTemplates = new HashSet<RuleTemplate>(tcon.getRuleTemplates(buf.toString()));

                    } catch (FileNotFoundException notFoundException) {
                        // Returns null, so the outer field becomes null and validateInput keeps
                        // the user on this page.
                        RBOptionPane.showMessageDialog(this,
                                "File does not exist",
                                "Invalid File",
                                JOptionPane.ERROR_MESSAGE);
                        tfFile.setText("");

                        return ruleTemplates;
                    } catch (Exception e) {
                        Trace.error("Template parse error: " + e.getMessage());
                        RBOptionPane.showMessageDialog(this,
                                "File is not a Tsunami Rule Template or is corrupted.",
                                "Invalid Format",
                                JOptionPane.ERROR_MESSAGE);

                        ruleTemplates = null;
                        tfFile.setText("");

                        return ruleTemplates;
                    } finally {
                        // Closing errors are ignored so they cannot replace the result or the
                        // error already shown.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception closeException) {
                            }
                        }

                        // Runs on every path, including the early returns from both catch blocks.
                        cleanup();
                    }

                    return ruleTemplates;
                }
            };
            
            // A failed load yields null here, so templates from an earlier file are dropped
            // instead of kept.
            if (!worker.isInterrupted())
            {
                ruleTemplates = (Set<RuleTemplate>) worker.getValue();
                description = tempDesc;
                bSuccess = true;
            }

            return bSuccess;
        }

        class SourcePageListener implements ActionListener {
            public SourcePageListener() {
                    super();
            }

            public void actionPerformed(ActionEvent e) {
                // Order matters: the file is chosen, its templates are loaded into the outer
                // field, and only then does PageRules refresh its selector from that field.
                if(e.getSource() == btBrowse) {
                    if(showImportDialog()) {
                        tfFile.setText(selectedFile.getName());
                        loadRuleTemplates();
                        // Does nothing until PageRules has built selectPane; in that case its
                        // firstShown later calls refreshRuleSelector itself.
                        pageRules.refreshRuleSelector();
                        if(!templateProps.isEnabled()) templateProps.setEnabled(true);
                    }
                }
                else if(e.getSource() == projects) {
                    // The properties button is enabled only for a real Project, never for the
                    // placeholder.
                    if(projects.getSelectedItem() instanceof Project) {
                        projProps.setEnabled(true);
                    }
                    else {
                        projProps.setEnabled(false);
                    }
                }
                else if (e.getSource() == projNew)
                {
                    // Simulate action performed to create a new project.
                    ProjectNewAction action = new ProjectNewAction();
                    // The flag is passed to the simulated action so the new project is not
                    // selected when the tree refreshes.
                    action.setControlFlags(EnumSet.of(RBActionEvent.ControlFlag.DONT_SELECT_ON_REFRESH));
                    action.simulateActionPerformed(tcon);
                    Project project = action.getSelectedItem();
                    // A null result means no project was created. Otherwise the new project is
                    // appended, selected in the combo, and the tree frame is updated with argument
                    // 55.
                    if (project != null)
                    {
                        projects.addItem(project);
                        projects.setSelectedItem(project);
                        RBMediator.getInstance().getConsoleFrame().updateTreeFrame(55,tcon);
                    }
                }
                else if (e.getSource() == projProps)
                {
                    // Simulate action performed to show project properties dialog.
                    ProjectPropertiesAction action = new ProjectPropertiesAction();
                    // Safe to cast here because projProps is enabled only while a Project is
                    // selected.
                    action.simulateActionPerformed(tcon, (Project)projects.getSelectedItem());
                    projects.repaint();
                }
                else if (e.getSource() == templateProps)
                {
                }
            }

            /* ************* Helpers **************/

            /**
             * Shows the file chooser for selecting a template file.
             *
             * @return true if a file was approved
             */
            public boolean showImportDialog() {
                    boolean bRetVal = false;

                    TemplateAccessory ta = new TemplateAccessory();
                    // Opens in the last template directory recorded in Global.
                    JFileChooser chooser = new JFileChooser(Global.lastTemplateDirectory);

                    chooser.setFileFilter(new TsunamiTemplateFileFilter());
                    chooser.setDialogTitle("Select Template File");
                    chooser.setAccessory(ta);
                    // This property name matches JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, so
                    // the accessory previews each file the user highlights before approving.
                    chooser.addPropertyChangeListener("SelectedFileChangedProperty", ta);

                    int returnValue = chooser.showOpenDialog(PageSource.this);

                    if(returnValue == JFileChooser.APPROVE_OPTION) {
                            try {
                                    selectedFile = chooser.getSelectedFile();
                            } catch(Exception e) {
                                    Trace.exception(e);
                            }
                            // Returns true for any approval, even if reading the selected file
                            // threw and selectedFile kept its old value.
                            bRetVal = true;
                    }
                    
                    return bRetVal;
            }
        }

        /**
         * Side panel in the file chooser that shows the description attribute of the highlighted
         * template file's XML root element.
         */
        class TemplateAccessory extends JPanel implements PropertyChangeListener {
            private JTextArea text ;

            public TemplateAccessory() {
                // getHeight is still 0 on a panel that has not been laid out, so this only fixes
                // the preferred width at 150.
                setPreferredSize(new Dimension(150, getHeight()));
                setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
                setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

                JLabel label = new JLabel("Template Description:");
                JPanel labelWrapper  = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
                labelWrapper.add(label);

                text = new JTextArea("");
                text.setAutoscrolls(true);
                text.setLineWrap(true);
                text.setWrapStyleWord(true);
                // 13 columns by 8 rows sizes the preview to fit within the accessory's 150-pixel
                // width.
                text.setColumns(13);
                text.setRows(8);
                text.setEditable(false);
                text.setBackground(RelationshipBuilder.panelColor);

                JScrollPane textPane = new JScrollPane(text);
                JPanel wrapper = new JPanel(new BorderLayout());
                wrapper.add(labelWrapper, BorderLayout.NORTH);
                wrapper.add(textPane, BorderLayout.CENTER);

                add(wrapper);
            }

            public void propertyChange(PropertyChangeEvent e) {
                String pname = e.getPropertyName();
                StringBuffer buf = new StringBuffer();

                if ("SelectedFileChangedProperty".equals(pname)) {
                    // Clearing the selection blanks the preview; otherwise the event's new value
                    // is taken as the highlighted file.
                    if (((JFileChooser)e.getSource()).getSelectedFile() == null) {
                        text.setText("");
                    } else {
                        File file = (File)e.getNewValue();
                        // The extension check ignores case, so "Rules.TRT" is previewed, while
                        // other files just blank the text.
                        if (file.getName().toLowerCase().endsWith(".trt")) {
                            FileReader in = null;
                            try {
                                int val = 0;
                                in = new FileReader(file);

                                while ((val = in.read()) >= 0) {
                                    buf.append((char) val);
                                }

                                String xml = buf.toString();
                                // The whole file is parsed with XMLGenerator, and only the root
                                // element's description attribute is used.
                                Document doc = XMLGenerator.getInstance().parseXML(xml);
                                Element root = doc.getRootElement();
                                String description = root.getAttributeValue("description");

                                // A missing attribute or one made only of whitespace shows "No
                                // Description" instead of an empty box.
                                if (description == null || description.trim().length() == 0) {
                                    description = "No Description";
                                }

                                text.setText(description);
                                // Moving the caret to 0 shows a long description from its first
                                // line.
                                text.setEditable(true);
                                text.setCaretPosition(0);
                                text.setEditable(false);
                            } catch (Exception ex) {

                                // Any read or parse failure is logged and shown in the preview; it
                                // is not passed on to the chooser.
                                Trace.warn("Could not preview template");
                                Trace.warn(ex.getMessage());
                                text.setText("Invalid or corrupted template file");
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception closeException) {
                                    }
                                }
                            }
                        } else {
                            text.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * class PageRules
     */
    class PageRules extends RBWizardPane
    {
        /**
         * Null until firstShown runs; refreshRuleSelector checks for this and does nothing before
         * then.
         */
        private RBObjectSelectPane selectPane;
        /**
         * The rule description text area.
         */
        private RBTextArea ruleDescription;

        /**
         * Created with the page, before selectPane exists, so it can be attached as soon as
         * selectPane is built.
         */
        private RulesPageListener listener = new RulesPageListener();

        /**
         * Constructor.
         */
        public PageRules()
        {
            super("Rules Filter Pane");
        }

        @Override
        public void firstShown()
        {
            setLayout(new BorderLayout());

                setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

                /* ****************** ***************/
                selectPane = RBObjectSelectPane.createRuleSelectPane(tcon);
                // Created through the factory with tcon; its list starts empty until
                // refreshRuleSelector passes it the loaded templates.
                selectPane.setBorder(BorderFactory.createTitledBorder("Rules Available for Import:"));
                // Each change of selection updates the description area below.
                selectPane.addListSelectionListener(listener);

                ruleDescription = new RBTextArea(8,50);
                ruleDescription.setEditable(false);
                RBPanel descriptionPane = new RBPanel(new BorderLayout());
                descriptionPane.setBorder(
                        BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Rule Description"),
                                BorderFactory.createEmptyBorder(5,5,5,5)));
                descriptionPane.add(new JScrollPane(ruleDescription),BorderLayout.CENTER);

                RBPanel wrapperPanel = new RBPanel();
                // One filling column. Rows are 170 pixels for the rule list, a 10-pixel gap and a
                // filling remainder, so "0,0" holds the list and "0,2" the description.
                double[][] size =
                {
                     {TableLayout.FILL}, {170.0,10.0,TableLayout.FILL}
                };

                wrapperPanel.setLayout(new TableLayout(size));
                wrapperPanel.setBorder(
                                BorderFactory.createCompoundBorder(
                                        BorderFactory.createEtchedBorder(),
                                BorderFactory.createEmptyBorder(10,10,10,10)));

                wrapperPanel.add(selectPane, "0,0");
                wrapperPanel.add(descriptionPane, "0,2");

                add(wrapperPanel, BorderLayout.CENTER);

            /* ****************** ***************/
            refreshRuleSelector();
        }

        @Override
        public boolean validateInput()
        {
            // Checks the same set that finish later imports, so finish never runs with zero
            // templates.
            if (selectPane.getRuleTemplates().size() == 0)
            {
                RBOptionPane.showMessageDialog(PageRules.this,
                        "At least one rule must be selected.",
                        "Invalid Input",
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }

            return true;
        }

        @Override
        public void shown()
        {
            setHeader("Tsunami Import Template Wizard - Rules Selection");
            setDescription("Select the rules you wish to import from this template.");
        }

        public void refreshRuleSelector()
        {
            if (selectPane != null)
            {
                // The listener is detached while the templates are replaced, so the list change
                // does not trigger description updates.
                selectPane.removeListSelectionListener(listener);
                selectPane.setRuleTemplates(ruleTemplates);
                // Reattached before selectFirstRow, so selecting the first row can fill in the
                // description.
                selectPane.addListSelectionListener(listener);
                selectPane.selectFirstRow();
            }
        }

        class RulesPageListener implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent event) {
                // The cast needs selectPane to fire events from a DefaultListSelectionModel.
                DefaultListSelectionModel model =  (DefaultListSelectionModel)event.getSource();
                // The anchor index is the row most recently clicked or selected, so the
                // description follows the user's latest pick.
                RuleTemplate ruleTemplate = selectPane.getRuleTemplate(model.getAnchorSelectionIndex());
                if (ruleTemplate != null && ruleDescription != null)
                {
                    // An empty description shows "No Description" instead of leaving the previous
                    // rule's text in place.
                    if(Helper.isEmpty(ruleTemplate.getDescription()))
                            ruleDescription.setText("No Description");
                    else ruleDescription.setText(ruleTemplate.getDescription());
                }
                // Resets the caret to the start so a long description opens at its first line
                // instead of its end.
                ruleDescription.setCaretPosition(0); // don't want text scrolling.
            }
        }
    }
}
