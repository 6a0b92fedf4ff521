package com.dravilin.util;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The TunnelHelper establishes SSH tunnels as needed. If a tunnel
 * port does not exist, a port is created by finding an available local port and
 * redirecting the right port on the remote side through the SSH tunnel. If
 * the desired port is not available locally, the TunnelHelper will choose another
 * port.
 */
public class TunnelHelper
{
    // definitions of the tunnelling user name and password
    private static final String USERNAME = "tsunami";
    /**
     * Supplied to every session through MyUserInfo.getPassword.
     */
    private static final String PASSWORD = "<ssh-password>";

    /** Singleton instance */
    static private TunnelHelper _instance = new TunnelHelper();

    /** The JSch tunnel sessions are established over */
    private JSch jsch = null;

    /**
     * Construct the TunnelHelper
     */
    private TunnelHelper()
    {
        // Instantiate JSch
        jsch = new JSch();
    }

    /**
     * Get the singleton instance
     * @return TunnelHelper
     */
    static public TunnelHelper getInstance()
    {
        // Created when the class loads, so all sessions come from one shared JSch.
        return _instance;
    }

    /**
     * Establish the SSH session
     * @param host String
     * @return Session
     */
    private Session setupSession(String host)
    {
        // Returns null when connect fails. Callers check for null before adding forwards.
        // MyUserInfo may show dialogs during connect.
        Trace.info("Establishing tunnel session for: " + host);
        Session session = null;
        try
        {
            // Initiate the SSH session
            session = jsch.getSession(USERNAME, host);

            // Establish the myUserInfo object for authentication
            UserInfo ui = new MyUserInfo();

            // Set the user info (and establish a connection)
            session.setUserInfo(ui);

            session.connect();
            return session;
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up remote session: " + e.getMessage());
            return null;
        }
    }

    /**
     * The requested tunnel port is only a starting point. If it is taken, the next free local port
     * is used and written back into ports, so read the tunnel port back after this call. A failure
     * is logged, not thrown, and leaves ports unchanged.
     */
    public void setupRegistryTunnel(Session session, String host,
        TsunamiPorts ports)
    {
        try
        {
            // Establish the registry port redirect
            int regitryTunnelPort = getAvailablePort(ports.getRegistryTunnelPort());
            session.setPortForwardingL(regitryTunnelPort, host, ports.getRegistryPort());

            if (regitryTunnelPort != ports.getRegistryTunnelPort())
                ports.setRegistryTunnelPort(regitryTunnelPort);
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up registry tunnel: " + e.getMessage());
        }
    }

    /**
     * Same rules as the registry tunnel, applied to the service port.
     */
    public void setupServiceTunnel(Session session, String host, TsunamiPorts ports)
    {
        try
        {
            // Establish the RB service port redirect
            int serviceTunnelPort = getAvailablePort(ports.getServiceTunnelPort());
            session.setPortForwardingL(serviceTunnelPort, host, ports.getServicePort());

            if (serviceTunnelPort != ports.getServiceTunnelPort())
                ports.setServiceTunnelPort(serviceTunnelPort);
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up service tunnel: " + e.getMessage());
        }
    }

    /**
     * Same rules as the registry tunnel, applied to the notification port.
     */
    public void setupNotificationTunnel(Session session, String host, TsunamiPorts ports)
    {
        try
        {
            // Establish the notification port redirect
            int notificationTunnelPort = getAvailablePort(ports.getNotificationTunnelPort());
            session.setPortForwardingL(notificationTunnelPort, host, ports.getNotificationPort());

            if (notificationTunnelPort != ports.getNotificationTunnelPort())
                ports.setNotificationTunnelPort(notificationTunnelPort);
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up notification tunnel: " + e.getMessage());
        }
    }

    /**
     * Opens its own session. The caller owns the returned session. Returns null if the session or
     * any later step fails.
     */
    public Session setupHttpTunnel(String host, TsunamiPorts ports)
    {
        try
        {
            // Establish the ssh session
            Session session = setupSession(host);

            if (session == null)
                return null;

            // Establish the http port redirect
            setupHttpTunnel(session, host, ports);

            return session;
        }
        catch (Exception e)
        {
            Trace.error("Could not set up HTTP tunnel: " + e.getMessage());
            return null;
        }
    }

    /**
     * Forwards from the first free local port at or above the appliance's HTTP tunnel port to its
     * HTTP port.
     */
    public Session setupHttpTunnel(ApplianceInfo appliance)
    {
        Session session = null;
        try
        {
            // Establish the ssh session
            session = setupSession(appliance.getHost());

            if (session == null)
                return null;

            Trace.info("Setting up http tunnel for: " +   appliance.getHost());
            // Establish the http port redirect
            int httpTunnelPort = getAvailablePort(appliance.getHttpTunnelPort());
            session.setPortForwardingL(
                httpTunnelPort, 
                appliance.getHost(), 
                appliance.getHttpPort());

            if (httpTunnelPort != appliance.getHttpTunnelPort())
                appliance.setHttpTunnelPort(httpTunnelPort);
            return session;
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up HTTP tunnel: " + e.getMessage());
            if (session != null)
                session.disconnect();
            return null;
        }
    }

    public void setupHttpTunnel(Session session, String host, TsunamiPorts ports)
    {
        Trace.info("Setting up http tunnel for: " + host);
        try
        {
            // Establish the http port redirect
            int httpTunnelPort = getAvailablePort(ports.getHttpTunnelPort());
            session.setPortForwardingL(httpTunnelPort, host, ports.getHttpPort());

            if (httpTunnelPort != ports.getHttpTunnelPort())
                ports.setHttpTunnelPort(httpTunnelPort);
        }
        catch (JSchException e)
        {
            Trace.error("Could not set up HTTP tunnel: " + e.getMessage());
        }
    }

    /**
     * All four forwards share one session. A failed forward is only logged, later forwards are
     * still tried, and the session is returned anyway. Any tunnel port in ports may be changed to
     * the one actually used.
     */
    public Session setupApplianceTunnel(String host, TsunamiPorts ports)
    {
        // Establish the ssh session
        Session session = setupSession(host);

        if (session == null)
            return null;

        // Establish the registry port redirect
        setupRegistryTunnel(session, host, ports);

        // Establish the RB service port redirect
        setupServiceTunnel(session, host, ports);

        // Establish the notification port redirect
        setupNotificationTunnel(session, host, ports);

        // Establish the http port redirect
        setupHttpTunnel(session, host, ports);

        return session;
    }

    /**
     * Find an available port - best effort
     * @param port int
     * @return int
     */
    public static int getAvailablePort(int port)
    {
        // Find an available port
        int availablePort = 0;
        int currentPort = port;
        while (availablePort == 0)
        {
            try
            {
                ServerSocket socket = new ServerSocket(currentPort);
                availablePort = currentPort;
                socket.close();
                socket = null;
            }
            catch (IOException e)
            {
                if (e instanceof BindException)
                {
                    currentPort++;
                }
                else
                {
                    // This case does nothing and the bad port is returned
                    break;
                }
            }
        }

        Trace.debug("Found available local port: " + currentPort);
        // When a bind succeeded, currentPort equals availablePort.
        return currentPort;
    }

    /**
     * Answers JSch's prompts. Any answer to the yes/no dialog other than Yes, including closing
     * it, counts as no.
     */
    public static class MyUserInfo implements UserInfo
    {
        public String getPassword()
        {
            return passwd;
        }

        public boolean promptYesNo(String str)
        {
            int answer = JOptionPane.showConfirmDialog(
                null,
                str,
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
            return answer == JOptionPane.YES_OPTION;
        }
        String passwd = PASSWORD;
        JTextField passwordField = new JPasswordField(20);

        public String getPassphrase()
        {
            return null;
        }

        public boolean promptPassphrase(String message)
        {
            // Returning true lets JSch go on and ask getPassphrase or getPassword for the value.
            return true;
        }

        public boolean promptPassword(String message)
        {
            return true;
        }

        public void showMessage(String message)
        {
            JOptionPane.showMessageDialog(null, message);
        }
    }
}
