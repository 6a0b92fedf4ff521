package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.DatasourceLink;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.diagram.DatasourceNode;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.diagram.DiagramNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Extends <code>RBFlowPane</code> to display relationships between data sources
 * (<code>RBDatasourceNode</code>s). Displays a <code>JProgressBar</code>
 * when nodes are being loaded into the canvas (which can be brought up or hidden
 * using <code>showLoadingBar()</code> and <code>hideLoadingBar()</code>).
 * 
 */
public class RBDataFlowPane extends RBFlowPane implements Printable 
{
	public TsunamiConn tcon;
	
    /**
     * Arrangement option which specifies that the displayed nodes should be 
     * rearranged upon data update.
     */
    public static final int REARRANGE_ALL = 0;
    /**
     * Arrangement option which specifies that only new nodes should be 
     * rearranged upon data update.
     */
    public static final int REARRANGE_NEW = 1;
    /**
     * Arrangement option which specifies that the displayed nodes should not
     * be rearranged upon data update.
     */
    public static final int REARRANGE_NONE = 2;
    
    /** 
     * Ratio of the maximum X or Y force to the canvas width and height.
     */
    public static final double MAX_FORCE_RATIO = .5;
    /**
     * The maximum X force applied to shift nodes at each step.
     */
    public double MAX_FORCE_X;
    /**
     * The maximum Y force applied to shift nodes at each step.
     */
    public double MAX_FORCE_Y;
    
    /** 
     * Base force enforcing the walls of the canvas on nodes.
     */
    public static final double BASE_WALL_FORCE = 40000.0;
    /**
     * Actual wall force, adjusted based on the difference
     * between the canvas area and default area.
     */
    public double WALL_FORCE = BASE_WALL_FORCE; 
    
    /**
     * Base force enforcing the interior walls of the canvas on nodes.
     */
    public static final double BASE_IN_WALL_FORCE = 50.0;
    /** 
     * Actual interior wall force, adjusted based on the difference
     * between the canvas area and default area.
     */
    public double IN_WALL_FORCE = BASE_IN_WALL_FORCE;
    
    /*
     * Area of the default canvas. Used in rescaling forces based on
     * comparison with actual canvas area.
     */
    protected final double DEFAULT_CANVAS_AREA = getMinWidth() * getMinHeight();
    /**
     * Nodes are assumed square; this ratio is not used by the sizing in arrangeNodes.
     */
    public static final double NODE_ASPECT_RATIO = 1.0; // Assume the height and width are in a 1:1 ratio
    /**
     * Divides each node's share of the canvas area in arrangeNodes. Example: a 500 x 500 canvas
     * with 10 nodes gives sqrt(250000 / (10 * 10)) = 50 pixels per side.
     */
    public static final double SPACING = 10;
    /**
     * Fraction of the canvas width and height used as the ellipse radii for the initial layout; a
     * 500 x 500 canvas gives radii of 175.
     */
    public static final double RAD_SIZE = 0.35;
    public static final int MAX_ITERATIONS = 10000;
    
	/**
	 * The most recently started arrangement thread. It is stopped before a new one is started, so
	 * these methods leave only one layout running.
	 */
	protected arrangementThread lastThread;
	protected JProgressBar loadBar;
	protected double nodeHeight;
	protected double nodeWidth;
	
	public static void main(String[] args) {
		JFrame frame = new JFrame("Test Bed -- RBDataFlowPane");
		
		// Create panes
		final RBDataFlowPane pane = new RBDataFlowPane();
		RBPanel mainPanel = new RBPanel(new BorderLayout());
		RBPanel topRow = new RBPanel(new FlowLayout(FlowLayout.LEFT));
		topRow.add(new RBFlowPaneToolbar(pane));
		
		// Add test buttons
		JButton init = new JButton("Initialize");
		init.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pane.readFile();
			}
		});
		topRow.add(init);
		JButton random = new JButton("Random");
		random.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pane.setUpRandom(30, 20);
			}
		});
		topRow.add(random);
		
		// Add to main window
		mainPanel.add(topRow, BorderLayout.NORTH);
		mainPanel.add(pane.getNewScrollPane(), BorderLayout.CENTER);
		frame.setContentPane(mainPanel);
		frame.setResizable(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * Reads a whitespace-separated text file with one "source destination rule" triple per line.
	 * Lines with fewer than three tokens are skipped and extra tokens are ignored. Each line gets
	 * three fresh IDs (1, 2, 3 for the first line, then 4, 5, 6), but initialize merges nodes by
	 * datasource name, not by ID. initialize runs only after the whole file is read, so an
	 * exception shows none of the links read so far. The pane is repainted either way.
	 */
	public void readFile() {
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.showDialog(this, "Pick a file");
		
		File rootFile = jfc.getSelectedFile();
		if (rootFile == null) {
			return;
		}
		
		Set<DatasourceLink> links = new LinkedHashSet<DatasourceLink>();
		int idCounter = 1;
		try (BufferedReader r = new BufferedReader(new FileReader(rootFile))) {
			while (r.ready()) {
				StringTokenizer s = new StringTokenizer(r.readLine());
				
				if (s.countTokens() < 3) {
					continue;
				}
				String sourceName = s.nextToken();
				String destName = s.nextToken();
				String ruleName = s.nextToken();
				
				User user = new User("Joe", "NO DESCRIPTION", "PASSWORD", true);
				SupportedDBS dataType = new SupportedDBS();
				dataType.setGeneralType(0);
				Datasource source = new Datasource(sourceName, user, dataType, "My Host", 22, "My DB", "My UserName", "My Password");
				Datasource dest = new Datasource(destName, user, dataType, "My Host", 22, "My DB", "My UserName", "My Password");
				Rule rule = new Rule(ruleName, "Rule Description", user, 
	        			new ScheduledCause(), 
	        			new BlankProject("Default Project", "Project Description", user));
				
				DatasourceLink l = new DatasourceLink();
				l.setSource(source);
				l.setSourceID(idCounter++);
				l.setDest(dest);
				l.setDestID(idCounter++);
				l.setRule(rule);
				l.setRuleID(idCounter++);
				
				links.add(l);
			}
			// Uses the default option, which rearranges every node.
			initialize(links);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("IO Fuckup");
		}
		repaint();
	}
	
	public RBDataFlowPane() {
		this(500, 500);
	}
	
	/**
	 * Max forces are half the canvas dimensions. Wall forces scale with the canvas area relative
	 * to DEFAULT_CANVAS_AREA: a canvas twice the default area gives WALL_FORCE 80000 and
	 * IN_WALL_FORCE 100. Call this after a resize and before starting an arrangement thread.
	 */
	protected void resetMaxForces() {
		MAX_FORCE_X = MAX_FORCE_RATIO * canvasWidth();
		MAX_FORCE_Y = MAX_FORCE_RATIO * canvasHeight();
		
		// Adjust wall force and intrawall force based on canvas size
		double canvasFactor = (canvasHeight() * canvasWidth()) / DEFAULT_CANVAS_AREA;
		WALL_FORCE = canvasFactor * BASE_WALL_FORCE;
		IN_WALL_FORCE = canvasFactor * BASE_IN_WALL_FORCE;
	}
	
	public double getWallForce () {
		return WALL_FORCE;
	}
	
	public double getInWallForce () {
		return IN_WALL_FORCE;
	}
	
	public double getMaxForceX() {
		return MAX_FORCE_X;
	}
	
	public double getMaxForceY() {
		return MAX_FORCE_Y;
	}
	
	
	/**
	 * Source and destination names are drawn at random from db1..db<numDBs>, so names repeat and a
	 * link may join a node to itself. Because initialize merges by name, fewer than numDBs nodes
	 * may appear. Only the rule ID is set.
	 */
	public void setUpRandom(int numDBs, int numLinks) {
		Set<DatasourceLink> links = new LinkedHashSet<DatasourceLink>();
		
		User user = new User("Joe", "NO DESCRIPTION", "PASSWORD", true);
		SupportedDBS dataType = new SupportedDBS();
		dataType.setGeneralType(0);
		
		for (int i = 0; i < numLinks; i++) {
			Datasource source = new Datasource("db" + String.valueOf((int) (Math.random() * numDBs + 1)), user, dataType, "My Host", 22, "My DB", "My UserName", "My Password");
			Datasource dest = new Datasource("db" + String.valueOf((int) (Math.random() * numDBs + 1)), user, dataType, "My Host", 22, "My DB", "My UserName", "My Password");
			Rule rule = new Rule("rule" + String.valueOf(i), "Rule Description", user, 
                    new ScheduledCause(), 
                    new BlankProject("Default Project", "Project Description", user));
			
            DatasourceLink l = new DatasourceLink();
			l.setSource(source);
			l.setDest(dest);
			l.setRule(rule);
			l.setRuleID(i);
			
			links.add(l);
		}
		initialize(links);
	}
	
	/**
	 * Returns a new list of the pane's nodes that are RBLayoutNodes, in getNodes order.
	 */
	public Collection<RBLayoutNode> getLayoutNodes() {
		LinkedList<RBLayoutNode> results = new LinkedList<RBLayoutNode>();
		for (RBVisualNode vn : getNodes()) {
			if (vn instanceof RBLayoutNode) {
				results.add((RBLayoutNode)vn);
			}
		}
		return results;
	}
	
	/**
	 * Initialize without any required DBs (performs rearrangement).
	 * 
	 * @param links
	 */
	public void initialize(Collection<DatasourceLink> links) {
		initialize(links, null, REARRANGE_ALL, false, false);
	}
	
	/**
	 * Initialize with specified rearrangement of all nodes.
	 * 
	 * @param links
	 * @param arrangementOption Can be REARRANGE_NONE, REARRANGE_NEW, or REARRANGE_ALL.
	 */
	public void initialize(Collection<DatasourceLink> links, int arrangementOption) {
		initialize(links, null, arrangementOption, false, false);
	}
	
	
	/**
	 * Rebuilds the pane from links, identifying nodes by datasource name, so duplicate names
	 * collapse into one node. With keepOld, every current node must be an RBDatasourceNode; it is
	 * reused with its position and size. Required datasources are added only when useFixed is set.
	 * New nodes start off-canvas at (-1000, -1000) with size 5 and stay there unless the option
	 * rearranges them.
	 */
	public void initialize(Collection<DatasourceLink> links, Collection<Datasource> requiredDBs, int arrangementOption, boolean keepOld, boolean useFixed) {
		HashMap<String, RBLayoutNode> oldNodes = new HashMap<String, RBLayoutNode>();
		HashMap<String, RBLayoutNode> newNodes = new HashMap<String, RBLayoutNode>();
		if (keepOld) {
			for (RBVisualNode n : nodes) {
				// Arcs are cleared so that reused nodes keep no arcs to nodes discarded by
				// clear().
				n.clearArcs();
				oldNodes.put(((RBDatasourceNode)n).getDatasource().getName(), (RBLayoutNode)n);
			}
		}
		clear();
		
		repaint();
		
		zoomAbsolute(1.0);
		
		// Create fixed set of nodes, if any
		if (useFixed && requiredDBs != null) {
			for (Datasource ds : requiredDBs) {
				if (oldNodes.containsKey(ds.getName())) {
					add(oldNodes.get(ds.getName()));
				}
				else if (!newNodes.containsKey(ds.getName())) {
					RBDatasourceNode initial = new RBDatasourceNode(this, ds, -1000, -1000, 5, 5);
					add(initial);
					newNodes.put(ds.getName(), initial);
				}
			}
		}
		
		for (DatasourceLink l : links) {
			RBDatasourceNode source, dest;

			// Add source
			if (oldNodes.containsKey(l.getSource().getName())) {
				source = (RBDatasourceNode)oldNodes.get(l.getSource().getName());
				// An old node may already have been re-added by the required list or an earlier
				// link; this check keeps it from being added twice.
				if (!getNodes().contains(source)) {
					add(source);
				}
			}
			else if (newNodes.containsKey(l.getSource().getName())) {
				source = (RBDatasourceNode)newNodes.get(l.getSource().getName());
			}
			else {
				source = new RBDatasourceNode(this, l.getSource(), -1000, -1000, 5, 5);
				add(source);
				newNodes.put(l.getSource().getName(), source);
			}
			
			// Add destination
			if (oldNodes.containsKey(l.getDest().getName())) {
				dest = (RBDatasourceNode)oldNodes.get(l.getDest().getName());
				if (!getNodes().contains(dest)) {
					add(dest);
				}
			}
			else if (newNodes.containsKey(l.getDest().getName())) {
				dest = (RBDatasourceNode)newNodes.get(l.getDest().getName());
			}
			else {
				dest = new RBDatasourceNode(this, l.getDest(), -1000, -1000, 5, 5);
				add(dest);
				newNodes.put(l.getDest().getName(), dest);
			}
			
			// An existing arc is reused so that several rules between the same pair share one arc.
			// Each rule is recorded toward dest.
			RBDatasourceArc arc = (RBDatasourceArc)source.getArcTo(dest);
			if (arc == null) {
				arc = new RBDatasourceArc(source, dest, this);
				add(arc);
				arc.repaint();
			}
			arc.addRule(l.getRule(), dest);
		}
		
		repaint();
		
		switch (arrangementOption) {
		case REARRANGE_ALL:
			arrangeNodes(getLayoutNodes());
			break;
		case REARRANGE_NEW:
			arrangeNodes(newNodes.values());
			break;
		default:
			break;
		}
		
		setDirty(true);
	}
	
	/**
	 * @return Returns custom boolean indicating whether the diagram definitely 
	 * 		needs to be saved again (currently only true if a datasource has 
	 * 		been removed).
	 */
	public boolean initialize(Diagram d) {
		boolean mustSave = false;

		clear();
		
		repaint();
		
		zoomAbsolute(1.0);
		
		// Add nodes
		Collection<Datasource> requiredDBs = new LinkedList<Datasource>();
		LinkedList<String> deletedNames = new LinkedList<String>();
		for (DiagramNode n : d.getNodes()) {
			if ((Object)n instanceof DatasourceNode) {
				if (((DatasourceNode)(Object)n).getDatasource() == null) {
					deletedNames.add(n.getText());
				}
				else {
					requiredDBs.add(((DatasourceNode)(Object)n).getDatasource());
					
					Rectangle r = n.getLocation();
					RBDatasourceNode temp = new RBDatasourceNode(
							this, 
							((DatasourceNode)(Object)n).getDatasource(),
							r.x, r.y,
							r.width, r.height);
					add(temp);
				}
			}
		}
		
		if (deletedNames.size() > 0) {
			String message = "The following datasource(s) have been removed from your appliance and will no longer appear in this diagram:";
			for (String s : deletedNames) {
				message += "\n" + s;
			}
			JOptionPane.showMessageDialog(this, message, "Nodes Deleted", JOptionPane.ERROR_MESSAGE);
			mustSave = true;
		}

		// The nodes added above become the "old" nodes that are reused by name, and REARRANGE_NONE
		// keeps their saved coordinates.
		initialize(d.getConnectors(), requiredDBs, REARRANGE_NONE, true, true);
		
		repaint();
		
		setInitialSizing();
		if (d.getCenter() != null) {
			zoomAbsolute(d.getZoomFactor(), d.getCenter());
		}
		else {
			zoomAbsolute(d.getZoomFactor());
		}
		
		return mustSave;
	}
	
	/**
	 * Begins <code>arrangementThread</code> to optimize layout.
	 * 
	 * @param newLayout If true, selects a new layout from scratch
	 * 		instead of processing an existing layout.
	 */
	public void rearrangeNodes(boolean newLayout) {
		if (newLayout){
			arrangeNodes(getLayoutNodes());
		}
		else {
			resetMaxForces();
			if (lastThread != null) {
				lastThread.stopExecution();
			}
			lastThread = new arrangementThread(this, getLayoutNodes(), false);
		}
		setDirty(true);
	}
	
	/**
	 * Node size uses the count of all nodes in the pane, even when only new nodes are placed. The
	 * given nodes are spread evenly on an ellipse starting to the right of the center, and then a
	 * new arrangement thread refines the layout.
	 */
	private void arrangeNodes(Collection<RBLayoutNode> nodes) {

		// Size nodes so that all of them share the canvas area, with SPACING for horizontal and vertical
		nodeWidth = Math.sqrt((canvasWidth() * canvasWidth()) / (getNodes().size() * SPACING));
		nodeHeight = Math.sqrt((canvasHeight() * canvasHeight()) / (getNodes().size() * SPACING));
		
		resetMaxForces();
		
		// Place nodes on an ellipse around the canvas center
		int numNodes = nodes.size();
		double vertRad = canvasHeight() * RAD_SIZE;
		double horizRad = canvasWidth() * RAD_SIZE;
		
		double currentAngle = 0;
		double angleStep = (2 * Math.PI) / numNodes;
		for (RBLayoutNode n : nodes) {
			n.setRepaintMode(false);
			
			n.centerAround(new Point((int) (canvasWidth()/2 + (Math.cos(currentAngle) * horizRad)), (int) (canvasHeight()/2 + (Math.sin(currentAngle) * vertRad))));
			n.changeBounds(new Rectangle((int)n.locX(), (int)n.locY(), (int)nodeWidth, (int)nodeHeight));
			
			currentAngle += angleStep;
		}
		if (lastThread != null) {
			lastThread.stopExecution();
		}
		lastThread = new arrangementThread(this, nodes, false);
	}
	
	/**
	 * Index 0 puts the bar on top of the nodes. It is centered in the current viewport using its
	 * fixed 200 x 50 size.
	 */
	public void showLoadingBar() {
		add(loadBar, 0);
		loadBar.setVisible(true);
		Point center = getViewportCenter();
		loadBar.setBounds(center.x - loadBar.getWidth()/2, center.y - loadBar.getHeight()/2, loadBar.getWidth(), loadBar.getHeight());
		loadBar.repaint();
	}
	
	public void hideLoadingBar() {
		loadBar.setVisible(false);
		remove(loadBar);
	}
	
	/**
	 * progress is a fraction of the full range: 0.25 sets 250 of 1000.
	 */
	public void updateLoadingBar(double progress) {
		loadBar.setValue((int) (progress * loadBar.getMaximum()));
	}
	
	/**
	 * Any exception is printed and the pane is left unchanged.
	 */
	public void initializeFromTcon(TsunamiConn tcon) {
		try {
			initialize(new HashSet(tcon.getDatasourceLinks().values()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public RBDataFlowPane(int width, int height) {
		super(width, height);
		tcon = tcon;
		// Horizontal bar with range 0..1000, matching updateLoadingBar.
		loadBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 1000);
		loadBar.setSize(200, 50);
		loadBar.setString("Loading...");
		loadBar.setStringPainted(true);
		loadBar.setVisible(false);
	}
	
	/**
	 * Prints everything on a single page; any index above 0 reports NO_SUCH_PAGE. Each datasource
	 * node image is drawn at its canvas coordinates, with a label font sized at 20% of the node
	 * height (a 50-pixel node gets size 10). The font change carries over to later nodes.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D)g;
		// Shifts the origin into the printable area so that drawing at (0, 0) stays inside the
		// page margins.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		g2d.setPaint(Color.black);
		
		g2d.getFont();
		
		g2d.setColor(Color.black);
		
		// Print title to canvas
		int y = 0;
		FontMetrics fm = g2d.getFontMetrics();
		y += fm.getAscent();
		g2d.drawString("Diagram 1", 5, y);
		
		for (RBVisualNode node : getNodes()) {
			if (node instanceof RBDatasourceNode) {
				Image image = ((RBDatasourceNode)node).getCurrentImage();
				
				g2d.drawImage(image, node.getLocation().x, node.getLocation().y, null);
				
				int fontSize = (int)(0.2 * node.getSize().height);
				
				g2d.setFont(new Font(g2d.getFont().getName(),
						g2d.getFont().getStyle(),
						fontSize));
				int width = ((int)g2d.getFontMetrics().getStringBounds(node.getText(), g2d).getWidth());
				
				// Print node name below the node, centered if wider than the node
				y = node.getLocation().y + node.getSize().height + 5;
				if (width > node.getSize().width) {
					// A label wider than its node is centered under it: a label 80 wide under a
					// node 50 wide starts 15 pixels to the left.
					g2d.drawString(node.getText(), node.getLocation().x - (width - node.getSize().width)/2, y);
				}
				else {
					g2d.drawString(node.getText(), node.getLocation().x, y);
				}
			}
		}
		
		for(RBVisualArc arc : getArcs()){
						
		}
		
		
		return PAGE_EXISTS;
	}
}
