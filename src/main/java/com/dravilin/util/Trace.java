package com.dravilin.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the console's log lines to standard error, which RelationshipBuilder redirects to
 * rb.log. Each line carries its level and the time it was written.
 */
public class Trace {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private Trace() {
	}

	public static void debug(String message) {
		write("DEBUG", message);
	}

	public static void info(String message) {
		write("INFO", message);
	}

	public static void warn(String message) {
		write("WARN", message);
	}

	public static void error(String message) {
		write("ERROR", message);
	}

	/** Logs the message, then the exception with its stack trace. */
	public static void error(String message, Throwable t) {
		write("ERROR", message);
		exception(t);
	}

	/**
	 * Logs the exception with its stack trace; each line of the trace keeps the level prefix.
	 */
	public static void exception(Throwable t) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		write("EXCEPTION", trace.toString().trim());
	}

	private static synchronized void write(String level, String message) {
		String prefix = level + " " + new SimpleDateFormat(TIME_FORMAT).format(new Date()) + " ";
		for (String line : String.valueOf(message).split("\\r?\\n")) {
			System.err.println(prefix + line);
		}
		System.err.flush();
	}
}
