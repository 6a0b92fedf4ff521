/*
 * Offers four toggle buttons that switch an RBFlowPane between its edit, drag, zoom-in and
 * zoom-out mouse modes. A click sets the mode on the pane, and then every button is re-synced from
 * the pane's current mode. The pane therefore decides which button shows as selected, not the
 * buttons themselves.
 */
package com.dravilin.rb.gui.diagram;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JToggleButton.ToggleButtonModel;
import javax.swing.JToolBar;

public class RBFlowPaneToolbar extends JToolBar implements ActionListener
{
    protected JToggleButton ZoomIn;
    protected JToggleButton ZoomOut;
    protected JToggleButton EditMode;
    protected JToggleButton DragMode;
    
    protected RBFlowPane pane;
    
    public RBFlowPaneToolbar( RBFlowPane pane)
    {
        // The name becomes the title of the toolbar's window when it is floated.
        super("Mouse Controls");
        this.pane = pane;
        setLayout( new FlowLayout(FlowLayout.LEFT));
        
        // Buttons are built after the pane is stored because refreshSelectedMode reads the pane's
        // mode.
        init();
    }

    protected void init()
    {
        EditMode = new JToggleButton("Edit");
        EditMode.addActionListener(this);
        add( EditMode);
        
        DragMode = new JToggleButton("Drag");
        DragMode.addActionListener(this);
        add( DragMode);
        
        ZoomIn = new JToggleButton("Zoom +");
        ZoomIn.addActionListener(this);
        add( ZoomIn);
        
        ZoomOut = new JToggleButton("Zoom -");
        ZoomOut.addActionListener(this);
        add( ZoomOut);
        
        refreshSelectedMode();
    }
    
    /**
     * Clears pressed and selected on every button, then selects only the one matching the pane's
     * mode. Any unknown mode shows as Edit.
     */
    public void refreshSelectedMode()
    {
        ((ToggleButtonModel)EditMode.getModel()).setPressed(false);
        ((ToggleButtonModel)DragMode.getModel()).setPressed(false);
        ((ToggleButtonModel)ZoomIn.getModel()).setPressed(false);
        ((ToggleButtonModel)ZoomOut.getModel()).setPressed(false);
        
        ((ToggleButtonModel)EditMode.getModel()).setSelected(false);
        ((ToggleButtonModel)DragMode.getModel()).setSelected(false);
        ((ToggleButtonModel)ZoomIn.getModel()).setSelected(false);
        ((ToggleButtonModel)ZoomOut.getModel()).setSelected(false);

        int mode = pane.getMouseMode(); 
        
        switch( mode)
        {
            case RBFlowPane.ZOOM_IN_MODE: 
                ((ToggleButtonModel)ZoomIn.getModel()).setSelected(true);
                break;
            case RBFlowPane.ZOOM_OUT_MODE:
                ((ToggleButtonModel)ZoomOut.getModel()).setSelected(true);
                break;
            case RBFlowPane.DRAG_MODE:
                ((ToggleButtonModel)DragMode.getModel()).setSelected(true);
                break;
            default:
                ((ToggleButtonModel)EditMode.getModel()).setSelected(true);
                break;
        }
    }

    /**
     * A source that matches no button leaves the mode unchanged, but the buttons are still
     * re-synced.
     */
    public void actionPerformed(ActionEvent e)
    {
        if( e.getSource() == ZoomIn)
        {
            pane.setMouseMode(RBFlowPane.ZOOM_IN_MODE);
        }
        else if( e.getSource() == ZoomOut)
        {
            pane.setMouseMode(RBFlowPane.ZOOM_OUT_MODE);
        }
        else if( e.getSource() == DragMode)
        {
            pane.setMouseMode(RBFlowPane.DRAG_MODE);
        }
        else if( e.getSource() == EditMode)
        {
            pane.setMouseMode(RBFlowPane.EDIT_MODE);
        }
        // Re-syncing overrides the toggle's own state change, so clicking the button that is
        // already active leaves it selected instead of unselecting it.
        refreshSelectedMode();
    }

}
