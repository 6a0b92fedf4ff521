package com.dravilin.rb;

import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.ApplianceHostMap;
import com.dravilin.rbservice.util.AppliancePortMap;
import com.dravilin.rbservice.util.ApplianceTunnelMap;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Trace;
import com.dravilin.util.TsunamiPorts;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Class for loading and saving the rb config file
 */
public class ConfigFileHelper {
	// constants
	public static final String RB_SERVICE_NAME = "RBService";
	public static final String LOG_FILE = "rb.log";
	public static final String DEFAULT_CONFIG_FILE_NAME = "rb.xml";

	// instance variables
	private RelationshipBuilder rb;
	private String configFile = null;

	/**
	 * Constructor
	 * 
	 * @param rb
	 * @param configFile
	 */
	public ConfigFileHelper(RelationshipBuilder rb, String configFile) {
		this.rb = rb;
		this.configFile = configFile;
	}

	/**
	 * Load the config file and initialize the RelationshipBuilder member variable
	 * 
	 * --- if the config file can't be read or parsed, the application exits
	 * 
	 * --- for each server entry in the config file:
	 * 
	 * --- if a user tag exists, then login information is retrieved from the config
	 * file
	 * 
	 * --- the password is decrypted. if this decryption fails for any reason, then
	 * the user and autoLogin information is discarded (for their security)
	 * 
	 * --- the current machine's host name will be compared against what is stored
	 * with the password. if the current machine's host name does not match, then the
	 * user and autoLogin information is discarded (for their security)
	 */
	public void loadConfigFile() {
		Element rootElement = null;
		Element applianceElement = null;
		int xWindow = 0;
		int yWindow = 0;

		// read in the config file to an Element
		try {
			// Any failure to open or parse the file ends the process (with exit status 0), so
			// rootElement is never null below.
			rootElement = XMLGenerator.getInstance().build(
					new FileInputStream(configFile));
		} catch (Exception e) {
			Trace.error("Could not parse config file!");
			Trace.exception(e);
			System.exit(0);
		}

		// get config values from the root element
		Global.rbWindowRectangle = getRectangleConfigValue(rootElement, "rbWindow",
				Global.rbWindowRectangle);

		// Width under 300 becomes 800 and height under 200 becomes 600. Either one is then capped
		// just inside the screen, so on a 1280x800 screen a stored 1400x900 becomes 1210x710. Only
		// the size is adjusted; the stored x,y are kept as they are.
		xWindow = Global.rbWindowRectangle.width;
		yWindow = Global.rbWindowRectangle.height;
		if (xWindow < 300) {
			xWindow = 800;
		}
		if (yWindow < 200) {
			yWindow = 600;
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (xWindow >= screenSize.width) {
			xWindow = screenSize.width - 70;
		}
		if (yWindow >= screenSize.height) {
			yWindow = screenSize.height - 90;
		}
		// This changes the Rectangle held in Global in place, whether it came from the file or was
		// the default.
		Global.rbWindowRectangle.setSize(xWindow, yWindow);

		Global.consoleFrameRectangle = getRectangleConfigValue(rootElement,
				"consoleFrame", Global.consoleFrameRectangle);
		Global.logViewerRectangle = getRectangleConfigValue(rootElement,
				"logViewer", Global.logViewerRectangle);
		Global.ruleFrameRectangle = getRectangleConfigValue(rootElement,
				"ruleFrame", Global.ruleFrameRectangle);
		Global.ruleFrameToolbarPoint = getPointConfigValue(rootElement,
				"ruleFrameToolbar", Global.ruleFrameToolbarPoint);
		Global.logViewerRefreshValue = getStringConfigValue(rootElement,
				"logViewerRefresh", Global.logViewerRefreshValue);
		// A missing tag reads as false, not as the current Global value.
		Global.showTips = getBooleanConfigValue(rootElement, "showtip");
		Global.ruleFrameToolbarAdvanced = getBooleanConfigValue(rootElement,
				"ruleFrameToolbarAdvanced");
		// This stays null when the tag is absent; updateConfig writes it back only when it is
		// non-null.
		Global.exec = getStringConfigValue(rootElement, "exec");
		Global.lastTemplateDirectory = getStringConfigValue(rootElement,
				"lastTemplateDirectory", Global.lastTemplateDirectory);

		// iterate through the server elements and initialize the appliances in the
		// appliance set
		Iterator i = rootElement.getChildren("server").iterator();
		while (i.hasNext()) {
			applianceElement = (Element) i.next();

			String host = getStringConfigValue(applianceElement, "host");
			// When there is no alias tag, the host is used as the alias.
			String alias = getStringConfigValue(applianceElement, "alias", host);
			String applianceID = getStringConfigValue(applianceElement,
					"applianceID");
			// These defaults must equal the values updateConfig compares against, because a port
			// equal to its default is never written. If one side changes alone, reloaded ports
			// change.
			String patcherPath = getStringConfigValue(applianceElement,
					"patcherPath", "/rb_patches/");
			int registryPort = getIntConfigValue(applianceElement, "registryPort",
					TsunamiPorts.DEFAULT_REGISTRY_PORT);
			int registryTunnelPort = getIntConfigValue(applianceElement,
					"registryTunnelPort", TsunamiPorts.DEFAULT_REGISTRY_PORT);
			int servicePort = getIntConfigValue(applianceElement, "servicePort",
					TsunamiPorts.DEFAULT_RB_SERVICE_PORT);
			int serviceTunnelPort = getIntConfigValue(applianceElement,
					"serviceTunnelPort", TsunamiPorts.DEFAULT_RB_SERVICE_PORT);
			int notificationPort = getIntConfigValue(applianceElement,
					"notificationPort", TsunamiPorts.DEFAULT_NOTIFICATION_PORT);
			int notificationTunnelPort = getIntConfigValue(applianceElement,
					"notificationTunnelPort", TsunamiPorts.DEFAULT_NOTIFICATION_PORT);
			int httpPort = getIntConfigValue(applianceElement, "httpPort", TsunamiPorts.DEFAULT_HTTP_PORT);
			int httpTunnelPort = getIntConfigValue(applianceElement,
					"httpTunnelPort", TsunamiPorts.DEFAULT_HTTP_PORT);
			boolean useTunnel = getBooleanConfigValue(applianceElement, "tunnel");
			User rbUser = null;
			boolean autoLogin = false;
			TsunamiPorts ports = new TsunamiPorts(registryPort, registryTunnelPort,
					servicePort, serviceTunnelPort, notificationPort,
					notificationTunnelPort, httpPort, httpTunnelPort);

			// The port map records the service tunnel port, not servicePort.
			AppliancePortMap.putAppliance(applianceID, serviceTunnelPort);
			ApplianceHostMap.putAppliance(applianceID, host);
			ApplianceTunnelMap.putAppliance(applianceID, useTunnel);

			// process server credentials
			String strUsername = getStringConfigValue(applianceElement, "rbUser");
			/*
			 * if a username was found to go with the server...
			 */
			if (strUsername != null) {
				// Any failure here (decryption, a missing ':', the local host lookup) discards the
				// credentials, so the server still loads without auto-login.
				try {
					String encryptedPassword = null;
					String unencryptedPassword = null;

					// get the encrypted password and decrypt it
					encryptedPassword = getStringConfigValue(applianceElement,
							"rbPassword");
					// The decrypted text has the form "password:hostname", for example
					// "secret:myhost". The host name was lowercased when it was saved.
					unencryptedPassword = Boutros.decrypt(encryptedPassword);

					// split the decrypted password into the user password and
					// machine
					// name
					int separator = unencryptedPassword.lastIndexOf(":");
					String strPassword = unencryptedPassword.substring(0, separator);
					String localHost = unencryptedPassword.substring(separator + 1,
							unencryptedPassword.length());

					// if the current machine's host name matches what was stored
					// in the config file...
					if (localHost.equals(InetAddress.getLocalHost().getHostName()
							.toLowerCase())) {
						rbUser = new User(strUsername, "", strPassword, true);
						autoLogin = true;
					}
				} catch (Exception e) {
					Trace
							.error("Error parsing login info from config file: "
									+ e.getMessage());
					rbUser = null;
					autoLogin = false;
				}
			} else {
				rbUser = null;
				autoLogin = false;
			}

			// create and store the TsunamiConn
			TsunamiConn tcon = new TsunamiConn(alias, host, applianceID, ports,
					rbUser, autoLogin, patcherPath, useTunnel);
			rb.getAppliances().put(applianceID, tcon);
		}
	}

	/**
	 * 
	 * Update a config file with all of the configuration from the RelationshipBuilder
	 * object
	 * 
	 * --- the following configuration items are stored:
	 * 
	 * --- window locations and sizes
	 * 
	 * --- toggle show tips flag
	 * 
	 * --- the following fields are stored for each server:
	 * 
	 * --- host
	 * 
	 * --- alias
	 * 
	 * --- appliance ID
	 * 
	 * --- username and password (encrypted)
	 * 
	 * --- host to which the server is logged in (encrypted)
	 * 
	 * --- custom patcher path and ports if not the default
	 * 
	 * --- useTunnel
	 */
	public void updateConfig() {
		try {
			// The file is rebuilt entirely from in-memory state, so any tag not written here
			// disappears from it.
			Element rootElement = new Element("conf");
			Document doc = new Document(rootElement);

			// set config values in the root element
			setConfigValue(rootElement, "showtip", Global.showTips);
			setConfigValue(rootElement, "ruleFrameToolbarAdvanced",
					Global.ruleFrameToolbarAdvanced);

			// The main window and the console are saved from their live bounds. The log viewer and
			// rule frame are saved from the Global values.
			Rectangle rbWindowRect = new Rectangle(rb.getX(), rb.getY(), rb
					.getWidth(), rb.getHeight());
			setConfigValue(rootElement, "rbWindow", rbWindowRect);

			ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
			Rectangle consoleFrameRect = new Rectangle(console.getLocation().x,
					console.getLocation().y, console.getSize().width, console
							.getSize().height);
			setConfigValue(rootElement, "consoleFrame", consoleFrameRect);
			setConfigValue(rootElement, "logViewer", Global.logViewerRectangle);
			setConfigValue(rootElement, "ruleFrame", Global.ruleFrameRectangle);
			setConfigValue(rootElement, "ruleFrameToolbar",
					Global.ruleFrameToolbarPoint);
			setConfigValue(rootElement, "logViewerRefresh",
					Global.logViewerRefreshValue);
			if (Global.exec != null) {
				setConfigValue(rootElement, "exec", Global.exec);
			}
			setConfigValue(rootElement, "lastTemplateDirectory",
					Global.lastTemplateDirectory);

			// iterate through the appliances in the appliance set and add server
			// entries
			for (TsunamiConn tcon : rb.getAppliances().values()) {
				Element serverElement = new Element("server");
				setConfigValue(serverElement, "host", tcon.getHost());
				setConfigValue(serverElement, "alias", tcon.getAlias());
				setConfigValue(serverElement, "applianceID", tcon
						.getApplianceID());
				// Defaults are omitted. loadConfigFile must use the same defaults for the round
				// trip to hold.
				if (!tcon.getPatcherPath().equals("/rb_patches/")) {
					setConfigValue(serverElement, "patcherPath", tcon
							.getPatcherPath());
				}
				// The tag is written only when the value is true, because an absent tag reads back
				// as false.
				if (tcon.isUseTunnel()) {
					setConfigValue(serverElement, "tunnel", "true");
				}
				if (tcon.getPorts().getRegistryPort() != TsunamiPorts.DEFAULT_REGISTRY_PORT) {
					setConfigValue(serverElement, "registryPort", tcon.getPorts()
							.getRegistryPort());
				}
				if (tcon.getPorts().getRegistryTunnelPort() != TsunamiPorts.DEFAULT_REGISTRY_PORT) {
					setConfigValue(serverElement, "registryTunnelPort", tcon
							.getPorts().getRegistryTunnelPort());
				}
				if (tcon.getPorts().getServicePort() != TsunamiPorts.DEFAULT_RB_SERVICE_PORT) {
					setConfigValue(serverElement, "servicePort", tcon.getPorts()
							.getServicePort());
				}
				if (tcon.getPorts().getServiceTunnelPort() != TsunamiPorts.DEFAULT_RB_SERVICE_PORT) {
					setConfigValue(serverElement, "serviceTunnelPort", tcon
							.getPorts().getServiceTunnelPort());
				}
				if (tcon.getPorts().getNotificationPort() != TsunamiPorts.DEFAULT_NOTIFICATION_PORT) {
					setConfigValue(serverElement, "notificationPort", tcon
							.getPorts().getNotificationPort());
				}
				if (tcon.getPorts().getNotificationTunnelPort() != TsunamiPorts.DEFAULT_NOTIFICATION_PORT) {
					setConfigValue(serverElement, "notificationTunnelPort", tcon
							.getPorts().getNotificationTunnelPort());
				}
				if (tcon.getPorts().getHttpPort() != TsunamiPorts.DEFAULT_HTTP_PORT) {
					setConfigValue(serverElement, "httpPort", tcon.getPorts()
							.getHttpPort());
				}
				if (tcon.getPorts().getHttpTunnelPort() != TsunamiPorts.DEFAULT_HTTP_PORT) {
					setConfigValue(serverElement, "httpTunnelPort", tcon.getPorts()
							.getHttpTunnelPort());
				}

				User user = tcon.getUser();
				// Credentials are saved only for auto-login connections. The appended host name
				// ties the saved password to this machine, and loadConfigFile checks it.
				if (user != null && tcon.isAutoLogin()) {
					setConfigValue(serverElement, "rbUser", user.getName());

					String password = Boutros.encrypt(user.getPassword() + ":"
							+ InetAddress.getLocalHost().getHostName().toLowerCase());
					setConfigValue(serverElement, "rbPassword", password);
				}

				rootElement.addContent(serverElement);
			}

			// write the document out to a file
			Format format = Format.getPrettyFormat();
			XMLOutputter fmt = new XMLOutputter(format);
			// An exception anywhere above (for example, a null rectangle or a failed host lookup)
			// skips this write, so the existing file is left untouched.
			FileOutputStream out = new FileOutputStream(configFile);
			try {
				fmt.output(doc, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Trace.exception(e);
		}
	}

	/**
	 * Get a string config value from the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @param defaultValue
	 * @return String config value (defaultValue is returned on failure)
	 */
	private String getStringConfigValue(Element rootElement, String valueName, String defaultValue) {
		// get the appropriate element value from the root element
		Element childElement = rootElement.getChild(valueName);
		// An element that is present but empty yields its empty text, not defaultValue.
		return childElement == null ? defaultValue : childElement.getText();
	}

	/**
	 * Get a string config value from the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @return String config value (null is returned on failure)
	 */
	private String getStringConfigValue(Element rootElement, String valueName) {
		return getStringConfigValue(rootElement, valueName, null);
	}

	/**
	 * Get an int config value from the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @param defaultValue
	 * @return int config value (defaultValue is returned on failure)
	 */
	private int getIntConfigValue(Element rootElement, String valueName, int defaultValue) {
		// Non-numeric text is logged and the default is returned, so "abc" gives defaultValue.
		String stringValue = getStringConfigValue(rootElement, valueName);

		if (stringValue != null) {
			try {
				return Integer.parseInt(stringValue);
			} catch (Exception e) {
				Trace.exception(e);
			}
		} else {
			return defaultValue;
		}
		return defaultValue;
	}

	/**
	 * Get an int config value from the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @return int config value (0 is returned on failure)
	 */
	private int getIntConfigValue(Element rootElement, String valueName) {
		return getIntConfigValue(rootElement, valueName, 0);
	}

	/**
	 * Get a boolean config value from the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @return boolean config value
	 */
	private boolean getBooleanConfigValue(Element rootElement, String valueName) {
		/*
		 * get a String representation of the config value and check it to see if it's
		 * "true" (case insensitive string comparison -- assume false by default)
		 */
		String showTipStringValue = getStringConfigValue(rootElement, valueName, "false");
		// The comparison ignores case. Any text other than "true", or a missing tag, gives false.
		if (showTipStringValue.toLowerCase().equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get a Rectangle config value from the specified root element
	 * 
	 * --- a Rectangle is stored as a "x,y,width,height" string in the config file,
	 * for example "10,10,800,600"
	 * 
	 * @param rootElement
	 * @param value
	 * @param defaultValue
	 * @return Rectangle config value (defaultValue is returned on failure)
	 */
	private Rectangle getRectangleConfigValue(Element rootElement, String value,
			Rectangle defaultValue) {
		String stringValue = getStringConfigValue(rootElement, value);

		if (stringValue == null) {
			return defaultValue;
		} else {
			try {
				// "10,10,800,600" parses to Rectangle(10,10,800,600). Fewer than four tokens, such
				// as "10,10,800", makes nextToken throw, so the default is returned. Extra tokens
				// are ignored.
				StringTokenizer tokenizer = new StringTokenizer(stringValue, ",");
				int x = Integer.parseInt(tokenizer.nextToken());
				int y = Integer.parseInt(tokenizer.nextToken());
				int width = Integer.parseInt(tokenizer.nextToken());
				int height = Integer.parseInt(tokenizer.nextToken());
				return new Rectangle(x, y, width, height);
			} catch (Exception e) {
				Trace.error("Could not parse rectangle config value: " + e.getMessage());
			}
			return defaultValue;
		}
	}

	/**
	 * Returns null when the tag is missing or malformed.
	 */
	private Rectangle getRectangleConfigValue(Element rootElement, String value) {
		return getRectangleConfigValue(rootElement, value, null);
	}

	/**
	 * Get a Point config value from the specified root element
	 * 
	 * --- a Point is stored as a "x,y" string in the config file, for example
	 * "10,10"
	 * 
	 * @param rootElement
	 * @param value
	 * @param defaultValue
	 * @return Point config value (defaultValue is returned on failure)
	 */
	private Point getPointConfigValue(Element rootElement, String value,
			Point defaultValue) {
		String stringValue = getStringConfigValue(rootElement, value);

		if (stringValue == null) {
			return defaultValue;
		} else {
			try {
				// "10" alone has a single token, so nextToken throws and the default is returned.
				StringTokenizer tokenizer = new StringTokenizer(stringValue, ",");
				int x = Integer.parseInt(tokenizer.nextToken());
				int y = Integer.parseInt(tokenizer.nextToken());
				return new Point(x, y);
			} catch (Exception e) {
				Trace.error("Could not parse point config value: " + e.getMessage());
			}
			return defaultValue;
		}
	}

	/**
	 * Returns null when the tag is missing or malformed.
	 */
	private Point getPointConfigValue(Element rootElement, String value) {
		return getPointConfigValue(rootElement, value, null);
	}

	/**
	 * Set a config value in the specified root element
	 * 
	 * @param rootElement
	 * @param valueName
	 * @param value
	 */
	private void setConfigValue(Element rootElement, String valueName, String value) {
		Element element = new Element(valueName);
		element.setText(value);
		rootElement.addContent(element);
	}

	private void setConfigValue(Element rootElement, String valueName, int value) {
		setConfigValue(rootElement, valueName, "" + value);
	}

	private void setConfigValue(Element rootElement, String valueName, boolean value) {
		String stringValue = value ? "true" : "false";
		setConfigValue(rootElement, valueName, stringValue);
	}

	/**
	 * The format must match what getRectangleConfigValue parses. A null value throws here and
	 * aborts the whole save.
	 */
	private void setConfigValue(Element rootElement, String valueName, Rectangle value) {
		// stored as an "x,y,width,height" string
		String stringValue = value.x + "," + value.y + "," + value.width + ","
				+ value.height;
		setConfigValue(rootElement, valueName, stringValue);
	}

	private void setConfigValue(Element rootElement, String valueName, Point value) {
		// stored as an "x,y" string
		String stringValue = value.x + "," + value.y;
		setConfigValue(rootElement, valueName, stringValue);
	}
}
