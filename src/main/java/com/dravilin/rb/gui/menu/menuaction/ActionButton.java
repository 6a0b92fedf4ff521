package com.dravilin.rb.gui.menu.menuaction;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * <p>A button with no edges.</p>
 */
public class ActionButton extends JButton
{
    /**
     * Instantiates a new <code>ActionButton</code>.
     *
     * @param action The action with which to bind the control.
     */
    public ActionButton (Action action)
    {
        // By default the button shows only the icon.
        this(action, false);
    }

    /**
     * Instantiates a new <code>ActionButton</code>.
     *
     * @param action The action with which to bind the control.
     * @param includeText Specifies whether or not the button should contain a text label in addition to the icon.
     */
    public ActionButton (Action action, boolean includeText)
    {
        // super(action) copies the action's name into the button text, so the text is cleared
        // afterwards when it is not wanted.
        super (action);
        init ();
		
		if (!includeText) {
			setText (null);
		}
    }

    /**
     * Instantiates a new <code>ActionButton</code>.
     *
     * @param icon The desired icon that is to be displayed in the button.
     */
    public ActionButton (ImageIcon icon) {
        super(icon);
        init ();
    }

    /**
     * Sets some basic display properties of this button.
     */
    private void init ()
    {
        // An empty border pads the button by 3 pixels at the top and bottom and 4 pixels at the
        // left and right, with no visible edge.
        setBorderPainted (false);    
        
        // every button gets its own empty border rather than sharing one with other buttons
		Border emptyEdgeBorder;
		emptyEdgeBorder = BorderFactory.createEmptyBorder(3, 4, 3, 4);
		setBorder(emptyEdgeBorder);
		
  
        // A non-opaque button lets the toolbar background show through.
        setOpaque (false);
    }
}
