/*
 * Builds the dashboard shown for a server connection: a header with the connection alias and a
 * welcome line, shortcut links that start "new" actions, and a 400-pixel right column with object
 * counts, recent log activity and recent rule updates. refresh() is the entry point; it clears the
 * frame and, only when the connection is connected and its tree node already has children, creates
 * mainPane and rightPanel before the layout methods fill them. The layout methods write into those
 * shared fields, so they must run after refresh() has created them. Two mediator listeners rebuild
 * the whole view or just the rule section in response to property commands.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.BackgroundImageBorder;
import com.dravilin.rb.gui.control.RBHyperLabel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.log.LogViewer;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.appliance.ConnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ImportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogFilter;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class RBServerDataFrame extends RBDataFrame
{
	/**
	 * Connection the dashboard describes; replaced by show(), so the layout methods always read
	 * the most recently shown connection.
	 */
	private TsunamiConn tcon;
	/**
	 * Recreated on every refresh() that builds content; layoutCenterPanel and layoutRightPanel add
	 * into it, so it must exist before they run.
	 */
	private JPanel mainPane; 
	private JPanel rightPanel;
	/**
	 * Kept in fields together with ruleHeaderPanel so the RULE_PROPERTIES listener can remove
	 * exactly these two panels before layoutRulePanel adds new ones to the same cells.
	 */
	private JPanel rulePanel;
	private JPanel ruleHeaderPanel;
	/**
	 * Held so layoutLogPanel can remove the previous log panel before adding a new one.
	 */
	private JPanel logPanel;

	public RBServerDataFrame(ConsoleFrame parent, TsunamiConn tcon)
	{
		super(parent, tcon);
		this.tcon=tcon;
		this.setLayout(new BorderLayout());
        // Listeners are registered once, against the connection passed in here; a later show()
        // changes tcon but does not re-register them.
        initActionListeners();
	}
    
    private void initActionListeners()
    {
        // An APPLIANCE_REGISTRATION_PROPERTIES command re-shows the selected connection, which
        // goes through show() and rebuilds the entire dashboard.
        RBActionListener<TsunamiConn> propertiesListener = new RBActionListener<TsunamiConn>(){
            public void actionPerformed(RBActionEvent<TsunamiConn> event) {
                RBServerDataFrame.this.show(event.getSelectedItem());
            }};
        RBMediator.getInstance().registerActionListener(tcon,
                RBActionEvent.Command.APPLIANCE_REGISTRATION_PROPERTIES, propertiesListener);
        
        // A RULE_PROPERTIES command rebuilds only the rule header and list, refetching recent
        // rules, without touching the counts or log sections.
        RBActionListener<Rule> rulePropertiesListener = new RBActionListener<Rule>(){
            public void actionPerformed(RBActionEvent<Rule> event) {
                Rule rule = event.getSelectedItem();
                
                // remove old rule panel.
                rightPanel.remove(ruleHeaderPanel);
                // Both panels must be removed first, because layoutRulePanel adds fresh ones into
                // cells "0,4" and "0,5" of the same TableLayout.
                rightPanel.remove(rulePanel);
                
                // layout new rule panel.
                layoutRulePanel();
                // revalidate and repaint are needed because the components changed outside
                // refresh(), which would otherwise do this step.
                rightPanel.revalidate();
                rightPanel.repaint();
            }};
        RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_PROPERTIES, rulePropertiesListener);
    }

	@Override
	public void show(Object item) 
	{
		// The cast assumes callers pass a TsunamiConn; any other type fails with
		// ClassCastException before refresh runs.
		this.tcon=(TsunamiConn)item;
		refresh();
	}

	@Override
	public void showPopupMenu(Object source, int x, int y) 
	{}

	@Override
	public void refresh() 
	{
		// Everything is cleared first, so a connected connection whose tree node has no children
		// ends up with an empty frame.
		this.removeAll();
		
		// status 1 = connected
		if(tcon.getStatus()==TsunamiConn.STATUS_CONNECTED)
		{
            // The child count of this tree node decides whether the dashboard appears at all; zero
            // children leaves the frame blank.
            final RBMutableTreeNode tconNode = RBMediator.getInstance().getConsoleFrame().getTreeFrame().getTConNode(tcon);
            if(tconNode.getChildCount()!=0)
			{
				//This connection has been used before. Give them some shortcuts.
				rightPanel=new JPanel();
				// mainPane uses BorderLayout: layoutCenterPanel puts the shortcut area in CENTER
				// and layoutRightPanel puts the summary column in EAST; the scroll pane wraps
				// both.
				mainPane=new JPanel(new BorderLayout());
				JScrollPane sp=new JScrollPane(mainPane);

				layoutCenterPanel();
				layoutRightPanel();
				this.add(sp,BorderLayout.CENTER);
			}
		}
		else
		{
			//not connected: show an empty panel
			mainPane=new JPanel(new GridBagLayout());
            mainPane.setBackground(Color.WHITE);
	        this.add(mainPane,BorderLayout.CENTER);
		}
		// Revalidate and repaint run on both branches so the removed and added components take
		// effect immediately.
		this.revalidate();
		this.repaint();
	}

	private void layoutLoginPanel()
	{
	}
	
	/**
	 * Builds the left part: a title bar with the alias on the west and the welcome text on the
	 * east, a column of six shortcut links, and a decorative image at the bottom.
	 */
	private void layoutCenterPanel()
	{
		JPanel centerPanel=new JPanel();
		centerPanel.setLayout(new BorderLayout());
        centerPanel.setBackground(Color.white);

		JPanel topCenterPanel=new JPanel(new BorderLayout());
        topCenterPanel.setBackground(RelationshipBuilder.hiColor);
		topCenterPanel.setPreferredSize(new Dimension(270,28));
		JLabel label=new JLabel(" " + tcon.getAlias());
		label.setForeground(RelationshipBuilder.backColor);
		label.setFont(new Font(RelationshipBuilder.s_labelFont,Font.BOLD,16));
		topCenterPanel.add(label,BorderLayout.WEST);

		JPanel timePanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        timePanel.setBackground(RelationshipBuilder.hiColor);
		timePanel.setBorder(new EmptyBorder(3,0,0,0));
		// The description is appended only when non-null and non-empty; for name "admin" with
		// description "Operator" the label reads "Welcome admin (Operator)", and with an empty
		// description just "Welcome admin".
		String userName=tcon.getUser().getName();
		if (tcon.getUser().getDescription() != null && tcon.getUser().getDescription().length() > 0)
		    userName += " ("+ tcon.getUser().getDescription() +")";
		label=new JLabel("Welcome " + userName);
		label.setFont(RelationshipBuilder.labelFont);
		label.setForeground(RelationshipBuilder.backColor);
		timePanel.add(label);
		topCenterPanel.add(timePanel,BorderLayout.EAST);

		centerPanel.add(topCenterPanel,BorderLayout.NORTH);

		JPanel buttonPanel=new JPanel();
		// Column 0 is a 20-pixel indent and links go in column 1; the six 70-pixel rows hold one
		// link each, addressed as "column,row" strings like "1,0".
		double[][] size = { { 20, TableLayout.FILL }, 
							{ 70, 70, 70, 70, 70, 70} };        
		buttonPanel.setLayout(new TableLayout(size));
        buttonPanel.setBackground(Color.WHITE);
        
        RBHyperLabel hyperLink=null;

        hyperLink=new RBHyperLabel("Add New Datasource",RBResourceManager.getImageResource("dashboard_new_db.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						// Each shortcut takes the shared action instance from RBActionFactory and
						// runs it against this connection, as if it had been picked from a menu.
						DatasourceNewAction action = (DatasourceNewAction) RBActionFactory
									.getInstance().getAction(DatasourceNewAction.class);
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
		buttonPanel.add(hyperLink,"1,0");

        hyperLink=new RBHyperLabel("Add New Project",RBResourceManager.getImageResource("dashboard_new_project.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						ProjectNewAction action = (ProjectNewAction) RBActionFactory
									.getInstance().getAction(ProjectNewAction.class);
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
	   buttonPanel.add(hyperLink,"1,1");

        hyperLink=new RBHyperLabel("Add New Rule",RBResourceManager.getImageResource("dashboard_new_rule.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						RuleNewAction action= (RuleNewAction) RBActionFactory
											.getInstance().getAction(RuleNewAction.class);
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
		buttonPanel.add(hyperLink,"1,2");

        hyperLink=new RBHyperLabel("Add New Report",RBResourceManager.getImageResource("dashboard_new_report.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						ReportNewAction action = (ReportNewAction) RBActionFactory
											.getInstance().getAction(ReportNewAction.class);
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
		buttonPanel.add(hyperLink,"1,3");

        hyperLink=new RBHyperLabel("Add New Function",RBResourceManager.getImageResource("dashboard_new_function.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						// This shortcut creates a new FunctionNewAction on each click rather than
						// taking one from RBActionFactory.
						FunctionNewAction action = new FunctionNewAction();
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
		buttonPanel.add(hyperLink,"1,4");

        hyperLink=new RBHyperLabel("Import Template",RBResourceManager.getImageResource("dashboard_import.gif"),
                new ActionListener(){
					public void actionPerformed(ActionEvent event)
					{
						ImportTemplateAction action= (ImportTemplateAction)RBActionFactory
											.getInstance().getAction(ImportTemplateAction.class);
						action.simulateActionPerformed(tcon);
					}
				});
        hyperLink.setFont(RelationshipBuilder.labelFont);
		buttonPanel.add(hyperLink,"1,5");

		centerPanel.add(buttonPanel, BorderLayout.CENTER);

		JPanel circlePanel=new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		circlePanel.add(new JLabel(RBResourceManager.getImageResource("dashboard_circle.gif")));
		circlePanel.setBackground(Color.WHITE);
		
		centerPanel.add(circlePanel, BorderLayout.SOUTH);

		mainPane.add(centerPanel,BorderLayout.CENTER);
	}

	/**
	 * The right column is one 400-pixel column with six rows: 29 and 120 for the contents header
	 * and counts, 30 and 150 for the log header and list, 30 and 150 for the rule header and list.
	 */
	private void layoutRightPanel()
	{
		double[][] size = { { 400 }, 
							{ 29, 120, 30, 150, 30, 150 } };        
		rightPanel.setLayout(new TableLayout(size));
        rightPanel.setBackground(Color.white);
        rightPanel.setBorder(new LineBorder(RelationshipBuilder.backColor,1));

		// Call order does not decide placement, since each method adds into fixed cells; the log
		// section ends up above the rule section even though it is laid out last.
		layoutContentPanel();
		layoutRulePanel();
		layoutLogPanel();
		mainPane.add(rightPanel,BorderLayout.EAST);
	}

	/**
	 * Fills rows 0 and 1 with a "Contents" header and four links showing counts, each link
	 * navigating to the matching place in the tree or console.
	 */
	private void layoutContentPanel()
	{
		JPanel topRightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topRightPanel.setBackground(Color.WHITE);
        topRightPanel.setBorder(new BackgroundImageBorder(RBResourceManager.getImageResource("dashboard_header.gif").getImage()));
        
        JLabel label=new JLabel("       Contents");
        label.setForeground(RelationshipBuilder.backColor);
        label.setFont(new Font(RelationshipBuilder.s_labelFont,Font.BOLD,16));
        topRightPanel.add(label);
        rightPanel.add(topRightPanel, "0,0");

		JPanel rightCenterPanel=new JPanel();
		double[][] size={{TableLayout.FILL},{20,20,20,20}};
		rightCenterPanel.setLayout(new TableLayout(size));
        rightCenterPanel.setBackground(Color.white);
        rightCenterPanel.setBorder(new EmptyBorder(10,10,10,10));

        RBMediator.getInstance().getConsoleFrame().getTreeFrame().getTConNode(tcon);
        // Datasource and project counts come from child counts of tree group nodes, while rule,
        // report and function counts are asked from the server.
        RBMutableTreeNode dsGroupNode=parent.getTreeFrame().getNode(tcon, 3,null);
		int dsCount=dsGroupNode.getChildCount();
        RBMutableTreeNode projectGroupNode=parent.getTreeFrame().getNode(tcon, 55,null);
		int projCount=projectGroupNode.getChildCount();
		int ruleCount=0;
		// Each server count is fetched separately and falls back to 0 on any exception, so one
		// failure shows, for example, "Reports (0)" without hiding the other links.
		try {
            ruleCount = tcon.getObjectCount("RULE");
        } catch (Exception e) {
            Trace.error("Could get get rule count: "+e.getMessage());
        }
		int reportCount=0;
        try {
            reportCount = tcon.getObjectCount("REPORT");
        } catch (Exception e) {
            Trace.error("Could get get report count: "+e.getMessage());
        }
        int functionCount=0;
        try {
            functionCount = tcon.getObjectCount("USERFUNC");
        } catch (Exception e) {
            Trace.error("Could get get user function count: " + e.getMessage());
        }
        RBHyperLabel hyperLink=new RBHyperLabel("Datasources ("+dsCount+")",RBResourceManager.getImageResource("datasource_db_plain.gif"),
                new ActionListener(){
                    public void actionPerformed(ActionEvent event)
                    {
                        // Selects the same group id used above for the datasource count, so the
                        // link leads to the nodes that were counted.
                        parent.getTreeFrame().selectNode(tcon,3, "Datasources");
                    }
                });
        hyperLink.setFont(RelationshipBuilder.labelFont);
        rightCenterPanel.add(hyperLink,"0,0");
		
        hyperLink=new RBHyperLabel("Projects ("+projCount+") / Rules ("+ruleCount+")",RBResourceManager.getImageResource("project.gif"),
                new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {
                        parent.getTreeFrame().selectNode(tcon,55, "Projects");
                    }
                });
        hyperLink.setFont(RelationshipBuilder.labelFont);
        rightCenterPanel.add(hyperLink,"0,1");

        hyperLink=new RBHyperLabel("Reports ("+reportCount+")",RBResourceManager.getImageResource("report.gif"),
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        // Reports and user functions are reached by updating the console's tree
                        // frame rather than selecting an existing node.
                        RBMediator.getInstance().getConsoleFrame().updateTreeFrame(31,tcon,false,false,null);
                    }
                });
        hyperLink.setFont(RelationshipBuilder.labelFont);
        rightCenterPanel.add(hyperLink,"0,2");

        hyperLink=new RBHyperLabel("User Functions ("+functionCount+")",RBResourceManager.getImageResource("function.gif"),
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        RBMediator.getInstance().getConsoleFrame().updateTreeFrame(25,tcon,false,false,null);
                    }
                });
        hyperLink.setFont(RelationshipBuilder.labelFont);
        rightCenterPanel.add(hyperLink,"0,3");

		rightPanel.add(rightCenterPanel,"0,1");
	}

	/**
	 * Fills rows 4 and 5 with a "Recent rule updates" header and up to six rule links, each paired
	 * with its formatted last-update time in the 140-pixel column.
	 */
	private void layoutRulePanel()
	{
        JPanel midRightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        midRightPanel.setBackground(Color.WHITE);
        midRightPanel.setBorder(new BackgroundImageBorder(RBResourceManager.getImageResource("dashboard_header.gif").getImage()));
        JLabel label=new JLabel("       Recent rule updates");
        label.setForeground(RelationshipBuilder.backColor);
        label.setFont(new Font(RelationshipBuilder.s_labelFont,Font.BOLD,16));
        midRightPanel.add(label);
        rightPanel.add(midRightPanel, "0,4");
        ruleHeaderPanel = midRightPanel;

		rulePanel=new JPanel();
		// Six 20-pixel rows match the six recent rules requested from the server below; each rule
		// uses one row with its link in column 0 and time in column 1.
		double[][] size={{TableLayout.FILL,140},{20,20,20,20,20,20}};
		rulePanel.setLayout(new TableLayout(size));
        rulePanel.setBackground(Color.white);
        rulePanel.setBorder(new EmptyBorder(10,10,10,10));

        Map<Integer, Rule> rules = new HashMap<Integer, Rule>();
		// The map starts empty so that any failure still leaves a usable collection; an
		// AuthorizationException is told apart so a specific message can be shown.
		boolean notAuthorized = false;
        try {
            rules = tcon.getModifiedRules(6);
        } catch (AuthorizationException ae) {
            notAuthorized = true;
            Trace.warn("AuthorizationException: "+ae.getMessage());
        } catch (Exception e) {
            Trace.error("Could get get rules since last logoff: " + e.getMessage());
        }
		
		int counter=0;
        RBHyperLabel hyperLink=null;
		// Rows follow the iteration order of the returned map's values.
		for(final Rule rule : rules.values())
		{
            hyperLink=new RBHyperLabel(rule.getName(), RBResourceManager.getImageResource("rule.gif"),
                    new ActionListener(){
						public void actionPerformed(ActionEvent e)
						{
							RulePropertiesAction action = (RulePropertiesAction) RBActionFactory
												.getInstance().getAction(RulePropertiesAction.class);
							// Clicking a rule runs the shared RulePropertiesAction for this
							// connection and rule, which can in turn raise the RULE_PROPERTIES
							// command handled in initActionListeners.
							action.simulateActionPerformed(tcon, rule);
						}
					});
            hyperLink.setFont(RelationshipBuilder.labelFont);
			rulePanel.add(hyperLink, "0," + counter);
			
			String timestamp=formatDate(rule.getLastUpdated());
            JLabel timeLabel = new RBLabel(timestamp);
			rulePanel.add(timeLabel, "1," + counter);
			counter++;
		}

		// Either message goes in cell "0,0", which is free here because the loop added nothing; a
		// general fetch failure leaves the map empty and shows "(No updates)".
		if(notAuthorized)
            rulePanel.add(new RBLabel("(Not authorized to see rule updates)"), "0,0");
		else if (rules.size() == 0)
            rulePanel.add(new RBLabel("(No updates)"), "0,0");

		rightPanel.add(rulePanel, "0,5");
	}
	
	/**
	 * Fills rows 2 and 3 with a "Recent log activity" header and up to six log entries, each
	 * linking into the activity log viewer.
	 */
	private void layoutLogPanel()
	{
	    // Only the list panel is removed; the header panel is not tracked, so a repeated call adds
	    // a new header into cell "0,2" alongside the old one.
	    if (logPanel != null) {
	        rightPanel.remove(logPanel);
	        logPanel = null;
	        rightPanel.revalidate();
	    }
	    
        JPanel lowerRightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lowerRightPanel.setBackground(Color.WHITE);

        lowerRightPanel.setBorder(new BackgroundImageBorder(RBResourceManager.getImageResource("dashboard_header.gif").getImage()));
        
        JLabel label=new JLabel("       Recent log activity");
        label.setForeground(RelationshipBuilder.backColor);
        label.setFont(new Font(RelationshipBuilder.s_labelFont,Font.BOLD,16));
        lowerRightPanel.add(label);
        
        rightPanel.add(lowerRightPanel, "0,2");

        logPanel=new JPanel();
        double[][] size={{TableLayout.FILL,140},{20,20,20,20,20,20}};
        logPanel.setLayout(new TableLayout(size));
        logPanel.setBackground(Color.white);
        logPanel.setBorder(new EmptyBorder(10,10,10,10));
        
        CauseLogFilter filter = new CauseLogFilter();
        // Asks for the six most recent entries, matching the six 20-pixel rows of the log panel.
        filter.setPreviousEntries(6);
        
        List<CauseLogEntry> logEntries = new ArrayList<CauseLogEntry>();
        boolean notAuthorized = false;
        try {
            logEntries = tcon.getActivityLogEntries(filter);
        } catch (AuthorizationException ae) {
            Trace.warn("AuthorizationException: "+ae.getMessage());
            notAuthorized = true;
        } catch (Exception e) {
            Trace.error("Could not get activity log entries: "+e.getMessage());
        }
        
        int counter=0;
        RBHyperLabel hyperLink=null;
        for(final CauseLogEntry logEntry : logEntries)
        {
            String name = logEntry.getRuleName();
            // Reuses the icon from the label RBTableCellRenderer builds for the entry, so the
            // dashboard shows the same icon as the log table; the cast expects that icon to be an
            // ImageIcon.
            ImageIcon icon = (ImageIcon) RBTableCellRenderer.getLogEntryLabel(logEntry).getIcon();

            hyperLink = new RBHyperLabel(name, icon, new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    // Clicking opens the activity log frame for this connection and jumps to the
                    // clicked entry by its id.
                    LogViewer logViewer = RBMediator.getInstance().launchActivityLogFrame(tcon);
                    logViewer.openEntryID(logEntry.getId());
                }
            });
            hyperLink.setFont(RelationshipBuilder.labelFont);
            logPanel.add(hyperLink, "0," + counter);

            String timestamp=formatDate(logEntry.getEventTime());
            JLabel timeLabel = new RBLabel(timestamp);
            logPanel.add(timeLabel, "1," + counter);
            counter++;
        }
        
        // As with rules, the message sits in "0,0" only when nothing was listed; a
        // non-authorization failure leaves the list empty and shows "(No activity)".
        if(notAuthorized)
            logPanel.add(new RBLabel("(Not authorized to see recent log activity)"), "0,0");
        else if (logEntries.size() == 0)
            logPanel.add(new RBLabel("(No activity)"), "0,0");

        rightPanel.add(logPanel, "0,3");
        rightPanel.revalidate();
	}

	@Override
	public void treeDoubleClick(Object item) 
	{
		// Double-clicking a disconnected connection runs ConnectAction with the connection as both
		// arguments; a connected one is left unchanged.
		TsunamiConn selectedTCon=(TsunamiConn)item;
		if(selectedTCon.getStatus()!=TsunamiConn.STATUS_CONNECTED)
		{
			ConnectAction connectAction =(ConnectAction) RBActionFactory.getInstance().
                getAction(ConnectAction.class);
			connectAction.simulateActionPerformed(selectedTCon, selectedTCon);
		}
	}
	
	@Override
	public void showDynamicToolBar()
	{}
	
	@Override
	public void hideDataFrame()
	{}	
}
