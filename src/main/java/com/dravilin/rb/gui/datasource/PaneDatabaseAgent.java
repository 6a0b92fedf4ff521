/*
 * Provides the Swing pane in a datasource dialog that configures, and starts or stops, the remote
 * agent for one datasource. The constructor reads the datasource's AgentInfo and treats it as new
 * when it is absent or has id 0, then calls show, which swaps in either the agent settings panel
 * or a notice panel depending on whether the database type reports isCauseEnabled. init fetches
 * the master agents from the connection, builds the controls, loads an existing agent's values and
 * then calls checkStatus to query the live status and set the buttons. The dialog later calls
 * validateInput to turn the chosen host and spinner values into an AgentInfo, which it reads back
 * through getAgentInfo, isChanged and isConnectError.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.AgentInfo;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.MasterAgent;
import com.dravilin.rbservice.model.SupportedDBS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the defaults checkbox and the Start and Stop buttons in its own actionPerformed, and
 * builds each of its two panels only once, the first time show needs it.
 */
class PaneDatabaseAgent extends DatasourcePane implements ActionListener {
    /**
     * Upper bound of all four spinners, 86400 seconds.
     */
    private static final int SECONDS_IN_A_DAY = 24 * 60 * 60;

    /**
     * Replaced by the refreshed value on each successful checkStatus, and built anew by
     * validateInput for a new agent.
     */
    private AgentInfo agentInfo;
    /**
     * Starts as "Stopped"; init takes the stored status for an existing agent, and checkStatus
     * sets it to the refreshed status or to "Unknown" when the refresh throws.
     */
    private String status;
    /**
     * Filled once by init; it supplies the host combo entries and is searched by validateInput to
     * map the chosen host back to a MasterAgent.
     */
    private Set<MasterAgent> masterAgents;

    private RBLabel lblStatus;
    private RBCheckBox cbUseDefaults;
    private RBLabel lblHost, lblPoll, lblDB, lblConn, lblAck;
    private JComboBox coHost;
    private JSpinner spPollingInterval, spDatabaseRetry, spConnRetry, spAckTimeout;
    private TitledBorder tbConn, tbHost;
    private JButton btStart, btStop;
    /**
     * Stays null if init fails to load the master agents, and validateInput then accepts without
     * checking anything.
     */
    private JPanel activePanel;
    private JPanel inactivePanel;
    /**
     * bActive is true while activePanel is the pane's content; bNew marks an agent without a
     * stored id; bChanged is set by any edit, and from the start for a new agent.
     */
    private boolean bActive, bShown, bNew, bChanged;
    /**
     * Set whenever the user declines a retry in showNotifyError and never cleared afterwards.
     */
    private boolean connectError = false;

    /**
     * When the refreshed agent status equals this text, checkStatus disables both Start and Stop.
     */
    public final static String STATUS_MASTER_NOT_RUNNING = "Master Agent Service not running";

    /**
     * For example an AgentInfo with id 0 gives bNew and bChanged true, so isChanged reports a
     * change even if the user never edits a field.
     */
    public PaneDatabaseAgent(JDialog parent, TsunamiConn tcon, Datasource ds) {
        super(parent, tcon, ds);
        status = "Stopped";
        agentInfo = ds.getAgentInfo();
        if ((agentInfo == null) || (agentInfo.getId() == 0)) {
            bNew = true;
            bChanged = true;
        }
        else
            bNew = false;
        setLayout(new BorderLayout());
        bShown = false;

        // The pane gets its content right away, so init and its remote calls run during
        // construction when the type supports agents.
        show(ds.getDatasourceType());
    }

    private void initInactive() {
        JLabel label = new JLabel("Selected Database Type does not support Remote Monitoring");
        JPanel center = new JPanel();
        center.setBackground(RelationshipBuilder.dialogPanelColor);
        center.add(label);
        inactivePanel = new JPanel(new BorderLayout());
        inactivePanel.setBackground(RelationshipBuilder.dialogPanelColor);
        inactivePanel.add(center, BorderLayout.CENTER);
        inactivePanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
    }

    /**
     * Each failure path returns before activePanel is created. An expired session is retried by
     * calling init again, but only if the session handler returns true.
     */
    private void init() {
        try {
            masterAgents = tcon.getMasterAgents();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
            return;
        } catch (ExpiredSessionException e) {
            if (!RBException.handleExpiredSessionException(e, tcon))
                return;

            init();
            return;
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            return;
        }

        activePanel = new JPanel();
        activePanel.setBackground(RelationshipBuilder.dialogPanelColor);
        activePanel.setLayout(new BoxLayout(activePanel, BoxLayout.Y_AXIS));
        activePanel.setBorder(BorderFactory.createEmptyBorder(10, 2, 10, 2));

        // A new agent keeps the "Stopped" set by the constructor, since it has no stored status
        // yet.
        if (!bNew)
            status = agentInfo.getStatus();

        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        if (AgentInfo.isRunning(status))
            lblStatus = new RBLabel(status, RBResourceManager.getImageResource("status_green.gif"));
        else
            lblStatus = new RBLabel(status, RBResourceManager.getImageResource("status_red.gif"));
        statusPanel.add(lblStatus);
        statusPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        statusPanel.setBorder(new TitledBorder("Agent Status"));
        statusPanel.add(Box.createRigidArea(new Dimension(30, 0)));
        btStart = new JButton("Start");
        // The same Insets instance is shared by both buttons.
        Insets insets = new Insets(3, 7, 3, 7);
        btStart.setMargin(insets);
        btStart.addActionListener(this);
        btStop = new JButton("Stop");
        btStop.setMargin(insets);
        btStop.addActionListener(this);
        statusPanel.add(btStart);
        statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        statusPanel.add(btStop);

        JPanel warningPanel = new JPanel(new BorderLayout());
        warningPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        warningPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JTextArea text = new JTextArea("You should not modify these advanced settings unless you " +
                "have been instructed to do so by Example Corp support staff!");
        text.setEditable(false);
        text.setBackground(new Color(255, 253, 232));
        text.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        text.setAutoscrolls(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        warningPanel.add(text, BorderLayout.CENTER);
        activePanel.add(warningPanel);

        activePanel.add(statusPanel);
        activePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        JPanel defaultsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        defaultsPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        cbUseDefaults = new RBCheckBox("Use Default Agent Settings (Recommended)");
        cbUseDefaults.setBackground(RelationshipBuilder.dialogPanelColor);
        // A new agent starts with defaults selected, and checkStatus at the end of init then
        // disables the setting fields.
        if (bNew)
            cbUseDefaults.setSelected(true);
        cbUseDefaults.addActionListener(this);
        defaultsPanel.add(cbUseDefaults);
        activePanel.add(defaultsPanel);

        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        JPanel agentPanel = new JPanel();
        agentPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        agentPanel.setLayout(new BoxLayout(agentPanel, BoxLayout.Y_AXIS));
        JPanel hostPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        hostPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        lblHost = new RBLabel("Host: ");
        coHost = new JComboBox();
        coHost.setEditable(false);
        coHost.setPreferredSize(new Dimension(220, 25));
        coHost.setMinimumSize(new Dimension(220, 25));
        coHost.setRenderer(new RBListCellRenderer());
        for (MasterAgent masterAgent : masterAgents)
            coHost.addItem(masterAgent.getHostname().toUpperCase());
        coHost.getEditor().getEditorComponent().
                setFont(RelationshipBuilder.labelFont);
        // A new agent preselects the first host; with no master agents the combo is empty and
        // JComboBox rejects index 0 with an IllegalArgumentException.
        if (bNew)
            coHost.setSelectedIndex(0);


        hostPanel.add(lblHost);
        hostPanel.add(coHost);
        hostPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        agentPanel.add(hostPanel);

        tbHost = new TitledBorder("Agent Host");
        agentPanel.setBorder(tbHost);
        settingsPanel.add(agentPanel);
        settingsPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        JPanel timeoutPanel = new JPanel();
        timeoutPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        timeoutPanel.setLayout(new BoxLayout(timeoutPanel, BoxLayout.Y_AXIS));

        // Polling interval starts at 3 with a minimum of 1; these start values for all four
        // spinners are the same ones resetDefaults writes back.
        SpinnerNumberModel numModel = new SpinnerNumberModel(
                3,
                1,
                SECONDS_IN_A_DAY, 1);
        spPollingInterval = new JSpinner(numModel);
        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        flowPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        lblPoll = new RBLabel("Polling Interval(s) ");
        flowPanel.add(lblPoll);
        flowPanel.add(spPollingInterval);
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        timeoutPanel.add(flowPanel);

        // Server timeout starts at 60 with a minimum of 5.
        numModel = new SpinnerNumberModel(
                60,
                5,
                SECONDS_IN_A_DAY, 1);
        spConnRetry = new JSpinner(numModel);
        flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        flowPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        lblConn = new RBLabel("Max Server Timeout(s) ");
        flowPanel.add(lblConn);
        flowPanel.add(spConnRetry);
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        timeoutPanel.add(flowPanel);

        numModel = new SpinnerNumberModel(
                60,
                5,
                SECONDS_IN_A_DAY, 1);
        spDatabaseRetry = new JSpinner(numModel);
        flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        flowPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        lblDB = new RBLabel("Max Database Timeout(s) ");
        flowPanel.add(lblDB);
        flowPanel.add(spDatabaseRetry);
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        timeoutPanel.add(flowPanel);

        // ACK timeout starts at 10 with a minimum of 5.
        numModel = new SpinnerNumberModel(
                10,
                5,
                SECONDS_IN_A_DAY, 1);
        spAckTimeout = new JSpinner(numModel);
        flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        flowPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        lblAck = new RBLabel("ACK Timeout(s) ");
        flowPanel.add(lblAck);
        flowPanel.add(spAckTimeout);
        flowPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        timeoutPanel.add(flowPanel);

        tbConn = new TitledBorder("Agent Connection Settings");
        timeoutPanel.setBorder(tbConn);
        settingsPanel.add(timeoutPanel);
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        activePanel.add(settingsPanel);

        //add data for existing agent to dialog
        if (!bNew) {
            // Loading happens before the listeners are attached, so these programmatic updates do
            // not set bChanged.
            coHost.setSelectedItem(agentInfo.getMasterAgent().getHostname().toUpperCase());
            spPollingInterval.setValue(new Integer(agentInfo.getTablePollInterval()));
            spConnRetry.setValue(new Integer(agentInfo.getCMConnectIntervalMax()));
            spDatabaseRetry.setValue(new Integer(agentInfo.getDBConnectIntervalMax()));
            spAckTimeout.setValue(new Integer(agentInfo.getCMAckTimeout()));

            // Defaults count as in use only if the stored flag is set and the host is the first
            // entry; otherwise the box stays unchecked and the fields remain editable.
            if (agentInfo.isUsingDefaults()
                    && (coHost.getSelectedIndex() == 0))
                cbUseDefaults.setSelected(true);
        }

        // Any spinner change or host selection from here on marks the pane changed.
        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                bChanged = true;
            }
        };

        spPollingInterval.addChangeListener(listener);
        spDatabaseRetry.addChangeListener(listener);
        spConnRetry.addChangeListener(listener);
        spAckTimeout.addChangeListener(listener);
        coHost.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bChanged = true;
            }
        });

        // Sets the field enablement from the checkbox and fetches the current agent status for the
        // buttons.
        checkStatus();
    }

    /**
     * Traced for an unsupported type then a supported one: initInactive runs, bActive is set true
     * so the swap block adds inactivePanel and clears bActive; next, init builds activePanel and
     * the swap adds it and sets bActive. If init fails, activePanel stays null and the current
     * content is kept.
     */
    public void show(SupportedDBS dbType) {
        bShown = true;
        if (dbType.isCauseEnabled()) {
            if (activePanel == null) {
                init();
                bActive = false;
            }
            if (!bActive && activePanel != null) {
                removeAll();
                add(activePanel, BorderLayout.CENTER);
                validate();
                bActive = true;
            }
        } else {
            if (inactivePanel == null) {
                initInactive();
                bActive = true;
            }
            if (bActive) {
                removeAll();
                add(inactivePanel, BorderLayout.CENTER);
                validate();
                bActive = false;
            }
        }
    }

    /**
     * Disabled fields get gray labels through RBLabel.setColor, and enabled ones get black labels.
     */
    private void setPanelEnabled(boolean bEnabled) {
        coHost.setEnabled(bEnabled);
        spPollingInterval.setEnabled(bEnabled);
        spDatabaseRetry.setEnabled(bEnabled);
        spConnRetry.setEnabled(bEnabled);
        spAckTimeout.setEnabled(bEnabled);
        if (!bEnabled) {
            lblHost.setColor(Color.gray);
            lblPoll.setColor(Color.gray);
            lblDB.setColor(Color.gray);
            lblConn.setColor(Color.gray);
            lblAck.setColor(Color.gray);
        } else {
            lblHost.setColor(Color.black);
            lblPoll.setColor(Color.black);
            lblDB.setColor(Color.black);
            lblConn.setColor(Color.black);
            lblAck.setColor(Color.black);
        }
    }

    public void process() {
    }

    /**
     * Always accepts; the real checks live in validateInput.
     */
    public boolean verifyFields() {
        return true;
    }

    public void loadDefaults() {
    }

    /**
     * On success, a new agent gets a fresh AgentInfo built from the spinners, and an existing one
     * is updated in place. A changed host replaces the master agent with the registered master
     * agent found for the selected hostname.
     */
    public boolean validateInput() {
        // Without the agent settings panel (init failed) there is nothing to check or change.
        if (activePanel == null)
            return true;
        String status = null;
        // The combo holds uppercased hostnames, so a registered "db01" shows as "DB01".
        String newHost = (String) coHost.getSelectedItem();
        MasterAgent masterAgent = null;
        // Finds the first master agent whose hostname matches ignoring case; the loop stops at the
        // first hit.
        for (MasterAgent agent : masterAgents) {
            if (agent.getHostname().equalsIgnoreCase(newHost)) {
                masterAgent = agent;
                break;
            }
        }

        if (masterAgent == null) {
            // "Retry" is option index 0, equal to YES_OPTION, and reruns the whole validation;
            // "Cancel" or closing the dialog returns false.
            if (RBOptionPane.showOptionDialog(parent,
                    "The host '" + newHost + "' is not a properly registered Master Agent." +
                            "<br>Verify that the agent software is installed and running " +
                            " on the host." +
                            "<br>Do you wish to retry or cancel?", "Notification Error",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    new String[]{"Retry", "Cancel"}, "Retry") == JOptionPane.YES_OPTION)
                return validateInput();
            else
                return false;
        }

        if (status != null) {
            if (showNotifyError(masterAgent, status) == JOptionPane.YES_OPTION)
                return validateInput();
            else
                return false;
        }
        if (bNew) {
            newHost = (String) coHost.getSelectedItem();
            // The constructor order is connection timeout, ACK timeout, polling interval, database
            // timeout, which differs from the order of the spinners on screen.
            agentInfo = new AgentInfo(masterAgent,
                    ((Integer) spConnRetry.getValue()).intValue(),
                    ((Integer) spAckTimeout.getValue()).intValue(),
                    ((Integer) spPollingInterval.getValue()).intValue(),
                    ((Integer) spDatabaseRetry.getValue()).intValue());
        } else {
            // An existing agent is updated in place, so the object returned earlier by
            // getAgentInfo sees these values too.
            agentInfo.setCMConnectIntervalMax(((Integer) spConnRetry.getValue()).intValue());
            agentInfo.setCMAckTimeout(((Integer) spAckTimeout.getValue()).intValue());
            agentInfo.setTablePollInterval(((Integer) spPollingInterval.getValue()).intValue());
            agentInfo.setDBConnectIntervalMax(((Integer) spDatabaseRetry.getValue()).intValue());

            newHost = (String) coHost.getSelectedItem();
            // The master agent is replaced only when the host really differs ignoring case, so
            // re-selecting the same host keeps the existing MasterAgent object.
            if (!newHost.equalsIgnoreCase(agentInfo.getMasterAgent().getHostname())) {
                agentInfo.setMasterAgent(masterAgent);
            }
        }

        return true;
    }

    /**
     * For a new agent this holds the AgentInfo built by validateInput only after that call
     * succeeds.
     */
    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    /**
     * Runs from init, from the defaults checkbox and after Start or Stop. If the refresh throws,
     * status becomes "Unknown" and Retry calls this method again recursively, while agentInfo
     * keeps its previous value.
     */
    private void checkStatus() {
        if (cbUseDefaults.isSelected())
            setPanelEnabled(false);
        else
            setPanelEnabled(true);

        try {
            ds = tcon.updateAgentStatus(ds);
            agentInfo = ds.getAgentInfo();
            status = ds.getAgentInfo().getStatus();
        } catch (Exception ex) {
            status = "Unknown";
            if (showNotifyError(ds.getAgentInfo().getMasterAgent(),
                    ex.getMessage()) == JOptionPane.YES_OPTION)
                checkStatus();
        }

        // isRunning judges the status field, which may be "Unknown" after a failed refresh.
        boolean bRunning = AgentInfo.isRunning(status);

        // This check reads the status stored in agentInfo, not the status field, so after a failed
        // refresh it uses the previous value.
        if (STATUS_MASTER_NOT_RUNNING.equals(agentInfo.getStatus())) {
            btStop.setEnabled(false);
            btStart.setEnabled(false);
            lblStatus.setIcon(RBResourceManager.getImageResource("status_red.gif"));
        } else {
            // For a new agent neither branch runs, so the buttons and label keep whatever state
            // they had before.
            if (bRunning && !bNew) {
                btStart.setEnabled(false);
                btStop.setEnabled(true);
                lblStatus.setText(agentInfo.getStatus());
                lblStatus.setIcon(RBResourceManager.getImageResource("status_green.gif"));
            }

            if (!bRunning && !bNew) {
                btStop.setEnabled(false);
                btStart.setEnabled(true);
                lblStatus.setText(agentInfo.getStatus());
                lblStatus.setIcon(RBResourceManager.getImageResource("status_red.gif"));
            }
        }
    }

    /**
     * Each setValue fires the change listener, so choosing defaults also sets bChanged.
     */
    private void resetDefaults() {
        spPollingInterval.setValue(new Integer(3));
        spConnRetry.setValue(new Integer(60));
        spDatabaseRetry.setValue(new Integer(60));
        spAckTimeout.setValue(new Integer(10));
    }

    /**
     * Toggling the checkbox goes through checkStatus to update the field enablement, which also
     * queries the agent status again; the values are reset only when it becomes checked.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cbUseDefaults) {
            checkStatus();
            if (cbUseDefaults.isSelected())
                resetDefaults();
        } else if (e.getSource() == btStart) {
            startAgent();
        } else if (e.getSource() == btStop) {
            stopAgent();
        }
    }

    /**
     * On success ds is replaced by the returned datasource before the status refresh; on failure
     * Retry repeats the call recursively, and Cancel leaves ds as it was and sets connectError.
     */
    private void startAgent() {
        try {
            ds = tcon.startAgent(ds);
            checkStatus();
        } catch (Exception ex) {
            if (showNotifyError(ds.getAgentInfo().getMasterAgent(),
                    ex.getMessage()) == JOptionPane.YES_OPTION)
                startAgent();
        }
    }

    /**
     * Works like startAgent with the stop call.
     */
    private void stopAgent() {
        try {
            ds = tcon.stopAgent(ds);
            checkStatus();
        } catch (Exception ex) {
            if (showNotifyError(ds.getAgentInfo().getMasterAgent(),
                    ex.getMessage()) == JOptionPane.YES_OPTION)
                stopAgent();
        }
    }

    /**
     * True once any field changes, or from construction for a new agent.
     */
    public boolean isChanged() {
        return bChanged;
    }


    /**
     * Returns the option index: 0 for Retry, which callers compare with YES_OPTION, 1 for Cancel,
     * and CLOSED_OPTION if the dialog is closed. Every answer other than Retry marks a connect
     * error.
     */
    private int showNotifyError(MasterAgent masterAgent, String status) {
        String host = masterAgent.getHostname();
        int port = masterAgent.getPort();
        int response = RBOptionPane.showOptionDialog(parent,
                "Error contacting Remote Agent on host " + host + ":" + port +
                        "<br>with returned message: " + status +
                        "<br>Do you wish to retry or cancel?", "Notification Error",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null,
                new String[]{"Retry", "Cancel"}, "Retry");

        if (response != JOptionPane.YES_OPTION) {
            connectError = true;
        }

        return response;
    }

    /**
     * Stays true after the first declined retry, even if a later call succeeds.
     */
    public boolean isConnectError() {
        return connectError;
    }
}
