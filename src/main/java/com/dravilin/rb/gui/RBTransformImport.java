/*
 * Lets the user pick a delimited file, a delimiter character and an import option, and hands them
 * to the mapping editor that opened it. The constructor builds the controls and shows the dialog.
 * The caller reads isChanged, getReader, getDelim and getOption once the constructor returns.
 * process runs when the user confirms: it requires a delimiter, opens a reader on the chosen path
 * and only then marks the dialog as changed. The caller owns the returned reader and must close
 * it.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** Importer for delimited mappings.
 *  Imports KeyValues into the mapping table for user functions.
 */
public class RBTransformImport extends RBDialogNew implements ActionListener 
{
	private JDialog parent;
	/**
	 * True only after process has opened the reader, so a cancelled or failed dialog tells the
	 * caller to skip the import.
	 */
	private boolean bChanged;
	/**
	 * Left null until readData succeeds, so getReader is only meaningful when isChanged returns
	 * true.
	 */
	private BufferedReader bri;
	private RBComboBox delimCombo;
	private RBPanel mainPanel;
	private JButton btBrowse;
	private RBTextField tfFile, tfDelim;
	private RBRadioButton rbClear, rbDup, rbNoDup;
	private RBPanel dPanel;
	
	/** Creates dialog to importing delimited mapping file
	 *	@param parent The parent dialog
	 */
	public RBTransformImport(JDialog parent)
	{
		super(parent, "Import Mappings from file", null, true, false);
		this.parent = parent;

		setResizable(false);
		bChanged = false;
		//resize
		setSize(400, 300);
		setLocationRelativeTo(parent);

		// The controls must exist before the dialog is shown, and the caller reads their state
		// right after this constructor returns.
		init();
			
		setVisible(true);
	}
	
	/**
	 * Create the file reader
	 */
	public void process()
	{
		// Only emptiness is checked here, so getDelim's charAt(0) cannot fail once the reader has
		// been opened.
		if (tfDelim.getText().length() == 0)
		{
			RBOptionPane.showMessageDialog(this, "No delimiter entered. Enter a delimiter before continuing", "No Delimiter",
																					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try
		{
			// bChanged is set only if readData does not throw, so a path that fails to open leaves
			// the dialog unchanged and open for another try.
			readData();
			bChanged = true;
			super.process();
		}
		catch (IOException e)
		{
			RBOptionPane.showMessageDialog(this, new String("The file \"" + tfFile.getText() + 
				"\" does not match the indicated structure or could not be read."), "File Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == delimCombo)
		{
			// Choosing the custom option only enables the field and keeps whatever delimiter it
			// held, so the text typed last is used.
			if (((String) delimCombo.getSelectedItem()).equals("Other Delimited File"))
			{
				tfDelim.setEnabled(true);
			}
			else
			{
				// Any item other than comma or tab falls through to a single space, which covers
				// the space-delimited choice.
				if (((String) delimCombo.getSelectedItem()).equals("Comma Delimited File"))
					tfDelim.setText(",");
				else if (((String) delimCombo.getSelectedItem()).equals("Tab Delimited File"))
					tfDelim.setText("\t");
				else
					tfDelim.setText(" ");

				tfDelim.setEnabled(false);
			}
		}
		
		if (event.getSource() == btBrowse)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Import File");
			// A cancelled chooser leaves the typed path unchanged.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				tfFile.setText(chooser.getSelectedFile().toString());
			}
		}
	}
	
	public void init()
	{
		mainPanel = new RBPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// file part
		RBPanel filePanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel("Import File:");
		label.setPreferredSize(new Dimension(70, 20));
		filePanel.add(label);
		
		tfFile = new RBTextField();
		tfFile.setPreferredSize(new Dimension(200, 20));
		filePanel.add(tfFile);
		
		btBrowse = new JButton("...");
		btBrowse.addActionListener(this);
		btBrowse.setPreferredSize(new Dimension(20, 20));
		filePanel.add(btBrowse);
		
		filePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		mainPanel.add(filePanel);
		
		// delimiter type
		RBPanel delimPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		label = new JLabel("File Type:");
		label.setPreferredSize(new Dimension(70, 20));
		delimPanel.add(label);
		
		delimCombo = new RBComboBox();
		delimCombo.addItem("Comma Delimited File");
		delimCombo.addItem("Tab Delimited File");
		delimCombo.addItem("Space Delimited File");
		delimCombo.addItem("Other Delimited File");
		delimCombo.setPreferredSize(new Dimension(200, 20));
		delimCombo.setMinimumSize(new Dimension(200, 20));
		delimCombo.setEditable(false);
		delimCombo.setBackground(RelationshipBuilder.dialogPanelColor);
		delimCombo.addActionListener(this);
		delimPanel.add(delimCombo);
		delimPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		mainPanel.add(delimPanel);

		// delimiter text field
		dPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		tfDelim = new RBTextField(3);
		tfDelim.setEnabled(false);
		// The disabled comma matches the combo box's first item, so the defaults agree before any
		// selection event fires.
		tfDelim.setText(",");
		label = new JLabel("Delimiter:");
		label.setPreferredSize(new Dimension(70, 20));
		dPanel.add(label);
		dPanel.add(tfDelim);
		
		dPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		mainPanel.add(dPanel);
		
		rbClear = new RBRadioButton("Clear existing mappings");
		rbClear.addActionListener(this);
		rbClear.setBackground(RelationshipBuilder.dialogPanelColor);
		rbDup = new RBRadioButton("Overwrite duplicates");
		rbDup.addActionListener(this);
		// This default makes getOption return 1, so a plain confirm adds imported rows to the
		// table and overwrites matching keys.
		rbDup.setSelected(true);
		rbDup.setBackground(RelationshipBuilder.dialogPanelColor);
		rbNoDup = new RBRadioButton("Do not overwrite duplicates");
		rbNoDup.addActionListener(this);
		rbNoDup.setBackground(RelationshipBuilder.dialogPanelColor);
		
		// wrapper panels
		RBPanel wrapPanel2 = new RBPanel(new BorderLayout());
		RBPanel wrapPanel1 = new RBPanel(new BorderLayout());
		
		RBPanel rbPanel = new RBPanel();
		rbPanel.setLayout(new BoxLayout(rbPanel, BoxLayout.Y_AXIS));

		ButtonGroup group = new ButtonGroup();
		group.add(rbClear);
		group.add(rbDup);
		group.add(rbNoDup);
		rbPanel.add(rbClear);
		rbPanel.add(rbDup);
		rbPanel.add(rbNoDup);
		
		wrapPanel1.add(rbPanel, BorderLayout.CENTER);
		wrapPanel1.setBorder(BorderFactory.createTitledBorder("Options"));
		
		wrapPanel2.add(wrapPanel1, BorderLayout.CENTER);
		wrapPanel2.setBorder(BorderFactory.createEmptyBorder(0,20,0,20));
		mainPanel.add(wrapPanel2);
		
		setMainComponent(mainPanel);
	}
	
	private boolean verify()
	{
		if (tfFile.getText() == null || tfFile.getText().equals(""))
		{
			RBOptionPane.showMessageDialog(this, "No file selected. Select a file before continuing", "No File Selected",
																					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
  /**
   * Opens a reader on the specified file.
   * @throws IOException When the file cannot be read.
   */
  private void readData() throws IOException
  {
		try
		{
			// An empty path becomes a File with no name, and opening it fails here rather than
			// later.
			bri = new BufferedReader(new FileReader(getFile()));
		}
		catch (Exception e)
		{
		    // Any failure, such as a missing file or a directory, is logged and turned into one
		    // IOException so process shows a single message.
		    Trace.exception(e);
			throw new IOException("Corrupt File");
		}
	}

	public BufferedReader getReader()
	{
		return bri;
	}

	public boolean isChanged()
	{
		if (bChanged)
			return true;

		return false;
	}

	public int getOption()
	{
		// The three buttons share a ButtonGroup, so exactly one branch applies. The caller clears
		// the table on 0 and passes overwrite as true for 0 or 1.
		if (rbClear.isSelected())
			return 0;
		else if (rbDup.isSelected())
			return 1;
		else
			return 2;
	}

	public File getFile()
	{
		return new File(tfFile.getText());
	}
	
	public char getDelim()
	{
		// Only the first character is used; for example, a typed delimiter of "||" splits on '|'.
		return (tfDelim.getText()).charAt(0);
	}

}//end RBTransformImport
