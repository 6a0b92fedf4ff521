package com.dravilin.rb.gui;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.diagram.RBDiagramFrame;
import com.dravilin.rb.gui.log.LogViewer;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.RBActionListenerManager;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceConnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rb.gui.rule.FloatingToolbar;
import com.dravilin.rb.gui.rule.RuleFrame;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.util.Trace;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * <p>Mediates interaction between the ConsoleFrame, RBDiagramFrame, RuleFrame and LogViewer components. RBMediator is a singleton.
 */
@SuppressWarnings("unchecked")
public class RBMediator {
    protected RelationshipBuilder rb;
    protected static RBMediator _instance;
    protected static RBDependencyFrame _depFrameDS;
    protected static RBDependencyFrame _depFrameRule = null;

    private RBActionListenerManager _actionListenerManager = RBActionListenerManager.getInstance();
    protected Map<Integer, RBDiagramFrame> diagramFrames = new HashMap<Integer, RBDiagramFrame>(); // mapping of diagram IDs to diagram frames
    /**
     * Unsaved diagrams all have ID 0, so they are kept here rather than in diagramFrames, where
     * they would overwrite each other under one key. updateDiagramFrame moves a frame into the map
     * once its diagram has a real ID.
     */
    protected Set<RBDiagramFrame> newDiagramFrames;                                                // newly created diagram frames
    protected Map<Integer, RuleFrame> ruleFrames;                                                  // mapping of rule IDs to rule frames
    /**
     * Same rule as newDiagramFrames: every unsaved rule has ID 0, so these frames live in a set
     * until updateRuleFrame files them under their new ID.
     */
    protected Set<RuleFrame> newRuleFrames;                                                        // newly created rule frames
    /**
     * One viewer per appliance ID, shared by the activity, systems and security log views.
     * Launching any of the three reuses the same viewer and only switches what it shows.
     */
    protected Map<String, LogViewer> logFrames;                                                    // Log frames keyed by appliance ID
    /**
     * Static, so one toolbar is shared by all rule frames. It is created on first use by
     * showActionToolBar.
     */
    protected static FloatingToolbar _actionToolbar = null;
    protected ButtonGroup openWindowButtonGroup = null;
    private ActionListener frameRequestFocusListener;

    /**
     * Constructs a new RBMediator. This is only created via the createInstance() method.
     *
     * @param rb the owning RelationshipBuilder object
     */
    private RBMediator(final RelationshipBuilder rb){
        this.ruleFrames = new HashMap<Integer, RuleFrame>();
        this.newRuleFrames = new HashSet<RuleFrame>();
        this.logFrames = new HashMap<String, LogViewer>();
        this.newDiagramFrames=new HashSet<RBDiagramFrame>();
        this.rb = rb;
        this.frameRequestFocusListener = new ActionListener() {

            // Shared by every window menu item. It brings the frame stored under "FRAME" to the
            // front and restores it from an icon.
            public void actionPerformed(ActionEvent ae) {
                JMenuItem src = (JMenuItem) ae.getSource();
                JInternalFrame frame = (JInternalFrame) src.getClientProperty("FRAME");
                try {
                    frame.setSelected(true);
                    frame.setIcon(false);
                } catch (PropertyVetoException ex) {
                    RBException.handleGlobalError(ex);
                }
            }
        };
    }

    /**
     * Returns an instance of the RBMediator
     *
     * @return An instance of the RBMediator
     */
    public static RBMediator getInstance() {
        // Requires createInstance to have run first. With assertions disabled this returns null
        // instead of failing.
        assert _instance != null;
        return _instance;
    }

    /**
     * Creates an instance of the RBMediator
     *
     * @param rb the owning RelationshipBuilder object
     * @return An instance of the RBMediator
     */
    static RBMediator createInstance(RelationshipBuilder rb) {
        // Each call replaces the singleton, so earlier references from getInstance keep pointing
        // at the old mediator.
        _instance = new RBMediator(rb);
        return _instance;
    }

    /**
     * Returns the ConsoleFrame associated with this RBMediator
     *
     * @return The ConsoleFrame associated with this RBMediator
     */
    public ConsoleFrame getConsoleFrame() {
        return rb.getConsoleFrame();
    }

    /**
     * Returns the instance of the RB object that this RBMediator object is tied to.
     *
     * @return An instance of the RelationshipBuilder object
     */
    public RelationshipBuilder getRB() {
        return rb;
    }

    /**
     * Accesses the user-selected object in the ConsoleFrame
     *
     * @return The object currently selected in the ConsoleFrame
     */
    public Object getSelectedTreeFrameItem() {
        // Assumes a node is selected in the tree frame.
        return getConsoleFrame().getTreeFrame().getSelectedNode().getValue();
    }

    /************* ACTION TOOLBAR METHODS **************/

    /**
     * Displays the action toolbar.
     */
    public void showActionToolBar() {
        // Built lazily on first show. Later calls reuse the same toolbar, which keeps its last
        // location.
        if (_actionToolbar == null) {
            _actionToolbar = new FloatingToolbar();
        }
        _actionToolbar.expandToolBar();
        _actionToolbar.setVisible(true);
        rb.setVisible(true);
    }

    /**
     * Resets the action toolbar's default position.
     */
    public void resetActionToolbarLocation() {
        // Requires showActionToolBar to have run at least once, because _actionToolbar is null
        // until then.
        _actionToolbar.resetLocation();
    }

    /**
     * Stores the action toolbar's location and hides it.
     */
    public void disposeOfActionToolBar() {
        if (_actionToolbar != null) {
            // The location is copied into Global.ruleFrameToolbarPoint before hiding. The toolbar
            // is hidden, not disposed, so it can be shown again.
            Global.ruleFrameToolbarPoint.setLocation(_actionToolbar.getLocation());
            _actionToolbar.setVisible(false);
        }
    }

    /**
     * Indicates whether the action toolbar is currently visible.
     *
     * @return boolean true if the action toolbar is Visible, false otherwise.
     */
    public boolean isActionToolbarVisible() {
        if (_actionToolbar == null) {
            return false;
        }
        return _actionToolbar.isVisible();
    }

    /**
     * Hides the action toolbar when every rule frame is iconified.
     */
    public void hideToolbarIfNoActiveFrames() {
        // Both saved and unsaved rule frames count. With no rule frames at all, the toolbar is
        // hidden.
        boolean atLeastOneShowing = false;
        RuleFrame tempFrame;
        for (Iterator i = ruleFrames.values().iterator(); i.hasNext();) {
            tempFrame = (RuleFrame) i.next();
            if (!tempFrame.isIcon() && tempFrame.getParent() != null) {
                atLeastOneShowing = true;
                break;
            }
        }
        for (Iterator i = newRuleFrames.iterator(); i.hasNext();) {
            tempFrame = (RuleFrame) i.next();
            if (!tempFrame.isIcon() && tempFrame.getParent() != null) {
                atLeastOneShowing = true;
                break;
            }
        }

        if (!atLeastOneShowing) {
            disposeOfActionToolBar();
        }
    }

    /**
     * Creates or displays a Log frame containing the specified Tsunami connection's Appliance's Activity Log data
     *
     * @param tcon The related Tsunami connection
     * @return A new or existing LogViewer object
     */
    public LogViewer launchActivityLogFrame(TsunamiConn tcon) {
        final String title = "Log Viewer - " + tcon.getAlias();
        LogViewer logViewer = logFrames.get(tcon.getApplianceID());
        if (logViewer == null) {
            logViewer = new LogViewer(getRB(), tcon);
            if (logViewer == null) {
                return null;
            }
            getRB().getDesktop().getSelectedFrame();
            getRB().getDesktop().add(logViewer);
            logFrames.put(tcon.getApplianceID(), logViewer);
            // listenForClose is true, so disposing the viewer removes its menu entry. It is
            // inserted at menu index 8 rather than appended.
            addWindowEntry(title, logViewer, true, 8);
        }
        try {
            // Each launch switches the shared per-appliance viewer to this log type, then
            // restores, selects and raises it.
            logViewer.showActivityLog();
            logViewer.setIcon(false);
            logViewer.setSelected(true);
            logViewer.setVisible(true);
        } catch (Exception e) {
            RBException.handleGlobalError(e);
        }
        getRB().getDesktop().moveToFront(logViewer);
        return logViewer;
    }

    /**
     * Creates or displays a Log frame containing the specified Tsunami connection's Appliance's Systems Log data
     *
     * @param tcon The related Tsunami connection
     */
    public void launchSystemsLogFrame(TsunamiConn tcon) {
        final String title = "Log Viewer - " + tcon.getAlias();
        LogViewer logViewer = logFrames.get(tcon.getApplianceID());
        if (logViewer == null) {
            logViewer = new LogViewer(getRB(), tcon);
            if (logViewer == null) {
                return;
            }
            getRB().getDesktop().getSelectedFrame();
            getRB().getDesktop().add(logViewer);
            logFrames.put(tcon.getApplianceID(), logViewer);
            addWindowEntry(title, logViewer, true, 8);
        }
        try {
            logViewer.showSystemsLog();
            logViewer.setIcon(false);
            logViewer.setSelected(true);
            logViewer.setVisible(true);
        } catch (Exception e) {
            RBException.handleGlobalError(e);
        }
        getRB().getDesktop().moveToFront(logViewer);
    }

    /**
     * Creates or displays a Log frame containing the specified Tsunami connection's Appliance's Security Log data
     *
     * @param tcon The related Tsunami connection
     */
    public void launchSecurityLogFrame(TsunamiConn tcon) {
        final String title = "Log Viewer - " + tcon.getAlias();
        LogViewer logViewer = logFrames.get(tcon.getApplianceID());
        if (logViewer == null) {
            logViewer = new LogViewer(getRB(), tcon);
            if (logViewer == null) {
                return;
            }
            getRB().getDesktop().getSelectedFrame();
            getRB().getDesktop().add(logViewer);
            logFrames.put(tcon.getApplianceID(), logViewer);
            addWindowEntry(title, logViewer, true, 8);
        }
        try {
            logViewer.showSecurityLog();
            logViewer.setIcon(false);
            logViewer.setSelected(true);
            logViewer.setVisible(true);
        } catch (Exception e) {
            RBException.handleGlobalError(e);
        }
        getRB().getDesktop().moveToFront(logViewer);
    }

    /**
     * Removes the specified log frame from the application.
     *
     * @param frame The log frame to remove.
     */
    public void closeLogFrame(JInternalFrame frame) {
        closeLogFrame(frame, true);
    }

    /**
     * Removes the specified log frame from the application.
     *
     * @param frame  The log frame to remove.
     * @param remove A boolean indicating whether the frame should be removed from the log frame map.
     */
    public void closeLogFrame(JInternalFrame frame, boolean remove) {
        if (remove) {
            // The frame must be a LogViewer, since it is cast here and below. The map key is the
            // appliance ID of the viewer's own connection.
            LogViewer viewer = (LogViewer) frame;
            logFrames.remove(viewer.getTCon().getApplianceID());
        }
        // The size, location and auto-refresh value of the closing viewer are stored in Global,
        // overwriting earlier values.
        Global.logViewerRectangle.setSize(frame.getSize());
        Global.logViewerRectangle.setLocation(frame.getLocation());
        Global.logViewerRefreshValue = ((LogViewer) frame).getAutoRefreshValue();
        // Refreshing is stopped before the viewer is disposed.
        ((LogViewer) frame).stopRefresh();
        frame.dispose();
    }

    /**
     * Removes log frames associated with the specified Tsunami Connection.
     *
     * @param tcon The Tsunami Connection related to the log frames to be removed.
     */
    public void closeLogFrames(TsunamiConn tcon) {
        LogViewer logViewer;
        for (Iterator i = logFrames.values().iterator(); i.hasNext();) {
            logViewer = (LogViewer) i.next();
            // Connections are matched by identity, not equals(), so only viewers opened through
            // this exact TsunamiConn object are closed.
            if (logViewer.getTCon() == tcon) {
                // remove=false for the same reason as in closeRuleFrames: i.remove() below drops
                // the map entry, and a direct map removal here would break the iteration.
                closeLogFrame(logViewer, false);
                i.remove();
            }
        }
    }

    /************* FRAME LAUNCHING **************/

    /**
     * Acquires a lock on a specified diagram and notifies the property listeners
     *
     * @param diagram   The diagram for which a lock is being attempted
     * @param tcon      The Tsunami connection to with the diagram's lock
     * @param showError If true, display an error message on integrity exceptions, else do not.
     * @return The locked diagram, or null if the attempt to lock the diagram fails for any reason
     * @throws com.dravilin.rbservice.exception.LockException
     */
    public Diagram acquireDiagramLock(Diagram diagram, TsunamiConn tcon, boolean showError) throws LockException {
        try {
            // The locked copy returned by the connection replaces the argument, so callers must
            // use the returned diagram, not the one they passed in.
            diagram = (Diagram) tcon.acquireLock(diagram);
            DiagramPropertiesAction propsAction = new DiagramPropertiesAction();
            propsAction.setTCon(tcon);
            propsAction.notifyActionListeners(diagram, RBActionEvent.Command.OBJECT_PROPERTIES);
            return diagram;
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // After the session is renewed the whole call is retried. If the handler returns
            // false, control falls through and null is returned.
            if (RBException.handleExpiredSessionException(e, tcon)) // Expired session successfully handled
            {
                return acquireDiagramLock(diagram, tcon, showError);
            }
        } catch (IntegrityException e) {
            Trace.warn("IntegrityException: " + e.getMessage());
            if (showError) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot open this diagram because it has been updated by someone else. " +
                        "Please refresh your diagram list!", "Object out of date", RBOptionPane.ERROR_MESSAGE);
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        return null;
    }

    /**
     * Acquires a lock on a specified rule and notifies the property listeners
     *
     * @param rule      The rule for which a lock is being attempted
     * @param tcon      The Tsunami connection to with the rule's lock
     * @param showError If true, display an error message on integrity exceptions, else do not.
     * @return The locked rule, or null if the attempt to lock the rule fails for any reason
     * @throws com.dravilin.rbservice.exception.LockException
     */
    public Rule acquireRuleLock(Rule rule, TsunamiConn tcon, boolean showError) throws LockException {
        try {
            // The rule is replaced by the locked copy from the connection; the caller must keep
            // the return value.
            rule = (Rule) tcon.acquireLock(rule);
            RulePropertiesAction propsAction = new RulePropertiesAction();
            propsAction.setTCon(tcon);
            propsAction.notifyActionListeners(rule, RBActionEvent.Command.OBJECT_PROPERTIES);
            return rule;
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // Retries the lock after a successful session renewal; an unhandled expiry ends in
            // null.
            if (RBException.handleExpiredSessionException(e, tcon)) // Expired session successfully handled
            {
                return acquireRuleLock(rule, tcon, showError);
            }
        } catch (IntegrityException e) {
            Trace.warn("IntegrityException: " + e.getMessage());
            if (showError) {
                RBOptionPane.showMessageDialog(getRB(), "Cannot open this rule because it has been updated by someone else. " +
                        "Please refresh your rule list!", "Object out of date", RBOptionPane.ERROR_MESSAGE);
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        return null;
    }

    /**
     * Creates a new RuleFrame(or focuses an existing one)
     *
     * @param rule    The related rule
     * @param tcon    The associated tcon
     * @param newRule A boolean indicating whether this is a new rule
     */
    public void launchRuleFrame(Rule rule, TsunamiConn tcon, boolean newRule) {
        boolean readOnly;
        boolean autoLock;
        RuleFrame frame = ruleFrames.get(rule.getId());   // try for existing frame
        // A saved rule reuses its open frame. newRule always builds a fresh frame, because unsaved
        // rules share ID 0 and are never looked up by ID.
        if ((frame == null) || newRule) { // no frame or a new rule: create a new one
            autoLock = false;
            readOnly = false;
            if ((rule.getId() == 0) || rule.isWritable()) {
                try {
                    // A lock is requested only for saved rules (ID not 0) that have no lock
                    // recorded yet. autoLock then marks that this frame took the lock, so
                    // closeRuleFrame knows to release it.
                    if ((rule.getId() != 0) && (rule.getExclusiveLock() == null)) {
                        rule = acquireRuleLock(rule, tcon, true);
                        autoLock = true;
                    }
                    // A null here means acquireRuleLock already reported the failure
                    // (authorization, stale object or unexpected error), so the open is abandoned
                    // silently.
                    if (rule == null) {
                        return;
                    }
                    // The lock may belong to someone else, either recorded on the rule before this
                    // call or returned by acquireLock. The user IDs are compared to find out.
                    if ((rule.getExclusiveLock() != null) && (rule.getExclusiveLock().getUser().getId() != tcon.getUser().getId())) {
                        int response = RBOptionPane.showConfirmDialog(rb, "This rule is currently locked by another user." +
                                "<br> Do you wish to open it in read-only mode?", "Object Locked",
                                RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
                        // Any response other than Yes cancels the open. Otherwise the frame opens
                        // read-only and must not release a lock it does not own, so autoLock is
                        // cleared.
                        if (response != RBOptionPane.YES_OPTION) {
                            return;
                        } else {
                            autoLock = false;
                            readOnly = true;
                        }
                    }
                } catch (LockException e) {
                    Trace.warn("Could not get a lock on the rule: " + rule);
                    Trace.warn("LockException: " + e.getMessage());
                    int response = RBOptionPane.showConfirmDialog(rb, "This rule is currently locked by another user." +
                            "<br> Do you wish to open it in read-only mode?", "Object Locked", RBOptionPane.YES_NO_OPTION,
                            RBOptionPane.WARNING_MESSAGE);
                    if (response != RBOptionPane.YES_OPTION) {
                        return;
                    } else {
                        autoLock = false;
                        readOnly = true;
                    }
                }
            } else {
                // Reached for a saved rule that is not writable. No lock is requested; the user
                // can only open it read-only.
                int response = RBOptionPane.showConfirmDialog(rb, "You do not have permission to modify this rule." +
                        "<br> Do you wish to open it in read-only mode?", "Not Authorized", RBOptionPane.YES_NO_OPTION,
                        RBOptionPane.WARNING_MESSAGE);
                if (response != RBOptionPane.YES_OPTION) {
                    return;
                } else {
                    autoLock = false;
                    readOnly = true;
                }
            }
            rb.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            frame = new RuleFrame(getRB(), tcon, rule, newRule);
            frame.setVisible(true);
            frame.setAutoLock(autoLock);
            frame.setReadOnly(readOnly);
            getRB().getDesktop().add(frame);
            // New frames go into the set and saved ones into the map, keeping the one-frame-per-ID
            // rule for saved rules.
            if (newRule) {
                newRuleFrames.add(frame);
            } else {
                ruleFrames.put(rule.getId(), frame);
            }
            // listenForClose is false because closeRuleFrame removes the menu entry itself.
            addWindowEntry(getRuleName(rule, tcon), frame, false, -1);
            rb.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        try {
            frame.setIcon(false);
            frame.setSelected(true);
            frame.setVisible(true);
            frame.selectCurrentEffectFrame();
        } catch (Exception e) {
            RBException.handleGlobalError(e);
        }
    }

    /**
     * @param rule The related Rule
     * @param tcon The associated Tsunami connection
     * @return The title used for the rule's editor frame and window menu entry
     */
    public String getRuleName(Rule rule, TsunamiConn tcon) {
        String title = null;
        if (rule.getId() == 0) {
            title = "Rule Editor - New Rule*";
        } else {
            title = "Rule Editor - '" + rule.getName() + "' (id=" + rule.getId() + ")";
            // Marked read-only when another user holds the lock or the rule is not writable.
            // Example: rule "Orders", ID 42, locked by someone else gives "Rule Editor - 'Orders'
            // (id=42) [read-only]".
            if (((rule.getExclusiveLock() != null) && (rule.getExclusiveLock().getUser().getId() != tcon.getUser().getId())) || (!rule.isWritable())) {
                title += " [read-only]";
            }
        }
        return title;
    }

    /**
     * Obtains the currently selected RuleFrame
     *
     * @return A reference to the selected rule frame (if it exists) or null
     */
    public RuleFrame getSelectedRuleFrame() {
        // Returns null when nothing is selected or when the selected frame is not a rule editor.
        if(rb.getDesktop().getSelectedFrame() instanceof RuleFrame){
            return (RuleFrame) rb.getDesktop().getSelectedFrame();
        }
        return null;
    }

    /**
     * Creates or displays a Diagram frame containing the specified Tsunami connection's diagram data with default
     * values for useFixedNodes and startSources.
     *
     * @param diagram    The related diagram
     * @param tcon       The associated Tsunami connection
     * @param newDiagram A boolean indicating whether this is a new Diagram
     */
    public void launchDiagramFrame(Diagram diagram, TsunamiConn tcon, boolean newDiagram) {
        launchDiagramFrame(diagram, tcon, newDiagram, true, null);
    }

    /**
     * Creates or displays a Diagram frame containing the specified Tsunami connection's diagram data
     *
     * @param diagram        The related diagram
     * @param tcon           The associated Tsunami connection
     * @param newDiagram     A boolean indicating whether this is a new Diagram
     * @param useFixedNodes  Flag passed on to the frame's initialization
     * @param startDatasources A Collection of Datasource nodes passed on to the frame's initialization
     */
    public void launchDiagramFrame(Diagram diagram, TsunamiConn tcon, boolean newDiagram, boolean useFixedNodes, Collection<Datasource> startDatasources) {
        boolean autoLock;
        boolean readOnly;
        RBDiagramFrame frame = diagramFrames.get(diagram.getId());   // try for existing frame
        if ((frame == null) || newDiagram) { // no frame or a new diagram: create a new one
            autoLock = false;
            readOnly = false;
            try {
                // Diagrams have no writable check, unlike rules. Only saved diagrams without a
                // recorded lock get one, and autoLock records that this frame owns it.
                if ((diagram.getId() != 0) && (diagram.getExclusiveLock() == null)) {
                    diagram = acquireDiagramLock(diagram, tcon, true);
                    autoLock = true;
                }
                // Null means acquireDiagramLock already reported why the lock failed.
                if (diagram == null) {
                    return;
                }
                if ((diagram.getExclusiveLock() != null) && (diagram.getExclusiveLock().getUser().getId() != tcon.getUser().getId())) {
                    int response = RBOptionPane.showConfirmDialog(rb, "This diagram is currently locked by another user." +
                            "<br> Do you wish to open it in read-only mode?", "Object Locked",
                            RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
                    if (response != RBOptionPane.YES_OPTION) {
                        return;
                    } else {
                        autoLock = false;
                        readOnly = true;
                    }
                }
            } catch (LockException e) {
                Trace.warn("Could not get a lock on the diagram: " + diagram);
                Trace.warn("LockException: " + e.getMessage());
                int response = RBOptionPane.showConfirmDialog(rb, "This diagram is currently locked by another user." +
                        "<br> Do you wish to open it in read-only mode?", "Object Locked", RBOptionPane.YES_NO_OPTION,
                        RBOptionPane.WARNING_MESSAGE);
                if (response != RBOptionPane.YES_OPTION) {
                    return;
                } else {
                    autoLock = false;
                    readOnly = true;
                }
            }


            //create new frame
            frame = new RBDiagramFrame(getRB(), tcon, diagram, newDiagram);
            frame.setAutoLock(autoLock);
            frame.setReadOnly(readOnly);
            // The frame is added to the desktop before initializeFrame receives the start
            // datasources and the fixed-node flag.
            getRB().getDesktop().add(frame);
            frame.initializeFrame(startDatasources, useFixedNodes);
            if (newDiagram) {
                newDiagramFrames.add(frame);
            } else {
                diagramFrames.put(diagram.getId(), frame);
            }
            addWindowEntry(getDiagramName(diagram, tcon), frame, false, -1);
        }
        // move frame to front
        try {
            frame.setIcon(false);
            frame.setSelected(true);
            frame.setVisible(true);
        } catch (Exception e) {
            RBException.handleGlobalError(e);
        }
    }

    private String getDiagramName(Diagram d, TsunamiConn tcon) {
        String title = null;
        if (d.getId() == 0) {
            title = "Diagram Editor - New Diagram*";
        } else {
            title = "Diagram Editor - '" + d.getName() + "' (id=" + d.getId() + ")";
            // Unlike getRuleName, only a lock held by another user marks the title read-only;
            // there is no writable check.
            if ((d.getExclusiveLock() != null) && (d.getExclusiveLock().getUser().getId() != tcon.getUser().getId())) {
                title += " [read-only]";
            }
        }
        return title;
    }

    /**
     * Removes the specified rule frame from the application.
     *
     * @param frame  The rule frame to remove.
     * @param tcon   The Tsunami connection
     * @param remove A boolean indicating whether the frame should be removed from the frame maps.
     */
    public void closeRuleFrame(RuleFrame frame, TsunamiConn tcon, boolean remove) {
        // If the user cancels the save prompt, nothing else happens: the lock, the maps, the
        // desktop and the menu are all left as they were.
        if (frame.confirmSaveOnClose()) {
            // The lock is released only when this frame acquired it. Read-only frames, and frames
            // opened on an already-locked rule, leave the lock alone.
            if (frame.isAutoLock()) {
                try {
                    Rule rule = (Rule) tcon.releaseLock(frame.getRule());
                    RulePropertiesAction propsAction = new RulePropertiesAction();
                    propsAction.setTCon(tcon);
                    propsAction.notifyActionListeners(rule, RBActionEvent.Command.RULE_PROPERTIES);

                } catch (AuthorizationException e) {
                    RBException.handleAuthorizationException(e);
                } catch (ExpiredSessionException e) {
                    // Renews the session and reruns the whole close, which asks confirmSaveOnClose
                    // again.
                    if (RBException.handleExpiredSessionException(e, tcon)) // Expired session successfully handled
                    {
                        closeRuleFrame(frame, tcon, remove);
                        return;
                    }
                } catch (LockException e) {
                    Trace.warn("LockException: " + e.getMessage());
                    ObjectDialog.removeExclusiveLock(frame.getRule());
                } catch (UnexpectedException e) {
                    RBException.handleGlobalError(e);
                }
            }
            try {
                frame.setIcon(false);
                frame.setSelected(true);
                frame.setVisible(true);
            } catch (Exception e) {
                RBException.handleGlobalError(e);
            }
            // Both collections are cleared, because the caller may not know whether the frame was
            // still unsaved (set) or saved (map).
            if (remove) {
                ruleFrames.remove(frame.getRule().getId());
                newRuleFrames.remove(frame);
            }
            getRB().getDesktop().remove(frame);
            getRB().getDesktop().repaint();
            // The closing frame's size and position are written to Global.ruleFrameRectangle,
            // replacing whatever the last closed rule frame stored.
            Global.ruleFrameRectangle.setSize(frame.getSize());
            Global.ruleFrameRectangle.setLocation(frame.getLocation());
            removeWindowEntry(frame);
            // Runs after the frame is removed, so a closed frame no longer keeps the action
            // toolbar on screen.
            hideToolbarIfNoActiveFrames();
            try {
                getConsoleFrame().setSelected(true);
            } catch (Exception e) {
                RBException.handleGlobalError(e);
            }
        }
    }

    /**
     * Removes the specified diagram frame from the application.
     *
     * @param frame  The diagram frame to remove.
     * @param tcon   The Tsunami Connection
     * @param remove A boolean indicating whether the frame should be removed from the frame maps.
     */
    public void closeDiagramFrame(RBDiagramFrame frame, TsunamiConn tcon, boolean remove) {
        if (frame.confirmSaveOnClose()) {
            // Same rule as for rules: only a lock this frame took is released.
            if (frame.isAutoLock()) {
                try {
                    Diagram diagram = (Diagram) tcon.releaseLock(frame.getDiagram());
                    DiagramPropertiesAction propsAction = new DiagramPropertiesAction();
                    propsAction.setTCon(tcon);
                    propsAction.notifyActionListeners(diagram, RBActionEvent.Command.DIAGRAM_PROPERTIES);
                } catch (AuthorizationException e) {
                    RBException.handleAuthorizationException(e);
                } catch (ExpiredSessionException e) {
                    if (RBException.handleExpiredSessionException(e, tcon)) // Expired session successfully handled
                    {
                        closeDiagramFrame(frame, tcon, remove);
                        return;
                    }
                } catch (LockException e) {
                    // The release failed on the server; the local lock record is dropped so the
                    // diagram no longer appears locked here.
                    Trace.warn("LockException: " + e.getMessage());
                    ObjectDialog.removeExclusiveLock(frame.getDiagram());
                } catch (UnexpectedException e) {
                    RBException.handleGlobalError(e);
                }
            }
            try {
                frame.setIcon(false);
                frame.setSelected(true);
                frame.setVisible(true);
            } catch (Exception e) {
                RBException.handleGlobalError(e);
            }
            if (remove) {
                diagramFrames.remove(frame.getDiagram().getId());
                newDiagramFrames.remove(frame);
            }
            getRB().getDesktop().remove(frame);
            getRB().getDesktop().repaint();
            removeWindowEntry(frame);
        }
    }

    /**
     * Updates the specified frame in the application.
     *
     * @param frame The diagram frame to update.
     * @param tcon  The Tsunami Connection
     */
    public void updateDiagramFrame(RBDiagramFrame frame, TsunamiConn tcon) {
        String title = getDiagramName(frame.getDiagram(), tcon);
        for (int i = 0; i < getRB().mWindow.getItemCount(); i++) {
            JMenuItem item = getRB().mWindow.getItem(i);
            if (item != null && item.getClientProperty("FRAME") == frame) {
                item.setText(title);
                break;
            }
        }
        // Called once a new diagram has an ID: the frame leaves the unsaved set and is filed under
        // that ID, so later launches reuse it.
        newDiagramFrames.remove(frame);
        diagramFrames.put(frame.getDiagram().getId(), frame);
    }

    /************* FRAME TRACKING METHODS **************/

    /**
     * Adds an entry to the Desktop Window menu bar menu.
     *
     * @param title          The title of the related frame.
     * @param frame          The frame
     * @param listenForClose Indicates whether close events should be listened for.
     * @param pos            The position to add the entry to.
     */
    public void addWindowEntry(final String title, final JInternalFrame frame, final boolean listenForClose, final int pos) {
        // All window items share one ButtonGroup, so selecting one item deselects the previously
        // active one.
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(title);
        if(openWindowButtonGroup == null)
            openWindowButtonGroup = new ButtonGroup();
        openWindowButtonGroup.add(item);
        // The frame is stored as a client property. removeWindowEntry, updateRuleFrame,
        // updateDiagramFrame and the focus listener all find an item by identity with this value.
        item.putClientProperty("FRAME", frame);
        item.addActionListener(frameRequestFocusListener);
        // pos -1 appends the item; any other value inserts it at that menu index.
        if (pos == -1) {
            rb.mWindow.add(item);
        } else {
            rb.mWindow.insert(item, pos);
        }
        // Only log viewers ask for this. Rule and diagram frames remove their entries in their own
        // close methods.
        if (listenForClose) {
            frame.addInternalFrameListener(new InternalFrameAdapter() {

                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    removeWindowEntry((JInternalFrame) e.getSource());
                }
            });
        }
        frame.addInternalFrameListener(new InternalFrameAdapter() {

            // Keeps the menu's radio selection in step with whichever frame the user activates.
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                item.setSelected(true);
            }

            @Override
            public void internalFrameDeactivated(InternalFrameEvent e) {

            }

        });
    }

    /**
     * Removes an entry from the Desktop Window menu bar menu.
     *
     * @param frame The frame which has been closed.
     */
    public void removeWindowEntry(JInternalFrame frame) {
        for (int i = 0; i < getRB().mWindow.getItemCount(); i++) {
            JMenuItem item = getRB().mWindow.getItem(i);
            if (item != null && item.getClientProperty("FRAME") == frame) {
                getRB().mWindow.remove(i);
                break;
            }
        }
    }

    /**
     * Registers a newly saved rule frame under its rule ID and updates its window menu title
     *
     * @param frame The related rule frame.
     */
    public void updateRuleFrame(RuleFrame frame) {
        // Unlike getRuleName, this title never carries a " [read-only]" suffix.
        String title = "Rule Editor - '" + frame.getRule().getName() + "' (id=" + frame.getRule().getId() + ")";
        for (int i = 0; i < getRB().mWindow.getItemCount(); i++) {
            JMenuItem item = getRB().mWindow.getItem(i);
            if (item != null && item.getClientProperty("FRAME") == frame) {
                item.setText(title);
                break;
            }
        }
        // Moves the frame from the unsaved set to the map under the rule's new ID. Example: a new
        // rule saved with ID 42 becomes reachable by ruleFrames.get(42).
        newRuleFrames.remove(frame);
        ruleFrames.put(frame.getRule().getId(), frame);
    }

    /**
     * Updates the title and the action toolbar when a rule frame is minimized.
     *
     * @param frame The minimized frame.
     */
    public void minimizeRuleFrame(RuleFrame frame) {
        frame.setTitle("'" + frame.getRule().getName() + "' (id=" + frame.getRule().getId() + ")");
        // With exactly one rule frame open in total, that frame is the one being minimized, so the
        // toolbar is hidden without scanning.
        if (((ruleFrames.size() == 1) && (newRuleFrames.size() == 0)) || ((ruleFrames.size() == 0) && (newRuleFrames.size() == 1))) {
            disposeOfActionToolBar();
        } else {
            hideToolbarIfNoActiveFrames();
        }
    }

    /**
     * Retrieves the rule frame associated with the specified rule
     *
     * @param rule The rule to look up
     * @return The rule frame associated with the specified rule if it exists
     */
    public RuleFrame getRuleFrame(Rule rule) {
        return ruleFrames.get(rule.getId());
    }

    /**
     * Restores the full title of a rule frame leaving its minimized state.
     *
     * @param frame The frame to restore
     */
    public void restoreRuleFrame(RuleFrame frame) {
        frame.setTitle(getRuleName(frame.getRule(), frame.getTCon()));
    }

    /**
     * Indicates whether the rule frame for the specified rule is open for editing.
     *
     * @param rule The rule to look up
     * @return A boolean indicating whether a rule frame for the specified rule is open for editing
     */
    public boolean isRuleFrameOpen(Rule rule) {
        // Only saved rules are found, because unsaved rule frames are kept in newRuleFrames and
        // never in this map.
        return (ruleFrames.get(rule.getId()) != null);
    }

    /**
     * Indicates whether the diagram frame for the specified diagram is open for editing.
     *
     * @param diagram The diagram to look up
     * @return A boolean indicating whether a diagram frame for the specified diagram is open for editing
     */
    public boolean isDiagramFrameOpen(Diagram diagram) {
        return (diagramFrames.get(diagram.getId()) != null);
    }

    /**
     * Indicates whether any rule frames are open for editing.
     *
     * @param tcon A Tsunami connection.
     * @return A boolean indicating whether any rule frames are open for editing related to the specified appliance.
     */
    public boolean openedRuleFramesExist(TsunamiConn tcon) {
        RuleFrame tempFrame;
        for (Iterator i = ruleFrames.values().iterator(); i.hasNext();) {
            tempFrame = (RuleFrame) i.next();
            // Checks both saved and unsaved frames, matching the connection by identity.
            if (tempFrame.getTCon() == tcon) {
                return true;
            }
        }
        for (Iterator i = newRuleFrames.iterator(); i.hasNext();) {
            tempFrame = (RuleFrame) i.next();
            if (tempFrame.getTCon() == tcon) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes open rule frames based on a specified appliance.
     *
     * @param tcon A Tsunami connection.
     */
    public void closeRuleFrames(TsunamiConn tcon) {
        if (openedRuleFramesExist(tcon)) {
            RuleFrame tempFrame;
            for (Iterator i = ruleFrames.values().iterator(); i.hasNext();) {
                tempFrame = (RuleFrame) i.next();
                if (tempFrame.getTCon() == tcon) {
                    // Passes remove=false because this loop drops the entry through its own
                    // iterator. Removing it from ruleFrames inside closeRuleFrame would break the
                    // iteration with a ConcurrentModificationException.
                    closeRuleFrame(tempFrame, tcon, false);
                    i.remove();
                }
            }
            for (Iterator i = newRuleFrames.iterator(); i.hasNext();) {
                tempFrame = (RuleFrame) i.next();
                if (tempFrame.getTCon() == tcon) {
                    closeRuleFrame(tempFrame, tcon, false);
                    i.remove();
                }
            }
        }
    }

    /************* DEPENDENCY FRAME METHODS **************/

    public void launchRuleDepFrame(TsunamiConn tcon, Rule rule) {
        // One dependency frame for rules is reused. Later calls point it at the new connection and
        // rule and show it again.
        if (_depFrameRule == null) {
            _depFrameRule = new RBDependencyFrame(rb, tcon, rule);
        } else {
            _depFrameRule.setTCon(tcon);
            _depFrameRule.setRule(rule);
            _depFrameRule.setVisible(true);
        }
    }

    public void launchDatasourceDepFrame(TsunamiConn tcon, Datasource datasource) {
        if (_depFrameDS == null) {
            _depFrameDS = new RBDependencyFrame(rb, tcon, datasource);
        } else {
            _depFrameDS.setTCon(tcon);
            _depFrameDS.setDatasource(datasource);
            _depFrameDS.setVisible(true);
        }
    }

    /**
     * Clears the shared frame so the next launch constructs a new one instead of reusing a
     * disposed one.
     */
    public void cleanupDepFrameDS() {
        _depFrameDS = null;
    }

    public void cleanupDepFrameRule() {
        _depFrameRule = null;
    }

    /************* RESULT SET FRAME METHODS **************/


    public AppliedResultSet launchResultSetFrame(JDialog parent, ResultVariable result, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon) {
        // Returns null when the frame reports no change; otherwise returns the applied result set
        // it built.
        RBResultSetFrame rsf = new RBResultSetFrame(parent, result, cause, globalHash, localHash, tcon);
        if (rsf.isChanged()) {
            return rsf.getAppliedResultSet();
        } else {
            return null;
        }
    }

    public AppliedResultSet launchResultSetFrame(JFrame parent, ResultVariable result, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon) {
        RBResultSetFrame rsf = new RBResultSetFrame(parent, result, cause, globalHash, localHash, tcon);
        if (rsf.isChanged()) {
            return rsf.getAppliedResultSet();
        } else {
            return null;
        }
    }

    /**
     * The overload taking an AppliedResultSet edits an existing result set rather than starting
     * from a ResultVariable.
     */
    public AppliedResultSet launchResultSetFrame(JDialog parent, AppliedResultSet ars, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon) {
        RBResultSetFrame rsf = new RBResultSetFrame(parent, ars, cause, globalHash, localHash, tcon);
        if (rsf.isChanged()) {
            return rsf.getAppliedResultSet();
        } else {
            return null;
        }
    }

    public AppliedResultSet launchResultSetFrame(JFrame parent, AppliedResultSet ars, Cause cause, LinkedList globalHash, LinkedList localHash, TsunamiConn tcon) {
        RBResultSetFrame rsf = new RBResultSetFrame(parent, ars, cause, globalHash, localHash, tcon);
        if (rsf.isChanged()) {
            return rsf.getAppliedResultSet();
        } else {
            return null;
        }
    }

    /************* DATASOURCE METHODS **************/

    public Datasource newDatasource(TsunamiConn tcon, int dsType) {
        DatasourceNewAction action = new DatasourceNewAction();
        action.setDSType(dsType);
        // Runs the "new datasource" action without user input. The tree selection is left alone on
        // refresh, and the created datasource is read back from the action.
        action.setControlFlags(EnumSet.of(RBActionEvent.ControlFlag.DONT_SELECT_ON_REFRESH));
        action.simulateActionPerformed(tcon);
        Datasource ds = action.getSelectedItem();
        // The action's datasource type is reset to -1 after the run.
        action.setDSType(-1);
        return ds;
    }

    public Datasource connectDatasource(TsunamiConn tcon, Datasource ds) {
        DatasourceConnectAction action = new DatasourceConnectAction();
        // On failure the action resets its selected items, and listeners are not notified, so the
        // return value is whatever item remains selected afterwards.
        action.setControlFlags(EnumSet.of(RBActionEvent.ControlFlag.RESET_SELECTED_ITEMS_ON_FAIL, RBActionEvent.ControlFlag.DONT_NOTIFY_LISTENERS));
        action.simulateActionPerformed(tcon, ds);
        return action.getSelectedItem();
    }

    /************* ACTION LISTENER REGISTRY METHODS **************/

    public void registerActionListener(TsunamiConn tcon, RBActionEvent.Command command, RBActionListener listener) {
        // Listeners are registered per connection and command; notifyActionListeners reaches only
        // those of the given connection.
        _actionListenerManager.registerListener(tcon, command, listener);
    }

    public void unregisterActionListener(TsunamiConn tcon, RBActionEvent.Command command, RBActionListener listener) {
        _actionListenerManager.unregisterListener(tcon, command, listener);
    }

    public void unregisterActionListeners(TsunamiConn tcon) {
        _actionListenerManager.unregisterListeners(tcon);
    }

    public void notifyActionListeners(TsunamiConn tcon, RBActionEvent event) {
        _actionListenerManager.notifyListeners(tcon, event);
    }
}
