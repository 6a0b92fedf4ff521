/*
 * A borderless icon button that acts both as a click target and as a drag source for rule editing.
 * A click forwards the button's label text to the rule frame reached through the owning floating
 * toolbar. A drag wraps the button in a one-node tree, paints a ghost image, puts the node and a
 * label in the shared clipboard, and starts a move drag. When the drag ends, a successful drop
 * fires the button's action listeners, and the pressed state is then cleared without firing them
 * again.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.dnd.TransferableTreeNode;
import com.dravilin.rb.gui.rule.FloatingToolbar;
import com.dravilin.rb.gui.rule.RuleFrame;
import com.dravilin.util.TClipboard;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RBDragButton extends RBButton implements DragGestureListener,
		DragSourceListener, Transferable, Serializable {

    /**
     * The JVM-local MIME type means the object is passed by reference, so this flavor only works
     * within the same JVM.
     */
    public final static DataFlavor dragButtonFlavor = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType, "DragButton");

    protected DragSource dragSource = null;

    protected ImageIcon icon; // 普通按钮图标

    protected ImageIcon smallIcon; // 小图标，用于拖拽等处

    private BufferedImage _imgGhost; // 拖拽对象的幻影

    /**
     * Set in dragGestureRecognized as the drag origin minus the top-left of the node's bounds.
     */
    private Point _ptOffset = new Point(); // 放下标签时的坐标点和标签的区别

    private Rectangle2D _raGhost = new Rectangle2D.Float(); // 拖拽对象的虚线框

    private Rectangle2D _raCueLine = new Rectangle2D.Float(); // 提示线

    private Color _colorCueLine;

    private String labelText; // 按钮文字，点击时转发给规则窗口

    private FloatingToolbar parent;

    /**
     * With no toolbar, getRuleFrame returns null, so clicks on this button forward nothing.
     */
    public RBDragButton(final String label, String toolTip, ImageIcon icon,
            ImageIcon smallIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon) {
        this(null, label, toolTip, icon, smallIcon, rolloverIcon, pressedIcon);
    }

    /**
     * The tooltip falls back to the label when toolTip is null. The drag recognizer is registered
     * last, after the button is fully set up.
     */
    public RBDragButton(final FloatingToolbar parent, final String label,
            String toolTip, ImageIcon icon, ImageIcon smallIcon,
            ImageIcon rolloverIcon, ImageIcon pressedIcon) {
        super(icon);

        setParent(parent);
        this.icon = icon;
        this.smallIcon = smallIcon;

        this.labelText = label;
        if (toolTip != null) {
            this.setToolTipText(toolTip);
        } else {
            this.setToolTipText(label);
        }

        // Unregistering from the standard manager first keeps the tooltip from being shown by two
        // managers at once.
        ToolTipManager.sharedInstance().unregisterComponent(this);
        RBToolTipManager.sharedInstance().registerComponent(this);
        this.setVerticalTextPosition(AbstractButton.BOTTOM);
        this.setHorizontalTextPosition(AbstractButton.CENTER);

        this.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                getTopLevelAncestor().setCursor(
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                getTopLevelAncestor().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // Only an actual mouse click reaches the rule frame. A doClick after a drop goes
            // through the button model and not through this listener.
            public void mouseClicked(MouseEvent e) {
                if(getRuleFrame()!=null)
                    getRuleFrame().fireEffectActionButtonDropped(
                            getLabelText());
            }
        });

        this.setFocusPainted(false);
        this.setRolloverEnabled(true);
        // With no filled content area, no painted border and the empty paintBorder override, only
        // the icons are drawn.
        this.setContentAreaFilled(false);
        this.setBorderPainted(false);
        this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        if (pressedIcon != null)
            this.setPressedIcon(pressedIcon);
        if (rolloverIcon != null)
            this.setRolloverIcon(rolloverIcon);
        // Each button gets its own DragSource, and only ACTION_MOVE gestures start a drag.
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_MOVE, this);
    }

	private void setParent(FloatingToolbar parent) {
		this.parent = parent;
	}

	private RuleFrame getRuleFrame() {
		return parent == null ? null : parent.getRuleFrame();
	}

	public String getLabelText() {
		return labelText;
	}

	/**
	 * Left empty so that no border is drawn even if border painting is switched back on.
	 */
	protected void paintBorder(Graphics g) {
	}

	public void dragGestureRecognized(DragGestureEvent e) {
        // The button itself is the node's user object. The JTree exists only so getPathBounds can
        // measure the node.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);
        TreePath selectedTreePath = new TreePath(node.getPath());
        JTree tree = new JTree(node);

        Point ptDragOrigin = e.getDragOrigin();
        Rectangle raPath = tree.getPathBounds(selectedTreePath);
        RBTree.getSector(ptDragOrigin, raPath);
        // For example, an origin of (10, 8) with path bounds at (2, 3) gives an offset of (8, 5).
        _ptOffset.setLocation(ptDragOrigin.x - raPath.x, ptDragOrigin.y
                - raPath.y);

        // put the tree node and its label into the clipboard
        int startY;
        
        RBLabel lbl = new RBLabel(labelText, smallIcon);
        lbl.setBackground(Color.WHITE);
        // The ghost image is sized to the small icon, so smallIcon must not be null here.
        _imgGhost = new BufferedImage(smallIcon.getIconWidth(), smallIcon
                .getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2 = _imgGhost.createGraphics();
        lbl.paint(g2);
        startY = 0;
        Icon icon = lbl.getIcon();
        // The text starts after the icon and the gap, e.g. a 16-pixel icon with a 4-pixel gap
        // gives x = 20. The gradient then fades from the shadow colour there to transparent white
        // at the button's width.
        int nStartOfText = (null == icon) ? 0 : icon.getIconWidth()
                + lbl.getIconTextGap();
        g2
                .setPaint(new GradientPaint(nStartOfText, 0,
                        SystemColor.controlShadow, getWidth(), 0, new Color(
                                255, 255, 255, 0)));
        g2.fillRect(nStartOfText, 0, getWidth(), _imgGhost.getHeight());
        g2.dispose();

        ArrayList<Object> contents = new ArrayList<Object>();
        contents.add(node);
        contents.add(lbl);
        // The clipboard receives a two-element list: the tree node first, then the label.
        TClipboard.getInstance(true).setContents(contents);

        TransferableTreeNode transferable = new TransferableTreeNode(node);

        // With a null cursor, DragSource picks its default drag cursors. The small icon is used as
        // the drag image with no offset.
        dragSource.startDrag(e, null, smallIcon.getImage(), new Point(0, 0),
                transferable, this);
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		// doClick notifies the action listeners only when the drop target reported success.
		if (dsde.getDropSuccess()) {
			doClick();
		}

		// reset the pressed state without notifying the action listeners
		ActionListener[] listeners = getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			this.removeActionListener(listeners[i]);
		}

		processMouseEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 0, 0, 1,
				false));
		processMouseEvent(new MouseEvent(this, MouseEvent.MOUSE_EXITED,
				System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 0, 0, 0,
				false));

		for (int i = 0; i < listeners.length; i++) {
			this.addActionListener(listeners[i]);
		}
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Returns the button itself for any flavor, including stringFlavor.
		return this;
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor flavors[] = { DataFlavor.stringFlavor, dragButtonFlavor };
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Accepts every flavor, matching getTransferData, which never throws.
		return true;
	}

	/**
	 * Lets outside code notify this button's action listeners with an event it supplies.
	 */
	public void fire(ActionEvent e) {
		this.fireActionPerformed(e);
	}

}
