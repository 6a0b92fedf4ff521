/*
 * Shows a properties dialog for a single table, with a General tab listing its columns and an
 * Advanced tab for key and table-type settings. The constructor builds both tabs before deciding
 * visibility. The General tab fetches the columns through the connection, and a failure there sets
 * initFailed, after which the dialog is disposed instead of shown. The Advanced tab only opens
 * other dialogs or actions, passing along the same table and connection.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSelectKeys;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.table.TableAdvancedSettingsAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableDialog extends RBDialogNew {

  private Table table;
  private JTable jt;
  private JScrollPane scroll;
  private JButton btDesignate;
  private JButton btDesignate2;
  
  /**
   * Size and position are set before init, so the tabs are laid out in a 500 by 500 window
   * centered over the window returned by the mediator.
   */
  public TableDialog (Table table,TsunamiConn tcon) {
    super(RBMediator.getInstance().getRB(),"Table Properties - "+table.getName(),tcon,true,true,true);
    this.table=table;
    this.setSize(500,500);
    this.setLocationRelativeTo(RBMediator.getInstance().getRB());
    this.init();
    // Within this class only the General tab's column lookup sets initFailed; on failure the
    // dialog is discarded without ever becoming visible.
    if (initFailed) {
      dispose();
    } else {
      setVisible(true);
    }
  }

  /**
   * The General tab is created first and performs the remote column lookup in its constructor, so
   * this class's outcome for initFailed is settled when init returns.
   */
  private void init() {
    GeneralTab generalTab=new GeneralTab();
    AdvancedTab advancedTab=new AdvancedTab();
    addTab("General",generalTab);
    addTab("Advanced",advancedTab);
  }
  
  /**
   * Fetches the table's columns and renders one row per column with a key marker, name, type,
   * size, scale and required marker, below a name header and separator.
   */
  class GeneralTab extends RBPanel {
  
    public GeneralTab() {
      String[] columns={"Key","Column Name","Data Type","Length/Precision","Scale","Required"};
      RBTableModel model=new RBTableModel(new Class[]{ImageIcon.class,String.class,String.class,Integer.class,Integer.class,ImageIcon.class});
      model.setColumnIdentifiers(columns);
      HashMap tableColumns=new HashMap();
      // retry is reset on each pass, so the lookup repeats only while the expired-session handler
      // keeps asking for it.
      boolean retry;
      do {
      retry=false;
      try {
        tableColumns=tcon.getColumnsByTable(table);
      } catch (AuthorizationException ae) {
        RBException.handleAuthorizationException(ae);
        initFailed=true;
      } catch (ExpiredSessionException ese) {
        // When the session handler returns true, the column lookup is run again. Otherwise the dialog is marked
        // as failed.
        if (RBException.handleExpiredSessionException(ese,tcon)) {
          retry=true;
        } else {
          initFailed=true;
        }
      } catch (UnexpectedException une) {
        RBException.handleGlobalError(une);
        initFailed=true;
      } catch (ConnectException ce) {
        RBOptionPane.showMessageDialog(this,"Could not contact remote database.<br>Error reported: "+ce.getMessage(),"Connect Error",JOptionPane.ERROR_MESSAGE);
        Trace.exception(ce);
        initFailed=true;
      } catch (RemoteSQLException rsqle) {
        RBOptionPane.showMessageDialog(this,"Could not contact remote database.<br>Error reported: "+rsqle.getMessage(),"Connect Error",JOptionPane.ERROR_MESSAGE);
        Trace.warn("RemoteSQLException: "+rsqle.getMessage());
        initFailed=true;
      } catch (DependencyException de) {
        RBException.handleGlobalError(de);
        initFailed=true;
      }
      } while (retry);
      // Rows follow the value order of the HashMap returned by the connection, which a HashMap
      // does not tie to column position.
      Iterator iterator=tableColumns.values().iterator();
      while (iterator.hasNext()) {
        Vector data=new Vector();
        Column column=(Column)iterator.next();
        // Add the Key Icon if the column is a key
        if (table.getPrimaryKeys().contains(column)) { data.add(RBResourceManager.getImageResource("key.gif")); } else { data.add(""); }
        // Add The Column Name
        data.add(column.getName().trim());
        // Add the Field Type
        data.add(column.getFieldType().getName());
        // Add the Length/Precision
        if (column.getLength()==0) { data.add("-"); } else { data.add(new Integer(column.getLength())); }
        // Add the Scale
        if (column.getScale()!=0) { data.add(new Integer(column.getScale())); } else { data.add("-"); }
        // Add the Nullable Status
        if (column.isNullable()) { data.add(null); } else { data.add(RBResourceManager.getImageResource("check.gif")); }
        // Each Vector holds six cells in the order of the column identifiers; for example, a
        // nullable non-key column of length 30 with scale 0 becomes "", its trimmed name, its type
        // name, 30, "-", null.
        model.addRow(data);
      }
      jt=new JTable(model);
      jt.setRowHeight(jt.getRowHeight()+1);
      jt.getTableHeader().setReorderingAllowed(false);

      TableColumnModel columnModel=jt.getColumnModel();
      // Index 0 (key icon) is pinned at 40 pixels, index 1 (name) prefers 150, index 3
      // (length/precision) prefers 180, and every other column prefers 120.
      for (int i=0;i<jt.getColumnCount();i++) {
        TableColumn tableColumn=columnModel.getColumn(i);
        if (i==0) {
          // The Key Icon Column
          tableColumn.setMaxWidth(40);
          tableColumn.setMinWidth(40);
          tableColumn.setPreferredWidth(40);
        } else if (i==1) {
          // The Name Column
          tableColumn.setPreferredWidth(150);
        } else if (i==3) {
          // The Length/Precision Column
          tableColumn.setPreferredWidth(180);
        } else {
          // All other Columns
          tableColumn.setPreferredWidth(120);
        }
      }

      // Single selection lets only one column row be highlighted at a time.
      DefaultListSelectionModel lsm=new DefaultListSelectionModel();
      lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jt.setSelectionModel(lsm);
      RBTableCellRenderer tcr=new RBTableCellRenderer();
      // The custom renderer is registered for ImageIcon, the class the model declares for the key
      // and required columns.
      jt.setDefaultRenderer(ImageIcon.class,tcr);
      jt.setShowGrid(false);
      scroll=new JScrollPane();
      scroll.setBackground(Color.white);
      scroll.setViewportView(jt);
      scroll.setColumnHeaderView(jt.getTableHeader());
      scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
      scroll.getViewport().setBackground(Color.white);
          
      RBPanel tablePanel=new RBPanel(new BorderLayout());
      tablePanel.add(scroll,BorderLayout.CENTER);
      RBPanel textPanel=new RBPanel(new FlowLayout(FlowLayout.LEFT));
      textPanel.add(new JLabel("Columns:"));
      tablePanel.add(textPanel,BorderLayout.NORTH);
      tablePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
          
      // The tab stacks the name row, a padded separator and the column table vertically.
      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
              
      RBPanel infoPanel=new RBPanel(new FlowLayout(FlowLayout.LEFT));
      infoPanel.add(new JLabel(RBResourceManager.getImageResource("table_l.gif")));
      infoPanel.add(new JLabel("Name:   "+table.getName()));
          
      RBPanel sepPanel=new RBPanel();
      sepPanel.setLayout(new BoxLayout(sepPanel,BoxLayout.X_AXIS));
      sepPanel.add(new JSeparator());
      sepPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
                
      add(infoPanel);
      add(sepPanel);
      add(tablePanel);
    }
  }
  
  /**
   * Holds two titled sections, each an explanatory label above a centered button; neither button
   * changes this dialog's own contents.
   */
  class AdvancedTab extends RBPanel {
    
    public AdvancedTab () {
      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      RBPanel advPanel=new RBPanel();
      advPanel.setLayout(new BoxLayout(advPanel,BoxLayout.Y_AXIS));
      RBPanel subAdvPanel=new RBPanel();
      subAdvPanel.setLayout(new BoxLayout(subAdvPanel,BoxLayout.Y_AXIS));
      RBPanel tPanel=new RBPanel(new FlowLayout(FlowLayout.LEFT));
      RBLabel advLab=new RBLabel("Tsunami key settings allow Tsunami to increase performance and guarantee<br>data integrity on tables without primary keys.");
      tPanel.add(advLab);
      RBPanel bPanel=new RBPanel(new FlowLayout(FlowLayout.CENTER));
      btDesignate=new JButton("Designate Keys...");
      btDesignate.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // RBSelectKeys is given this dialog as its owner, together with the same table and
          // connection.
          new RBSelectKeys(TableDialog.this,TableDialog.this.table,TableDialog.this.tcon);
        }
      });
      bPanel.add(btDesignate);
      subAdvPanel.add(tPanel);
      subAdvPanel.add(bPanel);
      subAdvPanel.setBorder(new TitledBorder(new EtchedBorder(),"Tsunami Keys"));
      advPanel.add(subAdvPanel);
      
      RBPanel advPanel2=new RBPanel();
      advPanel2.setLayout(new BoxLayout(advPanel2,BoxLayout.Y_AXIS));
      RBPanel subAdvPanel2=new RBPanel();
      subAdvPanel2.setLayout(new BoxLayout(subAdvPanel2,BoxLayout.Y_AXIS));
      RBPanel tPanel2=new RBPanel(new FlowLayout(FlowLayout.LEFT));
      RBLabel advLab2=new RBLabel("Tsunami lets you designate a table type as either sequence or normal table.<br>Sequence tables only have one row of data.");
      tPanel2.add(advLab2);
      RBPanel bPanel2=new RBPanel(new FlowLayout(FlowLayout.CENTER));
      btDesignate2=new JButton("Select Type...");
      btDesignate2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // The action instance is looked up from the factory by its class and run with this
          // dialog's connection and table.
          TableAdvancedSettingsAction action=(TableAdvancedSettingsAction) RBActionFactory.getInstance().getAction(TableAdvancedSettingsAction.class);
          action.simulateActionPerformed(tcon,table);
        }
      });
      bPanel2.add(btDesignate2);
      subAdvPanel2.add(tPanel2);
      subAdvPanel2.add(bPanel2);
      subAdvPanel2.setBorder(new TitledBorder(new EtchedBorder(),"Table Type"));
      advPanel2.add(subAdvPanel2);
      
      add(advPanel);
      add(Box.createRigidArea(new Dimension(10,10)));
      add(advPanel2);
      // The large trailing rigid area keeps the two sections toward the top of the tab.
      add(Box.createRigidArea(new Dimension(100,100)));
    }
    
  }

}
