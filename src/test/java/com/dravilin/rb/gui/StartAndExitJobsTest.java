/*
 * Checks three things in Order against one console started in setup: the saved login at start, the
 * Exit command, and the -version and -help options. The exit test first blanks the configuration
 * file. It then installs a SecurityManager that throws on exit, so the console's exit path runs
 * inside the test JVM and the test can watch the connection close and the file being written. The
 * option test instead starts a separate JVM for each option and reads its whole output.
 */
package com.dravilin.rb.gui;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;

/** Jobs 5, 20 and 150: the saved login at start, leaving the console, its command-line options. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAndExitJobsTest {

	@TempDir
	static Path dir;
	static Path config;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		config = config(dir, true, "admin", "admin");
		rb = startConsole("-config", config.toString());
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	@Test
	@Order(1)
	void job5ConnectsWithTheSavedLoginAtStart() throws Exception {
		// The saved login completes asynchronously, so the test waits for the connection to open.
		waitUntil(() -> appliance().isOpen(), "the saved login");
		TsunamiConn tcon = appliance();
		assertEquals("admin", tcon.getUser().getName());
		assertTrue(tcon.isCurrentUserAdmin());
	}

	@Test
	@Order(2)
	void job20ExitClosesTheConnectionsAndSavesTheConfiguration() throws Exception {
		press(menu(rb, "Console", "Exit"));
		answer("Confirm Application Exit", "No");
		assertTrue(appliance().isOpen(), "No leaves the console as it is");

		// Because the file is blanked, the later check can pass only if exit writes the
		// configuration anew.
		Files.writeString(config, "");
		SecurityManager exitTrap = new SecurityManager() {
			// Grants every other permission, so installing this manager changes nothing except
			// exit.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// Throws instead of ending the JVM, so the test keeps running after the console
				// calls exit.
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitTrap);
		try {
			press(menu(rb, "Console", "Exit"));
			answer("Confirm Application Exit", "Yes");
			waitUntil(() -> !appliance().isOpen(), "the connection to close");
			waitUntil(() -> holds(config, APPLIANCE_ID, "<rbUser>admin</rbUser>"), "the configuration to be saved");
		} finally {
			// Removed in finally so that a failed wait does not leave exit blocked for the tests
			// that follow.
			System.setSecurityManager(null);
		}
	}

	@Test
	@Order(3)
	void job150PrintsTheVersionAndTheUsage() throws Exception {
		assertTrue(run("-version").contains("Release number: 3.1.0"));
		assertTrue(run("-help").contains("rb [-config <configfile>]"));
	}

	private static String run(String option) throws Exception {
		// Uses the same java executable and class path as the test, with RelationshipBuilder as
		// the main class and stderr merged into stdout.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), RelationshipBuilder.class.getName(), option)
				.redirectErrorStream(true).start();
		// The output is read to its end before waitFor so that a full pipe cannot stall the child,
		// which must then exit with 0 and have printed something.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		assertFalse(out.isEmpty());
		return out;
	}
}
