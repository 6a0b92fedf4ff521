package com.dravilin.rbservice.standin;

/*
 * Stand-in for the appliance, the server that commands other machines and that is not rebuilt
 * here. It lets the console run against this machine: an RMI registry with "RBService", the
 * notification server and the HTTP answers the console reads.
 */

import com.dravilin.rbservice.util.ApplianceSocketFactory;
import com.dravilin.rbservice.util.NotificationHelper.NotificationType;
import com.dravilin.util.Helper;
import com.dravilin.util.TsunamiPorts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Starts the stand-in: {@code ApplianceStandIn [registryPort servicePort notificationPort httpPort
 * [settingsFile [sshPort]]]}. The settings file defaults to stubs/appliance/standin.properties, read
 * relative to the working directory; the SSH server for tunnels listens on sshPort (22 by default,
 * the port the console's tunnel uses).
 */
public class ApplianceStandIn {

	public static final String DEFAULT_SETTINGS = "stubs/appliance/standin.properties";

	private final Registry registry;
	private final RBServiceStandIn service;
	private final NotificationServer notifications;
	private final HttpServer http;
	private final String releaseFolder;
	private final TunnelServer tunnels;
	private final OutsideServers outside;

	private ApplianceStandIn(int registryPort, int servicePort, int notificationPort, int httpPort,
			Properties settings, int sshPort) throws IOException {
		releaseFolder = settings.getProperty("releaseFolder", ".");
		notifications = new NotificationServer(notificationPort);
		service = new RBServiceStandIn(settings, notifications);
		notifications.setSessions(service::isSession);
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", this::answer);
		http.start();
		registry = LocateRegistry.createRegistry(registryPort);
		registry.rebind("RBService", UnicastRemoteObject.exportObject(service, servicePort,
				new ApplianceSocketFactory(service.getApplianceID()), null));
		notifications.start();
		tunnels = sshPort > 0 ? new TunnelServer(sshPort, settings.getProperty("ssh.user"),
				settings.getProperty("ssh.password")) : null;
		outside = new OutsideServers(settings);
	}

	/** Starts a stand-in with the default settings file. */
	public static ApplianceStandIn start(int registryPort, int servicePort, int notificationPort, int httpPort)
			throws IOException {
		return start(registryPort, servicePort, notificationPort, httpPort, DEFAULT_SETTINGS);
	}

	public static ApplianceStandIn start(int registryPort, int servicePort, int notificationPort, int httpPort,
			String settingsFile) throws IOException {
		return start(registryPort, servicePort, notificationPort, httpPort, settingsFile, 0);
	}

	/** Starts a stand-in whose SSH server for tunnels listens on sshPort (none when 0). */
	public static ApplianceStandIn start(int registryPort, int servicePort, int notificationPort, int httpPort,
			String settingsFile, int sshPort) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return new ApplianceStandIn(registryPort, servicePort, notificationPort, httpPort, settings, sshPort);
	}

	public RBServiceStandIn getService() {
		return service;
	}

	/** Sends a system message, as the appliance announces its own events, to every connected console. */
	public void sendSystemMessage(String message) {
		notifications.sendAll(message, NotificationType.SystemMessage);
	}

	/** Unbinds and unexports the service, ends the registry and closes both servers. */
	public void stop() {
		http.stop(0);
		notifications.close();
		try {
			registry.unbind("RBService");
		} catch (Exception e) {
			// already gone
		}
		try {
			UnicastRemoteObject.unexportObject(service, true);
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (NoSuchObjectException e) {
			// already unexported
		}
		if (tunnels != null) {
			try {
				tunnels.stop();
			} catch (IOException e) {
				// already closed
			}
		}
		outside.stop();
		service.stopWatching();
	}

	public static void main(String[] args) throws IOException {
		int registryPort = args.length > 0 ? Integer.parseInt(args[0]) : TsunamiPorts.DEFAULT_REGISTRY_PORT;
		int servicePort = args.length > 1 ? Integer.parseInt(args[1]) : TsunamiPorts.DEFAULT_RB_SERVICE_PORT;
		int notificationPort = args.length > 2 ? Integer.parseInt(args[2]) : TsunamiPorts.DEFAULT_NOTIFICATION_PORT;
		int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : TsunamiPorts.DEFAULT_HTTP_PORT;
		String settingsFile = args.length > 4 ? args[4] : DEFAULT_SETTINGS;
		int sshPort = args.length > 5 ? Integer.parseInt(args[5]) : 22;
		start(registryPort, servicePort, notificationPort, httpPort, settingsFile, sshPort);
		System.out.println("Appliance stand-in running: registry " + registryPort + ", service " + servicePort
				+ ", notifications " + notificationPort + ", http " + httpPort + ", ssh " + sshPort);
	}

	//----------------------------------------------------------
	// HTTP
	//----------------------------------------------------------

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = null;
		if (path.endsWith("/patcher.xml")) {
			java.nio.file.Path written = java.nio.file.Paths.get(releaseFolder, "patcher.xml");
			body = java.nio.file.Files.exists(written) ? java.nio.file.Files.readString(written) : patcherXML();
		} else if (path.equals("/cgi-bin/getApplianceInfo.cgi")) {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ApplianceInfo><HostID>"
					+ escape(service.getApplianceID()) + "</HostID></ApplianceInfo>\n";
		}
		byte[] bytes = (body == null ? "Not found\n" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Without a patcher.xml written by PatcherXMLGenerator in the release folder, the release manifest: the console's own release, the launcher's, and the console jar. */
	private static String patcherXML() {
		String release = readVersion("data/data.jar", "VERSION");
		if (release == null) {
			release = readResource("VERSION");
		}
		String launcher = readVersion("data/rb.jar", "LAUNCHER_VERSION");
		String checksum = Helper.getFileChecksum("data/data.jar");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<patcher>\n"
				+ "  <release>" + escape(release) + "</release>\n"
				+ "  <launcher>" + escape(launcher == null ? release : launcher) + "</launcher>\n"
				+ "  <patch>0</patch>\n"
				+ "  <file name=\"GUI\">\n"
				+ "    <source default=\"1\">data.jar</source>\n"
				+ "    <dest>data/data.jar</dest>\n"
				+ "    <checksum>" + escape(checksum) + "</checksum>\n"
				+ "  </file>\n</patcher>\n";
	}

	private static String readVersion(String jar, String entryName) {
		try (ZipFile zip = new ZipFile(jar)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return null;
			}
			return firstLine(zip.getInputStream(entry));
		} catch (IOException e) {
			return null;
		}
	}

	private static String readResource(String name) {
		InputStream in = ApplianceStandIn.class.getClassLoader().getResourceAsStream(name);
		try {
			return in == null ? null : firstLine(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static String firstLine(InputStream in) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line = reader.readLine();
			return line == null ? null : line.trim();
		}
	}

	static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
