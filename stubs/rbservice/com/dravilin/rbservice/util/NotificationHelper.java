package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * Line protocol between the appliance's notification server and the console's notification
 * client. Each notification is one line, "Type:payload"; backslashes, carriage returns and line
 * feeds in the payload are escaped so that a payload never breaks the line. The client first sends
 * its session ID as a SessionID notification; the server then sends admin and system messages and
 * patch announcements (no payload).
 */
public class NotificationHelper {

	public enum NotificationType {
		SessionID, AdminMessage, SystemMessage, PatchAvailable, Unknown
	}

	private static final char SEPARATOR = ':';

	/** Builds the line for a notification; a null payload is sent as empty. */
	public static String prepareNotification(String payload, NotificationType type) {
		StringBuilder line = new StringBuilder(type.name()).append(SEPARATOR);
		if (payload != null) {
			for (char c : payload.toCharArray()) {
				switch (c) {
					case '\\': line.append("\\\\"); break;
					case '\n': line.append("\\n"); break;
					case '\r': line.append("\\r"); break;
					default: line.append(c);
				}
			}
		}
		return line.toString();
	}

	/** The type named before the separator; Unknown for anything else. */
	public static NotificationType identifyNotification(String notification) {
		int separator = notification == null ? -1 : notification.indexOf(SEPARATOR);
		if (separator > 0) {
			String name = notification.substring(0, separator);
			for (NotificationType type : NotificationType.values()) {
				if (type != NotificationType.Unknown && type.name().equals(name)) {
					return type;
				}
			}
		}
		return NotificationType.Unknown;
	}

	/** The payload after the separator, unescaped; empty when there is none. */
	public static String parseNotification(String notification) {
		int separator = notification.indexOf(SEPARATOR);
		StringBuilder payload = new StringBuilder();
		for (int i = separator + 1; i < notification.length(); i++) {
			char c = notification.charAt(i);
			if (c == '\\' && i + 1 < notification.length()) {
				char next = notification.charAt(++i);
				payload.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else {
				payload.append(c);
			}
		}
		return payload.toString();
	}
}
