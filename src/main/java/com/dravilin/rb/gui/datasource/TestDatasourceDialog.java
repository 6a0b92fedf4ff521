/*
 * Shows the result of a datasource connectivity test as HTML: the driver name and vendor link,
 * then either a red failure block with the reported error when msg is non-null, or a green success
 * line when msg is null. The constructor fixes the size at 350 by 350, centres the dialog on its
 * parent, builds the content and then shows it.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rbservice.model.SupportedDBS;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class TestDatasourceDialog extends RBDialogNew
{
	private SupportedDBS dbs;
	private String msg;
	
	
	
	
	public TestDatasourceDialog(JDialog parent, SupportedDBS dbs, String msg)
	{
    super(parent, "Datasource Connectivity Test", null, true, false, true);
    
    this.dbs = dbs;
    this.msg = msg;
    
    setSize(350,350);
    setLocationRelativeTo(parent);
    setResizable(false);
    init();
    // Shown last so that init has already installed the content.
    setVisible(true);
	}
	
	
	
	private void init()
	{
	  StringBuffer buf = new StringBuffer();
	  
	  buf.append("<html>");
	  buf.append("<font face="+ RelationshipBuilder.s_labelFont +">");
	  
	  buf.append(dbs.getName() + " Driver<br>");
	  buf.append("http://" + dbs.getVendorURL() + "<br><br>");
	  buf.append("Attempting to connect...<br><br>");
	  
	  if (msg != null)
	  {
	    buf.append("<font color=red>");
	    buf.append("<b>");
	    buf.append("TEST FAILED!<br><br>");
	    buf.append("</b>");
	    buf.append("Error reported: ");
	    buf.append("</font>");
	    buf.append(msg);
	  }
	  else
	  {
	    buf.append("<b>");
	    buf.append("<font color=green>TEST SUCCESSFUL!</font>");
	    buf.append("</b>");
	  }
	  
	  buf.append("</font>");
	  buf.append("</html>");
	  
	  
	  JEditorPane taMsg = new JEditorPane("text/html", buf.toString());
	  taMsg.setEditable(false);
	  taMsg.setBackground(Color.WHITE);
	  JScrollPane sp = new JScrollPane(taMsg);
	  sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10,10,10,10)));
	  setMainComponent(sp);
	}
	
}
