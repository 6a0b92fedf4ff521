/*
 * Wizard page that collects a project name and an optional description. Its widgets are built in
 * firstShown, not in the constructor, so validateInput and both getters work only after the page
 * has been shown once. shown updates the parent wizard's header and description text each time the
 * page appears. validateInput blocks moving on while the name is empty, and the getters return
 * trimmed text.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class RBProjectInfoPane extends RBWizardPane
{
	//Data members
	private RBWizardNew parent;
	private RBTextField name;
	private RBTextArea description;
	private String wizardName;

	public RBProjectInfoPane(RBWizardNew parent, String wizardName)
	{
		super("Project Attributes");

		this.parent = parent;
		this.wizardName = wizardName;
	}

	public void firstShown()
	{
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout());

		RBPanel wrapperPanel = new RBPanel();
		wrapperPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		// Columns are 90 px for labels and the rest for fields. Rows are name at 20 px, an empty
		// 20 px spacer, then the description filling the remaining height.
		double[][] size =
			{
			{90, TableLayout.FILL},	//Cols
			{20, 20, TableLayout.FILL}	              //Rows
		};
		wrapperPanel.setLayout(new TableLayout(size));

		JLabel label = new JLabel("Name:");
		RBPanel panel = new RBPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.add(label);
		panel.add(Box.createRigidArea(new Dimension(15, 15)));
		name = new RBTextField(50);

		JLabel descriptionLabel = new JLabel("Description:");
		RBPanel panelDescription = new RBPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panelDescription.add(descriptionLabel);
		panelDescription.add(Box.createRigidArea(new Dimension(15, 15)));
		description = new RBTextArea();
		description.setBorder(BorderFactory.createEtchedBorder());

		wrapperPanel.add(panel, "0,0");
		wrapperPanel.add(name, "1,0");

		wrapperPanel.add(panelDescription, "0,2");
		wrapperPanel.add(new JScrollPane(description), "1,2");

		//Load the panel
		add(wrapperPanel, BorderLayout.CENTER);
		name.requestFocus();
	}

	public boolean validateInput()
	{
		if (Helper.isEmpty(name.getText()))
		{
			// The error dialog is owned by the wizard window, and focus goes back to the name
			// field so the user can correct it straight away.
			RBOptionPane.showMessageDialog(parent, "Please specify a name for this project!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
			name.requestFocus();

			return false;
		}

		return true;
	}

	public void shown()
	{
		parent.setHeader(wizardName + " - Name and Description");
		parent.setDescription("Specify a name and optionally add a description.");
	}

	public String getProjectName()
	{
		return name.getText().trim();
	}

	public String getProjectDescription()
	{
		return description.getText().trim();
	}
}

/*
 Wizard screen that prompts the user for the name and description of the project.
 */
