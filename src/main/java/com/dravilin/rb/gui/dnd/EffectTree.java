/*
 * Shows effect actions as a Swing tree that is both the drag source and the drop target for its
 * own rows and for dragged buttons, plus comment tooltips and an optional row-number gutter. When
 * a drag starts, the selected node goes into the shared TClipboard. dragOver and drop read that
 * node back, paint a ghost image and an insertion cue straight onto the tree, and ask the
 * TreeDnDListener whether a position may be used. A drop of a node whose user object is an
 * RBDragButton selects a row, then notifies EffectActionButtonListeners and fires the button. Any
 * other drop becomes a TreeDnDEvent that is passed to dropNode and then nodeDropped.
 * LineNumberPane numbers each node by its preorder position in the model and redraws on model,
 * expansion and viewport changes.
 */
package com.dravilin.rb.gui.dnd;

import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.StopAction;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree registers itself for every drag-and-drop, focus and autoscroll callback, so all of them
 * share the fields below instead of passing state between separate objects.
 */
public class EffectTree extends JTree implements DropTargetListener, DragGestureListener, DragSourceListener, FocusListener, Autoscroll {
	
	private JFrame parent ;
	
	// Drag and Drop
	protected TreePath selectedTreePath;
	/**
	 * Node taken from the lead selection when the drag starts; dragOver declares a local with the
	 * same name that holds the clipboard node instead.
	 */
	protected DefaultMutableTreeNode selectedNode;		
	/**
	 * Stays null when the tree is built with drag and drop disabled.
	 */
	protected DragSource dragSource;
	protected DragSourceContext dragSourceContext;
	/**
	 * Consulted by drop and dragOver; when it is null, every position is accepted and drops
	 * complete without notification.
	 */
	protected TreeDnDListener listener;
	/**
	 * Set to true when a drag starts or enters and back to false on exit, drop and drag end;
	 * disableEvents() exposes it so callers can tell a drag is under way.
	 */
	protected boolean bDisableEvents;
	/**
	 * Area covered by the last cue line, repainted through paintImmediately to erase it before a
	 * new one is drawn and after drop, exit or focus loss.
	 */
	private java.awt.geom.Rectangle2D _raCueLine = new java.awt.geom.Rectangle2D.Float();
	private Color _colorCueLine;
	/**
	 * Cursor location from the previous dragOver, so repeated events at the same point skip all
	 * redrawing.
	 */
	private java.awt.Point _ptLast = new java.awt.Point();
	/**
	 * One-shot timer, created only when drag and drop is enabled, that expands the hovered row
	 * once the cursor has rested for a second.
	 */
	private javax.swing.Timer _timerHover;
	/**
	 * Row closest to the cursor in the latest dragOver; used as the hover-expand target and as a
	 * fallback selection in dragExit.
	 */
	private TreePath _lastPath = null;
	/**
	 * Translucent drag image: built at gesture time for tree rows, built lazily in dragOver for
	 * button drags, and cleared on drop and exit.
	 */
	private java.awt.image.BufferedImage _imgGhost;
	/**
	 * Cursor position inside the ghost, subtracted from the cursor to place the image; button
	 * drags use (-25, 0) so the image sits 25 px right of the cursor.
	 */
	private java.awt.Point _ptOffset = new java.awt.Point();
	/**
	 * Last area where the ghost was drawn by hand, repainted to erase it when the platform has no
	 * native drag image.
	 */
	private java.awt.geom.Rectangle2D _raGhost = new java.awt.geom.Rectangle2D.Float();
	/**
	 * Distance in pixels from the visible edge within which autoscroll kicks in, and the step it
	 * scrolls by.
	 */
	private static int autoscrollMargin = 12;
	/**
	 * Single instance that getAutoscrollInsets refills and returns on every call.
	 */
	private java.awt.Insets autoscrollInsets = new java.awt.Insets(0, 0, 0, 0);	
	/**
	 * When true, dragOver draws an insertion line with arrow ticks above or below the target row.
	 */
	private boolean enableCueLine = false;
	private boolean enableTableDnD = false;
	
	/**
	 * Same as the full constructor with the cue line and table drag and drop turned off.
	 */
	public EffectTree(DefaultMutableTreeNode root, boolean bEnableDragAndDrop) {
		this(root, bEnableDragAndDrop, false, false);
	}
	
	public EffectTree(DefaultMutableTreeNode root, boolean bEnableDragAndDrop, boolean enableCueLine, boolean enableTableDnD) {
		super(root);
		listener = listener;
		bDisableEvents = false;
		// A non-null tip text turns on tooltip handling; the text actually shown for each row
		// comes from getToolTipText(MouseEvent).
		this.setToolTipText("");
                
                this.enableCueLine = enableCueLine;
                this.enableTableDnD = enableTableDnD;
		
		// When false, no drag source, drop target or hover timer is created.
		if (bEnableDragAndDrop) {
			this.addFocusListener(this);
			dragSource = DragSource.getDefaultDragSource();
			// The default recognizer reports mouse drag gestures on this tree to
			// dragGestureRecognized.
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
			dgr.setSourceActions(dgr.getSourceActions() & ~ 4);
			// Constructing a DropTarget with a component attaches it to that component, so no
			// reference needs to be kept.
			DropTarget dropTarget = new DropTarget(this, this);
			this.putClientProperty("JTree.lineStyle", "Angled");		
			_colorCueLine = Color.black;
			_timerHover = new javax.swing.Timer(1000, new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Expands only a collapsed path, so a row the user has already expanded is
					// left alone.
					if (_lastPath != null && isCollapsed(_lastPath))
						expandPath(_lastPath);
				}
			});
			// Non-repeating, so each restart from dragOver yields at most one expansion after the
			// cursor stops.
			_timerHover.setRepeats(false);		
		}		
		ToolTipManager.sharedInstance().registerComponent(this);
	}
        
        /**
         * Every tooltip on the tree uses the icon-and-table layout below.
         */
        public JToolTip createToolTip() {
            return new LabelToolTip(this);
        }

        /**
         * Wraps the tip in an HTML table whose first cell is a blank spacer; paint then draws the
         * comment icon over that spacer.
         */
        public class LabelToolTip extends JToolTip{ 
            private static final int MAX_WIDTH = 260;
            /**
             * Height of the icon cell, which keeps one-line tips tall enough for the icon.
             */
            private static final int MIN_HEIGHT = 19;
            private static final int ICON_CELL_WIDTH = 22;
            private static final int MARGIN = 5;
            private static final int ICON_OFFSET_X = 4;
            private static final int ICON_OFFSET_Y = 2;
            private Icon tipIcon;
        
            public LabelToolTip(javax.swing.JComponent component) {
                this.setComponent(component);
                tipIcon = com.dravilin.rb.gui.RBResourceManager.getImageResource("comment_blue.gif");
            }
                            
            /**
             * Width is measured before escaping, so entities do not inflate it. The cap is tested
             * on the text width alone: text 100 px wide gives 127, text 300 px wide gives 260, and
             * longer text wraps inside the table.
             */
            public void setTipText(String text) {
                String tipText = "Comments: \"" + text + "\"";
                FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
                int stringWidth = fontMetrics.stringWidth(tipText);
                int proposedWidth = stringWidth + ICON_CELL_WIDTH + MARGIN;
                int width;
                if (stringWidth > MAX_WIDTH) {
                    width = MAX_WIDTH;
                } else {
                    width = proposedWidth;
                }
                // Escaping makes markup characters inside a comment show literally instead of
                // being read as HTML.
                tipText = encodeHTMLChars(tipText);
                super.setTipText("<html>"
                        + "   <table cellspacing=\"0\" cellpadding=\"0\" width=\""+ width +"\">"
                        + "       <tr>"
                        + "           <td width=\""+ ICON_CELL_WIDTH +"\" height=\""+ MIN_HEIGHT +"\" valign=\"top\">"
                        + "               &nbsp;"
                        + "           </td>"
                        + "           <td valign=\"top\">"
                        + tipText
                        + "           </td>"
                        + "       </tr>"
                        + "   </table>"
                        + "</html>");
            }
            
            /**
             * Walks the characters with an iterator until DONE and replaces the six listed
             * characters with entities; for example a<b becomes a&lt;b, and an empty input yields
             * an empty string at once.
             */
            private String encodeHTMLChars(String input) {
                StringBuffer result = new StringBuffer();
                StringCharacterIterator iterator = new StringCharacterIterator(input);
                char character = iterator.current();
                while (character != CharacterIterator.DONE) {
                    if (character == '<') {
                        result.append("&lt;");
                    } else if (character == '>') {                    
                        result.append("&gt;");
                    } else if (character == '"') {
                        result.append("&quot;");
                    } else if (character == '\'') {
                        result.append("&#039;");
                    } else if (character == '\\') {
                        result.append("&#092;");
                    } else if (character == '&') {
                        result.append("&amp;");
                    } else {
                        // The char is not a special one, add it to the result as is
                        result.append(character);
                    }
                    character = iterator.next();
                }
                return result.toString();                
            }
            
            /**
             * The icon is painted after the HTML so it lands on top of the empty first cell.
             */
            public void paint(Graphics g) {
                super.paint(g);
                tipIcon.paintIcon(this, g, ICON_OFFSET_X, ICON_OFFSET_Y);
            }
            
        }
        
        /**
         * Returning null hides the tip: this happens off any row, for nodes that are not
         * EffectAction, and for empty or null comments.
         */
        public String getToolTipText(MouseEvent e) {
            if(getRowForLocation(e.getX(),e.getY()) == -1) {
                return null;
            }
            TreePath tp = getPathForLocation(e.getX(),e.getY());
            // The row check above guarantees a path exists at this point.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
            if (node instanceof EffectAction) {
                EffectAction action = (EffectAction) node;
                if (action.getComments() != null && action.getComments().length() > 0) {
                    return action.getComments();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

	public void setTreeDnDListener(TreeDnDListener listener) {
		this.listener = listener;
	}
	
	public boolean disableEvents() {
		return bDisableEvents;
	}
	
	public void setDisableEvents(boolean b) {
		bDisableEvents = b;
	}
	
	/**
	 * The payload travels through the TClipboard singleton as a one-element list, not through the
	 * Transferable; drop and dragOver both read element 0. The root and an empty selection never
	 * start a drag.
	 */
	public void dragGestureRecognized(DragGestureEvent e) {
		selectedTreePath = this.getLeadSelectionPath();
		if (selectedTreePath == null) {
			return;
		}
		selectedNode = (DefaultMutableTreeNode) selectedTreePath.getLastPathComponent();		
		if (selectedNode != null) {
			if (selectedNode.isRoot()) {
				return;
			}		
			Transferable transferable = new StringSelection("dummy");
			ArrayList contents = new ArrayList();
			contents.add(selectedNode);
			com.dravilin.util.TClipboard.getInstance(true).setContents(contents);
			setDisableEvents(true);			
			// Example: origin (50,42) over a row whose bounds start at (20,40) gives an offset of
			// (30,2), so the ghost keeps the grab point under the cursor.
			java.awt.Point ptDragOrigin = e.getDragOrigin();
			java.awt.Rectangle raPath = getPathBounds(selectedTreePath);
                        _ptOffset.setLocation(ptDragOrigin.x - raPath.x, ptDragOrigin.y - raPath.y);
			// Expects the renderer to return a JPanel whose first child is a JLabel.
			JPanel panel = (JPanel) this.getCellRenderer().getTreeCellRendererComponent(this, selectedNode, false, isExpanded(selectedTreePath), this.getModel().isLeaf(selectedNode), 0, false);
			int width = 0;
			int height = 0;
			for (Component c : panel.getComponents()) {
				width += c.getSize().width;
				height = c.getSize().height > height ? c.getSize().height : height;
			}			
			javax.swing.JLabel lbl = (javax.swing.JLabel)panel.getComponent(0);			
			// Sizing the label to the row bounds makes it paint across the whole ghost image.
			lbl.setSize((int)raPath.getWidth(), (int)raPath.getHeight()); 
			_imgGhost = new BufferedImage((int)raPath.getWidth(), (int)raPath.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB_PRE);
			java.awt.Graphics2D ghostGraphics = _imgGhost.createGraphics();
			// SRC at 0.5 alpha paints the label at half opacity into the image.
			ghostGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
			lbl.paint(ghostGraphics);
			javax.swing.Icon icon = lbl.getIcon();
			// The gradient starts after the icon plus half the icon-text gap, so the icon itself
			// is left without a backdrop.
			int nStartOfText = icon == null ? 0 : icon.getIconWidth() + lbl.getIconTextGap() / 2;
			// DST_OVER places the gradient behind pixels already painted, fading from the shadow
			// colour to transparent across the image width.
			ghostGraphics.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.DST_OVER, 0.5f));
			ghostGraphics.setPaint(new java.awt.GradientPaint ( nStartOfText, 0.0f, java.awt.SystemColor.controlShadow, (float) _imgGhost.getWidth(), 0.0f, new Color(255, 255, 255, 0) ));
			ghostGraphics.fillRect(nStartOfText, 0, this.getWidth(), _imgGhost.getHeight() );
			ghostGraphics.dispose();
			// A null cursor lets the drag source choose the cursor; passing this routes
			// dragDropEnd back here.
			dragSource.startDrag(e, null, transferable, this);
		}
	}
	
	/**
	 * After a failed drop, puts back the selection captured at drag start, because dragOver may
	 * have cleared it while showing the cue line.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		setDisableEvents(false);		
		if (!dsde.getDropSuccess() && this.getSelectionPath() == null) {
			this.setSelectionPath(selectedTreePath);
		}
		if (!dsde.getDropSuccess() && selectedTreePath.equals(this.getSelectionPath())) {
			this.setSelectionPath(selectedTreePath);
		}
	}
	
	/**
	 * Source-side drag feedback needs no handling; all visual feedback is drawn from the
	 * drop-target callbacks.
	 */
	public void dragEnter(DragSourceDragEvent dsde) {}
	public void dragOver(DragSourceDragEvent dsde) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	public void dragExit(DragSourceEvent dsde) {}
	
	public void addEffectActionButtonListener(EffectActionButtonListener eabl) {
		// Stored in JComponent's shared listenerList, keyed by listener class.
		listenerList.add(EffectActionButtonListener.class, eabl);
	}
	
	public void removeEffectActionButtonListener(EffectActionButtonListener eabl) {
		listenerList.remove(EffectActionButtonListener.class, eabl);
	}
	
	/**
	 * The list holds class/listener pairs, so it is walked backwards in steps of two and the most
	 * recently added listener runs first; a single event is created lazily and only if a matching
	 * listener exists.
	 */
	public void fireEffectActionButtonDropped(String command) {
		Object[] listeners = listenerList.getListenerList();
		EffectActionButtonEvent e = null;
		
		for (int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
			if (listeners[i] == EffectActionButtonListener.class) {
				if (e == null) {
					e = new EffectActionButtonEvent(this, command);
				}
				((EffectActionButtonListener) listeners[i+1]).effectActionButtonDropped(e);
			}
		}
	}
	
	/**
	 * Reads the dragged node from the clipboard and takes one of two paths: button drops select a
	 * target row and fire the button, and tree-node drops go through the listener's dropNode veto
	 * and then nodeDropped.
	 */
	public void drop(DropTargetDropEvent dtde) {
		_imgGhost = null;
		
		try {
			// Stops any pending hover expansion so that no row opens after the drop.
			_timerHover.stop();
			boolean bSuccess = true;
			int action = dtde.getDropAction();			
			ArrayList contents = com.dravilin.util.TClipboard.getInstance(true).getContents();
			DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) contents.get(0);
			dtde.rejectDrop();
			// Button drops only choose where the button's action applies; the tree is not changed
			// here.
			if (sourceNode.getUserObject() instanceof com.dravilin.rb.gui.control.RBDragButton) {
				java.awt.Point loc = dtde.getLocation();
				TreePath destPath = getClosestPathForLocation(loc.x, loc.y);
				DefaultMutableTreeNode destNode = (DefaultMutableTreeNode) destPath.getLastPathComponent();
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) destNode.getParent();
				java.awt.Rectangle raPath = getPathBounds(destPath);
				int sector = getSector(loc, raPath);
				dtde.rejectDrop();
				// Above the top edge selects the previous row, for example row 4 when dropping
				// above row 5; at row 0 the destination node itself is selected.
				if (sector == TreeDnDEvent.POS_Above) {
					int rowPath = getRowForPath(destPath);
					if (rowPath > 0) {
						setSelectionRow(rowPath - 1);	
					} else {
						setSelectionPath(new TreePath(destNode.getPath()));
					}
				} else {
					setSelectionPath(destPath);
				}
				com.dravilin.rb.gui.control.RBDragButton button = (com.dravilin.rb.gui.control.RBDragButton) sourceNode.getUserObject();
				// Listeners and the button receive the same label text, the listeners first and
				// then the button through an ACTION_FIRST event.
				fireEffectActionButtonDropped(button.getLabelText());
				ActionEvent buttonEvent = new ActionEvent(this, ActionEvent.ACTION_FIRST, button.getLabelText());
				button.fire(buttonEvent);
				dtde.getDropTargetContext().dropComplete(true);
				setDisableEvents(false);
				repaint();
				return;
			}
			
			// Figure out which cell it's over, no need to iterate
			// since it's a single node selection tree (default)
			java.awt.Point loc = dtde.getLocation();
			TreePath destPath = getClosestPathForLocation(loc.x, loc.y);
			java.awt.Rectangle raPath = getPathBounds(destPath);
			DefaultMutableTreeNode destNode = (DefaultMutableTreeNode) destPath.getLastPathComponent();
			int sector = this.getSector(loc, raPath);		
			// The event carries source and destination nodes, the sector (above, in or below) and
			// the drop action.
			TreeDnDEvent event = new TreeDnDEvent(this, sourceNode, destNode, sector, action);
			// A listener returning false vetoes the drop; with no listener, a drop always
			// succeeds.
			if (listener != null && !listener.dropNode(event)) {
				dtde.rejectDrop();
				bSuccess = false;
			}
			if (bSuccess) {
				dtde.acceptDrop(dtde.getDropAction());
				if (listener != null) {
					listener.nodeDropped(event);
				}
			} else {
				// A vetoed drop restores the selection taken at drag start.
				setSelectionPath(selectedTreePath);
			}
			dtde.getDropTargetContext().dropComplete(true);
			setDisableEvents(false);
			repaint();
		}
		catch (Exception e) {
			com.dravilin.util.Trace.exception(e);
			dtde.rejectDrop();
		}
		// Runs on every path, so the cue line is always erased after a drop.
		paintImmediately(_raCueLine.getBounds());
	}
	
	public void dragEnter(DropTargetDragEvent dtde) {
		setDisableEvents(true);
	}
	
	/**
	 * Restores a selection if the drag cleared it, trying in order the drag-start path, the last
	 * hovered row, and then row 0.
	 */
	public void dragExit(DropTargetEvent dte) {
		setDisableEvents(false);
		_imgGhost = null;
		if (this.getSelectionPath() == null) {
			if (selectedTreePath != null) {
				this.setSelectionPath(selectedTreePath);
			} else if (_lastPath != null) {
				this.setSelectionPath(_lastPath);
			} else {
				this.setSelectionRow(0);	
			}
		}
		paintImmediately(_raCueLine.getBounds());
		// Without a native drag image, the ghost was painted by hand onto the tree and must be
		// repainted away.
		if (!DragSource.isDragImageSupported()) {
			repaint(_raGhost.getBounds());
		}
	}
	
	/**
	 * Runs for every cursor move over the tree: it updates hover and selection, draws the ghost
	 * and cue line directly onto the tree's graphics, and accepts or rejects the position.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		// Reject drops onto an empty tree unless its root is "Value" or "Effect Actions"
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.getModel().getRoot();
		// When the root has no children, its user object must be a String, and only the two named
		// roots accept drops.
		if (this.getModel().isLeaf(root) && ((String) root.getUserObject()).equals("Value") == false && ((String) root.getUserObject()).equals("Effect Actions") == false) {			
			dtde.rejectDrag();
			return;
		}		
		java.awt.Point cursorLocationBis = dtde.getLocation();
		// Updated before the same-location check so that the hover timer always targets the latest
		// row.
		_lastPath = getClosestPathForLocation(cursorLocationBis.x, cursorLocationBis.y);
		
		// Nothing to redraw while the cursor has not moved
		if ( cursorLocationBis.equals(_ptLast) ) { return; }
		_ptLast = cursorLocationBis;
		
		// Restarting pushes the expansion back, so a row opens only after the cursor has stayed
		// still for a second.
		_timerHover.restart();		
		// Drawing outside paint means these marks last only until the next repaint, which is why
		// their areas are tracked and repainted to erase them.
		java.awt.Graphics2D g2 = (Graphics2D) this.getGraphics();
		
		TreePath path = getClosestPathForLocation(cursorLocationBis.x, cursorLocationBis.y);		
		java.awt.Rectangle raPath = getPathBounds(path);				
		int sector = getSector(cursorLocationBis, raPath);
		// Hovering the middle band selects the row, showing it as the drop-into target.
		if (sector == TreeDnDEvent.POS_In) {
			setSelectionPath(path);
		}
		
		// Make and draw the Ghost image
		ArrayList contents = com.dravilin.util.TClipboard.getInstance(true).getContents();
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)contents.get(0);
		// Built once per drag; a button payload must carry an RBLabel at clipboard index 1.
		if (_imgGhost == null && selectedNode.getUserObject() instanceof com.dravilin.rb.gui.control.RBDragButton) {
			com.dravilin.rb.gui.control.RBLabel lbl = (com.dravilin.rb.gui.control.RBLabel) contents.get(1);
			lbl.setOpaque(false);
			lbl.setBackground(Color.white);
			// Places the ghost image to the right of the cursor
			java.awt.Point pt = dtde.getLocation();
                        int width = lbl.getPreferredSize().width;
                        int height = lbl.getPreferredSize().height;
                        _ptOffset.setLocation(-25, 0);
			_imgGhost = new BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB_PRE);
			lbl.setSize(width, height); 
			java.awt.Graphics2D ghostGraphics = _imgGhost.createGraphics();
			ghostGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
			lbl.paint(ghostGraphics);
			javax.swing.Icon icon = lbl.getIcon();
			// Unlike the tree-row ghost, the gradient here starts after the full icon-text gap.
			int nStartOfText = icon == null ? 0 : icon.getIconWidth() + lbl.getIconTextGap();
			ghostGraphics.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.DST_OVER, 0.5f));
			// Fades from a nearly opaque pale blue to transparent across the tree width.
			ghostGraphics.setPaint(new java.awt.GradientPaint ( nStartOfText, 0.0f, new Color(240, 240, 255, 250), (float) this.getWidth(), 0.0f, new Color(255, 255, 255, 0) ));			
			ghostGraphics.fillRect(nStartOfText, 0, this.getWidth(), _imgGhost.getHeight() );
			ghostGraphics.dispose();
		}
		// Erases the ghost at its previous spot before it is drawn at the new one.
		if (_imgGhost != null && !DragSource.isDragImageSupported()) {
			paintImmediately(_raGhost.getBounds());
		}
                                                                                
                if (enableCueLine) {
                    
                    // Erases the previous cue line before the new one is drawn.
                    paintImmediately(_raCueLine.getBounds());
                    _raCueLine.setRect(0, raPath.y + (int) raPath.getHeight() - 2, this.getWidth(), 2);
                    int startY = 0;
                    g2.setStroke(new java.awt.BasicStroke(2, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_ROUND));
                    g2.setColor(_colorCueLine);

                    // Top line
                    if (sector == TreeDnDEvent.POS_Above) {				
                            g2.drawLine(raPath.x - 2, raPath.y - 1, this.getWidth() - 4, raPath.y - 1);
                            g2.setStroke(new java.awt.BasicStroke(1, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_ROUND));
                            startY = raPath.y - 1;
                    // Bottom line
                    } else if (sector == TreeDnDEvent.POS_Below) {
                            g2.drawLine(raPath.x - 2, raPath.y + (int) raPath.getHeight() - 1, this.getWidth() - 4, raPath.y + (int) raPath.getHeight() - 1);
                            g2.setStroke(new java.awt.BasicStroke(1, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_ROUND));
                            startY = raPath.y + (int) raPath.getHeight() - 1;
                    }

                    // For an edge drop, the selection is cleared so that no row looks like the
                    // target, and short vertical ticks at both ends form the arrowheads.
                    if (sector != TreeDnDEvent.POS_In) {
                            // Show Cue-line
                            clearSelection();

                            // Draw the arrows
                            // Left side
                            g2.drawLine(raPath.x - 3, startY - 2, raPath.x - 3, startY + 1);
                            g2.drawLine(raPath.x - 4, startY - 3, raPath.x - 4, startY + 2);
                            // Right side
                            g2.drawLine(this.getWidth() - 3, startY - 2, this.getWidth() - 3, startY + 1);
                            g2.drawLine(this.getWidth() - 2, startY - 3, this.getWidth() - 2, startY + 2);
                    }
                    // Records a 6 px band around the line for later erasure; for a row at y=100
                    // dropped above, startY is 99 and the band covers y 96 to 102.
                    _raCueLine.setRect(0, startY - 3, this.getWidth(), 6);
                }
		
		if (_imgGhost != null) {
			g2.dispose();
			g2 = (Graphics2D) this.getGraphics();
			if (!DragSource.isDragImageSupported()) {				
				// Example: cursor (80,50) with the button offset (-25,0) places the ghost at
				// (105,50).
				_raGhost.setRect((cursorLocationBis.x - _ptOffset.x), (cursorLocationBis.y - _ptOffset.y), _imgGhost.getWidth(), _imgGhost.getHeight());
				g2.drawImage(_imgGhost, java.awt.geom.AffineTransform.getTranslateInstance(_raGhost.getX(), _raGhost.getY()), null);
			} else {
				paintImmediately(_raCueLine.getBounds());
			}
		}
		g2.dispose();
		
		// For button drags, the listener receives the path of a new StopAction named after the
		// label instead of a tree path.
		TreePath dragSource;
		if (selectedNode.getUserObject() instanceof com.dravilin.rb.gui.control.RBDragButton) {
			com.dravilin.rb.gui.control.RBDragButton button = (com.dravilin.rb.gui.control.RBDragButton) selectedNode.getUserObject();
			com.dravilin.rb.gui.control.RBLabel lbl = (com.dravilin.rb.gui.control.RBLabel) contents.get(1);
			dragSource = new TreePath(new StopAction(lbl.getText()).getPath());		
		} else {
			dragSource = selectedTreePath;
		}
		// The listener decides per row and sector; without one, every position accepts copy or
		// move.
		if (listener != null) {			
				if (listener.testDropTarget(path, sector, dragSource)) {
					dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);				
				} else {
					dtde.rejectDrag();
				}
		} else {
				dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);			
		}	
	}
	
	public void dropActionChanged(DropTargetDragEvent dtde) {}
		
	public void focusGained(java.awt.event.FocusEvent e) {
	}
	
	/**
	 * Losing focus mid-drag would otherwise leave the hand-drawn cue line on screen.
	 */
	public void focusLost(java.awt.event.FocusEvent e) {
		paintImmediately(_raCueLine.getBounds());
	}
	
	/**
	 * Splits a row into three bands by cursor y. The top 4 px returns POS_Above (-1), the bottom
	 * 4 px returns POS_Below (1), anything between returns POS_In (0). For a row at y=100 with
	 * height 20: y<=104 gives -1, y>=116 gives 1, and 105..115 gives 0. Rows 9 px or shorter have
	 * no middle band, and raPath must not be null.
	 */
	public static int getSector(java.awt.Point p, java.awt.Rectangle raPath) {
                if (p.y <= raPath.y + 4) {
                    return TreeDnDEvent.POS_Above;
                }
                if (p.y >= raPath.y + (int) raPath.getHeight() - 4) {
                    return TreeDnDEvent.POS_Below;
                }
                return TreeDnDEvent.POS_In;
	}
	
	/**
	 * Moves the visible rectangle 12 px toward any edge the cursor is within 12 px of, and only if
	 * more content lies that way; for example visible y=100 with the cursor at y=105 scrolls up to
	 * y=88.
	 */
	public void autoscroll(java.awt.Point cursorLocation) {
                int top = 0;
                int left = 0;
                int bottom = 0;
                int right = 0;
                java.awt.Dimension size = this.getSize();
                java.awt.Rectangle rect = this.getVisibleRect();
                int bottomEdge = rect.y + rect.height;
                int rightEdge = rect.x + rect.width;		
                if (cursorLocation.y - rect.y <= autoscrollMargin && rect.y > 0) {
                    top = autoscrollMargin;
                }
                if (cursorLocation.x - rect.x <= autoscrollMargin && rect.x > 0) {			
                    left = autoscrollMargin;
                }
                if (bottomEdge - cursorLocation.y <= autoscrollMargin && bottomEdge < size.height) {
                    bottom = autoscrollMargin;
                }
                if (rightEdge - cursorLocation.x <= autoscrollMargin && rightEdge < size.width) {				
                    right = autoscrollMargin;
                }
                rect.x += (right - left);
                rect.y += (bottom - top);
                scrollRectToVisible( rect );
	}
	
	/**
	 * Insets are measured from the component edges, so they include the scrolled-away parts;
	 * visible y=100 gives a top inset of 112, triggering within 12 px of the visible top.
	 */
	public java.awt.Insets getAutoscrollInsets() {
                java.awt.Dimension size = this.getSize();
                java.awt.Rectangle rect = this.getVisibleRect();				
                autoscrollInsets.top    = rect.y + autoscrollMargin;
                autoscrollInsets.left   = rect.x + autoscrollMargin;
                autoscrollInsets.bottom = size.height - (rect.y + rect.height) + autoscrollMargin;
                autoscrollInsets.right  = size.width  - (rect.x + rect.width)  + autoscrollMargin;
                return autoscrollInsets;
	}
	
	/**
	 * Created lazily on first request, and one per tree.
	 */
	private LineNumberPane lineNumberPane = null;
	public LineNumberPane getLineNumberPane() {
		if (lineNumberPane == null) {
			lineNumberPane = new LineNumberPane(this);
		}
		return lineNumberPane;
	}
		
	/**
	 * Side gutter that numbers each shown row by its node's preorder position in the whole model,
	 * counting collapsed descendants. It draws a zigzag where numbers jump and dots when higher
	 * numbers remain below the last row.
	 */
	public class LineNumberPane extends JPanel implements TreeModelListener, TreeExpansionListener, ChangeListener {
            private final static int padding  = 4;

            private int width;
            private Font lineNumberFont;
            private FontMetrics metrics;
            private JTree tree;
            private JViewport viewport;
            /**
             * Maps each node to its preorder number, starting at 1 for the root; rebuilt by
             * update.
             */
            private java.util.HashMap rowNumbers;
            /**
             * Total node count, root included; it drives the gutter width and the ellipsis check.
             */
            private int numLines = 0;


            /**
             * Listens to the model held at construction and to expansion events, then computes
             * numbers and width immediately.
             */
            public LineNumberPane(JTree tree) {
                this.tree = tree;
                tree.addTreeExpansionListener(this);
                tree.getModel().addTreeModelListener(this);

                lineNumberFont = new Font("Courier", Font.PLAIN, 10);

                metrics = this.getFontMetrics(lineNumberFont);
                setOpaque(true);
                setBackground(new Color(0xDF, 0xDF, 0xDF));
                update();
                
                ToolTipManager.sharedInstance().registerComponent(this);
            }

            public Dimension getPreferredSize() {
                return super.getPreferredSize();
            }

            /**
             * Must be called to follow scrolling; without a viewport, drawing assumes view
             * position (0,0).
             */
            public void setViewport(JViewport viewport) {
                this.viewport = viewport;
                viewport.addChangeListener(this);
            }

            public void paint(Graphics g) {
                super.paint(g);
                drawLineNumbers(g);
            }

            /**
             * Numbers must be rebuilt before the width is computed, because the width depends on
             * the node count.
             */
            public void update() {
                numLines = buildRowNumbersHash();
                calculatePreferredSize();
            }

            private void drawLineNumbers(Graphics g) {

                Point viewportTrans = (viewport != null) ? viewport.getViewPosition() : new Point(0, 0);

                // First row visible through the viewport
                int firstRowShowing = tree.getClosestRowForLocation(viewportTrans.x, viewportTrans.y);
                if (firstRowShowing == -1) {
                    return;
                }

                g.setColor(Color.RED.darker().darker());
                g.setFont(lineNumberFont);

                int lastRowNum = -1;
                int yOffset = 0;

                for (int row = firstRowShowing; row < tree.getRowCount(); row++) {

                    // Baseline sits 2 px above the row bottom and is shifted by the view position,
                    // because the gutter does not scroll with the tree.
                    yOffset = tree.getRowBounds(row).y 
                              + tree.getRowBounds(row).height - 2 
                              - viewportTrans.y;

                    if (viewport != null && yOffset - metrics.getHeight() > viewport.getViewSize().height) {
                        break;
                    }

                    // Nodes missing from the map show -1.
                    int rowNum = getRealRowNumber(tree.getPathForRow(row).getLastPathComponent());

                    // A jump, such as 3 followed by 7 where a collapsed node hides three
                    // descendants, gets a zigzag drawn just above the later number.
                    if (lastRowNum != -1 && rowNum != lastRowNum + 1) {
                        drawZigZag(g, yOffset - metrics.getHeight() + 1);
                    }

                    lastRowNum = rowNum;
                    String sRow = Integer.toString(rowNum);
                    // Right-align the number, leaving padding on its right
                    g.drawString(sRow, width - padding - metrics.stringWidth(sRow), yOffset);
                }
                // An ellipsis is drawn when the last shown number is below the total, meaning
                // further nodes exist after it.
                if (lastRowNum != -1 && lastRowNum < numLines) {
                    drawEllipsis(g, yOffset + padding);
                }

            }

            // ZIGZAG LINE BETWEEN SKIPS IN THE LINE NUMBERS
            private void drawZigZag(Graphics g, int yOffset) {
                Color oldColor = g.getColor();

                g.setColor(Color.GRAY);
                for (int x = 2; x < width - 2; x += 2) {
                    drawDot(g, x, yOffset - 1);
                }

                for (int x = 3; x < width - 2; x += 4) {
                    drawDot(g, x, yOffset);
                }

                for (int x = 5; x < width - 2; x += 4) {
                    drawDot(g, x, yOffset - 2);
                }

                g.setColor(oldColor);
            }

            // DRAWN AFTER THE LAST SHOWN ROW WHEN MORE ROW NUMBERS FOLLOW
            private void drawEllipsis(Graphics g, int yOffset) {
                Color oldColor = g.getColor();

                g.setColor(Color.GRAY);
                // Puts the dots under the middle of a single right-aligned digit.
                int x = width - padding - metrics.stringWidth("1") / 2 - 1;

                drawDot(g, x, yOffset);
                drawDot(g, x, yOffset + 3);
                drawDot(g, x, yOffset + 6);

                g.setColor(oldColor);
            }

            private void drawDot(Graphics g, int x, int y) {
                // A one-pixel line serves as a dot
                g.drawLine(x, y, x, y);
            }

            /**
             * Sized for the digits of max(10, numLines), so at least two digits: 150 nodes gives
             * the width of "150" plus 8 px padding. It revalidates only when the width changes.
             */
            private void calculatePreferredSize() {
                String numString = Integer.toString(Math.max(10, numLines));
                int maxLineNumWidth = metrics.stringWidth(numString);
                width = maxLineNumWidth + padding * 2;

                if (width != super.getPreferredSize().width) {
                    setPreferredSize(new Dimension(width, super.getPreferredSize().height));
                    revalidate();
                }
            }

            /**
             * Returns the node count: the recursion returns the next free number, so one is
             * subtracted.
             */
            private int buildRowNumbersHash() {
                rowNumbers = new java.util.HashMap();
                return buildRowNumbersHashRecursive(tree.getModel().getRoot(), 1) - 1;
            }

            /**
             * Preorder numbering through DefaultMutableTreeNode children rather than the model; a
             * root with two leaf children numbers 1, 2, 3 and returns 4.
             */
            private int buildRowNumbersHashRecursive(Object node, int number) {
                rowNumbers.put(node, new Integer(number++));
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
                for (Enumeration children = treeNode.children(); children.hasMoreElements();) {
                    Object child = children.nextElement();
                    number = buildRowNumbersHashRecursive(child, number);
                }

                return number;
            }
            
            private int getRealRowNumber(Object node) {
                Integer rowNum = (Integer) rowNumbers.get(node);
                return (rowNum == null ? -1 : rowNum.intValue());
            }

            /**
             * The gutter uses the same comment tooltip style as the tree.
             */
            public JToolTip createToolTip() {
                return new LabelToolTip(this);

            }
            
            /**
             * Forwards the event to the tree, which looks up the row at the event's x and y.
             */
            public String getToolTipText(MouseEvent e) {
                return tree.getToolTipText(e);
            }                
            
            // TreeModelListener METHODS
            public void treeNodesChanged(TreeModelEvent e) {}

            /**
             * Insertions change numbering and possibly width, so both are recomputed before
             * repainting.
             */
            public void treeNodesInserted(TreeModelEvent e) {
                update();
                repaint();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                update();
                repaint();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                update();
                repaint();
            }

            // TreeExpansionListener METHODS
            public void treeCollapsed(TreeExpansionEvent event) {
                repaint();
            }

            public void treeExpanded(TreeExpansionEvent event) {
                repaint();
            }

            // ChangeListener METHODS
            public void stateChanged(ChangeEvent e) {
                repaint();
            }


	}	
	
}
