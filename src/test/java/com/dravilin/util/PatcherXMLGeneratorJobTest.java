/*
 * Runs PatcherXMLGenerator in its own JVM with a temporary release folder as working directory,
 * then starts ApplianceStandIn with releaseFolder set to that folder and reads the release back
 * over HTTP through ApplianceReleaseHelper. Because ApplianceStandIn serves a patcher.xml from its
 * release folder when one exists, the checksums read back come from the generated manifest.
 */
package com.dravilin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rbservice.standin.ApplianceStandIn;

/** Job 148: the manifest is written in a release folder, and the appliance serves it to the console. */
class PatcherXMLGeneratorJobTest {

	@TempDir
	Path release;

	@Test
	void job148WritesThePatchManifestThatTheApplianceServes() throws Exception {
		// Copies data/data.jar and tips.xml from the test's working directory into the release
		// folder, so the generator finds them there.
		Files.createDirectories(release.resolve("data"));
		Files.copy(Paths.get("data/data.jar"), release.resolve("data/data.jar"));
		Files.copy(Paths.get("tips.xml"), release.resolve("tips.xml"));
		// Uses the running JVM's own java binary and classpath; inheritIO puts the generator's
		// output in the test log, and any exit code other than 0 fails the test.
		Process generator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), PatcherXMLGenerator.class.getName()).directory(release.toFile())
				.inheritIO().start();
		assertEquals(0, generator.waitFor());

		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(ApplianceStandIn.DEFAULT_SETTINGS)) {
			settings.load(in);
		}
		settings.setProperty("releaseFolder", release.toString());
		// Only these two settings are removed; every other setting comes from the default file.
		settings.remove("ldap.port"); // no directory or WebDAV server on the default ports
		settings.remove("dav.port");
		Path settingsFile = release.resolve("standin.properties");
		try (OutputStream out = new FileOutputStream(settingsFile.toFile())) {
			settings.store(out, null);
		}
		// Each port comes from binding port 0 and closing the socket; the fourth is the HTTP port
		// the release is then fetched from.
		int[] ports = new int[4];
		for (int i = 0; i < ports.length; i++) {
			try (ServerSocket socket = new ServerSocket(0)) {
				ports[i] = socket.getLocalPort();
			}
		}
		ApplianceStandIn standIn = ApplianceStandIn.start(ports[0], ports[1], ports[2], ports[3], settingsFile.toString());
		try {
			ApplianceRelease served = ApplianceReleaseHelper.getApplianceRelease(
					new ApplianceInfo("localhost", "stand-in", ApplianceInfo.DEFAULT_PATCHER_PATH, ports[3], ports[3], false), false);
			assertEquals(ApplianceReleaseHelper.getCurretRelease().getReleaseNumber(), served.getReleaseNumber());
			Map<String, String> checksums = new HashMap<String, String>();
			for (Object file : served.getReleaseFiles()) {
				checksums.put(((ApplianceReleaseFile) file).getDest(), ((ApplianceReleaseFile) file).getChecksum());
			}
			// The manifest lists eleven files, keyed here by their destination path.
			assertEquals(11, checksums.size());
			assertEquals(Helper.getFileChecksum("data/data.jar"), checksums.get("data/data.jar"));
			assertEquals(Helper.getFileChecksum("tips.xml"), checksums.get("tips.xml"));
			assertEquals("", checksums.get("data/jsch.jar"), "a file missing from the release has no checksum");
		} finally {
			standIn.stop();
		}
	}
}
