/*
 * Shows one ActionLogEntry in a non-modal dialog. A read-only four-column table gives the date,
 * time, name, duration, type, id and status, and below it an HTML pane shows the entry's details
 * description. Everything sits in an "Event" tab above an OK button. The constructor fills the
 * shared class-to-label map before init, because init looks up the type label in it. Private
 * helpers turn the duration, the status code and the details class into display text.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.log.ActionLogEntry;
import com.dravilin.rbservice.model.log.AssertLogEntry;
import com.dravilin.rbservice.model.log.AssignLogEntry;
import com.dravilin.rbservice.model.log.BreakLogEntry;
import com.dravilin.rbservice.model.log.DAVCreateFolderLogEntry;
import com.dravilin.rbservice.model.log.DAVCreateLogEntry;
import com.dravilin.rbservice.model.log.DAVDeleteLogEntry;
import com.dravilin.rbservice.model.log.DAVGetLogEntry;
import com.dravilin.rbservice.model.log.DAVListLogEntry;
import com.dravilin.rbservice.model.log.DAVModifyLogEntry;
import com.dravilin.rbservice.model.log.DAVPutLogEntry;
import com.dravilin.rbservice.model.log.DBLogEntry;
import com.dravilin.rbservice.model.log.FileTransferLogEntry;
import com.dravilin.rbservice.model.log.HTTPLogEntry;
import com.dravilin.rbservice.model.log.IfThenLogEntry;
import com.dravilin.rbservice.model.log.LDAPAddLogEntry;
import com.dravilin.rbservice.model.log.LDAPDeleteLogEntry;
import com.dravilin.rbservice.model.log.LDAPModifyLogEntry;
import com.dravilin.rbservice.model.log.LDAPMoveLogEntry;
import com.dravilin.rbservice.model.log.LDAPSearchLogEntry;
import com.dravilin.rbservice.model.log.LoopLogEntry;
import com.dravilin.rbservice.model.log.NextLogEntry;
import com.dravilin.rbservice.model.log.SMTPLogEntry;
import com.dravilin.rbservice.model.log.SQLLogEntry;
import com.dravilin.rbservice.model.log.SleepLogEntry;
import com.dravilin.rbservice.model.log.StopLogEntry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ActionLogEntryDialog extends RBDialog implements ActionListener
{
   private JButton btOk;
   private JEditorPane taDetails;
   private ActionLogEntry entry;

   /**
    * Shared by every instance and keyed by the runtime Class of an entry's details. It is built on
    * the first construction and reused after that.
    */
   private static HashMap typeStringHash;

   public ActionLogEntryDialog(ActionLogEntry entry, JDialog parent)
   {
      // entry.getName() is read before anything else, so entry must be non-null. false makes the
      // dialog non-modal, so the constructor returns right after showing it.
      super(parent, "Action Entry Details - " + entry.getName(), false);
      this.entry = entry;
      this.setSize( 500, 500 );
      this.setLocationRelativeTo(parent);
      // Closing the window then disposes the dialog, just as OK does.
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Must come before init, because getTypeString reads typeStringHash and that field stays
      // null until this call.
      initTypeHash();
      init();
      this.setVisible( true );
   }

   public void init()
   {
      this.getContentPane().setLayout(new BorderLayout());

      JPanel topPanel = new RBPanel(new BorderLayout());

      JPanel leftPanel = new RBPanel(new BorderLayout());

      // left side
      RBTableModel model = new RBTableModel(0, 4);
      model.setEditable(false);
      JTable table = new JTable(model);
      table.setShowGrid(false); 
      table.setBackground( RelationshipBuilder.dialogPanelColor );
      table.setCellSelectionEnabled(false);
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
      SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
      // Date and time are both formatted from getStartTime() with the default time zone.
      model.addRow(new Object[] {"Date:", dateFormat.format(entry.getStartTime()),
            "Name:", entry.getName() });
      model.addRow(new Object[] {"Time:", timeFormat.format(entry.getStartTime()),
            "Duration:", getDurationString(entry.getDuration()) });
      // Casting to Object and calling getClass gives the runtime class of the details, which is
      // the map key. A class with no entry in the map yields null for this cell.
      model.addRow(new Object[] {"Type:", getTypeString(((Object) entry.getDetails()).getClass()),
            "Entry ID:", "" + entry.getId() });
      // The status row supplies only two values, so its last two columns carry no data.
      model.addRow(new Object[] {"Status:", getStatusString(entry.getStatus()) });

      // The preferred widths total 430 pixels, and the widest column, 3, holds the name, duration
      // and id values.
      TableColumnModel cModel = table.getColumnModel();
      TableColumn tm = cModel.getColumn(0);
      tm.setPreferredWidth(60);
      tm = cModel.getColumn(1);
      tm.setPreferredWidth(90);
      tm = cModel.getColumn(2);
      tm.setPreferredWidth(60);
      tm = cModel.getColumn(3);
      tm.setPreferredWidth(220);

      leftPanel.add(table, BorderLayout.CENTER);
      topPanel.add(leftPanel, BorderLayout.WEST);

      topPanel.setBorder(
        BorderFactory.createEmptyBorder(15, 10, 10, 10));

      JPanel bottomPanel = new RBPanel(new BorderLayout());
      RBLabel label = new RBLabel("Details:");
      JPanel labelPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(label);
      // The details description is rendered as HTML. Moving the caret to 0 keeps the view scrolled
      // to the top.
      taDetails = new JEditorPane("text/html", entry.getDetails().getDescription());
      taDetails.setCaretPosition(0);
      taDetails.setEditable(false);
      JScrollPane sp = new JScrollPane(taDetails);
      bottomPanel.add(labelPanel, BorderLayout.NORTH);
      bottomPanel.add(sp, BorderLayout.CENTER);

      bottomPanel.setBorder(
        BorderFactory.createEmptyBorder(10, 10, 10, 10));

      JPanel mainPanel = new JPanel( new BorderLayout() );
      mainPanel.add(topPanel, BorderLayout.NORTH);
      mainPanel.add(bottomPanel, BorderLayout.CENTER);

      btOk = new JButton("OK");

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(btOk);
      btOk.addActionListener(this);

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      tabbedPane.addTab("Event", mainPanel);

      this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

   }

   public void actionPerformed(ActionEvent e) {
      e.getActionCommand();
      // OK is the only button this dialog listens to, but the source check keeps other sources
      // from closing it.
      if (e.getSource() == btOk) {
         this.dispose();
      }

   }

   /**
    * Returns the duration of the entry as a string.
    *
    * @return string representing elapsed time
    */
   private String getDurationString(long elapsedMilliSecs)
   {
      long days = 0;
      long hrs = 0;
      long mins = 0;
      long secs = 0;
      long msecs = elapsedMilliSecs;


      // Under a minute, the value is shown as fractional seconds in the default locale's number
      // format. For example, 1500 ms gives "1.5 secs", exactly 1000 ms gives "1 sec", and 59,999
      // ms still takes this branch as "59.999 secs".
      if (msecs < 60000)
         return NumberFormat.getInstance().format(
                  new Long(msecs).floatValue() / 1000.0f ) +
                 (msecs == 1000 ? " sec" : " secs");

      // Adding 500 before dividing rounds to the nearest second. For example, 3,725,600 ms gives
      // 3726 s, then 62 min and 6 s, then 1 hr and 2 min.
      secs = (msecs + 500) / 1000; // add half of 1000 to round off approx.
      mins = secs / 60;
      secs -= mins * 60;

      // Hours and days are split out only when the smaller unit overflows. Their values therefore
      // stay 0 for shorter durations.
      if (mins >= 60)
      {
         hrs = mins / 60;
         mins -= hrs * 60;

         if (hrs >= 24)
         {
            days = hrs / 24;
            hrs -= days * 24;
         }
      }

      String elapsedTime = "";

      if (days > 0)
         elapsedTime = days + (days == 1 ? " day, " : " days, ");

      // Once a larger unit has been written, every smaller unit is written too, even when zero.
      // Exactly 86,400,000 ms gives "1 day, 0 hrs, 0 mins, 0 secs", and 60,000 ms gives "1 min, 0
      // secs".
      if (hrs > 0 || elapsedTime.length() > 0)
         elapsedTime += hrs + (hrs == 1 ? " hr, " : " hrs, ");

      if (mins > 0 || elapsedTime.length() > 0)
         elapsedTime += mins + (mins == 1 ? " min, " : " mins, ");

      if (secs > 0 || elapsedTime.length() > 0)
         elapsedTime += secs + (secs == 1 ? " sec" : " secs");

      return elapsedTime;
   }


   /**
    * Returns the status of the log entry as a string.
    *
    * @return the status text
    */
   private String getStatusString(int status)
   {
      // Codes 1, 3, 4, 6 and 7 have their own labels. Every other value, including 0, 2 and 5, is
      // shown as "OK".
      if (status == 1)
      {
         return "Error";
      }
      else if (status == 3)
      {
         return "Warning";
      }
      else if (status == 7)
      {
         return "Pending";
      }
      else if (status == 4)
      {
         return "Queued";
      }
      else if (status == 6)
      {
         return "Cycle";
      } else
      {
         return "OK";
      }
   }

   private void initTypeHash()
   {
      // The map is filled only once. It receives 25 entries, so it grows past its initial capacity
      // of 16. DAVModifyLogEntry and DAVCreateLogEntry share the label "WebDAV Write Item".
      if (typeStringHash == null)
      {
         typeStringHash = new HashMap(16);
         typeStringHash.put(AssertLogEntry.class, "Assertion");
         typeStringHash.put(AssignLogEntry.class, "Assignment");
         typeStringHash.put(BreakLogEntry.class, "Break");
         typeStringHash.put(DBLogEntry.class, "Database Action");
         typeStringHash.put(SMTPLogEntry.class, "Email");
         typeStringHash.put(FileTransferLogEntry.class, "File Transfer");
         typeStringHash.put(HTTPLogEntry.class, "HTTP");
         typeStringHash.put(IfThenLogEntry.class, "Condition");
         typeStringHash.put(LDAPAddLogEntry.class, "LDAP Add");
         typeStringHash.put(LDAPDeleteLogEntry.class, "LDAP Delete");
         typeStringHash.put(LDAPModifyLogEntry.class, "LDAP Modify");
         typeStringHash.put(LDAPMoveLogEntry.class, "LDAP Move");
         typeStringHash.put(LDAPSearchLogEntry.class, "LDAP Search");
         typeStringHash.put(LoopLogEntry.class, "Loop");
         typeStringHash.put(NextLogEntry.class, "Next");
         typeStringHash.put(SleepLogEntry.class, "Sleep");
         typeStringHash.put(SQLLogEntry.class, "SQL Statement");
         typeStringHash.put(StopLogEntry.class, "Stop");
         typeStringHash.put(DAVCreateFolderLogEntry.class, "WebDAV Create Folder");
         typeStringHash.put(DAVListLogEntry.class, "WebDAV List Items");
         typeStringHash.put(DAVModifyLogEntry.class, "WebDAV Write Item");
         typeStringHash.put(DAVCreateLogEntry.class, "WebDAV Write Item");
         typeStringHash.put(DAVDeleteLogEntry.class, "WebDAV Delete Item");
         typeStringHash.put(DAVGetLogEntry.class, "WebDAV Get Item");
         typeStringHash.put(DAVPutLogEntry.class, "WebDAV Put File");
      }
   }

   /**
    * HashMap lookup on a Class matches the exact class only. A subclass of a mapped type therefore
    * gets null rather than its parent's label.
    */
   private String getTypeString(Class type)
   {
      return (String)typeStringHash.get(type);
   }

}
