package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.dnd.EffectActionButtonEvent;
import com.dravilin.rb.gui.dnd.EffectActionButtonListener;
import com.dravilin.rb.gui.dnd.TreeDnDEvent;
import com.dravilin.rb.gui.dnd.TreeDnDListener;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionArg;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.SystemFunction;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.effect.StopAction;
import com.dravilin.util.TClipboard;
import com.dravilin.util.Trace;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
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
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree with drag and drop support, drawing a ghost image and cue lines while dragging.
 */

public class RBTree extends JTree 
		implements DropTargetListener, DragGestureListener, DragSourceListener, FocusListener, Autoscroll {
	private JFrame parent;
	
	/**
	 * The TreePath selected when the drag started.
	 *
	 */
	protected TreePath selectedTreePath;
	
	/**
	 * The RBMutableTreeNode selected when the drag started.
	 *
	 */
	protected RBMutableTreeNode selectedNode;

	private Rectangle2D _raCueLine = new Rectangle2D.Float();
	private Color _colorCueLine;
	private Point _ptLast = new Point();
	private Timer _timerHover;
	private TreePath _lastPath = null;
	private BufferedImage _imgGhost;
	private Point _ptOffset = new Point();
	private Rectangle2D _raGhost = new Rectangle2D.Float();
	private static int autoscrollMargin = 12;
	private Insets autoscrollInsets = new Insets(0, 0, 0, 0);
	
	private boolean enableCueLine = false;
	private boolean enableTableDnD = false;
	private boolean selectOnDragOver = true;
	protected TreeDnDListener listener;
	
	protected DragSource dragSource;
	protected DragSourceContext dragSourceContext;
	
	/**
	 * Used to determine if the TreeDropListener should be disabled during tree operations.  This 
	 * is usually set when using methods that may invoke base tree events.
	 *
	 */
	protected boolean bDisableEvents;

	/**
	 * Constructs a new RBTree using a DefaultMutableTreeNode to populate the tree 
	 * structure and indicates if the RBTree supports Drag and Drop ops.
	 * 
	 * @param root DefaultMutableTreeNode being what is used to populate tree rows
	 * @param bEnableDragAndDrop true or false
	 */
	public RBTree(DefaultMutableTreeNode root, boolean bEnableDragAndDrop) {
		this(root, bEnableDragAndDrop, false, false);
	}
	
	/**
	 * Constructs a new RBTree using a DefaultMutableTreeNode to populate the tree 
	 * structure and indicates if the RBTree supports Drag and Drop ops.
	 * 
	 * @param root DefaultMutableTreeNode being what is used to populate tree rows
	 * @param bEnableDragAndDrop true or false
	 * @param enableCueLine draw a visual cue line while dragging a node
	 * @param enableTableDnD allow dragging of table nodes
	 */
	public RBTree(DefaultMutableTreeNode root, boolean bEnableDragAndDrop, boolean enableCueLine, boolean enableTableDnD) {
		super(root);
		
		listener = listener;
		
		bDisableEvents = false;
		// A non-null tooltip text registers this tree with the tooltip manager, so
		// getToolTipText(MouseEvent) is asked per row.
		setToolTipText("");
		this.enableCueLine = enableCueLine;
		this.enableTableDnD = enableTableDnD;
		
		if (bEnableDragAndDrop) {
			addFocusListener(this);
			dragSource = DragSource.getDefaultDragSource();
			
			//initialize Drag support for this tree for copy and move operations
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(
					this, DnDConstants.ACTION_COPY_OR_MOVE, this);
			
			//clear action bit 4 from the allowed source actions
			dgr.setSourceActions(dgr.getSourceActions() & ~4);
			
			//initialize Drop support for this tree
			new DropTarget(this, this);
			
			//Sets the line drawing style in the tree.
			this.putClientProperty("JTree.lineStyle", "Angled");
			
			_colorCueLine = Color.black;
			
			//expand a collapsed node after hovering over it during a drag
			_timerHover = new Timer(1000,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The path is read when the timer fires, so it is whichever row the cursor
						// was last closest to. An expanded or leaf row is left alone.
						if (_lastPath != null && isCollapsed(_lastPath))
						{
							expandPath(_lastPath);
						}
					}
				}
			);
			// The timer fires once per restart. dragOver restarts it on every cursor move, so a
			// node expands only after the cursor has stayed still over it for 1000 ms.
			_timerHover.setRepeats(false);
		}
	}
	
	/**
	 * @param selectOnDragOver the selectOnDragOver to set
	 */
	public void setSelectOnDragOver(boolean selectOnDragOver) {
		this.selectOnDragOver = selectOnDragOver;
	}

	/**
	 * Returns the string to be used as the tooltip component for   
	 * the given mouse event.  <p>Overrides <code>getToolTipText</code> to 
	 * return a description of the data stored in the RBMutableTreeNode 
	 * under the mouse: the comment of a Variable, the type, length and
	 * nullability of a Column, or the description of a Function or
	 * FunctionArg.
	 * 
	 * @param e MouseEvent generated
	 * @return the String to show in the tooltip component
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		// A row of -1 means the point is below or beside every row; returning here keeps the path
		// lookup below from yielding no path.
		if (getRowForLocation(e.getX(), e.getY()) == -1) {
			return null;
		}
		
		TreePath tp = getPathForLocation(e.getX(), e.getY());
		RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
		
		if (node.getType() == 30 || node.getType() == 48) {
			//if this node contains a Variable, need to fetch the comments
			//from that Variable object
			if (node.getValue() instanceof Variable) {
				Variable value = (Variable) node.getValue();
				String comment = value.getComment();
				
				// An empty comment gives null rather than "", so no blank tooltip box appears.
				if (comment == null || comment.equals("")) {
					return null;
				}
				return comment;
			}
		}
		else if (node.getType() == 16 || node.getType() == 17
				|| node.getType() == 36) {
			//if this node contains a Column object, need to get the type 
			//and the length to display the tooltip
			Column col = (Column) node.getValue();
			return "Type: " + col.getType() + "(" + col.getLength() + ")  " +
					"Nullable: " + (col.isNullable() ? "Yes" : "No");
		}
		else if (node.getType() == 18) {
			//if this node contains an applied function, then
			//need to fetch the description for that Function object
			Function function = ((AppliedFunction)node.getValue()).getFunction();
			return function.getDescription();
		}
		else if (node.getType() == 20) {
			//if this node contains an FunctionArg, then need to fetch
			//the description from that FunctionArg object
			FunctionArg arg = (FunctionArg) node.getValue();
			return arg.getDescription();
		}
		return null;	
	}
	
	/**
	 * Assigns the TreeDnDListener that validates and receives drops 
	 * on this RBTree.
	 * 
	 * @param listener new TreeDnDListener to use
	 */
	public void setTreeDnDListener(TreeDnDListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Checks if this RBTree has disabled DropTarget events.  This is usually
	 * true when internal calls to tree operations are requested and the
	 * operations may invoke TreeEvents which are not desired at this point.  
	 * 
	 * @return true indicates this tree has disabled handling DropTarget events, 
	 * false for otherwise
	 */
	public boolean disableEvents() {
		return bDisableEvents;
	}

	/**
	 * Sets if this RBTree should disable handling of drop events.  
	 * This is useful when internal operations on the tree frequently invoke
	 * expansion or some other action that cause the tree to change state.
	 * 
	 * @param bDisableEvents new disable drop event handler flag for this tree
	 */
	public void setDisableEvents(boolean bDisableEvents) {
		this.bDisableEvents = bDisableEvents;
	}

	/**
	 * Called whenever the part recognizes that the drag gesture has started.
	 * <p>Implements <code>dragGestureRecognized</code> and used to initiate
	 * the drag operation when one is recognized.  This method first confirms
	 * that a TreePath and corresponding RBMutableTreeNode for that path are
	 * selected in the tree and that the node may be dragged.
	 * 
	 * @param e DragGestureEvent initiating drag operation
	 */
	public void dragGestureRecognized(DragGestureEvent e) {
		//retrieve lead selected path of this tree
		selectedTreePath = getLeadSelectionPath();
		if (selectedTreePath == null) {
			return;
		}
		
		//retrieve lead selected node of this tree
		selectedNode = (RBMutableTreeNode) selectedTreePath.getLastPathComponent();
		
		if (selectedNode != null) {
			if (selectedNode.getType() == 0) {
				//prevent dragging of folders
				return;
			}
			else if (selectedNode.getType() == 8 && !enableTableDnD) {
				//prevent dragging of Table source
				return;
			}
			else if (selectedNode.isGray()) {
				//prevent dragging of gray nodes
				return;
			}
			else if (selectedNode.getType() == -1) {
				return;
			}

			Transferable transferable = new Transferable() {
				/**
				 * The dragged data is handed over through TClipboard, so
				 * no data is provided here.
				 * @param df requested DataFlavor
				 * @return null
				 */
				public Object getTransferData(DataFlavor df) {
					return null;
				}
				/**
				 * The dragged data is handed over through TClipboard, so
				 * no flavors are provided here.
				 * @return DataFlavor array with 0 length
				 */
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[0];
				}
				/**
				 * The dragged data is handed over through TClipboard, so
				 * no flavor is supported here.
				 * @param df requested DataFlavor
				 * @return false
				 */
				public boolean isDataFlavorSupported(DataFlavor df) {
					return false;
				}
	        };

			ArrayList<RBMutableTreeNode> contents = new ArrayList<RBMutableTreeNode>();
			contents.add(selectedNode);
			// Drop handlers read the dragged node back from index 0 of the TClipboard contents,
			// not from the Transferable.
			TClipboard.getInstance().setContents(contents);
			
			// Tree events stay disabled for the whole drag. dragDropEnd and drop turn them back
			// on.
			setDisableEvents(true);
			
			//Use x and y offsets from original drag position on the selected path of the tree
			Point ptDragOrigin = e.getDragOrigin();
			Rectangle raPath = this.getPathBounds(selectedTreePath);
			// Offset of the grab point inside the row. For example, an origin of (45, 130) and
			// bounds at (20, 120) give (25, 10). The ghost is then drawn at the cursor minus this
			// offset, so it keeps the spot that was grabbed.
			_ptOffset.setLocation(ptDragOrigin.x - raPath.x, ptDragOrigin.y - raPath.y);
			
			JLabel lbl = (JLabel) getCellRenderer().getTreeCellRendererComponent(
					this, selectedNode, false, isExpanded(selectedTreePath), 
					this.getModel().isLeaf(selectedNode), 0, false);
			lbl.setSize((int) raPath.getWidth(), (int) raPath.getHeight());
			_imgGhost = new BufferedImage((int) raPath.getWidth(), (int) raPath.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = _imgGhost.createGraphics();
	        // SRC at 0.5 alpha writes the label into the empty image at half opacity.
	        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f)); //adjust this value to change level of trans
			lbl.paint(g2);
			Icon icon = lbl.getIcon();
			int nStartOfText = (icon == null) ? 0 : icon.getIconWidth() + lbl.getIconTextGap();
			
			// Apply a gradient mask from the start of the text to the right end
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
			g2.setPaint(new GradientPaint(nStartOfText, 0, SystemColor.controlShadow, 
					this.getWidth(), 0, new Color(255, 255, 255, 0)));
			g2.fillRect(nStartOfText, 0, this.getWidth(), _imgGhost.getHeight());
			g2.dispose();
			
			dragSource.startDrag(e, null, transferable, this);
		}
	}
	

	/**
	 * Called on the source and relieves the source of the responsibility 
	 * of maintaining the <code>DragSourceContext</code> that it passed to 
	 * the <code>startDrag</code> method. 
	 * <p>With checks to see if we need to restore
	 * the lead selection when an unsuccesful drop occurs.  If so, this
	 * method restores the selection to the path selected when the drag
	 * started.
	 * 
	 * @param dsde DropSourceDropEvent sent by the this tree's DragSource
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		setDisableEvents(false);

        //Reset the selected tree path to its original value after an
        //unsuccessful drop.
        if (!dsde.getDropSuccess() && getSelectionPath() == null) {
        	setSelectionPath(selectedTreePath);
        }
        if (!dsde.getDropSuccess() && !selectedTreePath.equals(getSelectionPath())) {
        	setSelectionPath(selectedTreePath);
        }
	}

	/**
	 * Callback used when the start drag operation has entered the 
	 * DragSourceTarget area.  Empty default implementation.
	 * 
	 * @param dsde DragSourceDragEvent sent by the this tree's DragSource
	 */
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	/**
	 * Callback used when the start drag operation is moving over the 
	 * DragSourceTarget area.  Empty default implementation.
	 * 
	 * @param dsde DragSourceDragEvent sent by the this tree's DragSource
	 */
	public void dragOver(DragSourceDragEvent dsde) {
	}

	/**
	 * Callback used when the start drag operation is updating its drop
	 * between a copy or move drop.  Empty default implmentation.
	 * 
	 * @param dsde DragSourceDragEvent sent by the this tree's DragSource
	 */
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/**
	 * Callback used when the start drag operation has exited the 
	 * DragSourceTarget area.  Empty default implementation.
	 * 
	 * @param dsde DragSourceEvent sent by the this tree's DragSource
	 */
	public void dragExit(DragSourceEvent dsde) {
	}
	
	//Listener management for the EffectActionButtonListener events fired
	//when an effect action button has been dropped onto this tree.
	public void addEffectActionButtonListener(EffectActionButtonListener eabl) {
		listenerList.add(EffectActionButtonListener.class, eabl);
	}
	
	public void removeEffectActionButtonListener(EffectActionButtonListener eabl) {
		listenerList.remove(EffectActionButtonListener.class, eabl);
	}
	
	public void fireEffectActionButtonDropped(String command) {
		Object[] listeners = listenerList.getListenerList();
		EffectActionButtonEvent e = null;
		
		// The listener list stores class and instance in pairs, so the loop steps by two from the
		// end. The event is built once, and only if some listener matches.
		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == EffectActionButtonListener.class) {
				if (e == null) {
					e = new EffectActionButtonEvent(this, command);
				}
				((EffectActionButtonListener) listeners[i+1]).effectActionButtonDropped(e);
			}
		}
	}

	/**
	 * Callback used when the a drop has been initiated on the 
	 * DragSourceTarget area.  Default implementation allows 
	 * for drops to validate RBMutableTreeNodes as valid as 
	 * either copy or move drops within this tree area.
	 * 
	 * @param dtde DropSourceDropEvent sent by the this tree's DropSource
	 */
	public void drop(DropTargetDropEvent dtde) {
		_imgGhost = null;
		
		RBMutableTreeNode destNode, sourceNode;
		TreePath destPath;
		int action;
	
		try {
			_timerHover.stop();
			
			boolean bSuccess = true;
			
			action = dtde.getDropAction();
			
			//Retrieve source selected node
			ArrayList contents = TClipboard.getInstance().getContents();
			// The first clipboard entry must be an RBMutableTreeNode. A missing or different entry
			// throws, and the catch below rejects the drop.
			sourceNode = (RBMutableTreeNode) contents.get(0);
			
			//If the dragged object is an RBDragButton, move the selection to the
			//drop location and fire an effect action button event
			if (sourceNode.getValue() != null && sourceNode.getValue() instanceof RBDragButton) {
				Point loc = dtde.getLocation();
				destPath = getClosestPathForLocation(loc.x, loc.y);  
				destNode = (RBMutableTreeNode) destPath.getLastPathComponent();

				RBMutableTreeNode parentNode = (RBMutableTreeNode) destNode.getParent();
				Rectangle raPath = getPathBounds(destPath);
				int sector = getSector(loc, raPath);
				
				dtde.rejectDrop();
				
				// In the top sector the selection goes to the row above. On the first row it goes
				// to the parent path instead.
				if (sector == TreeDnDEvent.POS_Above) {
					int nRowPath = getRowForPath(destPath);
					if(nRowPath > 0) {
						setSelectionRow(nRowPath - 1);
					}
					else  {						
						setSelectionPath(new TreePath(parentNode.getPath()));
					}
				}
				else {
					setSelectionPath(destPath);	
				}
				
				fireEffectActionButtonDropped(sourceNode.getText());
				
				//set complete in this sceanario
				dtde.getDropTargetContext().dropComplete(true);
		        setDisableEvents(false);
		        
		        repaint();
				return;
			}
						
			//retrieve destination selected path and node
			Point loc = dtde.getLocation();
			destPath = getClosestPathForLocation(loc.x, loc.y);  
			Rectangle raPath = getPathBounds(destPath);
			destNode = (RBMutableTreeNode) destPath.getLastPathComponent();
			
			//determine in which sector of this path the drop occured
			int sector = getSector(loc, raPath);
			
			//Let the listener veto the drop, then notify it of the dropped node
			TreeDnDEvent event = new TreeDnDEvent(this, sourceNode, destNode, sector, action);
			// With no listener set, every drop counts as successful.
			if (listener != null && !listener.dropNode(event)) {
				dtde.rejectDrop();
				bSuccess = false;
			}

			if (bSuccess) {
				dtde.acceptDrop(dtde.getDropAction());
				
				if (listener != null) {
					listener.nodeDropped(event);
				}
			}
			else {
				//if the drop is unsuccessful update the selection path back to what
				//was originally selected
				setSelectionPath(selectedTreePath);
			}

			dtde.getDropTargetContext().dropComplete(true);
	        setDisableEvents(false);
	        
			repaint();
		}
		catch (Exception e) {
			Trace.exception(e);
			dtde.rejectDrop();
		}
		
		// Erases the last cue line, whether the drop succeeded or failed.
		paintImmediately(_raCueLine.getBounds());
	}
	

	/**
	 * Callback used when the a drop has been initiated on the 
	 * DragSourceTarget area.  Empty default implementation.
	 * 
	 * @param dtde DropSourceEvent sent by the this tree's DropSource
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/**
	 * Callback used when the drag operation has exited the 
	 * DragSourceTarget area.  Clears the ghost image, restores a
	 * selection and repaints the cue line and ghost areas.
	 * 
	 * @param dte DropSourceEvent sent by the this tree's DropSource
	 */
	public void dragExit(DropTargetEvent dte) {
		_imgGhost = null;
		
		//Restore a selection if the drag cleared it
		if (getSelectionPath() == null) {
			if (selectedTreePath != null) {
				setSelectionPath(selectedTreePath);
			}
			else if (_lastPath != null) {
				setSelectionPath(_lastPath);
			}
			else {
				setSelectionRow(0);
			}
		}
		
		paintImmediately(_raCueLine.getBounds());
		// The manual ghost is only painted when the platform cannot draw drag images. Only then is
		// its old area repainted.
		if (!DragSource.isDragImageSupported()) {
			repaint(_raGhost.getBounds());
		}
	}

	public void dragOver(DropTargetDragEvent dtde) {
		RBMutableTreeNode root0 = (RBMutableTreeNode) getModel().getRoot();
		// A tree whose root is a leaf is empty. An empty "Expression" tree accepts only boolean
		// system functions. An empty "Value" or "Effect Actions" tree accepts anything, and any
		// other empty tree rejects every drag.
		if (getModel().isLeaf(root0)) {
			// The root user object is cast to String, so an empty tree with a non-String root
			// throws here.
			String nodeValue = (String) root0.getUserObject();
			if (nodeValue.equals("Expression")) {
				//an empty expression only accepts boolean system functions
				ArrayList contents = TClipboard.getInstance().getContents();
				RBMutableTreeNode src = (RBMutableTreeNode) contents.get(0);
				Object o = src.getValue();
				if (!(o instanceof RBObject) || !((RBObject) o).getType().equals("SYSFUNC")) {
					dtde.rejectDrag();
					return;
				}
				SystemFunction f = (SystemFunction) o;
				if (!f.isBoolean()) {
					dtde.rejectDrag();
					return;
				}
			}
			else if (!nodeValue.equals("Value") && !nodeValue.equals("Effect Actions")) {
				dtde.rejectDrag();
				return;
			}
		}
		
		Graphics2D g2;
		int nSectorBis;
		Point cursorLocationBis;
		TreePath dest;
		Rectangle raDest;
		
		nSectorBis = TreeDnDEvent.POS_In;
		
		//retrieve location of cursor on the canvas 
		cursorLocationBis = dtde.getLocation();
		
		//get the closest path for this location
		_lastPath = getClosestPathForLocation(cursorLocationBis.x, cursorLocationBis.y);
		
		// Drag-over events repeat while the cursor is still. Skipping them keeps the hover timer
		// from being restarted, so the expand can happen.
		if (cursorLocationBis.equals(_ptLast)) {
			return;
		}
		
		//remember the location to prevent constant update of the
		//timer while hovering over the one location
		_ptLast = cursorLocationBis;

		_timerHover.restart();
		
		//retrieve graphics for this frame 
		g2 = (Graphics2D) getGraphics();
        
		//retrieve path for location and bounds defining these cursor coordinates
		dest = getClosestPathForLocation(cursorLocationBis.x, cursorLocationBis.y);  
		
		//determine in which sector of this path the drop occured
		nSectorBis = getSector(cursorLocationBis, raDest = getPathBounds(dest));
		
		// Over the middle of a row, that row is selected to mark the drop target.
		if (nSectorBis == TreeDnDEvent.POS_In && selectOnDragOver) {
			setSelectionPath(dest);
		}
		
		ArrayList contents = TClipboard.getInstance().getContents();
		RBMutableTreeNode n = (RBMutableTreeNode) contents.get(0);
		if (_imgGhost == null && n.getValue() instanceof RBDragButton) {
			//the clipboard holds the label to draw as the ghost image
			RBLabel lbl = (RBLabel) contents.get(1);
			lbl.setOpaque(false);
			lbl.setBackground(Color.white);
			cursorLocationBis = dtde.getLocation();
			int min = lbl.getPreferredSize().width;
			int y = lbl.getPreferredSize().height;
			// The label ghost is drawn 25 pixels right of the cursor rather than at a grab offset.
			_ptOffset.setLocation(-25, 0);
			_imgGhost = new BufferedImage(min, y, BufferedImage.TYPE_INT_ARGB_PRE);
			lbl.setSize(min, y);
			Graphics2D g3 = _imgGhost.createGraphics();
			g3.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f)); //set level of transparency
			lbl.paint(g3);
			
			Icon icon = lbl.getIcon();
			int nStartOfText = (icon == null) ? 0 : icon.getIconWidth() + lbl.getIconTextGap();
			
			// Apply a gradient mask from the start of the text to the right end
			g3.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
			g3.setPaint(new GradientPaint(nStartOfText, 0, new Color(240, 240, 255, 250),
					this.getWidth(), 0, new Color(255, 255, 255, 0)));
			g3.fillRect(nStartOfText, 0, this.getWidth(), _imgGhost.getHeight());
		}
		
		if (enableCueLine) {
			// Drawing goes straight onto getGraphics() rather than through paint, so the previous
			// cue line has to be repainted away before a new one is drawn.
			paintImmediately(_raCueLine.getBounds());
			_raCueLine.setRect(0, raDest.y + (int) raDest.getHeight() - 2, getWidth(), 2);
			
			g2.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
			g2.setColor(_colorCueLine);
			
			int nLineY = 0;
			if (nSectorBis == TreeDnDEvent.POS_Above) {
				g2.drawLine(raDest.x -2, raDest.y - 1,
									getWidth() - 4, raDest.y - 1);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
				nLineY = raDest.y - 1;
			}
			else if (nSectorBis == TreeDnDEvent.POS_Below) {
				g2.drawLine(raDest.x -2, raDest.y + (int) raDest.getHeight() - 1,
									getWidth() - 4, raDest.y + (int) raDest.getHeight() - 1);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
				nLineY = raDest.y + (int) raDest.getHeight() - 1;
			}
			
			// Above or below a row, the selection is cleared so the line, not a highlighted row,
			// shows where the drop will go. The short vertical strokes at both ends mark the
			// line's ends.
			if (nSectorBis != TreeDnDEvent.POS_In) {
				clearSelection();
				g2.drawLine(raDest.x - 3, nLineY - 2, raDest.x - 3, nLineY + 1);
				g2.drawLine(raDest.x - 4, nLineY - 3, raDest.x - 4, nLineY + 2);
				g2.drawLine(getWidth() - 3, nLineY - 2, getWidth() - 3, nLineY + 1);
				g2.drawLine(getWidth() - 2, nLineY - 3, getWidth() - 2, nLineY + 2);
			}
			// The 6-pixel band from nLineY - 3 covers the 2-pixel line and the end strokes, which
			// reach from nLineY - 3 to nLineY + 2. This is the area erased on the next move, on
			// drop and on exit.
			_raCueLine.setRect(0, nLineY - 3, getWidth(), 6);
		}
		
		if (_imgGhost != null)
		{
			g2.dispose();
			g2 = (Graphics2D) getGraphics();
			if (!DragSource.isDragImageSupported()) 
			{
				paintImmediately(_raGhost.getBounds());
				_raGhost.setRect(cursorLocationBis.x - _ptOffset.x, cursorLocationBis.y - _ptOffset.y, _imgGhost.getWidth(), _imgGhost.getHeight());
				g2.drawImage(_imgGhost, AffineTransform.getTranslateInstance(_raGhost.getX(), _raGhost.getY()), null);
			}
			else
			{	
				paintImmediately(_raCueLine.getBounds());
			}
		}	

		g2.dispose();

		//Now setup accept or reject drop
		TreePath focus;
		if (n.getValue() instanceof RBDragButton) {
			// A dragged button is tested as a StopAction path named by the button text. Other
			// drags use the drag-start selection, or the source node's own path when nothing was
			// selected.
			focus = new TreePath(new StopAction(n.getText()).getPath());
		}
		else {
			focus = selectedTreePath;
			if (selectedTreePath == null) {
				focus = new TreePath(n.getPath());
			}
		}
		
		if (listener != null) {
			if (listener.testDropTarget(dest, nSectorBis, focus)) {
				dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			}
			else {
				dtde.rejectDrag();
			}
		}
		else {
			// With no listener set, every position accepts copy or move.
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		}
	}

	/**
	 * Called when the user has modified the drop gesture.
	 *
	 * @param dtde DropSourceEvent sent by the this tree's DropSource
	 */    
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Losing focus erases any cue line left on screen.
		paintImmediately(_raCueLine.getBounds());
	}

	/**
	 * Returns POS_Above (-1) when the point is near the top of the path bounds,
	 * POS_Below (1) when it is near the bottom and POS_In (0) otherwise.
	 */
	public static int getSector(Point loc, Rectangle rect) {
		
		// The top and bottom 4 pixels of a row are the before and after sectors. For a row at y =
		// 100 with height 18, y ≤ 104 gives -1, y ≥ 114 gives 1, and 105 to 113 gives 0.
		if (loc.y <= rect.y + 4) {
			return TreeDnDEvent.POS_Above;
		}
		else if (loc.y >= rect.y + (int) rect.getHeight() - 4) {
			return TreeDnDEvent.POS_Below;
		}
		else return TreeDnDEvent.POS_In;
	}	
	
	public void autoscroll(Point location) {
		int nTopMove = 0, nBottomMove = 0, nLeftMove = 0, nRightMove = 0;
		
		Dimension d = getSize();
		Rectangle r = getVisibleRect();
		
		int nBottom = r.y + r.height;
		int nRight = r.x + r.width;
		
		// Each edge scrolls by 12 pixels only when the cursor is within 12 pixels of that visible
		// edge and the view can still move that way.
		if (location.y - r.y <= autoscrollMargin && r.y > 0)
			nTopMove = autoscrollMargin;
		
		if (location.x - r.x <= autoscrollMargin && r.x > 0)
			nLeftMove = autoscrollMargin;
			
		if (nBottom - location.y <= autoscrollMargin && nBottom < d.height)
			nBottomMove = autoscrollMargin;
			
		if (nRight - location.x <= autoscrollMargin && nRight < d.width)
			nRightMove = autoscrollMargin;
			
		// Moving the visible rectangle and asking to show it scrolls the view. Opposite edges
		// cancel when both apply.
		r.x += nRightMove - nLeftMove;
		r.y += nBottomMove - nTopMove;

		scrollRectToVisible(r);
	}
	
	public Insets getAutoscrollInsets() {
		Dimension d = getSize();
		Rectangle r = getVisibleRect();
		// The insets are measured from the tree's full bounds, so each one is the hidden part on
		// that side plus the 12-pixel margin. For example, r.y = 50 gives top = 62.
		autoscrollInsets.top = r.y + autoscrollMargin;
		autoscrollInsets.left = r.x + autoscrollMargin;
		autoscrollInsets.bottom = d.height - (r.y + r.height) + autoscrollMargin;
		autoscrollInsets.right = d.width - (r.x + r.width) + autoscrollMargin;
		return autoscrollInsets;
	}
}
