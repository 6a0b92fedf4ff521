/*
 * Collects appliance connection details in a dialog and either registers a new appliance or
 * renames an existing one, depending on whether the inherited tcon is null. For a new appliance,
 * validateInput checks the host, username and port text. process then calls registerNewAppliance,
 * which may open an SSH tunnel, checks the appliance release, fetches the appliance ID over HTTP,
 * rejects duplicates, connects and logs in, and finally stores the connection in the shared
 * appliance map and saves the config. For an existing appliance only the alias can be edited, and
 * updateApplianceRegistration keeps it unique. Each failure handled in registerNewAppliance shows
 * a message, closes the new connection if one was opened, disconnects any tunnel and returns
 * false, which keeps the dialog open.
 */
package com.dravilin.rb.gui.appliance;

import com.jcraft.jsch.Session;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthenticationException;
import com.dravilin.rbservice.exception.InactiveUserException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.ApplianceInfo;
import com.dravilin.util.ApplianceRelease;
import com.dravilin.util.ApplianceReleaseHelper;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;
import com.dravilin.util.TsunamiPorts;
import com.dravilin.util.TunnelHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ApplianceRegistrationPropertiesDialog extends RBDialogNew {

    private RBTextField host;
    private RBTextField alias;
    /**
     * username, password and saveLogin are only added to the layout when registering a new
     * appliance, so only registerNewAppliance reads their values.
     */
    private RBTextField username;
    private RBPasswordField password;
    private RBTextField port;
    private JCheckBox saveLogin;
    private JCheckBox useEncryption;

    /**
     * Holds the connection built by the latest registerNewAppliance attempt that got an appliance
     * ID; it stays assigned even when that attempt is rejected afterwards, and callers read it
     * through getNewTCon.
     */
    private TsunamiConn newTCon;

    /**
     * A null tcon selects new-registration mode, with a taller window (300 instead of 225) to fit
     * the extra login rows; init runs last because it reads tcon and ends by showing the dialog.
     */
    public ApplianceRegistrationPropertiesDialog(JFrame parent, TsunamiConn tcon) {
        super(parent, "", tcon, true, false);

        if (tcon == null) {
            setTitle("New Appliance Registration");
            this.setSize(350, 300);
        } else {
            setTitle("Appliance Registration Properties - "
                    + tcon.getAlias());
            this.setSize(350, 225);
        }
        setLocationRelativeTo(parent);

        init();
    }

    private void init() {
        host = new RBTextField();
        host.setMaxLength(250);

        alias = new RBTextField();
        alias.setMaxLength(250);

        username = new RBTextField();
        username.setMaxLength(50);

        password = new RBPasswordField();
        password.setMaxLength(50);

        port = new RBTextField();
        port.setMaxLength(100);

        saveLogin = new JCheckBox();
        saveLogin.setBackground(RelationshipBuilder.dialogPanelColor);

        useEncryption = new JCheckBox();
        useEncryption.setBackground(RelationshipBuilder.dialogPanelColor);
        // Ticking the box asks for confirmation, and any answer other than Yes, including closing
        // the prompt, unticks it again; unticking needs no confirmation.
        useEncryption.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (useEncryption.isSelected()) {
                    int response = RBOptionPane.showConfirmDialog(ApplianceRegistrationPropertiesDialog.this,
                            "Enabling encryption will affect Relationship Builder performance.<br>Are you sure you want to enable this setting?",
                            "Performance Warning",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (response != JOptionPane.YES_OPTION) {
                        useEncryption.setSelected(false);
                    }
                }
            }
        });

        RBPanel panel = new RBPanel();
        // Column 0 holds 100-pixel labels and column 1 takes the remaining width; the 5 and 10
        // pixel rows are spacers, row 8 is a 2-pixel row used only for the separators, and rows
        // 10, 12 and 14 hold the login controls.
        double[][] size
                = {{100, TableLayout.FILL},
        {20, 5, 20, 5, 20, 5, 20, 10, 2, 10, 20, 5, 20, 5, 20}
                };

        panel.setLayout(new TableLayout(size));
        panel.add(new JLabel("Host / IP:"), "0,0");
        panel.add(host, "1,0");
        panel.add(new JLabel("Port:"), "0,2");
        panel.add(port, "1,2");
        panel.add(new JLabel("Alias (Optional):"), "0,4");
        panel.add(alias, "1,4");
        panel.add(new JLabel("Use Encryption:"), "0,6");
        panel.add(useEncryption, "1,6");
        if (tcon == null) {
            panel.add(new JSeparator(), "0,8");
            panel.add(new JSeparator(), "1,8");
            panel.add(new JLabel("Username:"), "0,10");
            panel.add(username, "1,10");
            panel.add(new JLabel("Password:"), "0,12");
            panel.add(password, "1,12");
            panel.add(new JLabel("Save Login:"), "0,14");
            panel.add(saveLogin, "1,14");
        }

        setMainComponent(panel);

        // Defaults are loaded before setVisible so the dialog first appears with its fields
        // already filled and, for an existing appliance, locked.
        loadDefaults();
        setVisible(true);
    }

    private void loadDefaults() {
        // A new registration starts with only the default registry port filled in; for an existing
        // appliance host, port and encryption are shown read-only, leaving the alias as the only
        // value process applies.
        if (tcon == null) {
            port.setText(Integer.toString(TsunamiPorts.DEFAULT_REGISTRY_PORT));
        } else {
            host.setText(tcon.getHost());
            host.setEditable(false);
            alias.setText(tcon.getAlias());
            port.setText(tcon.getPorts().toString());
            port.setEditable(false);
            useEncryption.setSelected(tcon.isUseTunnel());
            useEncryption.setEnabled(false);
        }
    }

    @Override
    protected boolean validateInput() {
        // Editing an existing appliance skips every check; even a blank alias is accepted, because
        // process falls back to the host.
        if (tcon != null) {
            return true;
        }

        // Checks run in the order host, username, port, and the first failure shows its message
        // and returns, so the user sees one problem at a time; the password may be empty.
        if (Helper.isEmpty(host.getText())) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Please specify host or IP address for this appliance!",
                    "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (Helper.isEmpty(username.getText())) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Please specify a username to authenticate yourself!",
                    "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!validatePortValue(port.getText())) {
            return false;
        }

        return true;
    }

    private boolean validatePortValue(String portValue) {
        if (Helper.isEmpty(portValue)) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Please specify a port number for this appliance!",
                    "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A null result marks text that parsePortNumbers could not read; a parsed registry port
        // other than TsunamiPorts.DEFAULT_REGISTRY_PORT is accepted only when the user answers
        // Yes, and any other answer rejects the input.
        TsunamiPorts ports = TsunamiPorts.parsePortNumbers(portValue);
        if (ports == null) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Please specify a valid port number for this appliance!",
                    "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (ports.getRegistryPort() != TsunamiPorts.DEFAULT_REGISTRY_PORT) {
            int response = RBOptionPane.showConfirmDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Tsunami Appliance typically listens on port 10099"
                    + ".<br>Are you sure you want to change this value?", "Confirm Port Change",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            if (response != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void process() {

        // Both values are trimmed and a blank alias falls back to the host, so host "appliance1"
        // with an empty alias is registered under the alias "appliance1".
        String hostValue = host.getText().trim();
        String aliasValue = alias.getText().trim();

        if (Helper.isEmpty(aliasValue)) {
            aliasValue = hostValue;
        }

        // Either branch returning false leaves the dialog open with its input intact; only success
        // marks it modified and disposes it.
        if (tcon != null) {
            if (!updateApplianceRegistration(aliasValue)) {
                return;
            }
        } else if (!registerNewAppliance(hostValue, aliasValue)) {
            return;
        }

        setModified(true);

        dispose();
    }

    /**
     * @param aliasValue
     * @return true if appliance is updated successfully
     */
    private boolean updateApplianceRegistration(String aliasValue) {
        // The alias must differ from the aliases of all other registered appliances, so keeping
        // this appliance's current alias passes; the comparison is an exact, case-sensitive
        // equals, so "Lab" and "lab" count as different.
        for (TsunamiConn tempTCon : RBMediator.getInstance().getRB().getAppliances().values()) {
            if (tempTCon.getAlias().equals(aliasValue)
                    && !tempTCon.getApplianceID().equals(tcon.getApplianceID())) {
                RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                        "The alias '" + aliasValue
                        + "' is already being used. Please pick a different alias!",
                        "Appliance Registered",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Only the connection's alias changes here; unlike registerNewAppliance this path does not
        // call updateConfig itself.
        tcon.setAlias(aliasValue);
        return true;
    }

    /**
     * @param hostValue
     * @param aliasValue
     * @return true if appliance is registered successfully
     */
    private boolean registerNewAppliance(String hostValue, String aliasValue) {
        // ports is used without a null check, so this relies on the port text having passed
        // validatePortValue.
        TsunamiPorts ports = TsunamiPorts.parsePortNumbers(port.getText());

        boolean encryptValue = useEncryption.isSelected();
        // encryptValue keeps what the user asked for and is what gets stored in the TsunamiConn,
        // while useTunnel tracks whether a tunnel exists for the HTTP calls below; if the tunnel
        // fails, those calls go direct but the saved setting still says encrypted.
        boolean useTunnel = encryptValue;
        Session tunnel = null;
        if (useTunnel) {
            tunnel = TunnelHelper.getInstance().setupHttpTunnel(hostValue, ports);
        }
        if (useTunnel && tunnel == null) {
            // Tunnel could not be set up - will attempt to connect without tunnel
            Trace.info("Could not establish tunnel. Will attempt direct connection...");
            useTunnel = false;
        }

        String usernameValue = username.getText().trim();
        // The password text goes through Boutros.getOneWayHash before it is placed in the User,
        // and that result is what login later sends.
        String passwordValue = Boutros.getOneWayHash(new String(password.getPassword()));
        User user = new User(usernameValue, "", passwordValue, true);

        boolean autoLoginValue = saveLogin.isSelected();

        boolean connectAfterRegister = true;

        // The release check is skipped entirely when RelationshipBuilder.noUpdate is set, which
        // leaves connectAfterRegister true.
        if (!RelationshipBuilder.noUpdate) {
            // Retrieve the release number of the specified appliance
            ApplianceInfo applianceInfo
                    = new ApplianceInfo(hostValue, aliasValue,
                    "/rb_patches/",
                    ports.getHttpPort(),
                    ports.getHttpTunnelPort(),
                    useTunnel);
            ApplianceRelease release = ApplianceReleaseHelper.getApplianceRelease(applianceInfo, false);
            ApplianceRelease currentRelease = RBMediator.getInstance().getRB().getRelease();
            if (release == null) {
                RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                        "Could not contact appliance '" + hostValue
                        + "' to verify release version number.",
                        "Release Number Error",
                        JOptionPane.ERROR_MESSAGE);
                disconnectTunnel(tunnel);
                return false;
            }

            // On a release mismatch the appliance may only be registered, not connected
            if (!currentRelease.getReleaseNumber().equals(release.getReleaseNumber())) {
                int response = RBOptionPane.showConfirmDialog(ApplianceRegistrationPropertiesDialog.this,
                        "This appliance requires a different version"
                        + " of Relationship Builder software."
                        + "<br>You will need to quit and download a patch before you can connect."
                        + "<br> Do you want to register this appliance anyway?",
                        "Version Mismatch",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (response != JOptionPane.YES_OPTION) {
                    disconnectTunnel(tunnel);
                    return false;
                }

                // Registration goes on, but open and login are skipped below, so a mismatched
                // appliance is saved without its credentials being checked.
                connectAfterRegister = false;
            }
        }

        // The ID is fetched through the tunnel's local port when useTunnel is true, otherwise from
        // the host directly; a null or empty result aborts before any connection is built.
        String applianceID = getApplianceID(hostValue, ports, useTunnel);
        if (Helper.isEmpty(applianceID)) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Could not retrieve appliance ID from the specified appliance."
                    + "<br>Please check your input and try again.",
                    "Connection Error",
                    JOptionPane.ERROR_MESSAGE);
            disconnectTunnel(tunnel);
            return false;
        }

        newTCon = new TsunamiConn(aliasValue, hostValue, applianceID, ports, user, autoLoginValue,
                "/rb_patches/", encryptValue);

        // Reject appliances or aliases that are already registered
        for (TsunamiConn tempTCon : RBMediator.getInstance().getRB().getAppliances().values()) {
            // The ID test runs first in each pass, so an appliance that is already registered is
            // reported as a duplicate even when its alias also matches.
            if (tempTCon.getApplianceID().equals(newTCon.getApplianceID())) {
                RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                        "This appliance has already been registered.",
                        "Appliance Registered",
                        JOptionPane.ERROR_MESSAGE);
                cleanup(newTCon);
                disconnectTunnel(tunnel);
                return false;
            } else if (tempTCon.getAlias().equals(newTCon.getAlias())
                    && !tempTCon.getApplianceID().equals(newTCon.getApplianceID())) {
                RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                        "The alias '" + newTCon.getAlias()
                        + "' is already being used. Please pick a different alias!",
                        "Appliance Registered",
                        JOptionPane.ERROR_MESSAGE);
                cleanup(newTCon);
                disconnectTunnel(tunnel);
                return false;
            }
        }

        if (connectAfterRegister) {
            // open is attempted only when the release matched or was not checked; if login then
            // fails, login itself closes the connection, so only the tunnel is left to disconnect
            // here.
            if (!RBMediator.getInstance().getRB().open(newTCon)) {
                RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                        "Tsunami Appliance could not be contacted at the specified host / IP and port."
                        + "<br>Please check your input and try again.",
                        "Invalid Input",
                        JOptionPane.ERROR_MESSAGE);
                cleanup(newTCon);
                disconnectTunnel(tunnel);
                return false;
            }

            // Ensure login credentials are valid
            if (!login(newTCon, user.getName(), user.getPassword())) {
                disconnectTunnel(tunnel);
                return false;
            }
        }

        // The map is keyed by appliance ID, the same value the duplicate check compares, and
        // updateConfig runs right after so the new entry is saved.
        RBMediator.getInstance().getRB().getAppliances().put(applianceID, newTCon);
        RBMediator.getInstance().getRB().updateConfig();

        // The tunnel only served this registration, so it is closed on success too, just as the
        // failure paths close it.
        if (tunnel != null) {
            tunnel.disconnect();
            tunnel = null;
        }

        return true;
    }

    /**
     * Returns true only when TsunamiConn.login throws none of the four handled exceptions; each of
     * those shows its own message, then the connection is closed and false is returned, while any
     * other exception reaches the caller.
     */
    private boolean login(TsunamiConn loginTCon, String username, String password) {
        try {
            loginTCon.login(username, password);
            return true;
        } catch (AuthenticationException e) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Username / password your provided was invalid!"
                    + "<br>Please check your input and try again.",
                    "Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
        } catch (InactiveUserException e) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "This user is currently disabled!"
                    + " Please try a different user.",
                    "User disabled",
                    JOptionPane.ERROR_MESSAGE);
        } catch (LicenseException e) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "Your license for this appliance has expired!"
                    + " Please contact your Tsunami Software Sales representative.",
                    "License Expired",
                    JOptionPane.ERROR_MESSAGE);
        } catch (UnexpectedException e) {
            RBOptionPane.showMessageDialog(ApplianceRegistrationPropertiesDialog.this,
                    "An unexpected error has occured while trying to register this appliance."
                    + "<br>Please try again. If the problem persists, contact Tsunami support.",
                    "Unexpected Error",
                    JOptionPane.ERROR_MESSAGE);
            Trace.exception(e);
        }

        cleanup(loginTCon);

        return false;
    }

    /**
     * Retrieves the appliance ID from the appliance information served by the appliance.
     */
    private String getApplianceID(String host, TsunamiPorts ports, boolean useTunnel) {
        // Each failure, whether a bad URL, no connection, unreadable XML or a missing HostID, is
        // traced and ends in null, so callers only need a null or empty check.
        BufferedInputStream in = null;
        String urlString = null;

        // Get the xml document that represents the appliance information
        try {
            // With a tunnel the request goes to localhost on the tunnel's HTTP port, so a tunnel
            // port of 8080 sends it to localhost:8080 instead of to the appliance host; without
            // one it goes to the host on its HTTP port.
            if (useTunnel) {
                urlString = "http://" + "localhost" + ":"
                        + ports.getHttpTunnelPort() + "/cgi-bin/getApplianceInfo.cgi";
            } else {
                urlString = "http://" + host + ":"
                        + ports.getHttpPort() + "/cgi-bin/getApplianceInfo.cgi";
            }
            URL url = new URL(urlString);
            in = new BufferedInputStream(url.openStream());
        } catch (MalformedURLException mue) {
            Trace.error("Invalid URL for appliance release file: "
                    + mue.getMessage());
            Trace.error("URL used: " + urlString);
        } catch (IOException ioe) {
            // in stays null - handled below
            Trace.error("Could not contact appliance on url: " + urlString);
        }
        // Both exceptions above leave in as null, so this one check covers URL and connection
        // failures.
        if (in == null) {
            Trace.error("Invalid InputStream passed in to loadXMLFromStream()");
            return null;
        }

        // Build a JDOM document from the input stream
        Element root = null;
        try {
            // The SAX parser class is named explicitly, and external general entities, external
            // parameter entities and external DTD loading are turned off, so only the response's
            // own content is parsed.
            SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(in);
            root = doc.getRootElement();
        } catch (IOException ioe) {
            Trace.error("Could not parse appliance info xml: " + ioe.getMessage());
        } catch (JDOMException jde) {
            Trace.error("Could not parse appliance info xml: " + jde.getMessage());
        } finally {
            // The stream is closed whether parsing worked or not; in cannot be null here because
            // of the earlier return.
            try {
                in.close();
            } catch (IOException ioe) {
                // nothing more to do with the stream
            }
        }

        // Check if the root could be found
        if (root == null) {
            Trace.error("Could not load appliance information for: " + host);
            return null;
        }

        // Read the HostID element
        Element applianceID = root.getChild("HostID");
        // HostID must be a direct child of the root element; its text is returned untrimmed, and
        // an empty element gives an empty string, which the caller treats as failure.
        if (applianceID == null) {
            Trace.error("Could not parse appliance info xml!"
                    + " HostID is null");
            return null;
        }

        return applianceID.getText();
    }

    /**
     * Accepts null so failure paths can call it whether or not a tunnel was opened.
     */
    private void disconnectTunnel(Session tunnel) {
        if (tunnel != null) {
            tunnel.disconnect();
        }
    }

    /**
     * Closes the connection only when it is open, so it can be called at any failure point after
     * the TsunamiConn is built.
     */
    private void cleanup(TsunamiConn newTCon) {
        if (newTCon != null && newTCon.isOpen()) {
            newTCon.close();
            newTCon = null;
        }
    }

    public TsunamiConn getNewTCon() {
        return newTCon;
    }
}
