/*
 * Runs a two-page wizard that collects a rule type, a destination project and, for real-time
 * rules, a cause, then builds a Rule and opens it in a rule frame. PageType fills a combo of
 * writable projects and records the chosen one in the shared project field when it validates.
 * PageCause wraps a CausePanel that is built only when the page is first shown. finish() reads
 * both pages, attaches two starting effect groups and hands the rule to RBMediator before
 * disposing the dialog.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectPropertiesAction;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewRuleWizard extends RBWizardNew {
	/**
	 * Destination project: starts as the constructor argument and is replaced by
	 * PageType.validateInput with the combo selection.
	 */
	private Project project;
	private Rule rule;
	private PageType pageType;
	private PageCause pageCause;

	/**
	 * Opens the wizard on a bare frame with no connection and no preselected project.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		new NewRuleWizard(frame, null, null);
	}

	/**
	 * The constructor ends by making the dialog visible, so the pages are registered by initWizard
	 * before it is shown.
	 */
	public NewRuleWizard(JFrame parent, TsunamiConn tcon, Project project) {
		super(parent, "New Rule Wizard", tcon);
		this.project = project;
		initWizard();
		setSize(440, 400);
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * Pages are added in display order, so the type page comes before the cause page.
	 */
	private void initWizard() {
		pageType = new PageType();
		pageCause = new PageCause();
		addPage(pageType);
		addPage(pageCause);
	}

	/**
	 * Returns exactly what the superclass decides.
	 */
	public boolean dialogClosing() {
		if (super.dialogClosing()) {
			return true;
		}
		return false;
	}

	/**
	 * Scheduled rules get a fresh ScheduledCause and skip the cause page. Real-time rules need
	 * both an operation and a cause table from PageCause, and the wizard stays open until both are
	 * set.
	 */
	public void finish() {
		if (pageType.isScheduled()) {
			// Scheduled Rule
			Rule rule = new Rule("New Rule", "", tcon.getUser(), new ScheduledCause(), project);
			// The effect groups are attached before the rule frame is launched, so the frame sees
			// both groups from the start.
			setupNewEffects(rule);

			RBMediator.getInstance().launchRuleFrame(rule, tcon, true);

			dispose();
		} else {
			// Real-Time Rule
			// check cause event before finishing
			if (pageCause.getOp() == null) {
				RBOptionPane.showMessageDialog(this, "Please selected a cause event for this rule!", "Invalid Input",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// check cause table before finishing
			if (pageCause.getCause() == null) {
				RBOptionPane.showMessageDialog(this, "Please selected a cause table for this rule!", "Invalid Input",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			Rule rule = new Rule("New Rule", "", tcon.getUser(), pageCause.getCause(), project);
			setupNewEffects(rule);

			RBMediator.getInstance().launchRuleFrame(rule, tcon, true);

			dispose();
		}
	}

	/**
	 * LinkedHashSet keeps insertion order, so the pre-effect (internal ID 0, mode 0) always comes
	 * before the first editable effect (internal ID 1).
	 */
	private void setupNewEffects(Rule rule) {
		LinkedHashSet<EffectGroup> effects = new LinkedHashSet<EffectGroup>();

		// pre-effect
		EffectGroup preEffect = new EffectGroup("Pre-effect", rule);
		preEffect.setMode(0);
		preEffect.setInternalEffectID(0);

		EffectGroup newEffect = new EffectGroup("New Effect", rule);
		newEffect.setInternalEffectID(1);

		effects.add(preEffect);
		effects.add(newEffect);

		rule.setEffects(effects);
	}

	/**
	 * First wizard page: choose real-time or scheduled, and pick or create the destination
	 * project.
	 */
	class PageType extends RBWizardPane {
		private JRadioButton realTime = null;
		private JRadioButton scheduled = null;
		private RBComboBox projects;
		private JButton projNew, projProps;
		private Listener listener = new Listener();

		public PageType() {
			super("Rule Type");
		}

		/**
		 * The controls are built here rather than in the constructor, so they exist only after the
		 * page is first displayed.
		 */
		public void firstShown() {
			setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

			// -1 fills the remaining width
			double size[][] = { { 80, TableLayout.FILL }, { 80, 10, 80, 10, 25 } };
			// Two columns, an 80-pixel image column and a label column that takes the rest. Rows 1
			// and 3 are 10-pixel spacers, so components go in rows 0, 2 and 4.
			setLayout(new TableLayout(size));

			realTime = new JRadioButton("Real-time");
			// Real-time is the default, which matches the initial "Next" label of the next button.
			realTime.setSelected(true);
			realTime.addActionListener(listener);

			scheduled = new JRadioButton("Scheduled");
			scheduled.addActionListener(listener);

			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(realTime);
			buttonGroup.add(scheduled);

			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
			buf.append("<table width=320>");
			buf.append("<tr>");
			buf.append("<td valign=top><font color=000000 size=3>");
			buf.append("Real-time rules execute as soon as a database event occurs and can be " +
					"set up to fire for insert, update or delete events.");
			buf.append("</font></td>");
			buf.append("</tr>");
			buf.append("</table>");
			buf.append("</html>");
			JLabel realTimeLabel = new JLabel();
			realTimeLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
			realTimeLabel.setText(buf.toString());

			JPanel realTimePanel = new JPanel();
			realTimePanel.setLayout(new BoxLayout(realTimePanel, BoxLayout.Y_AXIS));
			realTimePanel.add(realTime);
			realTimePanel.add(realTimeLabel);

			JPanel realTimeImagePanel = new JPanel();
			realTimeImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_rule_realtime.gif")));

			buf = new StringBuffer();
			buf.append("<html>");
			buf.append("<table width=320>");
			buf.append("<tr>");
			buf.append("<td valign=top><font color=000000 size=3>");
			buf.append("Scheduled rules do not require a database event to occur, and can " +
					"be executed at any time, or on a scheduled basis.");
			buf.append("</font></td>");
			buf.append("</tr>");
			buf.append("</table>");
			buf.append("</html>");
			JLabel scheduledLabel = new JLabel();
			scheduledLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
			scheduledLabel.setText(buf.toString());

			JPanel scheduledPanel = new JPanel();
			scheduledPanel.setLayout(new BoxLayout(scheduledPanel, BoxLayout.Y_AXIS));
			scheduledPanel.add(scheduled);
			scheduledPanel.add(scheduledLabel);

			JPanel scheduledImagePanel = new JPanel();
			scheduledImagePanel.add(new JLabel(RBResourceManager.getImageResource("wizard_rule_scheduled.gif")));

			JPanel projectLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			projectLabelPanel.add(new JLabel("In Project:"));
			projectLabelPanel.add(Box.createRigidArea(new Dimension(13, 13))); // to vertically align with combo

			JPanel projectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			projects = new RBComboBox();
			projects.setEditable(false);
			projects.setToolTipText("Current destination project");
			// Index 0 is a placeholder. validateInput and the properties button both treat index 0
			// as "no project".
			projects.addItem("< Select Project >");

			Project defaultDestinationProject = project;
			// get the project from the console tree
			RBMutableTreeNode selectedNode = RBMediator.getInstance().getConsoleFrame().getTreeFrame()
					.getSelectedNode();
			// select project if the tree node selected is a Project (node type 59),
			// overridden by passing in a project in the constructor
			if (defaultDestinationProject == null && selectedNode.getType() == 59) {
				defaultDestinationProject = (Project) selectedNode.getValue();
			}

			try {
				for (Project project : tcon.getProjects().values()) {
					// skip projects that are not writable
					if (!project.isWritable()) {
						continue;
					}

					// add combo item to projects
					projects.addItem(project);

					// show default selected project
					if (defaultDestinationProject != null && defaultDestinationProject.getId() == project.getId()) {
						projects.setSelectedItem(project);
					}
				}
			} catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			} catch (ExpiredSessionException e) {
				if (RBException.handleExpiredSessionException(e, tcon)) {
					// If the session was renewed, the whole page is rebuilt, which also fetches
					// the project list again.
					firstShown();
					return;
				}
			} catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
			// The listener is attached only after filling, so the selection changes made while
			// filling never reach it.
			projects.addActionListener(listener);

			projNew = new JButton(RBResourceManager.getImageResource("project.gif"));
			projNew.addActionListener(listener);
			projNew.setToolTipText("Create new project");
			projNew.setMargin(new Insets(1, 1, 1, 1));

			projProps = new JButton(RBResourceManager.getImageResource("edit_properties.gif"));
			projProps.addActionListener(listener);
			projProps.setToolTipText("View properties for selected project");
			projProps.setMargin(new Insets(1, 1, 1, 1));
			// This is set explicitly because the listener missed the selection made during
			// filling. It is enabled only when a real project is selected.
			projProps.setEnabled(projects.getSelectedIndex() > 0);

			projectPanel.add(Box.createRigidArea(new Dimension(3, 0))); // to horizontally align with radio buttons
			projectPanel.add(projects);
			projectPanel.add(Box.createRigidArea(new Dimension(2, 0)));
			projectPanel.add(projNew);
			projectPanel.add(Box.createRigidArea(new Dimension(2, 0)));
			projectPanel.add(projProps);
			projectPanel.add(Box.createRigidArea(new Dimension(15, 0))); // to center with other panels

			add(realTimeImagePanel, "0,0");
			add(realTimePanel, "1,0");
			add(scheduledImagePanel, "0,2");
			add(scheduledPanel, "1,2");
			add(projectLabelPanel, "0,4");
			add(projectPanel, "1,4");
		}

		public boolean validateInput() {
			// ensure a destination project is selected before continuing next
			if (0 == projects.getSelectedIndex()) {
				RBOptionPane.showMessageDialog(NewRuleWizard.this,
						"Please select a destination project for this rule!", "Invalid Input",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Stores the choice in the outer wizard so that finish() builds the rule in this
			// project.
			project = (Project) projects.getSelectedItem();
			return true;
		}

		public void shown() {
			NewRuleWizard.this.setHeader("Tsunami New Rule Wizard - Rule Type");
			NewRuleWizard.this.setDescription("Select the type of rule you wish to create.");

			// The header panel is shown only when this page was reached by pressing next.
			if (NewRuleWizard.this.lastSource == NewRuleWizard.this.next) {
				NewRuleWizard.this.showHeaderPanel();
			}
		}

		/**
		 * Read by finish() to choose between a scheduled and a real-time rule.
		 */
		public boolean isScheduled() {
			return scheduled.isSelected();
		}

		class Listener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == realTime) {
					// The next button's label tells the user whether another page follows:
					// real-time rules continue to the cause page, while scheduled rules finish
					// here.
					next.setText("Next");
				} else if (e.getSource() == scheduled) {
					next.setText("Finish");
				} else if (e.getSource() == projNew) {
					ProjectNewAction action = (ProjectNewAction) RBActionFactory.getInstance().getAction(
							ProjectNewAction.class);
					action.simulateActionPerformed(tcon);
					// A null result means no project was created, and then the combo is left as it
					// was.
					Project project = action.getSelectedItem();
					if (project != null) {
						projects.addItem(project);
						// Selecting the new project fires this listener again on the combo, which
						// enables the properties button.
						projects.setSelectedItem(project);
					}
				} else if (e.getSource() == projects) {
					projProps.setEnabled(projects.getSelectedIndex() > 0);
				} else if (e.getSource() == projProps) {
					ProjectPropertiesAction action = new ProjectPropertiesAction();
					// The project shown in the combo is edited in place. Repainting refreshes its
					// displayed name without rebuilding the list.
					action.simulateActionPerformed(tcon, (Project) projects.getSelectedItem());
					// show the possibly renamed project
					projects.repaint();
				}
			}
		}
	}

	/**
	 * Second wizard page, used only for real-time rules, where the cause event and cause table are
	 * chosen.
	 */
	class PageCause extends RBWizardPane {
		private CausePanel panel;

		public PageCause() {
			super("Rule Cause");
		}

		public void firstShown() {
			setLayout(new BorderLayout());

			// The CausePanel is created on first display, so getCause and getOp depend on this
			// page having been shown.
			panel = new CausePanel(NewRuleWizard.this, tcon);
			add(panel, BorderLayout.CENTER);
		}

		public TriggeredCause getCause() {
			// Passed straight on from the panel. finish() treats a null here as "no cause table
			// chosen".
			return panel.getCause();
		}

		private String getOp() {
			// A null operation means no cause event is selected, and finish() refuses to continue.
			return panel.getOp();
		}

		public void shown() {
			NewRuleWizard.this.setHeader("Tsunami New Rule Wizard - Rule Cause");
			NewRuleWizard.this.setDescription("Select the cause event and cause table for this rule.");
		}
	}
}
