package com.dravilin.rb;

import com.dravilin.rbservice.util.ApplianceTunnelMap;
import com.dravilin.rbservice.util.NotificationHelper;
import com.dravilin.util.Trace;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.Scanner;

/**
 * Notification client which runs as a separate thread. Reads notification messages
 * from the service and passes them to the connection's notification handler
 */
public class NotificationClient extends Thread {
	// constants
	private static final int TIMEOUT = 3000;

	private TsunamiConn tcon;
	private String sessionID;
	private int port;
	private boolean run = true;

	/**
	 * Constructor
	 * 
	 * @param tcon
	 * @param sessionID
	 * @param port
	 */
	public NotificationClient(TsunamiConn tcon, String sessionID, int port) {
		this.tcon = tcon;
		this.sessionID = sessionID;
		this.port = port;
		// As a daemon thread it does not keep the JVM alive. The thread starts inside the
		// constructor, so every field must be assigned before start().
		this.setDaemon(true);
		this.start();
	}

	@Override
	public void run() {
		Socket socket = null;
		SocketChannel channel = null;

		try {
			Trace.debug("Connecting to notification server on port " + port + "...");
			socket = new Socket();
			String host = null;
			// When using tunnel, always use localhost for connecting
			if (ApplianceTunnelMap.useTunnel(tcon.getApplianceID())) {
				host = "localhost";
			} else {
				host = tcon.getHost();
			}
			channel = SocketChannel.open(new InetSocketAddress(host, port));
			Trace.debug("Connected to notification server...");

			Scanner in = null;
			PrintWriter out = null;
			try {
				// set up socket streams
				out = new PrintWriter(Channels.newOutputStream(channel), true);
				// send the sessionID to the notification server
				out.println(NotificationHelper.prepareNotification(sessionID,
						NotificationHelper.NotificationType.SessionID));
				Trace.debug("Sent sessionID to notification server...");

				// read from channel via Scanner
				in = new Scanner(channel);
				Trace.debug("Waiting for notificaitons...");
				// run is checked only between lines. Interrupting a thread blocked on a
				// SocketChannel closes the channel, which ends a pending read.
				while (run && in.hasNextLine()) {
					// read each input line as one notification
					String notification = in.nextLine();

					// filter the notification and handle it as appropriate
					tcon.getNotificationHandler().handleNotification(notification);
					// Gives other threads a turn between notifications.
					Thread.yield();
				}
				Trace.debug("Done waiting for notifications...");
			} catch (Exception e) {
				Trace.error("Could not open notfication socket streams: " +
						e.getMessage());
				Trace.exception(e);
			} finally {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
		} catch (IOException e) {
			Trace.error("Could not connect notification to service: " +
					e.getMessage());
			Trace.exception(e);
		} finally {
			try {
				socket.close();
				socket = null;
				Trace.debug("Closed notification socket " + port);
			} catch (IOException e) {
				Trace.error("Could not close notification socket: " +
						e.getMessage());
			}
		}
	}

	public void stopThread() {
		Trace.debug("Stopping notification client thread...");
		// The flag is set before interrupt so the loop sees it once the blocked read ends.
		run = false;
		interrupt();
	}
}
