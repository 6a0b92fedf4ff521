/*
 * A clickable section header that shows a display name beside an arrow icon, a right arrow when
 * closed and a down arrow when open. Callers switch the icon with showOpenArrow and
 * showCloseArrow; the panel only draws the state. One static mouse listener is shared by every
 * header and gives hover feedback by changing the background colour and cursor of whichever panel
 * fired the event.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

class ToolbarHeader extends JPanel
{
   /**
    * Resting colour is taken from the look and feel's list selection background, so it follows the
    * installed theme; the hover colour is a fixed RGB value.
    */
   private static final Color HEADER_NORMAL_COLOR = (Color)UIManager.get("List.selectionBackground");
   private static final Color HEADER_OVER_COLOR = new Color(165,186,206);
    
    /**
     * Holds no state of its own and works on the event source, so a single instance serves every
     * header.
     */
    private static final Listener listener = new Listener();
    private String name;
    private RBLabel labelOpen,labelClose;
    
    public ToolbarHeader(String displayName)
    {
        this.name = displayName;
        
        // Both labels are built up front with the same text; only one is attached at a time,
        // starting with the closed arrow.
        labelClose = new RBLabel(displayName, RBResourceManager.getImageResource("arrow_action_right.gif"));
        labelOpen = new RBLabel(displayName, RBResourceManager.getImageResource("arrow_action_down.gif")); 
        
        setBackground(HEADER_NORMAL_COLOR);
        setBorder( BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED) );
        addMouseListener(listener);
        
        // Preferred and maximum size are both fixed at 145 by 20 pixels so layouts cannot stretch
        // the header.
        setPreferredSize( new Dimension(145, 20));
        setMaximumSize( new Dimension(145, 20) );
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        add(labelClose);
        setToolTipText( name+" Module");        
    }
    
    public void showOpenArrow()
    {
        // Both labels are removed before one is added, so the panel holds exactly one label
        // whatever the previous state and repeated calls never stack labels.
        remove(labelClose);
        remove(labelOpen);
        add(labelOpen);
    }
    
    public void showCloseArrow()
    {
        remove(labelClose);
        remove(labelOpen);
        add(labelClose);
    }
    
    /**
     * Overrides Component.getName and returns the display name given to the constructor.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Casts the event source to JPanel, so it must only be registered on JPanel instances;
     * entering sets the hover colour and hand cursor, and leaving restores both.
     */
    static class Listener extends MouseAdapter 
    {
        public void mouseEntered(MouseEvent e) 
        {
            ((JPanel)e.getSource()).setBackground( HEADER_OVER_COLOR );
            ((JPanel)e.getSource()).setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        }
        public void mouseExited(MouseEvent e) 
        {
            ((JPanel)e.getSource()).setBackground( HEADER_NORMAL_COLOR );
            ((JPanel)e.getSource()).setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }
}
