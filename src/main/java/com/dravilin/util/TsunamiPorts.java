package com.dravilin.util;

import java.util.StringTokenizer;

/**
 * Contains the set of ports that apply to a Tsunami deployment. This abstracts
 * the need for Tsunami to deal with multiple ports to supports the registry
 * and services.
 */
public class TsunamiPorts
{
    // definitions of the default Registry port
    public static final int DEFAULT_REGISTRY_PORT = 10099;

    /**
      * definitions of the default Tsunami Resource Broker service port This is
      * the port on which the RB service acts as an RMI server.
      */
    public static final int DEFAULT_RB_SERVICE_PORT = 10200;

    /**
      * definitions of the default Tsunami Resource Broker notification port.
      * This is the port on which Tsunami listens for notifications from the
      * service.
      */
    public static final int DEFAULT_NOTIFICATION_PORT = 10210;

    /**
      * definitions of the default Tsunami Resource Broker HTTP port. This is
      * the port on which the RB service acts as a web server.
      */
    public static final int DEFAULT_HTTP_PORT = 80;

    /**
      * The Tsunami Registry uses a single port to support the web interface and
      * serialized object calls via RMI. This value contains that port.
      */
    private int registryPort;

    /**
      * If an ssh tunnel is used, this is the tunnel to the registry
      */
    private int registryTunnelPort;

    /**
      * The Tsunami service RMI port. Clients of the service will access the
      * registry (usually to get a reference to an HTTP or service stub), but
      * when the client uses the stub it must also know the correct port to
      * access the actual service.
      */
    private int servicePort;

    /**
      * If an ssh tunnel is used, this is the tunnel to the RB
      */
    private int serviceTunnelPort;

    /**
      * The Tsunami service notification RMI port. Used by clients to know how
      * to listen to notifications for the RB service.
      */
    private int notificationPort;

    /**
      * If an ssh tunnel is used, this is the notification  port.
      */
    private int notificationTunnelPort;

    /**
      * The Tsunami service HTTP port. Used by clients of the service to know
      * where to go to get HTTP content for the service.
      */
    private int httpPort;

    /**
      * If an ssh tunnel is used, this is the HTTP port.
      */
    private int httpTunnelPort;

    /**
     * Selects the format toString writes. MODE_DEFAULT writes the registry port alone,
     * MODE_CUSTOM_REMOTE writes four ports, and MODE_CUSTOM_FULL writes all eight values. Each
     * constructor sets a mode, and no setter changes it afterwards.
     */
    private int mode;
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_CUSTOM_REMOTE = 2;
    private static final int MODE_CUSTOM_FULL = 3;

    /**
     * Construct a TsunamiPorts using defaults.
     */
    public TsunamiPorts()
    {
        // Each tunnel port starts equal to its port. The delegated constructor sets its own mode,
        // and the setMode call below replaces it.
        this(
            DEFAULT_REGISTRY_PORT,
            DEFAULT_REGISTRY_PORT,
            DEFAULT_RB_SERVICE_PORT,
            DEFAULT_RB_SERVICE_PORT,
            DEFAULT_NOTIFICATION_PORT,
            DEFAULT_NOTIFICATION_PORT,
            DEFAULT_HTTP_PORT,
            DEFAULT_HTTP_PORT);
        // Must follow this(...). The eight-argument constructor has already chosen a mode, and the
        // last setMode call wins.
        setMode(MODE_DEFAULT);
    }

    /**
     * Construct a TsunamiPorts using a custom registry port and defaults
     * for everything else.
     */
    public TsunamiPorts(int registryPort)
    {
        this(
            registryPort, 
            registryPort,
            DEFAULT_RB_SERVICE_PORT,
            DEFAULT_RB_SERVICE_PORT,
            DEFAULT_NOTIFICATION_PORT,
            DEFAULT_NOTIFICATION_PORT,            
            DEFAULT_HTTP_PORT, 
            DEFAULT_HTTP_PORT);
        
        // A custom registry port alone switches to the four-port form. For example, 10100 is
        // written as "10100:10200:10210:80".
        if (registryPort != DEFAULT_REGISTRY_PORT) 
            setMode(MODE_CUSTOM_REMOTE);
        else
            setMode(MODE_DEFAULT);
    }

    /**
     * Construct a TsunamiPorts using a custom port for registry and
     * another for the service.
     */
    public TsunamiPorts(int registryPort, int servicePort)
    {
        this(
            registryPort, 
            registryPort, 
            servicePort, 
            servicePort, 
            DEFAULT_NOTIFICATION_PORT,
            DEFAULT_NOTIFICATION_PORT,                        
            DEFAULT_HTTP_PORT, 
            DEFAULT_HTTP_PORT);
            
        // Overrides the MODE_CUSTOM_FULL picked by the eight-argument constructor. The tunnel
        // ports here are only copies of the ports, so they are left out of toString.
        if (registryPort == DEFAULT_REGISTRY_PORT && 
            servicePort == DEFAULT_RB_SERVICE_PORT) 
            setMode(MODE_DEFAULT);
        else
            setMode(MODE_CUSTOM_REMOTE);
    }

    /**
     * Construct a TsunamiPorts using a custom port for registry and
     * the service and notification ports.
     */
    public TsunamiPorts(int registryPort, int servicePort, int notificationPort)
    {
        this(
            registryPort, 
            registryPort, 
            servicePort, 
            servicePort,
            notificationPort,
            notificationPort,                        
            DEFAULT_HTTP_PORT, 
            DEFAULT_HTTP_PORT);

        // Same rule as above. A custom notification port also falls back to the four-port form,
        // not the eight-value one.
        if (registryPort == DEFAULT_REGISTRY_PORT && 
            servicePort == DEFAULT_RB_SERVICE_PORT &&
            notificationPort == DEFAULT_NOTIFICATION_PORT) 
            setMode(MODE_DEFAULT);
        else
            setMode(MODE_CUSTOM_REMOTE);
    }

    /**
     * Construct a TsunamiPorts using a custom port for everything.
     */
    public TsunamiPorts(int registryPort, int servicePort, int notificationPort, int httpPort)
    {
        this(
            registryPort, 
            registryPort, 
            servicePort, 
            servicePort,
            notificationPort,
            notificationPort,                        
            httpPort, 
            httpPort);

        // Any port that differs from its default gives the four-port form. Tunnel ports are never
        // written from here.
        if (registryPort == DEFAULT_REGISTRY_PORT && 
            servicePort == DEFAULT_RB_SERVICE_PORT &&
            notificationPort == DEFAULT_NOTIFICATION_PORT &&
            httpPort == DEFAULT_HTTP_PORT) 
            setMode(MODE_DEFAULT);
        else
            setMode(MODE_CUSTOM_REMOTE);
    }

    /**
     * TsunamiPorts constructor
     */
    public TsunamiPorts(
        int registryPort, 
        int registryTunnelPort,        
        int servicePort,
        int serviceTunnelPort,
        int notificationPort,
        int notificationTunnelPort,        
        int httpPort,
        int httpTunnelPort)
    {
        // Setters run before the mode is chosen. The mode depends only on the arguments, not on
        // the fields.
        setRegistryPort(registryPort);
        setRegistryTunnelPort(registryTunnelPort);        
        setServicePort(servicePort);
        setServiceTunnelPort(serviceTunnelPort);
        setNotificationPort(notificationPort);
        setNotificationTunnelPort(notificationTunnelPort);
        setHttpPort(httpPort);
        setHttpTunnelPort(httpTunnelPort);
                
        // Tunnel ports are not compared. Four default ports with any tunnel ports give
        // MODE_DEFAULT, so toString then writes only the registry port.
        if (registryPort == DEFAULT_REGISTRY_PORT && 
            servicePort == DEFAULT_RB_SERVICE_PORT &&
            notificationPort == DEFAULT_NOTIFICATION_PORT &&            
            httpPort == DEFAULT_HTTP_PORT) 
            setMode(MODE_DEFAULT);
        else
            setMode(MODE_CUSTOM_FULL);
    }

    /**
     * Return the current mode of the ports - MODE_DEFAULT, MODE_CUSTOM_REMOTE, or
     * MODE_CUSTOM_FULL
     */
    private int getMode()
    {
        return mode;
    }

    /**
     * Set the current mode of the ports - MODE_DEFAULT, MODE_CUSTOM_REMOTE, or
     * MODE_CUSTOM_FULL
     */
    private void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Return the registry port.
     */
    public int getRegistryPort()
    {
        return registryPort;
    }

    /**
     * Set the registry port.
     */
    public void setRegistryPort(int registryPort)
    {
        this.registryPort = registryPort;
    }

    /**
     * Return the registry tunnel port.
     */
    public int getRegistryTunnelPort()
    {
        return registryTunnelPort;
    }

    /**
     * Set the registry tunnel port.
     */
    public void setRegistryTunnelPort(int registryTunnelPort)
    {
        this.registryTunnelPort = registryTunnelPort;
    }

    /**
     * Return the service port.
     */
    public int getServicePort()
    {
        return servicePort;
    }

    /**
     * Set the service port.
     */
    public void setServicePort(int servicePort)
    {
        this.servicePort = servicePort;
    }

    /**
     * Return the service tunnel port.
     */
    public int getServiceTunnelPort()
    {
        return serviceTunnelPort;
    }

    /**
     * Set the service tunnel port.
     */
    public void setServiceTunnelPort(int serviceTunnelPort)
    {
        this.serviceTunnelPort = serviceTunnelPort;
    }

    /**
     * Return the notification port.
     */
    public int getNotificationPort()
    {
        return notificationPort;
    }

    /**
     * Set the notification port.
     */
    public void setNotificationPort(int notificationPort)
    {
        this.notificationPort = notificationPort;
    }

    /**
     * Return the notification tunnel port.
     */
    public int getNotificationTunnelPort()
    {
        return notificationTunnelPort;
    }

    /**
     * Set the notification tunnel port.
     */
    public void setNotificationTunnelPort(int notificationTunnelPort)
    {
        this.notificationTunnelPort = notificationTunnelPort;
    }

    /**
     * Return the HTTP port.
     */
    public int getHttpPort()
    {
        return httpPort;
    }

    /**
     * Set the HTTP port.
     */
    public void setHttpPort(int httpPort)
    {
        this.httpPort = httpPort;
    }

    /**
     * Return the HTTP tunnel port.
     */
    public int getHttpTunnelPort()
    {
        return httpTunnelPort;
    }

    /**
     * Set the HTTP tunnel port.
     */
    public void setHttpTunnelPort(int httpTunnelPort)
    {
        this.httpTunnelPort = httpTunnelPort;
    }

    /**
     * Return the ports as a colon-separated string, depending on the mode.
     * @return The String representation
     */
    public String toString()
    {
        // The three formats match the 1, 4 and 8 token forms read by parsePortNumbers. A value
        // parsed from 2 or 3 tokens is written back as 4 tokens. For example, "10100:10300"
        // becomes "10100:10300:10210:80".
        if (mode == MODE_DEFAULT) {
            return "" + getRegistryPort();
        }
        else 
        if (mode == MODE_CUSTOM_REMOTE) {
            return getRegistryPort() + ":" + getServicePort() + ":" + getNotificationPort() + ":" + getHttpPort();
        }
        else 
        if (mode == MODE_CUSTOM_FULL) {
            return getRegistryPort() + ":" + getRegistryTunnelPort() + ":" + 
                   getServicePort() + ":" + getServiceTunnelPort() + ":" + 
                   getNotificationPort() + ":" + getNotificationTunnelPort() + ":" +
                   getHttpPort() + ":" + getHttpTunnelPort();
        }
        else {
            // Logs the error and returns null rather than throwing.
            Trace.error("Invalid TsunamiPorts mode: " + mode);
            return null;
        }
    }

    /**
     * Check whether the port value is an integer
     * @param portValue String
     * @return boolean
     */
    private static boolean portValueIsInt(String portValue)
    {
        try
        {
            // Checks only that the text is an int. Signs such as "-1" or "+80" pass, and no port
            // range is checked here.
            Integer.parseInt(portValue);
        }
        catch (NumberFormatException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Parse the static set of port values specified by the -p:... argument.
     * @param portValue The port argument to parse
     * @return TsunamiPorts
     */
    public static TsunamiPorts parsePortNumbers(String portValue)
    {
        int registryPort = TsunamiPorts.DEFAULT_REGISTRY_PORT;
        int registryTunnelPort = TsunamiPorts.DEFAULT_REGISTRY_PORT;
        int servicePort = TsunamiPorts.DEFAULT_RB_SERVICE_PORT;
        int serviceTunnelPort = TsunamiPorts.DEFAULT_RB_SERVICE_PORT;
        int notificationPort = TsunamiPorts.DEFAULT_NOTIFICATION_PORT;
        int notificationTunnelPort = TsunamiPorts.DEFAULT_NOTIFICATION_PORT;
        int httpPort = TsunamiPorts.DEFAULT_HTTP_PORT;
        int httpTunnelPort = TsunamiPorts.DEFAULT_HTTP_PORT;
                

        TsunamiPorts ports = null;

        // Parse and sanity check the argument
        StringTokenizer tokens = new StringTokenizer(portValue.trim(), ":");

        String token = null;

        // StringTokenizer skips empty tokens, so "10099::10200" counts as two values, and leading
        // or trailing colons are ignored. A blank argument gives zero tokens and is rejected, as
        // are 5, 6, 7 or more than 8.
        if (tokens.countTokens() != 1 && tokens.countTokens() != 2 &&
            tokens.countTokens() != 3 && tokens.countTokens() != 4 &&
            tokens.countTokens() != 8)
        {
            Trace.warn("Invalid tsunami port: " + portValue);
            return null;
        }

        // countTokens counts only the tokens not yet read. The branch is chosen before any
        // nextToken call, so the count is still the total here.
        if (tokens.countTokens() == 1)
        {
            token = tokens.nextToken();
            // A token that is not an int returns null without a warning, unlike a wrong token
            // count.
            if (!portValueIsInt(token))
                return null;
            registryPort = Integer.parseInt(token);
            // MODE_DEFAULT results only when the value equals 10099.
            ports = new TsunamiPorts(registryPort);
        }
        else if (tokens.countTokens() == 2)
        {
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            registryPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            servicePort = Integer.parseInt(token);

            // The order is registry, then service. Notification and HTTP keep their defaults.
            ports = new TsunamiPorts(registryPort, servicePort);
        }
        else if (tokens.countTokens() == 3)
        {
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            registryPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            servicePort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            notificationPort = Integer.parseInt(token);
            
            ports = new TsunamiPorts(registryPort, servicePort, notificationPort);
        }
        else if (tokens.countTokens() == 4)
        {
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            registryPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            servicePort = Integer.parseInt(token);
                        
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            notificationPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            httpPort = Integer.parseInt(token);
            
            // Same order as the four-port form written by toString: registry, service,
            // notification, HTTP.
            ports = new TsunamiPorts(registryPort, servicePort, notificationPort, httpPort);
        }
        else        
        {
            // Eight values alternate each port with its tunnel port, in the order toString writes
            // them. For example: "10099:20099:10200:20200:10210:20210:80:8080".
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            registryPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            registryTunnelPort = Integer.parseInt(token);
            
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            servicePort = Integer.parseInt(token);
                        
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            serviceTunnelPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            notificationPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            notificationTunnelPort = Integer.parseInt(token);

            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            httpPort = Integer.parseInt(token);
                        
            token = tokens.nextToken();
            if (!portValueIsInt(token))
                return null;
            httpTunnelPort = Integer.parseInt(token);

            ports = new TsunamiPorts(
                registryPort, 
                registryTunnelPort, 
                servicePort, 
                serviceTunnelPort,
                notificationPort,
                notificationTunnelPort,                
                httpPort,
                httpTunnelPort);
        }

        // Every branch either assigns ports or returns earlier, so a count that passes the check
        // and has only int tokens gives a non-null result.
        return ports;
    }
}
