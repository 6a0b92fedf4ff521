/*
 * Customizes the Swing Metal look and feel. It keeps DefaultMetalTheme but returns its own
 * highlight color for primary3. Its constructor writes fonts, colors, tree and dialog icons, the
 * split-pane divider size and button key bindings straight into the shared UIManager defaults.
 * Because those puts are global, they affect every component whose UI delegate is installed after
 * the theme is built, not only components tied to this theme.
 */
package com.dravilin.rb.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * MetalTheme class that customizes the L&F for the RelationshipBuilder.
 *
 */
public class RBMetalTheme extends DefaultMetalTheme {
    
    /**
     * Font references are read from RelationshipBuilder once, when this class is initialized, so
     * later reassignments of those fields are not seen here.
     */
    private static String      s_labelFont          = RelationshipBuilder.s_labelFont;
    	private static Font  labelFont      = RelationshipBuilder.labelFont, smallLabelFont = RelationshipBuilder.smallLabelFont; 
    /**
     * hiColor drives selection backgrounds and primary3, backColor menu selection backgrounds,
     * panelColor container backgrounds, and midColor label, border title, scroll thumb and
     * progress foregrounds.
     */
    private final Color hiColor = new Color(153,204,255), backColor = new Color(74,105,153), panelColor = new Color(221,221,221), panelLightColor = new Color(240,240,240), midColor = new Color(117,153,208), toolColor = new Color(255,255,225);
    
    /**
     * ColorUIResource marks the color as coming from the look and feel, so Swing may replace it
     * when a UI is reinstalled.
     */
    private final ColorUIResource color1 = new ColorUIResource(hiColor), color2 = new ColorUIResource(backColor);
    
    /**
     * Building an instance runs init, so UIManager changes as a side effect of construction; each
     * new instance puts the same values again.
     */
    public RBMetalTheme() {
        super();
        init();
    }
    
    /**
     * Only primary3 is overridden; every other palette entry stays as DefaultMetalTheme defines
     * it.
     */
    @Override
    public ColorUIResource getPrimary3() {
        return color1;
    }
    
    /**
     * Each put replaces the current default for that key, and only components whose UI is created
     * afterwards pick it up.
     */
    public void init() {    	
    	UIManager.put("PopupMenu.font", labelFont);
    	UIManager.put("CheckBox.font", labelFont);
    	UIManager.put("CheckBoxMenuItem.font", labelFont);
    	UIManager.put("RadioButton.font", labelFont);
    	UIManager.put("RadioButtonMenuItem.font", labelFont);
    	UIManager.put("TabbedPane.font", labelFont);
    	UIManager.put("Button.font", labelFont);
    	UIManager.put("Table.selectionBackground", hiColor);
    	UIManager.put("Tree.selectionBackground", hiColor);
    	UIManager.put("List.selectionBackground", hiColor);
        UIManager.put("List.background", Color.white);
    	UIManager.put("TextField.selectionBackground", hiColor);
    	UIManager.put("TextArea.selectionBackground", hiColor);
    	UIManager.put("TextPane.selectionBackground", hiColor);
    	UIManager.put("EditorPane.selectionBackground", hiColor);
    	UIManager.put("PasswordField.selectionBackground", hiColor);
    	UIManager.put("ComboBox.selectionBackground", hiColor);
    	UIManager.put("FormattedTextField.selectionBackground", hiColor);
        UIManager.put("Label.foreground", midColor);
        UIManager.put("TitledBorder.titleColor", midColor);
        UIManager.put("InternalFrame.activeTitleBackground", hiColor);
        UIManager.put("ToolTip.background", toolColor);
        UIManager.put("Menu.selectionBackground", backColor);
        UIManager.put("Menu.selectionForeground", Color.white);
        UIManager.put("MenuItem.selectionBackground", backColor);
        UIManager.put("MenuItem.selectionForeground", Color.white);
        UIManager.put("RadioButtonMenuItem.selectionBackground", backColor);
        UIManager.put("RadioButtonMenuItem.selectionForeground", Color.white);
        UIManager.put("CheckBoxMenuItem.selectionBackground", backColor);
        UIManager.put("CheckBoxMenuItem.selectionForeground", Color.white);
        
        UIManager.put("ScrollBar.thumb", midColor);
        
        // Icons are looked up in RBResourceManager by file name and stored as returned, including
        // the expand and collapse handles.
        UIManager.put("Tree.closedIcon", RBResourceManager.getImageResource("console_folder_closed.gif"));
        UIManager.put("Tree.openIcon", RBResourceManager.getImageResource("console_folder_open.gif"));
        UIManager.put("Tree.collapsedIcon", RBResourceManager.getImageResource("console_tree_collapse.gif"));
        UIManager.put("Tree.expandedIcon", RBResourceManager.getImageResource("console_tree_expand.gif"));
        
        UIManager.put("Panel.background", panelColor);
        UIManager.put("ScrollPane.background", panelColor);
        UIManager.put("OptionPane.background", panelColor);
        UIManager.put("RadioButton.background", panelColor);
        UIManager.put("Label.background", panelColor);
        UIManager.put("CheckBox.background", panelColor);
        UIManager.put("TabbedPane.background", panelColor);
        UIManager.put("TabbedPane.selected", panelColor);
        UIManager.put("ToolBar.background", panelColor);
        UIManager.put("Menu.background", panelColor);
        UIManager.put("MenuItem.background", panelColor);
        UIManager.put("MenuBar.background", panelColor);
        UIManager.put("RadioButtonMenuItem.background", panelColor);
        UIManager.put("CheckBoxMenuItem.background", panelColor);
        UIManager.put("Spinner.background", panelColor);
        
        UIManager.put("ProgressBar.foreground", midColor);
        
        UIManager.put("SplitPane.background", panelColor);
        // Divider width in pixels, boxed because UIManager stores objects.
        UIManager.put("SplitPane.dividerSize", new Integer(7));
        
        // Background shown for a toggle button while it is selected.
        UIManager.put("ToggleButton.select", panelLightColor);
        
        UIManager.put("MenuItem.font", labelFont);
        UIManager.put("Menu.font", labelFont);
        
        UIManager.put("OptionPane.font", labelFont);
        UIManager.put("OptionPane.errorIcon", RBResourceManager.getImageResource("dialog_error_l.gif"));
        UIManager.put("OptionPane.informationIcon", RBResourceManager.getImageResource("dialog_info_l.gif"));
        UIManager.put("OptionPane.warningIcon", RBResourceManager.getImageResource("dialog_warn_l.gif"));
        UIManager.put("OptionPane.questionIcon", RBResourceManager.getImageResource("dialog_question_l.gif"));
        
        // SPACE and ENTER both map to the pressed and released actions, so either key clicks a
        // focused button; LazyInputMap builds the map only when a button first needs it.
        UIManager.put("Button.focusInputMap", new UIDefaults.LazyInputMap(new Object[] {
                "SPACE", "pressed",
                "released SPACE", "released",
                "ENTER", "pressed",
                "released ENTER", "released"}));
    }
}
