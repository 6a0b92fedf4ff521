/*
 * A Swing panel that lists data attributes in a table and lets the user add, edit, delete, drop in
 * and reorder how they are referenced, with the columns, labels and row shape chosen by the
 * integer dataType. Edits go through RBDataAttributeFrame, then addAttribute or modifyAttribute
 * rebuild rows with getDataVector, and every change ends in notifyListeners. That method sets the
 * attributesChanged flag unless tracking is off and fires an action event to each registered
 * listener. loadAttributes replaces all rows and clears the flag. setContentType guards the DAV
 * content type with a confirm dialog, and VariablePaneLinker reloads the rows when a linked
 * variable pane picks a new result set.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBDataAttributeFrame;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMenuItem;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DAVAttribute;
import com.dravilin.rbservice.model.component.DataAttribute;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.LdapAttribute;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVOtherContent;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBDataAttributePane<E extends DataAttribute> extends JPanel implements ActionListener, MouseListener, DropTargetListener
{
  /**
   * Owner for the attribute editor frame and for every confirm dialog shown here.
   */
  private JDialog parent;
  private Cause cause;
  /**
   * Passed unchanged, with localList, to each RBDataAttributeFrame this pane opens.
   */
  private LinkedList globalList;
  private LinkedList localList;
  /**
   * Content type handed to the editor frame; after each setContentType call it holds the same
   * value as lastContentType.
   */
  private DAVContent contentType;
  private TsunamiConn tcon;
  /**
   * ActionListeners fired by notifyListeners, in the order they were added.
   */
  private Vector listeners;
  private JTable table;
  // 0 = returned columns, 1 = returned attributes, 2 = entry attributes, 3 = attributes to modify,
  // 4 = custom properties, 5 = item properties, 6 = contact property constraints
  private int dataType;
  private JLabel headerLabel;

  private JButton btNew;
  private JButton btEdit;
  private JButton btDelete;

  private RBRadioButton rbNamed;
  private RBRadioButton rbOrder;

  /**
   * True while the name column is in the view; only setRefByName changes it, so for every dataType
   * but 0 it stays false and sameAttribute compares rows by alias name.
   */
  private boolean bRefByName;

  /**
   * Kept so setRefByName can put the first column back after removing it from the view in by-order
   * mode.
   */
  private TableColumn nameColumn;
  /**
   * Last accepted content type, used to detect a real change in setContentType and to build cell
   * tooltips.
   */
  private DAVContent lastContentType;
  private JPanel butPanel;
  /**
   * Text painted in the middle of the scroll pane while the table has no rows.
   */
  private String prompt = null;
  /**
   * notifyListeners sets attributesChanged only while this is true; loadAttributes clears
   * attributesChanged when it finishes.
   */
  private boolean trackAttributesChanged = true;
  private boolean attributesChanged = false;

  private static final int MIN_PROMPT_WIDTH = 200;
  private static final int MIN_PROMPT_HEIGHT = 100;
  private static final int PROMPT_MARGIN = 20;

  /**
   * initTable must run before initButtons and checkStatus, since checkStatus reads both the table
   * selection and the buttons.
   */
  public RBDataAttributePane(JDialog parent, Cause cause, LinkedList globalList, LinkedList localList, TsunamiConn tcon, int dataType)
  {
    this.parent = parent;
    this.cause = cause;
    this.globalList = globalList;
    this.localList = localList;
    this.tcon = tcon;

    listeners = new Vector();

    this.dataType = dataType;

    setLayout(new BorderLayout());

    initTable();
    initButtons();

    checkStatus();
  }
  /**
   * Initialize the table.
   */
  private void initTable()
  {
    // initialize columns
    String columns[] = null;
    RBTableModel model = null;
    JPanel headerPanel = new JPanel(new BorderLayout());
    // Each branch fixes the column titles and the cell classes; the row vectors built by
    // getDataVector must match these classes in order.
    if(dataType == 1)
    {
      columns = new String[] {"Attribute Name", "Alias"};
      model = new RBTableModel(new Class[] {RBLabel.class, RBLabel.class});

      headerLabel = new JLabel("Returned Attributes");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }
    else if(dataType == 0)
    {
      columns = new String[] {"Column Name", "Alias"};
      model = new RBTableModel(new Class[] {RBLabel.class, RBLabel.class});

      headerLabel = new JLabel("Returned Columns");

      rbNamed = new RBRadioButton("Reference returned columns by name");
      rbNamed.addActionListener(this);

      rbOrder = new RBRadioButton("Reference returned columns by order");
      rbOrder.addActionListener(this);

      ButtonGroup group = new ButtonGroup();
      group.add(rbNamed);
      group.add(rbOrder);

      rbNamed.setSelected(true);
      bRefByName = true;

      JPanel rbPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      rbPanel.add(rbNamed);
      rbPanel.add(rbOrder);

      headerPanel.add(rbPanel, BorderLayout.CENTER);
    }
    else if(dataType == 2)
    {
      columns = new String[] {"Attribute Name", "Value"};
      model = new RBTableModel(new Class[] {RBLabel.class, DynamicString.class});

      headerLabel = new JLabel("Entry Attributes");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }
    else if(dataType == 3)
    {
      columns = new String[] {"Attribute Name", "Value", "Action"};
      model = new RBTableModel(new Class[] {RBLabel.class, DynamicString.class, String.class});

      headerLabel = new JLabel("Attributes to Modify");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }
    else if(dataType == 4)
    {
      columns = new String[] {"Property Name", "Alias"};
      model = new RBTableModel(new Class[] {RBLabel.class, DynamicString.class});

      headerLabel = new JLabel("Custom Properties");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }
    else if(dataType == 5)
    {
      columns = new String[] {"Property Name", "Value"};
      model = new RBTableModel(new Class[] {RBLabel.class, DynamicString.class});

      headerLabel = new JLabel("Item Properties");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }
    else if(dataType == 6)
    {
      columns = new String[] {"Property Name", "Value"};
      model = new RBTableModel(new Class[] {RBLabel.class, DynamicString.class});

      headerLabel = new JLabel("Contact Property Constraints");
      headerPanel.add(headerLabel, BorderLayout.CENTER);
    }

    // dataType must be 0 to 6 here; any other value leaves model null.
    model.setColumnIdentifiers(columns);

    try
    {
      // create the table
      table = new JTable(model);

      // The same renderer instance is given to RBHeaderListener below, so both work on one header
      // renderer for all columns.
      RBSortButtonRenderer renderer  = new RBSortButtonRenderer();
      TableColumnModel columnModel = table.getColumnModel();
      // header renderer
      for (int index = 0;  index < table.getColumnCount();  index++)
      {
        TableColumn tableColumn = columnModel.getColumn(index);
        tableColumn.setHeaderRenderer(renderer);
      }

      columnModel.getColumn(1);

      // Column 0 holds the attribute or property name label in every layout.
      nameColumn = columnModel.getColumn(0);

      final RBTableCellRenderer tcr = new RBTableCellRenderer();

      // Cells are cast to JLabel, so every column using this renderer must hold label objects; the
      // tooltip is built from the label text through the current content type.
      RBTableCellRenderer customTCR = new RBTableCellRenderer() {

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean bHasFocus,
            int row,
            int column)
        {
          JLabel label = (JLabel)value;

          label.setOpaque(true);
          if(isSelected)
            label.setBackground(RelationshipBuilder.hiColor);
          else
          {
            label.setBackground(Color.white);
            label.setForeground(Color.black);
          }

          label.setFont(RelationshipBuilder.labelFont);
          label.setForeground(Color.black);

          label.setToolTipText(getToolTipTextForProperty(label.getText()));

          return label;
        }
      };

      // cell renderer
      table.setDefaultRenderer(RBLabel.class, customTCR);
      table.setDefaultRenderer(JLabel.class, tcr);
      table.setDefaultRenderer(DynamicString.class, tcr);

      table.setShowGrid(false);

      table.setRowHeight(table.getRowHeight() + 1);

      table.addMouseListener(this);
      table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));

      ListSelectionModel selModel = table.getSelectionModel();
      // Keeps the Edit and Delete buttons in step with the selection.
      selModel.addListSelectionListener(new ListSelectionListener()
      {
        @Override
        public void valueChanged(ListSelectionEvent lse)
        {
          checkStatus();
        }
      });

      // add listener for columns being dragged in
      new DropTarget(table, this);

      // add the scroll pane
      JScrollPane scrollPane = new JScrollPane(table) {
        // The prompt is drawn after the normal paint so it lies on top, and only while there are
        // no rows and a prompt is set.
        @Override
        public void paint(Graphics g)
        {
          super.paint(g);

          if(table.getRowCount() == 0 && prompt != null)
            drawPrompt(g, prompt);
        }

        // For a 100 by 16 text in a 300 by 200 pane, x = 150 - 50 = 100 and y = 100 - 8 = 92; the
        // three rectangles leave a one-pixel gray ring inside a two-pixel white margin, and the
        // baseline at y plus ascent puts the text top at y.
        private void drawPrompt(Graphics g, String prompt)
        {
          int width = g.getFontMetrics().stringWidth(prompt);
          int height = g.getFontMetrics().getHeight();

          int x, y;

          x = getBounds().width / 2 - width / 2;
          y = getBounds().height / 2 - height / 2;

          g.setColor(Color.WHITE);
          g.fillRect(x - 6, y - 6, width + 12, height + 12);

          g.setColor(Color.GRAY.brighter());
          g.fillRect(x - 4, y - 4, width + 8, height + 8);

          g.setColor(Color.WHITE);
          g.fillRect(x - 3, y - 3, width + 6, height + 6);

          g.setColor(Color.GRAY);
          g.drawString(prompt, x, y + g.getFontMetrics().getAscent());
        }
      };

      scrollPane.setColumnHeaderView(table.getTableHeader());
      scrollPane.getViewport().setBackground(Color.white);

      new DropTarget(scrollPane, this);

      JPanel subTablePane = new JPanel(new BorderLayout());
      subTablePane.add(headerPanel, BorderLayout.NORTH);
      subTablePane.add(scrollPane, BorderLayout.CENTER);

      add(subTablePane, BorderLayout.CENTER);

      if (table.getRowCount() > 0)
        table.setRowSelectionInterval(0,0);
    }
    catch(Exception e)
    {
      // Setup failures are passed to Trace and not rethrown.
      Trace.exception(e);
    }
  }

  /**
   * No repaint is requested, so the new prompt shows on the next paint.
   */
  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  /**
   * Looks the key up in lastContentType's content map; an unmapped key is returned as is, and if
   * the mapping's first two characters are a prefix map key they are swapped for that key's value,
   * so a mapping "ab" + rest with "ab" mapped to P gives P + rest. Returns null while no content
   * type is set.
   */
  private String getToolTipTextForProperty(String key)
  {
    if(lastContentType != null)
    {
      Object obj = lastContentType.getAllContent().get(key);
      String actualMapping = (String)obj;

      if(actualMapping == null)
        return key;

      // does the actual mapping contain an alias?
      if(lastContentType.getPrefixMap().get(actualMapping.substring(0, 2)) != null)
        return (String)lastContentType.getPrefixMap().get(actualMapping.substring(0, 2)) + actualMapping.substring(2);
      else
        return actualMapping;
    }
    else
      return null;
  }

  /**
   * The New button label depends on dataType; Edit and Delete are the same for all types.
   */
  private void initButtons()
  {
    // create buttons
    butPanel = new JPanel();

    if(dataType == 0)
      btNew = new JButton("New Column...");
    else if(dataType == 4 || dataType == 5)
      btNew = new JButton("New Property...");
    else if(dataType == 6)
      btNew = new JButton("New Constraint...");
    else
      btNew = new JButton("New Attribute...");

    btNew.addActionListener(this);

    btEdit = new JButton("Modify...");
    btEdit.addActionListener(this);

    btDelete = new JButton("Delete");
    btDelete.addActionListener(this);

    // add buttons to panels
    butPanel.add(btNew);
    butPanel.add(btEdit);
    butPanel.add(btDelete);

    // add buttons and panels to container
    add(butPanel, BorderLayout.SOUTH);
  }

  public JPanel getButtonPanel()
  {
    return butPanel;
  }

  /**
   * Process the events.
   * @param e - the action event.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Buttons are matched by source; popup items are matched by action command, so the menu labels
    // must begin with "New" or equal "Properties" or "Delete".
    String id = e.getActionCommand();

    if(e.getSource() == btNew || id.startsWith("New"))
      newAttribute();
    else if(e.getSource() == btEdit || id.equals("Properties"))
      editAttribute();
    else if(e.getSource() == btDelete || id.equals("Delete"))
      deleteAttributes();
    else if(e.getSource() == rbNamed)
      setRefByName(true);
    else if(e.getSource() == rbOrder)
      setRefByName(false);

    // Runs after every event so the button states reflect any selection change the action made.
    checkStatus();
  }

  /**
   * Does nothing when the pane is already in the requested mode, so listeners are notified only on
   * a real switch.
   */
  private void setRefByName(boolean bEnabled)
  {
    if(bEnabled)
    {
      // new state: refer by name
      if(!bRefByName)
      {
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel)table.getColumnModel();
        columnModel.addColumn(nameColumn);
        // addColumn appends at the end, so in by-order mode, where only the alias column is left,
        // the name column lands at view index 1 and is moved back to 0.
        columnModel.moveColumn(1, 0);

        DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
        for(int i = 0; i < tableModel.getRowCount(); i++)
        {
          // Rows with a blank name take it from the alias; rows with a name write it back into the
          // variable's attribute, refilling what getAttributes blanked in by-order mode.
          RBLabel nameLabel = (RBLabel)tableModel.getValueAt(i, 0);
          if(nameLabel.getText() == null || nameLabel.getText().equals(""))
          {
            // set the name to be the same as the alias
            RBLabel aliasLabel = (RBLabel)tableModel.getValueAt(i, 1);
            nameLabel.setText(aliasLabel.getText());

            ResultVariable var = (ResultVariable) aliasLabel.getValue();
            var.setAttribute(var.getName());

            nameLabel.setValue(var);
          }
          else
            ((ResultVariable)nameLabel.getValue()).setAttribute(nameLabel.getText());
        }

        bRefByName = true;

        notifyListeners();
      }
    }
    else
    {
      // new state: refer by order
      if(bRefByName)
      {
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel)table.getColumnModel();
        // Only the view column is removed; the name cells stay in the model for a later switch
        // back.
        columnModel.removeColumn(nameColumn);

        bRefByName = false;

        notifyListeners();
      }
    }
  }

  /**
   * The linker is kept alive by the listener it registers on the variable pane, so no reference is
   * stored here.
   */
  public void linkVariablePane(RBVariablePaneNew variablePane)
  {
    new VariablePaneLinker(variablePane);
  }

  private class VariablePaneLinker
  {
    private RBVariablePaneNew variablePane;
    private Variable oldVariable;

    public VariablePaneLinker(RBVariablePaneNew variablePane)
    {
      this.variablePane = variablePane;
      // Snapshot of the variable before any change, used to restore the pane if the user declines
      // the update.
      oldVariable = variablePane.getVariable(false);

      variablePane.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          doVariableChanged();
        }
      });
    }

    /**
     * The flag is saved first because loadAttributes clears it; rows are replaced by copies of
     * themselves with tracking off, so the addAttribute calls inside do not mark the list as
     * changed.
     */
    private void doVariableChanged()
    {
      boolean attributesChanged = RBDataAttributePane.this.attributesChanged;

      LinkedList clonedAttributes = new LinkedList();
      ResultVariable result = null;
      ResultVariable clonedResult = null;

      for(Iterator i = getAttributes().iterator(); i.hasNext();)
      {
        result = (ResultVariable)i.next();
        clonedResult = (ResultVariable)result.clone();

        clonedAttributes.add(clonedResult);
      }

      if(clonedAttributes.size() > 0)
      {
        trackAttributesChanged = false;
        loadAttributes(clonedAttributes);
        trackAttributesChanged = true;
      }

      updateResultSet(attributesChanged);
    }

    /**
     * Asks for confirmation only when the user had edited rows and the new result set has results;
     * declining restores the old variable with notification off, so doVariableChanged is not
     * re-entered, and returns false.
     */
    private boolean updateResultSet(boolean attributesChanged)
    {
      ResultSetVariable variable = (ResultSetVariable)variablePane.getVariable(false);

      boolean newVariableHasAttributes = variable != null && variable.getResults().size() > 0;

      if(attributesChanged && newVariableHasAttributes)
      {
        int result = RBOptionPane.showConfirmDialog(
            parent,
            "This operation will replace the columns already entered.<br>Do you wish to continue?",
            "Confirm Column Update",
            JOptionPane.YES_NO_OPTION);

        if(result != JOptionPane.YES_OPTION)
        {
          variablePane.setDisableNotification(true);
          variablePane.setVariable(oldVariable);
          variablePane.setDisableNotification(false);

          RBDataAttributePane.this.attributesChanged = attributesChanged;

          return false;
        }
      }

      // A new result set with results replaces the rows; otherwise the copied rows stay and the
      // saved flag is restored.
      if(newVariableHasAttributes)
        loadAttributes(variable.getResults().values());
      else
        RBDataAttributePane.this.attributesChanged = attributesChanged;

      this.oldVariable = variable;

      return true;
    }
  }

  /**
   * Add an attribute to the table.
   */
  private void newAttribute()
  {
    // The frame gets a null attribute, meaning a new one; isChanged is read as soon as the
    // constructor returns.
    RBDataAttributeFrame attrFrame =
      new RBDataAttributeFrame(parent, null, dataType, contentType, cause, globalList, localList, tcon, this);

    if(attrFrame.isChanged())
    {
      // add the new attribute
      addAttribute(attrFrame.getAttribute());
    }
  }
  /**
   * Edit an attribute in the table.
   */
  private void editAttribute()
  {
    // Does nothing without a selection; with several rows selected it edits the lowest selected
    // index.
    RBTableModel model = (RBTableModel)table.getModel();
    int row = table.getSelectedRow();

    if(row >= 0)
    {
      RBLabel label = (RBLabel)model.getValueAt(row, 0);
      DataAttribute attr = (DataAttribute) label.getValue();

      // The frame edits the row's own attribute object, and modifyAttribute then rebuilds the
      // cells from it.
      RBDataAttributeFrame attrFrame =
        new RBDataAttributeFrame(parent, attr, dataType, contentType, cause, globalList, localList, tcon, this);
      if(attrFrame.isChanged())
      {
        // update the selected row
        modifyAttribute(attr);
      }
    }
  }
  /**
   * Modify the attribute in the list
   */
  public void modifyAttribute(DataAttribute attr)
  {
    // Writes over the currently selected row cell by cell, so callers must have the target row
    // selected.
    RBTableModel model = (RBTableModel)table.getModel();
    int row = table.getSelectedRow();

    Vector data = getDataVector(attr);
    for(int i = 0; i < data.size(); i++)
      model.setValueAt(data.get(i), row, i);
    notifyListeners();
  }
  /**
   * Delete attributes from the table.
   */
  private void deleteAttributes()
  {
    // The count is taken from the first selection; each pass removes the lowest selected row, and
    // the table shifts the remaining selection down, so rows 1 and 3 are removed as 1 and then 2.
    RBTableModel model = (RBTableModel)table.getModel();
    int[] rows = table.getSelectedRows();
    for(int i = 0; i < rows.length; i++)
      model.removeRow(table.getSelectedRow());

    // make sure to repaint so the prompt shows correctly
    int rowCount = table.getRowCount();
    if(rowCount == 0)
      repaint();

    notifyListeners();
  }
  /**
   * Add an attribute to the list.
   */
  public void addAttribute(DataAttribute attr)
  {
    // A null row vector, from a reserved variable, is dropped with no notification.
    RBTableModel model = (RBTableModel)table.getModel();
    Vector data = getDataVector(attr);

    if(data != null)
    {
      boolean duplicateFound = false;
      int rowCount = table.getRowCount();
      // Every row matching by sameAttribute is replaced in place and selected; removing and
      // inserting keeps rowCount valid through the loop.
      for(int i = 0; i < rowCount; i++)
      {
        DataAttribute rowAttr = (DataAttribute) ((RBLabel)model.getValueAt(i, 0)).getValue();

        if(sameAttribute(attr, rowAttr))
        {
          // replace the old attribute
          model.removeRow(i);
          model.insertRow(i, data);
          table.setRowSelectionInterval(i, i);

          duplicateFound = true;
        }
      }

      if(!duplicateFound)
      {
        model.addRow(data);
        rowCount = table.getRowCount();
        table.setRowSelectionInterval(rowCount - 1, rowCount - 1);

        // make sure to repaint so that the prompt is cleared
        if(rowCount == 1)
          repaint();
      }

      notifyListeners();
    }
  }
  /**
   * Types 0, 1 and 4 compare ResultVariables by attribute in by-name mode and by alias name
   * otherwise; LDAP and DAV types compare by name. Casts assume the attribute class that belongs
   * to dataType.
   */
  private boolean sameAttribute(DataAttribute attr1, DataAttribute attr2)
  {
    if(dataType == 0 || dataType == 1 || dataType == 4)
    {
      ResultVariable cast1 = (ResultVariable) attr1;
      ResultVariable cast2 = (ResultVariable) attr2;

      // compare by alias when referencing by order, by attribute when referencing by name
      if((!bRefByName && cast1.getName().equals(cast2.getName())) || (bRefByName && cast1.getAttribute().equals(cast2.getAttribute())))
        return true;
    }
    else if(dataType == 2 || dataType == 3)
    {
      LdapAttribute cast1 = (LdapAttribute) attr1;
      LdapAttribute cast2 = (LdapAttribute) attr2;

      if(cast1.getName().equals(cast2.getName()))
        return true;
    }
    else if(dataType == 5 || dataType == 6)
    {
      DAVAttribute cast1 = (DAVAttribute) attr1;
      DAVAttribute cast2 = (DAVAttribute) attr2;

      if(cast1.getName().equals(cast2.getName()))
        return true;
    }

    return false;
  }
  /**
   * Types 0, 1 and 4 give an attribute label and an alias label that share one attribute object;
   * the other types give a name label and the raw value, with type 3 adding the operation name.
   */
  private Vector getDataVector(DataAttribute attr)
  {
    Vector data = new Vector();

    if(dataType == 0 || dataType == 1 || dataType == 4)
    {
      ResultVariable castAttr = (ResultVariable) attr;

      // don't add reserved properties
      if(castAttr.isReserved())
        return null;

      data.add(new RBLabel(castAttr.getAttribute(), RBResourceManager.getImageResource("attribute.gif"), attr));
      data.add(new RBLabel(castAttr.getName(), RBResourceManager.getImageResource("result.gif"), attr));
    }
    else if(dataType == 2)
    {
      LdapAttribute castAttr = (LdapAttribute) attr;
      data.add(new RBLabel(attr.getName(), RBResourceManager.getImageResource("attribute.gif"), attr));
      data.add(castAttr.getValue());
    }
    else if(dataType == 3)
    {
      LdapAttribute castAttr = (LdapAttribute) attr;
      data.add(new RBLabel(attr.getName(), RBResourceManager.getImageResource("attribute.gif"), attr));
      data.add(castAttr.getValue());
      data.add(getOpName(castAttr.getOp()));
    }
    else if(dataType == 5 || dataType == 6)
    {
      DAVAttribute castAttr = (DAVAttribute) attr;
      data.add(new RBLabel(attr.getName(), RBResourceManager.getImageResource("attribute.gif"), attr));
      data.add(castAttr.getValue());
    }

    return data;
  }
  /**
   * 1, 2 and 3 map to Add, Replace and Delete; any other code shows as an empty Action cell.
   */
  private String getOpName(int op)
  {
    String name = "";
    switch(op)
    {
      case 1:
        name = "Add";
        break;

      case 2:
        name = "Replace";
        break;

      case 3:
        name = "Delete";
        break;
    }

    return name;
  }
  /**
   * Create and show the popup menu.
   */
  private void addPopup(int x, int y)
  {
    JPopupMenu pMenu = new JPopupMenu();
    JMenuItem item;

    if(dataType == 0)
      item = new RBMenuItem("New Column...");
    else
      item = new RBMenuItem("New Attribute...");

    item.addActionListener(this);
    pMenu.add(item);

    item = new RBMenuItem("Delete");
    item.setEnabled(btDelete.isEnabled());
    item.addActionListener(this);
    pMenu.add(item);

    pMenu.addSeparator();

    item = new RBMenuItem("Properties");
    item.setEnabled(btEdit.isEnabled());
    item.addActionListener(this);
    pMenu.add(item);

    pMenu.show(table, x, y);
  }

  /**
   * Any selection of one or more rows enables both Edit and Delete.
   */
  private void checkStatus()
  {
    if(table.getSelectedRowCount() == 0)
    {
      btEdit.setEnabled(false);
      btDelete.setEnabled(false);
    }
    else
    {
      btEdit.setEnabled(true);
      btDelete.setEnabled(true);
    }
  }
  /**
   * True after any tracked change since the last loadAttributes call.
   */
  public boolean attributesChanged()
  {
    return attributesChanged;
  }

  /**
   * Loading an empty collection clears all rows and the changed flag.
   */
  public void resetAttributes()
  {
    Collection coll = new LinkedList();
    loadAttributes(coll);
  }
  public void loadAttributes(Collection attributes)
  {
    loadAttributes(attributes, false);
  }
  /**
   * With bReuseAliases, the current aliases are read by position and assigned in order to the
   * incoming attributes, which must then be ResultVariables and no more in number than the current
   * rows.
   */
  public void loadAttributes(Collection attributes, boolean bReuseAliases)
  {
    Iterator i = null;
    DataAttribute attr;

    LinkedList aliasList = null;
    int n = 0;
    RBLabel label = null;

    RBTableModel model = (RBTableModel)table.getModel();

    if(bReuseAliases)
    {
      aliasList = new LinkedList();

      for(n = 0; n < model.getRowCount(); n++)
      {
        label = (RBLabel)model.getValueAt(n, 1);
        aliasList.add(label.getText());
      }
    }

    n = 0;

    // Rows are cleared only after the aliases are read, since those come from the old rows.
    model.setNumRows(0);
    i = attributes.iterator();
    while(i.hasNext())
    {
      attr = (DataAttribute)i.next();
      // Attributes named "_dn" are skipped and do not use up an alias.
      if(attr instanceof ResultVariable && ((ResultVariable)attr).getAttribute().equals("_dn"))
        continue;

      // For returned columns, any attribute with an empty name switches the pane to by-order mode
      // before it is added.
      if(dataType == 0 && ((ResultVariable)attr).getAttribute().equals(""))
      {
        this.rbOrder.setSelected(true);
        setRefByName(false);
      }

      if(bReuseAliases)
      {
        ResultVariable castAttr = (ResultVariable)attr;
        castAttr.setName((String)aliasList.get(n++));
      }

      // Goes through addAttribute, so reserved entries are skipped and duplicates collapse into
      // one row.
      addAttribute(attr);
    }

    if(model.getRowCount() > 0)
      table.setRowSelectionInterval(0, 0);

    // Cleared last, because each addAttribute call above fires notifyListeners and sets the flag.
    attributesChanged = false;
  }
  /**
   * An empty table takes the new type at once; the same type, or an other-content type wrapping
   * the last type or wrapped by it, is kept without clearing rows. Any other change asks first:
   * declining restores contentType, accepting clears rows without notifying listeners.
   */
  public void setContentType(DAVContent contentType)
  {
    int response = 0;

    // only worry about this if there are some attributes in the list
    if(((DefaultTableModel)table.getModel()).getRowCount() != 0)
    {
      // nothing to do if the content type hasn't changed
      if(lastContentType == contentType)
        return;

      // if the selected content is an OtherContent, and that content references the same complex class
      // as last time then just return without removing any attributes that are in the list
      if(contentType instanceof DAVOtherContent && ((DAVOtherContent)contentType).getContentClass() == lastContentType ||
         lastContentType instanceof DAVOtherContent && ((DAVOtherContent)lastContentType).getContentClass() == contentType)
      {
        lastContentType = contentType;
        this.contentType = contentType;

        return;
      }

      response = RBOptionPane.showConfirmDialog(
        parent,
        "Switching content class will clear the list of properties to retrieve. Are you sure?",
        "Comfirm Content Class Switch",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);

      if(response != JOptionPane.YES_OPTION)
      {
        this.contentType = lastContentType;
        return;
      }

      ((DefaultTableModel)table.getModel()).setRowCount(0);
    }

    lastContentType = contentType;
    this.contentType = contentType;
  }

  public DAVContent getContentType()
  {
    return contentType;
  }
  /**
   * Get the array of attributes from this table.
   * @return the array of attributes.
   */
  public ArrayList<E> getAttributes()
  {
    ArrayList list = new ArrayList();
    DataAttribute attr;
    RBTableModel model = (RBTableModel)table.getModel();
    for(int i = 0; i < model.getRowCount(); i++)
    {
      RBLabel label = (RBLabel)model.getValueAt(i,0);
      attr = (DataAttribute) label.getValue();

      // In by-order mode this blanks the attribute on the row's own object. The value then stays
      // blank on the object until the mode returns to by-name, which refills it from the name column.
      if(dataType == 0 && !bRefByName)
      {
        ResultVariable castAttr = (ResultVariable)attr;
        castAttr.setAttribute("");
      }

      list.add(attr);
    }

    return list;
  }
  public boolean isRefByName()
  {
    return bRefByName;
  }

  public void addActionListener(ActionListener al)
  {
    listeners.add(al);
  }

  /**
   * Every kind of change, including deletes and mode switches, fires the same "add attribute"
   * command.
   */
  private void notifyListeners()
  {
    ActionListener al;

    if(trackAttributesChanged)
      attributesChanged = true;

    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "add attribute");
    for(int i = 0; i < listeners.size(); i++)
    {
      al = (ActionListener)listeners.get(i);
      al.actionPerformed(event);
    }
  }
  @Override
  public void mouseClicked(MouseEvent e) {}
  @Override
  public void mouseEntered(MouseEvent e) {}
  @Override
  public void mouseExited(MouseEvent e) {}
  /**
   * Mouse pressed event handler: selects the row under a right click, edits on double click.
   * @param e the mouse event.
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    // Modifiers are compared by equality, so a right click with any modifier key held does not
    // match; right-clicking an already selected row keeps a multiple selection for the popup.
    if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
    {
      int row = table.rowAtPoint(e.getPoint());
      if(!table.isRowSelected(row))
      {
        table.clearSelection();
        table.addRowSelectionInterval(row, row);
      }

      return;
    }

    // A double click with the left button edits the row under the selection.
    if (e.getClickCount() == 2)
      editAttribute();
  }
  /**
   * Mouse released event handler: shows the popup menu on right click.
   * @param e the mouse event.
   */
  @Override
  public void mouseReleased(MouseEvent e)
  {
    // The popup is shown on release, after mousePressed has set the selection.
    if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
      addPopup(e.getX(), e.getY());
  }

  /**
   * Drop event handler - add attributes dropped in this window.
   * @param dtde the drop event.
   */
  @Override
  public void drop(DropTargetDropEvent dtde)
  {
    // Only a single Column in the tree pane's column flavor is accepted; anything else, or a
    // failed transfer, is rejected.
    Transferable tr = dtde.getTransferable();
    RBDBTableTreePane.ColumnFlavor columnFlavor = new RBDBTableTreePane.ColumnFlavor();

    if (tr != null && dtde.isDataFlavorSupported(columnFlavor))
    {
      // get the components dropped
      try
      {
        // make sure they're columns
        Column column = (Column) tr.getTransferData(columnFlavor);
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

        // The column name is given as both constructor arguments, and addAttribute replaces any
        // row that matches it.
        Variable newAttribute = new ResultVariable(column.getName(), column.getName());
        addAttribute((DataAttribute)newAttribute);

        dtde.dropComplete(true);
        return;
      }
      catch (IOException ioe)
      {
        // ignored: the drop is rejected below
      }
      catch (UnsupportedFlavorException ufe)
      {
        // ignored: the drop is rejected below
      }
    }

    dtde.rejectDrop();
  }
  /**
   * Allow an item to be dragged in.
   * @param dtde the drag event.
   */
  @Override
  public void dragEnter(DropTargetDragEvent dtde)
  {
    // Only requests focus; drops are decided in drop.
    requestFocus();
  }
  @Override
  public void dragExit(DropTargetEvent dte) {}
  @Override
  public void dragOver(DropTargetDragEvent dtde) {}
  @Override
  public void dropActionChanged(DropTargetDragEvent dtde) {}
}
