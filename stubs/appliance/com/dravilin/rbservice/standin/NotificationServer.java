package com.dravilin.rbservice.standin;

/*
 * Stand-in for the appliance, the server that commands other machines and that is not rebuilt
 * here: its notification server.
 */

import com.dravilin.rbservice.util.NotificationHelper;
import com.dravilin.rbservice.util.NotificationHelper.NotificationType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Keeps one connection per session, in the line protocol of {@link NotificationHelper}: the
 * client's first line names its session ID, after which the server sends one line per
 * notification. Connections naming an unknown session are closed.
 */
class NotificationServer extends Thread {

	private final ServerSocket serverSocket;
	private final Map<String, Socket> sockets = new ConcurrentHashMap<String, Socket>();
	private final Map<String, PrintWriter> writers = new ConcurrentHashMap<String, PrintWriter>();
	private Predicate<String> sessions = id -> false;

	NotificationServer(int port) throws IOException {
		super("notification server");
		setDaemon(true);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
	}

	/** The test for a session ID the service knows. */
	void setSessions(Predicate<String> sessions) {
		this.sessions = sessions;
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread reader = new Thread(() -> register(socket), "notification client");
				reader.setDaemon(true);
				reader.start();
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				System.err.println("Notification server: " + e.getMessage());
			}
		}
	}

	/** Reads the session line, keeps the connection, then waits until the client hangs up. */
	private void register(Socket socket) {
		String sessionID = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line != null && NotificationHelper.identifyNotification(line) == NotificationType.SessionID) {
				sessionID = NotificationHelper.parseNotification(line);
			}
			if (sessionID == null || !sessions.test(sessionID)) {
				socket.close();
				return;
			}
			disconnect(sessionID);
			sockets.put(sessionID, socket);
			writers.put(sessionID, new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8));
			while (in.readLine() != null) {
				// the client sends nothing more; a line end here only means it is still there
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (sessionID != null && sockets.get(sessionID) == socket) {
				disconnect(sessionID);
			}
		}
	}

	/** Sends one notification to the session; false when it has no connection. */
	boolean send(String sessionID, String payload, NotificationType type) {
		PrintWriter out = writers.get(sessionID);
		if (out == null) {
			return false;
		}
		out.println(NotificationHelper.prepareNotification(payload, type));
		return !out.checkError();
	}

	/** Sends one notification to every connected session. */
	void sendAll(String payload, NotificationType type) {
		for (String sessionID : new ArrayList<String>(writers.keySet())) {
			send(sessionID, payload, type);
		}
	}

	/** Closes the session's connection, if it has one. */
	void disconnect(String sessionID) {
		writers.remove(sessionID);
		Socket socket = sockets.remove(sessionID);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closed already
		}
		List<String> open = new ArrayList<String>(sockets.keySet());
		for (String sessionID : open) {
			disconnect(sessionID);
		}
	}
}
