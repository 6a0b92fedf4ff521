/*
 * Serves as the abstract base for diagram components, holding the selection flag, the owning pane,
 * and a popup menu whose single Remove item leads to removeObject. By default each mouse event is
 * shifted into the pane's coordinate space and handed to the pane's matching handler; subclasses
 * override the handlers they process themselves. The constructor leaves pane null, so a subclass
 * must set it before the popup, removal or any event forwarding is used.
 */
package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.gui.control.RBMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public abstract class RBVisualObject extends JComponent implements ActionListener, MouseListener, MouseMotionListener
{    
    protected static final Color KNOB_COLOR = Color.BLACK;
    /**
     * Side in pixels of the selection knobs; RBVisualNode also uses it as the smallest component
     * size.
     */
    protected static final int KNOB_SIZE = 8;

    protected RBPopupMenu popup;
    protected RBMenuItem remove;
    protected RBFlowPane pane;
    
    protected boolean selected = false;

    public RBVisualObject()
    {
        super();
        // Runs during construction, before any subclass fields are set.
        createPopup();
    }
    
    public abstract void zoom();

    public void createPopup()
    {
        popup = new RBPopupMenu();
        remove = new RBMenuItem("Remove");
        remove.addActionListener(this);
        popup.add(remove);
    }

    protected void showPopup(Point p)
    {
        if (popup == null)
        { //something has gone wrong:
            createPopup();
        }
        // p must be in pane coordinates, because the menu is shown on the pane.
        popup.show(pane, p.x, p.y);
    }

    public void select()
    {
        selected = true;
        repaint();
    }

    public void deSelect()
    {
        selected = false;
        repaint();
    }

    public boolean isSelected()
    {
        return selected;
    }

    public MouseEvent translatedEvent(MouseEvent e)
    {
        // Moves this event's point by the component's position within its parent and returns the
        // same object, so translating an event twice shifts it twice.
        e.translatePoint(this.getX(), this.getY());
        return e;
    }

    /*---------------------------------------------------------------------
	event handling functions: */

    public void actionPerformed(ActionEvent e)
    {
        // Only the Remove item triggers anything here.
        if (e.getSource() == remove)
        {
            removeObject();
        }
    }

    protected void removeObject()
    {
        pane.removeObject(this);
    }

    public void mouseClicked(MouseEvent e)
    {
        this.pane.mouseClicked(this.translatedEvent(e));
    }

    public void mouseEntered(MouseEvent e)
    {
        this.pane.mouseEntered(this.translatedEvent(e));
    }

    public void mouseExited(MouseEvent e)
    {
        this.pane.mouseExited(this.translatedEvent(e));
    }
    
    public void mousePressed(MouseEvent e)
    {
        this.pane.mousePressed(this.translatedEvent(e));
    }

    public void mouseReleased(MouseEvent e)
    {
        this.pane.mouseReleased(this.translatedEvent(e));
    }

    public void mouseDragged(MouseEvent e)
    {
        this.pane.mouseDragged(this.translatedEvent(e));
    }

    public void mouseMoved(MouseEvent e)
    {
        this.pane.mouseMoved(this.translatedEvent(e));
    }
}
