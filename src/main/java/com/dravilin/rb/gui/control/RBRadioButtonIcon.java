/*
 * Combines two icons into one that paints the on icon when the button it is drawn on is selected
 * and the off icon otherwise. Its reported size is the larger of the two in each dimension, so
 * switching state does not change the size it reports. Drawn on a component that is not an
 * AbstractButton, it paints nothing.
 */
package com.dravilin.rb.gui.control;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class RBRadioButtonIcon implements Icon
    {
    private Icon onIcon;
    private Icon offIcon;
    
    public RBRadioButtonIcon( Icon onIcon, Icon offIcon )
        {
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        }
    
    public int getIconWidth( )
        {
        return Math.max( this.onIcon.getIconWidth( ), this.offIcon.getIconWidth( ) );
        }
    
    public int getIconHeight( )
        {
        return Math.max( this.onIcon.getIconHeight( ), this.offIcon.getIconHeight( ) );
        }

    public void paintIcon( Component c, Graphics g, int x, int y )
        {
        if( c instanceof AbstractButton )
            {
            AbstractButton button = (AbstractButton) c;
            if( button.isSelected( ) )
                {
                this.onIcon.paintIcon( c, g, x, y );
                }
            else
                {
                this.offIcon.paintIcon( c, g, x, y );
                }
            }
        }
    }
