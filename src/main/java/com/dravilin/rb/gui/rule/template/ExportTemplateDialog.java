/*
 * A dialog that collects a template file path and an optional description for an export, then
 * checks that the path can be used. The text field is the single source of truth for the path.
 * getFile, validateInput, process and the browse listener all rebuild a File from its current
 * text. validateInput offers to create a missing directory, appends the .trt extension, asks
 * before overwriting, and probes that a new file can be written. process records the chosen
 * directory in Global.lastTemplateDirectory so the next dialog starts there.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.Global;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.util.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ExportTemplateDialog extends RBDialogNew
{
   private JFrame parent;
   private RBTextField	tfFile;
   private RBTextArea 	taDesc;
   private JButton 		btBrowse;
   /**
    * Reassigned by getFile, setFileName and the browse listener; each rebuilds it from or writes
    * it back to the text field.
    */
   private File  f;
   private ExportTemplateDialog.Listener listener = null;
   
   public ExportTemplateDialog(TsunamiConn tcon, JFrame parent)
   {
	  super(parent, "Export Template", tcon, true, false);
	  this.parent = parent;
      setSize(480, 400);
      setLocationRelativeTo(parent);
      setResizable(false);
      // Must exist before init runs, because init registers it on the browse button.
      listener = new ExportTemplateDialog.Listener();
      init();
   }
   
   private void init()
   {
   	  // Concatenated directly, so this works only while lastTemplateDirectory ends with a
   	  // separator, as the value stored by process does.
   	  String defaultFileName = Global.lastTemplateDirectory + "NewTemplate.trt";
   	  RBPanel namePanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
   	  namePanel.setBorder(BorderFactory.createCompoundBorder(
   	  BorderFactory.createTitledBorder("Template Location"), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
      tfFile = new RBTextField(defaultFileName, 33);
      btBrowse = new JButton("...");
      btBrowse.setMargin(new Insets(0, 6, 0, 6));
      btBrowse.addActionListener(listener);
      namePanel.add(tfFile);
      namePanel.add(Box.createRigidArea(new Dimension(2, 0)));
      namePanel.add(btBrowse);
      taDesc = new RBTextArea(6, 37);
      taDesc.insert("", 0);
      taDesc.setLineWrap(true);
      taDesc.setWrapStyleWord(true);
      JScrollPane sp = new JScrollPane(taDesc);
      RBPanel descriptionPanel = new RBPanel();
      descriptionPanel.setBorder(BorderFactory.createTitledBorder("Template Description (Optional)"));
      descriptionPanel.add(sp);
      
      RBPanel main = new RBPanel();
      main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
      main.add(namePanel);
      main.add(Box.createRigidArea(new Dimension(10, 10)));
      main.add(descriptionPanel);

      setHeader(RBResourceManager.getImageResource("template_header.gif").getImage(),
      "Create a new Tsunami Template", 
      "Provide name and description for this template.");

      setMainComponent(main);
      // Shown only after the header and main component are in place.
      setVisible(true);
   }
   
   /**
    * Called when dialog is about to exit. Asks the user to confirm
    * cancelling the export.
    */
   @Override
   public boolean dialogClosing()
   {
      int result = RBOptionPane.showConfirmDialog(null,
         "Are you sure you want to cancel this export?",
         "Cancel Confirmation", RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);

      // Only Yes lets the dialog close; No or dismissing the confirmation keeps it open.
      if (result == RBOptionPane.YES_OPTION)
      {
          return true;
      } 
                         
      return false;     // keep dialog open
   }

   public String getTemplateName() {
   	return tfFile.getText();
   }
   
   public String getDescription() {
   	return taDesc.getText();
   }
   
   /**
    * Built from the current text on every call, so edits typed into the field are picked up.
    */
   public File getFile() {
   	f = new File(tfFile.getText());
   	return f;
   }
   
   public void setFileName(String name)
   {
   	tfFile.setText(name);
   	f = new File(tfFile.getText());
   }

   @Override
   protected boolean validateInput()
   {
   	File templateFile = getFile();
   	// See if the directory exists, and if not create it
   	String directoryName = getTemplateDirectoryName();
   	File directory = new File(directoryName);
   	// Declining to create the directory returns false and leaves the dialog open.
   	if (!(directory.exists())) {
   		int response = RBOptionPane.showConfirmDialog(
   			parent,
   			"The directory you specified does not exist. Would you like to create it?",
   			"Directory Does Not Exist", RBOptionPane.YES_NO_OPTION, RBOptionPane.ERROR_MESSAGE);
   		if (response == RBOptionPane.YES_OPTION) {
   			directory.mkdirs();
   		} else {
   			return false;
   		}
   	}

   	// Add the .trt extension if the user didn't.
   	if (!(templateFile.toString().toLowerCase().endsWith(".trt"))) {
   		templateFile = new File(templateFile.toString() + ".trt");
   		setFileName(templateFile.toString());
   	}
   	
   	// See if the file exists, and if so confirm overwrite
   	int overwriteAnswer = RBOptionPane.NO_OPTION;
   	// An existing file skips the write probe, and the user's answer alone decides the result.
   	if (templateFile.exists()) {
   		overwriteAnswer = RBOptionPane.showConfirmDialog(this, "The file \"" + 
   			templateFile.getName() + "\" already exists. " +
   			"Do you want to replace the existing file?",
   			"Confirm Overwrite", RBOptionPane.YES_NO_OPTION);
   		if (overwriteAnswer == RBOptionPane.YES_OPTION) {
   			return true;
   		} else {
   			return false;
   		}
   	} else {
   		// See if we actually have the permissions necessary to write to
   		// this file, and if so delete the file since no other permissions
   		// issues should occur from this point on
   		// Attempt to write the file
   		
   		try {
   			// Creating and then deleting an empty file proves the location is writable without
   			// leaving anything behind. If createNewFile returns false, control falls through to
   			// the final return.
   			if (templateFile.createNewFile()) {
   				templateFile.delete();
   				return true;
   			}
   		} catch(IOException ioe) {
   			// File could not be created for some reason
   			Trace.warn("Could not create template file: " + ioe.getMessage());
   			RBOptionPane.showMessageDialog(this, "Could not create \"" + 
   				templateFile.getPath() + "\". Error reported:<br>" + 
   				ioe.getMessage(), "File Error", 
   				RBOptionPane.ERROR_MESSAGE);
   			return false;
   		} catch(SecurityException se) {
   			// Not authorized to actually create the file
   			Trace.warn("Not authorized create template file: " + se.getMessage());
   			RBOptionPane.showMessageDialog(this, "You are not allowed to " +
   				"create \"" + templateFile.getPath() + "\". Error reported:<br>" + 
   				se.getMessage(), "File Error", RBOptionPane.ERROR_MESSAGE);
   			return false;
   		}
   		
   	}
   	
   	// Reached only when createNewFile returned false; overwriteAnswer is still NO_OPTION here, so
   	// the result is false.
   	return overwriteAnswer == RBOptionPane.YES_OPTION;
   }

   @Override
   protected void process()
   {
   	String directoryName = getTemplateDirectoryName();
   	// The stored value keeps its trailing separator, which the default path built in init relies
   	// on.
   	Global.lastTemplateDirectory = directoryName;
      setModified(true);
      dispose();
   }
   
   private String getTemplateDirectoryName() {
   	// The file name is always the trailing part of the path; strip it literally
   	File file = getFile();
   	String path = file.getPath();
   	// Removes exactly the length of the final name. For example, "/home/u/t.trt" minus "t.trt" (5
   	// characters) gives "/home/u/", keeping the separator.
   	return path.substring(0, path.length() - file.getName().length());
   }

   /**
    * Handles only the browse button; any other event source is ignored.
    */
   class Listener implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
         if (event.getSource() == btBrowse) {
		 	// Opens in the directory of whatever path is currently typed.
		 	JFileChooser chooser = new JFileChooser(getTemplateDirectoryName());
		 	chooser.setFileFilter(new TsunamiTemplateFileFilter());
		 	chooser.setDialogTitle("Export Template Location");
		 	// Preselects the current text as the suggested file name.
		 	File exportFile = new File(".", tfFile.getText());
		 	chooser.setSelectedFile(exportFile);
	        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
	            try {
					f = chooser.getSelectedFile();
					
					// Force the template to be *.trt
					if (!(f.toString().toLowerCase().endsWith(".trt"))) {
						f = new File(f.toString() + ".trt");
					}
				} 
				catch (Exception ee)
				{
					Trace.exception(ee);
				}          
	            // Runs only after the user approves the chooser; cancelling leaves the field
	            // unchanged.
	            tfFile.setText(f.toString());
	        }
         }
      }
   }
}
