/*
 * Builds the dialog that creates or edits a WebDAV action which reads the properties of one item.
 * The user picks a datasource, URL and content type in the connect pane, moves standard property
 * names from a category-filtered left list to a right retrieval list, and adds custom properties
 * on a second tab. The constructors call init, which builds the widgets and, when editing, reloads
 * the saved action. Content type events from the connect pane reach actionPerformed, which may
 * clear the right list and then reloads the groups and the left list. verify checks the input and
 * process writes everything into a new or existing action, with lastContentType, dav and the
 * attachment fields shared between these steps.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.Global;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.JNumericTextField;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBVariablePane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVOtherContent;
import com.dravilin.rbservice.model.effect.DAVGetAction;
import com.dravilin.rbservice.model.util.TwoWayHashMap;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RBDAVGetFrame extends RBActionDialog implements ActionListener
{
  /**
   * Header text and image name handed to the base dialog by both constructors.
   */
  private final static String topMessage = "Returns properties of a single item via WebDAV";
  private final static String bottomMessage = "Specify the URL of the desired item";
  private final static String imageID = "action_webdav_get_l.gif";
  
  private Cause cause;
  /**
   * Kept as a Window so the content switch confirmation can cast it back to JDialog or JFrame.
   */
  private Window parent;
  
  // GUI
  private JButton
    btRight, btRightAll, btLeft, btLeftAll, btAttach;
  private TsunamiConn tcon;
  private JTabbedPane tabbedPane;
  private RBVariablePaneNew setPane;
  private RBDataAttributePane attrPane;
  private RBCheckBox cbAttach;
  private LinkedList globalHash, localHash;
  /**
   * Map from datasource id to datasource, written by newDatasourceAction.
   */
  private Map<Integer, Datasource> datasources;
  private VariableHash allVariables;
  private JList leftList, rightList;
  private RBComboBox cbGroup;
  private RBDAVConnectPane connectPane;
  
  // Saved for later
  private DAVContent dav;
  /**
   * Attachment settings edited through RBDAVAttachFrame and written into the action by process.
   * The mode is 0 for get content, 1 for get content under a size limit and 2 for no content; the
   * limit is then 0, the typed limit or -1.
   */
  private ResultSetVariable attachResultSet;
  private int attachMode, attachLimit;
  /**
   * Content type the lists were last loaded for; it is set only in the connect pane branch of
   * actionPerformed and stays null before that, in which case no tooltips are shown.
   */
  private DAVContent lastContentType;

  /**
   * Both constructors do the same work and differ only in the owner type; the fields are set
   * before init because init and the panes it builds read them.
   */
  public RBDAVGetFrame(TsunamiConn tcon, Cause cause, DAVGetAction action, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, JDialog parent)
  {
    super(parent, action, topMessage, bottomMessage, imageID);
    
    this.parent = parent;
    this.tcon = tcon;
    this.action = action;
    this.cause = cause;
    this.localHash = localHash;
    this.globalHash = globalHash;
    this.allVariables = allVariables;
    
    // A null action means a new one, which only changes the title here.
    if (action == null)
      setTitle("New Get Item Properties Action");
    else
      setTitle("Get Item Properties - " + action.getName());
    
    // Sets a fixed 690 by 745 size through the utility before centering on the owner.
    ScreenSizeUtil.setComponentSize(this, 690, 745);
    setLocationRelativeTo(parent);
    
    init();
  }
  
  /**
   * Same as the JDialog constructor, for a JFrame owner.
   */
  public RBDAVGetFrame(TsunamiConn tcon, Cause cause, DAVGetAction action, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, JFrame parent)
  {
    super(parent, action, topMessage, bottomMessage, imageID);
    
    this.parent = parent;
    this.tcon = tcon;
    this.action = action;
    this.cause = cause;
    this.localHash = localHash;
    this.globalHash = globalHash;
    this.allVariables = allVariables;
    
    if (action == null)
      setTitle("New Get Item Properties Action");
    else
      setTitle("Get Item Properties - " + action.getName());
    
    ScreenSizeUtil.setComponentSize(this, 690, 745);
    setLocationRelativeTo(parent);
    
    init();
  }
  
  /**
   * Lays out the connect pane, the two-tab property area, the attachments button and the result
   * set pane from top to bottom, then shows the dialog. For a new action the lists, combo and tabs
   * stay disabled until a content type is chosen.
   */
  public void init()
  {
    // Created first because loadRightList may hand custom fields to it while editing.
    attrPane = new RBDataAttributePane<>(this, cause, globalHash, localHash, tcon, 4);
    
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));
    
    // Connect pane
    connectPane = new RBDAVConnectPane(this, bNew, tcon, cause, globalHash, localHash);
    // With no datasources the dialog is disposed before anything else is built, so the remaining
    // widget fields stay null.
    if (connectPane.getDatasourcePane().getDatasources().size() == 0)
    {
      dispose();
      return;
    }
    
    // Connect pane events are the only path by which a content type change reaches
    // actionPerformed.
    connectPane.addActionListener(this);
    panel.add(connectPane);
    panel.add(Box.createRigidArea(new Dimension(0,5)));
    
    tabbedPane = new JTabbedPane();
    
    // Middle pane (select prop)
    RBLabel label = new RBLabel("Select from:");
    cbGroup = new RBComboBox();
    cbGroup.setEditable(false);
    
    JPanel centerPane = new JPanel();
    centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));
    
    // The single-arrow buttons get wider side margins than the double-arrow ones.
    btRightAll = new JButton(">>");
    btRightAll.addActionListener(this);
    btRightAll.setMargin(new Insets(1, 1, 1, 1));
    btRight = new JButton(">");
    btRight.addActionListener(this);
    btRight.setMargin(new Insets(1, 6, 1, 6));
    btLeft = new JButton("<");
    btLeft.addActionListener(this);
    btLeft.setMargin(new Insets(1, 6, 1, 6));
    btLeftAll = new JButton("<<");
    btLeftAll.addActionListener(this);
    btLeftAll.setMargin(new Insets(1, 1, 1, 1));
    
    centerPane.add(btRightAll);
    centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
    centerPane.add(btRight);
    centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
    centerPane.add(btLeft);
    centerPane.add(Box.createRigidArea(new Dimension(0, 10)));
    centerPane.add(btLeftAll);
    
    // Must run before the scroll panes below wrap leftList and rightList, which are null until
    // then.
    initLists();
    
    JScrollPane leftScroll = new JScrollPane(leftList);
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    topPanel.add(label);
    topPanel.add(cbGroup);
    
    JPanel leftPane = new JPanel(new BorderLayout());
    leftPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
    leftPane.add(topPanel, BorderLayout.NORTH);
    leftPane.add(leftScroll, BorderLayout.CENTER);
    // Screens taller than 800 pixels get 270-pixel list panes; smaller ones get 130.
    if(Global.resolution.height > 800)
      leftPane.setPreferredSize(new Dimension(300, 270));
    else
      leftPane.setPreferredSize(new Dimension(300, 130));
    
    JScrollPane rightScroll = new JScrollPane(rightList);
    label = new RBLabel("Properties to retrieve:");
    
    JPanel rightPane = new JPanel(new BorderLayout());
    rightPane.add(label, BorderLayout.NORTH);
    rightPane.add(rightScroll, BorderLayout.CENTER);
    if(Global.resolution.height > 800)
      rightPane.setPreferredSize(new Dimension(300, 270));
    else
      rightPane.setPreferredSize(new Dimension(300, 130));
    
    JPanel mainPane = new JPanel();
    mainPane.add(leftPane);
    mainPane.add(centerPane);
    mainPane.add(rightPane);
    
    JPanel customPanel = new JPanel(new BorderLayout());
    customPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    customPanel.add(attrPane, BorderLayout.CENTER);
    
    // Tab 0 holds the standard fields and tab 1 the custom fields; actionPerformed enables and
    // disables them by these indices.
    tabbedPane.addTab("Standard Fields", mainPane);
    tabbedPane.addTab("Custom Fields", customPanel);
    
    panel.add(tabbedPane);
    panel.add(Box.createRigidArea(new Dimension(0,5)));
    
    JPanel attachPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    btAttach = new JButton("Attachments...");
    btAttach.addActionListener(this);
    attachPanel.add(btAttach);
    panel.add(attachPanel);
    
    // Result set variable pane offering "webDAVResult" as the default name.
    setPane = new RBVariablePaneNew(this, globalHash, localHash, allVariables, 1, true, "webDAVResult", "Properties Result Set");
    JPanel tfPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    RBLabel setLabel = new RBLabel("Properties Set: ");
    tfPanel.add(setLabel);
    tfPanel.add(setPane);
    
    panel.add(tfPanel);
    panel.add(Box.createRigidArea(new Dimension(0,4)));
    
    // Set everything based on old action
    if (!bNew)
    {
      // Restores the connect settings and result set first, then fills the combo before the left
      // list because loadLeftList reads the selected group from cbGroup; loadRightList reads the
      // saved action's result set.
      DAVGetAction castAction = (DAVGetAction)action;

      connectPane.setDatasource(castAction.getDatasource());
      connectPane.setAbsolute(castAction.isAbsolute());
      connectPane.setURL(castAction.getURL());
      connectPane.setContentType(castAction.getContentType());
      setPane.setVariable(castAction.getResultSet());
      
      loadGroups(castAction.getContentType());
      loadLeftList(castAction.getContentType());
      loadRightList(castAction.getContentType());
      
      // Copied so the attachment dialog opens with the saved values and process writes them back
      // unchanged if the user never opens it.
      dav = castAction.getContentType();
      attachResultSet = castAction.getAttachResultSet();
      attachMode = castAction.getAttachContentMode();
      attachLimit = castAction.getAttachContentLimit();
    }
    else
    {
      // New action: nothing can be chosen until the connect pane reports a content type.
      leftList.setEnabled(false);
      rightList.setEnabled(false);
      tabbedPane.setEnabled(false);
      cbGroup.setEnabled(false);
    }
    
    // From here on a group change reloads the left list through actionPerformed.
    cbGroup.addActionListener(this);
    
    getContentPane().add(panel, BorderLayout.CENTER);
    setVisible(true);
  }
  
  /**
   * Both lists get a DefaultListModel; the rest of the class casts getModel to that type, so it
   * must not be replaced.
   */
  private void initLists()
  {
    // Same cell renderer for both lists
    DefaultListModel model = new DefaultListModel();
    leftList = new JList(model);
    
    model = new DefaultListModel();
    rightList = new JList(model);
    
    // One renderer serves both lists; it builds a new label per cell, casts each value to String,
    // colors selected cells and sets the tooltip from getToolTipTextForProperty.
    DefaultListCellRenderer renderer = new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // Hilite cell for selected field
        JLabel label = null;
        
        label = new JLabel((String)value);
        label.setForeground(Color.black);
        label.setFont(RelationshipBuilder.labelFont);
        
        label.setOpaque(true);
        label.setToolTipText(RBDAVGetFrame.this.getToolTipTextForProperty(label.getText()));
        
        if(isSelected)
        {
          label.setBackground(RelationshipBuilder.hiColor);
          label.setText(label.getText());
        }
        else 
          label.setBackground(Color.white);
        
        return label;
      }
    };
    
    leftList.setCellRenderer(renderer);
    // Any selection change recomputes which arrow buttons are enabled.
    leftList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent lse)
      {
        RBDAVGetFrame.this.checkButtons();
      }
    });
    
    MouseListener leftMouseListener = new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A double click moves items only when the ">" button is enabled, so it follows the same
        // rules as the button.
        if(e.getClickCount() == 2 && btRight.isEnabled())
        {
          RBDAVGetFrame.this.moveOneRight();
        }
      }
    };
    
    leftList.addMouseListener(leftMouseListener);
        
    rightList.setCellRenderer(renderer);
    rightList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent lse)
      {
        RBDAVGetFrame.this.checkButtons();
      }
    });
    
    MouseListener rightMouseListener = new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A double click removes items only when the "<" button is enabled.
        if(e.getClickCount() == 2 && btLeft.isEnabled())
        {
          RBDAVGetFrame.this.moveOneLeft();
        }
      }
    };
    
    rightList.addMouseListener(rightMouseListener);
  }
  
  // Get alias name and/or actual property name
  private String getToolTipTextForProperty(String key)
  {
    if (lastContentType != null)
    {
      String actualMapping = (String)lastContentType.getAllContent().get(key);
      
      if (actualMapping == null)
        return key;
      
      if (lastContentType.getPrefixMap().get(actualMapping.substring(0,2)) != null)
        return (String)lastContentType.getPrefixMap().get(actualMapping.substring(0,2)) + actualMapping.substring(2);

      return actualMapping;
    }
    
    return null;
  }
  
  /**
   * Fills the right list from the saved action's result set, so it only applies when editing.
   * Reserved results are skipped; a result whose property name appears in the content map is
   * listed under its display name, and all others are gathered as custom fields for the second
   * tab.
   */
  private void loadRightList(DAVContent dav)
  {
    String attrVal = null;
    ArrayList customFields = new ArrayList();
    DefaultListModel model = (DefaultListModel)(rightList.getModel());
    model.clear();
        
    TwoWayHashMap map = dav.getAllContent();
    
    Iterator i = ((DAVGetAction)action).getResultSet().getResults().values().iterator();
    
    // Search for any attributes that are not part of the default but were saved
    while (i.hasNext())
    {
      ResultVariable result = (ResultVariable)i.next();
      
      // Skip reserved results
      if (result.isReserved())
        continue;
      
      attrVal = result.getAttribute();

      // Reverse lookup from property name to display name; the map is read the other way, display
      // name to property name, in process and the tooltip code.
      String attrName = (String)map.getKey(attrVal);

      if (attrName != null)
        model.addElement(attrName);
      else
      {
        // Custom field
        String humanReadableName = null;
        attrName = result.getAttribute();
        
        if (humanReadableName == null)
          humanReadableName = attrName;
        
        // Make the actual property name the attribute
        result.setAttribute(humanReadableName);
        
        customFields.add(result);
      }
    }
    
    // The custom pane is touched only when at least one custom field was found.
    if (customFields.size() > 0)
      attrPane.loadAttributes(customFields);
  }
  
  /**
   * Lists the property names of the selected category in alphabetical order, for example "Size"
   * and "Author" become "Author", "Size", then selects the first and updates the buttons. The list
   * stays empty for a null content type or when no group is selected.
   */
  private void loadLeftList(DAVContent dav)
  {
    String key;
    HashMap fieldHash = null;
    DefaultListModel model = (DefaultListModel)(leftList.getModel());
    model.clear();
    
    // Use category as selection
    String category;
    // Other content whose content class is itself other content has no standard fields; only
    // custom fields apply, and the same test is repeated in loadGroups, actionPerformed and
    // process.
    if (dav == null || (dav instanceof DAVOtherContent && ((DAVOtherContent)dav).getContentClass() instanceof DAVOtherContent))
      return;
    
    category = (String)cbGroup.getSelectedItem();
    if (category == null)
      return;
    
    // Per-category map whose keys are the display names.
    fieldHash = dav.getContent(category);
    
    LinkedList propList = new LinkedList(fieldHash.keySet());
    Collections.sort(propList);
    
    Iterator i = propList.iterator();
    while(i.hasNext())
    {
      key = (String)i.next();
      model.addElement(key);
    }
    
    leftList.setSelectedIndex(0);
    checkButtons();
  }
  
  private void loadGroups(DAVContent dav)
  {
    // The listener is detached while the combo is refilled, since removing and adding items fires
    // action events that would reload the left list halfway through.
    cbGroup.removeActionListener(this);
    cbGroup.removeAllItems();
    
    // The custom-only case leaves the combo empty but still reattaches the listener.
    if (dav == null || (dav instanceof DAVOtherContent && ((DAVOtherContent)dav).getContentClass() instanceof DAVOtherContent))
    {
      cbGroup.addActionListener(this);
      return;
    }
    
    Iterator i = dav.getCategories().iterator();
    while (i.hasNext())
    {
      String group = (String)i.next();
      cbGroup.addItem(group);
    }
    
    cbGroup.addActionListener(this);
  }
  
  /**
   * Dispatches on the event source: the four arrow buttons, the connect pane, the attachments
   * button and the group combo.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == btRightAll)
    {
      DefaultListModel lmodel = (DefaultListModel)(leftList.getModel());
      DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
      
      // Copies every left item not yet on the right; the left list is never reduced, so the right
      // list can collect names from several categories.
      Object[] objs = lmodel.toArray();
      
      for(int i=0; i<objs.length; i++)
      {
        String str = (String)objs[i];
        if(!rmodel.contains(str))
          rmodel.addElement(str);
      }
      
      checkButtons();
    }
    else if(event.getSource() == btRight)
      moveOneRight();
    else if(event.getSource() == btLeft)
      moveOneLeft();
    else if(event.getSource() == btLeftAll) 
    {
      // Clears the whole retrieval list.
      DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
      rmodel.clear();
      checkButtons();
    
    }
    else if(event.getSource() == connectPane)
    {
      // When the right list is empty the switch happens without asking. Otherwise it returns early
      // for the same content type, or when one type is other content wrapping the other, because
      // the chosen names still apply; in those cases lastContentType and the enabled states stay
      // as they were.
      dav = connectPane.getContentType();

      // Ask for verification about switching to other content
      if (((DefaultListModel)rightList.getModel()).getSize() != 0)
      {
        if(lastContentType == dav)
          return;

        /**
         * Don't delete the rmodel values if the other content is set with
         * a content class that is currently set in the rightList
         */
        if ((dav instanceof DAVOtherContent && ((DAVOtherContent)dav).getContentClass() == lastContentType) ||
            (lastContentType instanceof DAVOtherContent && ((DAVOtherContent)lastContentType).getContentClass() == dav))
          return;
        
        int response = 0;
        if (parent instanceof JDialog)
          response = RBOptionPane.showConfirmDialog((JDialog)parent, "Switching content class will clear the list of properties to retrieve. Are you sure?", "Comfirm Content Class Switch", RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
        else
          response = RBOptionPane.showConfirmDialog((JFrame)parent, "Switching content class will clear the list of properties to retrieve. Are you sure?", "Comfirm Content Class Switch", RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
        
        // Any answer other than Yes puts the previous content type back in the connect pane and
        // keeps the chosen properties.
        if (response != RBOptionPane.YES_OPTION)
        {
          connectPane.setContentType(lastContentType);
          return;
        }
          
        ((DefaultListModel)rightList.getModel()).clear();
      }
      
      // Recorded only after the switch is accepted, so a refused switch keeps the old type for
      // comparisons and tooltips.
      lastContentType = dav;
      
      // No content type disables the lists and both tabs.
      if (dav == null)
      {
        cbGroup.setEnabled(false);
        leftList.setEnabled(false);
        rightList.setEnabled(false);
        tabbedPane.setEnabledAt(0, false);
        tabbedPane.setEnabledAt(1, false);
        tabbedPane.setEnabled(false);
      }
      else
      {
        // Only custom fields if other content
        if (dav instanceof DAVOtherContent && ((DAVOtherContent)dav).getContentClass() instanceof DAVOtherContent)
        {
          cbGroup.setEnabled(false);
          leftList.setEnabled(false);
          rightList.setEnabled(false);
          tabbedPane.setEnabledAt(0, false);
          tabbedPane.setEnabledAt(1, true);
          tabbedPane.setEnabled(true);
          btAttach.setEnabled(false);
        }
        else
        {
          cbGroup.setEnabled(true);
          leftList.setEnabled(true);
          rightList.setEnabled(true);
          tabbedPane.setEnabledAt(0, true);
          tabbedPane.setEnabledAt(1, true);
          tabbedPane.setEnabled(true);
          btAttach.setEnabled(true);
        }
      }
      
      // Only the groups and the left list are reloaded; the right list keeps whatever survived the
      // switch.
      loadGroups(dav);
      loadLeftList(dav);
    }
    else if(event.getSource() == btAttach)
    {
      // The constructor shows the dialog; the values are copied back only when it reports that it
      // was closed with OK after passing its checks.
      RBDAVAttachFrame attachFrame = new RBDAVAttachFrame(this, attachResultSet, attachMode, attachLimit);
      
      if (attachFrame.isChanged())
      {
        // An unchecked attachment box yields null here, which turns attachments off.
        attachResultSet = attachFrame.getResultSet();
        attachMode = attachFrame.getContentMode();
        
        // For example, mode 1 with "5000" typed stores 5000, mode 0 stores 0 and mode 2 stores -1.
        if(attachMode == 0)
          attachLimit = 0;
        else if (attachMode == 1)
          attachLimit = attachFrame.getContentLimit();
        else
          attachLimit = -1;
      }
    }
    else if (event.getSource() == cbGroup)
      loadLeftList(connectPane.getContentType());
  }
  
  /**
   * ">" is enabled only when the lead selected left item is not already on the right, so selecting
   * "Author" after moving it disables ">". "<" is enabled whenever the right list has a selection;
   * ">>" and "<<" are never changed here.
   */
  private void checkButtons()
  {
    DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());

    int index = leftList.getSelectedIndex();
    
    btRight.setEnabled(false);
    if(index >= 0)
    {
      String str = (String)leftList.getSelectedValue();
      if(!rmodel.contains(str))
        btRight.setEnabled(true);
    }
    
    index = rightList.getSelectedIndex();
    if(index < 0)
      btLeft.setEnabled(false);
    else
      btLeft.setEnabled(true);
  }
  
  /**
   * Adds each selected left value that is not yet present, so the right list never holds
   * duplicates, and leaves the left list unchanged.
   */
  private void moveOneRight()
  {
    DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
    Object[] objs = leftList.getSelectedValues();
    
    for (int i = 0; i < objs.length; i++)
    {
      String str = (String)objs[i];
      if (!rmodel.contains(str))
        rmodel.addElement(str);
    }
    
    checkButtons();
  }
  
  /**
   * Removes each selected value from the right list by equality.
   */
  private void moveOneLeft()
  {
    DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
    
    Object[] objs = rightList.getSelectedValues();
    
    for (int i = 0; i < objs.length; i++)
    {
      String str = (String)objs[i];
      rmodel.removeElement(str);
    }
    
    checkButtons();
  }
  
  /**
   * Asks the mediator for a new datasource and records it under its id; a null result is returned
   * without touching the map.
   */
  private Datasource newDatasourceAction()
  {
    Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
    if(ds == null)
      return null;
    
    datasources.put(ds.getId(), ds);
    return ds;
  }
  
  /**
   * Gathers the connect settings, resets the result set, and creates the action or updates the
   * existing one. It then adds the custom properties with their prefixes shortened, followed by
   * the standard ones from the right list.
   */
  protected void process(String name)
  {
    // Gather information
    Datasource ds = connectPane.getDatasource();
    
    DynamicString url = connectPane.getURL();
    boolean bAbsolute = connectPane.isAbsolute();
    DAVContent contentType = connectPane.getContentType();
    // Custom-only content has no attachments, so any attachment set is dropped.
    if (contentType instanceof DAVOtherContent && ((DAVOtherContent)contentType).getContentClass() instanceof DAVOtherContent)
      attachResultSet = null;
    
    // Right list is the retrieval list
    DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
    
    ResultSetVariable resultSet = (ResultSetVariable)setPane.getVariable(false);
    // One row per item; the old results are cleared so a re-save does not keep stale entries, and
    // reserved results are added back only for an assigned set.
    resultSet.setAllowMultipleRows(false);
    resultSet.getResults().clear();
    
    if (resultSet.isAssigned())
      resultSet.addReservedResults();
    
    if(bNew)
      action = new DAVGetAction(name, ds, url, bAbsolute, contentType, resultSet, attachResultSet, attachMode, attachLimit);
    else
    {
      DAVGetAction castAction = (DAVGetAction)action;
      
      castAction.setDatasource(ds);
      castAction.setURL(url);
      castAction.setAbsolute(bAbsolute);
      castAction.setContentType(contentType);
      castAction.setResultSet(resultSet);
      castAction.setAttachResultSet(attachResultSet);
      castAction.setAttachContentMode(attachMode);
      castAction.setAttachContentLimit(attachLimit);
    }
    
    ResultVariable result = null;
    
    // Transfer result sets, prepend _ and remove spaces
    String str;
    
    HashMap attrHash = new HashMap<String, String>();
    
    // For each custom property, the first prefix-map value it starts with is replaced by that
    // value's key, the reverse of the tooltip mapping. With "ab" mapped to "urn:x:", "urn:x:title"
    // is stored as "abtitle". If several prefixes match, the key set's iteration order decides
    // which one is used.
    Iterator i = attrPane.getAttributes().iterator();
    while (i.hasNext())
    {
      result = (ResultVariable)i.next();
      
      // Replace a known namespace prefix with its short key
      String xmlName = null;
      
      String propKey = result.getAttribute();
      
      Set keySet = contentType.getPrefixMap().keySet();
      Iterator keyIter = keySet.iterator();
      while(keyIter.hasNext())
      {
        String key = (String)keyIter.next();
        String prefix = (String)contentType.getPrefixMap().get(key);
        
        if(propKey.startsWith(prefix))
        {
          propKey = propKey.substring(prefix.length(), propKey.length());
          xmlName = key + propKey;
          
          break;
        }
      }
      
      if (xmlName == null)
        xmlName = propKey;
      
      // A new result keyed by the shortened name keeps the user's alias.
      result = new ResultVariable(xmlName, result.getName());
      
      resultSet.addResult(result);
      // Records the custom property names so standard properties with the same name are skipped
      // below.
      attrHash.put(xmlName, result.getName());
    }
    
    // Standard properties are added only when the content type has standard fields.
    if(!((contentType instanceof DAVOtherContent) && ((DAVOtherContent)contentType).getContentClass() instanceof DAVOtherContent))
    {
      // Maps display name to property name for the content type last reported by the connect pane
      // or restored when editing.
      HashMap fieldHash = dav.getAllContent();
      str = null;
        
      for(int index = 0; index < rmodel.getSize(); index++)
      {
        str = (String)rmodel.elementAt(index);
        
        // The alias is the display name without spaces and with a leading underscore, for example
        // "Last Modified" becomes "_LastModified".
        result = new ResultVariable((String)fieldHash.get(str), removeSpaces(str));
        
        // A custom entry wins over a standard one for the same property name.
        if(!attrHash.containsKey(result.getAttribute()))
          resultSet.addResult(result);
      }
    }
  }
  
  /**
   * Checks the connect pane, the result set variable, that at least one property is chosen in
   * either tab, and that the custom aliases and names are unique. A clash between a custom and a
   * standard property is not rejected here; process drops the standard one.
   */
  protected boolean verify()
  {
    DefaultListModel rmodel = (DefaultListModel)(rightList.getModel());
    ArrayList attributes = attrPane.getAttributes();
    
    if(!connectPane.verify())
      return false;
    
    Object var = setPane.getVariable(true);
    if (var == null)
      return false;

    // Make sure the user has selected at least one field
    if(rmodel.getSize() == 0 && attributes.size() == 0)
    {
      RBOptionPane.showMessageDialog(this, "At least one property needs to be added to retrieval list", "Insufficient Properties", RBOptionPane.ERROR_MESSAGE); 
      return false;
    }

    // Make sure property alias and name are unique
    HashSet aliasSet = new HashSet();
    HashSet attrSet = new HashSet();
    Iterator i = attributes.iterator();
    
    while (i.hasNext())
    {
      // The first repeated alias or name is reported and stops the check; for example, two custom
      // rows both aliased "size" fail on the second one.
      ResultVariable result = (ResultVariable)i.next();
      
      if (aliasSet.contains(result.getName()))
      {
        RBOptionPane.showMessageDialog(this, "The custom property alias '" + result.getName() + "' is a duplicate entry.", "Duplicate Alias Error", RBOptionPane.ERROR_MESSAGE); 
        return false;
      }
      
      if (attrSet.contains(result.getAttribute()))
      {
        RBOptionPane.showMessageDialog(this, "The custom property name '" + result.getAttribute() + "' is a duplicate entry.", "Duplicate Property Error", RBOptionPane.ERROR_MESSAGE); 
        return false;
      }
      
      aliasSet.add(result.getName());
      attrSet.add(result.getAttribute());
    }
    
    return true;
  }
  
  protected String getDefaultName()
  {
    return "Get WebDAV item properties";
  }
  
  /**
   * Removes only literal space characters, not tabs, and prepends an underscore; "Content Type"
   * becomes "_ContentType".
   */
  private String removeSpaces(String source)
  {
    Pattern pattern = Pattern.compile(" ");
    Matcher matcher = pattern.matcher(source);
    String replaced = matcher.replaceAll("");
    
    return "_" + replaced;
  }
  
  /**
   * Dialog that decides whether attachment properties are retrieved, into which result set, and
   * whether their content is fetched in full, under a byte limit or not at all. As an inner class
   * it reuses the outer dialog's variable lists.
   */
  class RBDAVAttachFrame extends RBDialog implements ActionListener
  {
    private ResultSetVariable rs;
    private int contentMode, contentSizeLimit;
    
    // GUI
    private RBLabel label, byteLabel;
    private JButton btOk, btCancel;
    private RBCheckBox cbAttach;
    private RBVariablePane attachPane;
    /**
     * bChanged turns true only after OK passes verify; Cancel or any other close leaves it false.
     * bNew is true when no attachment set existed before.
     */
    private boolean bChanged, bNew;
    private RBRadioButton rbGetContent, rbLimitContent, rbNoContent;
    private JNumericTextField tfLimit;
    
    /**
     * The fields are set before init, which reads them; checkStatus must follow init because it
     * uses the widgets, and the dialog is shown last.
     */
    RBDAVAttachFrame(JDialog parent, ResultSetVariable rs, int contentMode, int contentSizeLimit)
    {
      super(parent, "Attachment Properties", true);
      
      this.rs = rs;
      this.contentMode = contentMode;
      this.contentSizeLimit = contentSizeLimit;
      
      bNew = rs == null;
      
      setSize(500, 250);
      setLocationRelativeTo(parent);
      
      init();
      checkStatus();
      
      setVisible(true);
    }
    
    private void init()
    {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
      cbAttach = new RBCheckBox("Retrieve attachment properties");
      cbAttach.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          checkStatus();
        }
      });
      JPanel amrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      amrPanel.add(cbAttach);
      
      attachPane = new RBVariablePane(this, globalHash, localHash, allVariables, 1, "Attachments Result Set");
      
      JPanel tfPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      label = new RBLabel("Attachment Set Name: ");
      tfPanel.add(Box.createRigidArea(new Dimension(10, 0)));
      tfPanel.add(label);
      tfPanel.add(attachPane);
      
      JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
      checkPanel.add(amrPanel);
      checkPanel.add(tfPanel);
      
      panel.add(checkPanel, BorderLayout.NORTH);
      
      rbGetContent = new RBRadioButton("Get content");
      rbLimitContent = new RBRadioButton("Get content if size is less than ");
      rbNoContent = new RBRadioButton("Do not get content");
      
      ButtonGroup group = new ButtonGroup();
      group.add(rbGetContent);
      group.add(rbLimitContent);
      group.add(rbNoContent);
      
      JPanel rbPanel = new JPanel();
      rbPanel.setLayout(new BoxLayout(rbPanel, BoxLayout.Y_AXIS));
      rbPanel.setBorder(new TitledBorder("Content Options"));
      
      JPanel rbSubPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      rbSubPanel.add(rbGetContent);
      rbPanel.add(rbSubPanel);
      
      rbSubPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      tfLimit = new JNumericTextField(7);
      rbSubPanel.add(rbLimitContent);
      rbSubPanel.add(tfLimit);
      
      byteLabel = new RBLabel("bytes");
      rbSubPanel.add(byteLabel);
      rbPanel.add(rbSubPanel);
      
      rbSubPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      rbSubPanel.add(rbNoContent);
      
      rbPanel.add(rbSubPanel);
      panel.add(rbPanel, BorderLayout.CENTER);
      
      // "Get content" is the default and may be overridden by the editing branch below.
      rbGetContent.setSelected(true);
      
      JPanel btPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      
      btOk = new JButton("OK");
      btOk.addActionListener(this);
      btCancel = new JButton("Cancel");
      btCancel.addActionListener(this);
      
      btPanel.add(btOk);
      btPanel.add(btCancel);
      
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(btPanel, BorderLayout.SOUTH);
      
      // Editing
      if(!bNew)
      {
        cbAttach.setSelected(true);
        attachPane.setResult(rs);
        
        // The mode codes match getContentMode; the limit text is restored only for mode 1.
        if (contentMode == 0)
          rbGetContent.setSelected(true);
        else if (contentMode == 1)
        {
          rbLimitContent.setSelected(true);
          tfLimit.setText("" + contentSizeLimit);
        }
        else
          rbNoContent.setSelected(true);
      }
    }
    
    public void actionPerformed(ActionEvent e)
    {
      if(e.getSource() == btOk)
      {
        if(verify())
        {
          bChanged = true;
          dispose();
        }
      }
      else if(e.getSource() == btCancel)
      {
        bChanged = false;
        dispose();
      }
    }
    
    /**
     * Unchecking the box grays and disables everything under it without clearing the choices, so
     * checking it again restores them.
     */
    private void checkStatus()
    {
      if(cbAttach.isSelected())
      {
        label.setColor(Color.black);
        byteLabel.setColor(Color.black);
        attachPane.setEnabled(true);
        rbGetContent.setEnabled(true);
        rbLimitContent.setEnabled(true);
        rbNoContent.setEnabled(true);
        tfLimit.setEnabled(true);
      }
      else
      {
        label.setColor(Color.gray);
        byteLabel.setColor(Color.gray);
        attachPane.setEnabled(false);
        rbGetContent.setEnabled(false);
        rbLimitContent.setEnabled(false);
        rbNoContent.setEnabled(false);
        tfLimit.setEnabled(false);
      }
    }
    
    /**
     * An unchecked box always passes; a checked one needs a chosen result set and, in limit mode,
     * a non-empty limit.
     */
    private boolean verify()
    {
      if (!cbAttach.isSelected())
        return true;
      
      if (attachPane.getResult() == null)
      {
        RBOptionPane.showMessageDialog(this, "A valid attachment result set name must be selected.", "Invalid Result Set", RBOptionPane.ERROR_MESSAGE);
        return false;
      }

      if (rbLimitContent.isSelected() && tfLimit.getText().equals(""))
      {
        RBOptionPane.showMessageDialog(this, "A valid limit size is required for the current content setting.", "Insufficient Properties", RBOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      return true;
    }
    
    public boolean isChanged()
    {
      return bChanged;
    }
    
    /**
     * Returns null when the box is unchecked. Otherwise the chosen set is cleared and rebuilt with
     * fixed columns: href as URL, name, content-length, content-type, and content unless "Do not
     * get content" is chosen. Multiple rows are allowed, one per attachment.
     */
    public ResultSetVariable getResultSet()
    {
      ResultVariable result = null;
      
      ResultSetVariable resultSet = cbAttach.isSelected() ? (ResultSetVariable)attachPane.getResult() : null;
      
      if(resultSet != null)
      {
        resultSet.getResults().clear();
        resultSet.setAllowMultipleRows(true);
        
        if (resultSet.isAssigned())
          resultSet.addReservedResults();
        
        result = new ResultVariable("href", "URL");
        result.setComment("URL of the attachment");
        resultSet.addResult(result);
        
        result = new ResultVariable("name", "name");
        result.setComment("Name of the attachment");
        resultSet.addResult(result);
        
        result = new ResultVariable("content-length", "content-length");
        result.setComment("Length of the attachment in bytes");
        resultSet.addResult(result);

        result = new ResultVariable("content-type", "content-type");
        result.setComment("MIME type of the attachment");
        resultSet.addResult(result);

        if (!rbNoContent.isSelected())
        {
          result = new ResultVariable("content", "content");
          result.setComment("The attachment content");
          resultSet.addResult(result);
        }
      }
      
      return resultSet;
    }
    
    /**
     * Parses the typed limit; the outer dialog reads it only when the mode is 1.
     */
    public int getContentLimit()
    {
      return Integer.parseInt(tfLimit.getText());
    }
    
    /**
     * Returns 0 for get content, 1 for the size limit and 2 for no content.
     */
    public int getContentMode()
    {
      if (rbGetContent.isSelected())
        return 0;
      else if (rbLimitContent.isSelected())
        return 1;
      else
        return 2;
    }
  }
}
