/*
 * Static helpers that find the release an appliance runs and the release installed locally.
 * getApplianceRelease can open an SSH tunnel, fetches patcher.xml through
 * getReleaseDocumentInputStream, and parses it with loadXMLFromStream. It then closes the stream
 * and the tunnel before turning the launcher, release and file elements into an ApplianceRelease.
 * getCurretRelease reads one-line version entries from two jars. Most failures are logged through
 * Trace and give null values.
 */
package com.dravilin.util;

import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ApplianceReleaseHelper {

  /**
   * Private so that the class is only used through its static methods.
   */
  private ApplianceReleaseHelper() {
  }

  /**
   * Returns the document root, or null when the stream is null or parsing fails; it does not close
   * the stream, which stays the caller's job.
   */
  public static Element loadXMLFromStream(InputStream in) {
    if (in == null) {
      Trace.error("Invalid InputStream passed in to loadXMLFromStream()");
      return null;
    }
    Element element = null;
    try {
      SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
      // The release document comes over the network; do not resolve external entities or DTDs
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = builder.build(in);
      element = doc.getRootElement();
    } catch (IOException ioe) {
      Trace.error("Could not parse release xml: " + ioe.getMessage());
    } catch (JDOMException jde) {
      Trace.error("Could not parse release xml: " + jde.getMessage());
    }
    return element;
  }

  /**
   * Opens the patcher.xml URL and returns a buffered stream that the caller must close, or null
   * when the URL is malformed or the connection fails.
   */
  public static BufferedInputStream getReleaseDocumentInputStream(ApplianceInfo applianceInfo, boolean useTunnel) {
    BufferedInputStream in = null;
    String urlString = null;
    try {
      urlString = applianceInfo.getAppliancePatcherFileURL(useTunnel);
      URL url = new URL(urlString);
      in = new BufferedInputStream(url.openStream());
    } catch (MalformedURLException mue) {
      Trace.error("Invalid URL for appliance release file: " + mue.getMessage());
      Trace.error("URL used: " + urlString);
    } catch (IOException ioe) {
      Trace.error("Could not contact appliance on url [ " + urlString + "] " + ioe.getMessage());
      Trace.error("Tunnel used: " + useTunnel);
    }
    return in;
  }

  public static ApplianceRelease getApplianceRelease(ApplianceInfo applianceInfo, boolean establishTunnel) {
    Session tunnel = null;
    boolean useTunnel = applianceInfo.isUseTunnel();
    // A tunnel is opened only when the caller asks for one and the appliance is set to use it.
    // With establishTunnel false, the tunnel URL is still used if the appliance is set for
    // tunneling, so a tunnel must already be open.
    if (establishTunnel && useTunnel) {
      tunnel = TunnelHelper.getInstance().setupHttpTunnel(applianceInfo);
      if (tunnel == null) {
        Trace.info("Could not establish tunnel. Will attempt direct connection...");
        // Fall back to the host and HTTP port instead of the local tunnel port.
        useTunnel = false;
      }
    }
    BufferedInputStream releaseStream = getReleaseDocumentInputStream(applianceInfo, useTunnel);
    // A null stream is passed on as it is; loadXMLFromStream then logs and returns null, which the
    // root check below handles.
    Element root = loadXMLFromStream(releaseStream);
    if (releaseStream != null) {
      try {
        releaseStream.close();
      } catch (IOException ioe) {
        Trace.exception(ioe);
      }
    }
    // The document is fully parsed by now, so the tunnel is dropped before validation on every
    // path.
    if (tunnel != null) {
      tunnel.disconnect();
      tunnel = null;
    }
    if (root == null) {
      Trace.error("Could not load appliance release information for: " + applianceInfo);
      return null;
    }

    Element launcherElement = root.getChild("launcher");
    Element releaseElement = root.getChild("release");
    Trace.info("Appliance " + applianceInfo.getHost() + " is running release: "
        + (releaseElement != null ? releaseElement.getText() : null));
    // Requires launcher, release and at least one file child; if any is missing, the whole result
    // is null.
    if (launcherElement == null || releaseElement == null || root.getChildren("file") == null || root.getChildren("file").size() == 0) {
      Trace.error("Invalid release XML file found for: " + applianceInfo);
      return null;
    }
    String launcherVersion = launcherElement.getText();
    String releaseNumber = releaseElement.getText();
    ApplianceRelease applianceRelease = new ApplianceRelease(releaseNumber, launcherVersion);
    try {
      Iterator i = root.getChildren("file").iterator();
      ArrayList files = new ArrayList(root.getChildren("file").size());
      while (i.hasNext()) {
        Element fileElement = (Element) i.next();
        // An absent name attribute gives null, while a missing source, dest or checksum child
        // throws NullPointerException, which is caught below so that the whole release is
        // discarded.
        String name = fileElement.getAttributeValue("name");
        String source = fileElement.getChild("source").getText();
        String dest = fileElement.getChild("dest").getText();
        String checksum = fileElement.getChild("checksum").getText();
        ApplianceReleaseFile file = new ApplianceReleaseFile(name, source, dest, checksum);
        files.add(file);
      }
      applianceRelease.setReleaseFiles(files);
    } catch (Exception e) {
      Trace.error("Could not get a list of release files for: " + applianceInfo);
      Trace.exception(e);
      return null;
    }
    return applianceRelease;
  }

  /**
   * Reads the first line of the VERSION entry in data/data.jar as the release number and the first
   * line of LAUNCHER_VERSION in data/rb.jar as the launcher version. A missing jar, a missing
   * entry or a read error leaves that value null, yet a release object is always returned, with no
   * file list.
   */
  public static ApplianceRelease getCurretRelease() {
    ZipFile zip = null;
    InputStream entryStream = null;
    BufferedReader in = null;
    String releaseNumber = null;
    String launcherVersion = null;
    // Relative paths, resolved against the working directory.
    final String RB_JAR = "data/data.jar";
    final String LAUNCHER_JAR = "data/rb.jar";

    try {
      zip = new ZipFile(RB_JAR);
      ZipEntry entry = zip.getEntry("VERSION");
      if (entry != null) {
        entryStream = zip.getInputStream(entry);
        in = new BufferedReader(new InputStreamReader(entryStream));
        releaseNumber = in.readLine();
      }
    } catch (IOException e) {
      Trace.error("Could not load RB version file - " + e.getMessage());
    } finally {
      try {
        if (entryStream != null) entryStream.close();
        if (in != null) in.close();
        if (zip != null) zip.close();
      } catch (IOException ex) {
        Trace.exception(ex);
      }
    }
    try {
      zip = new ZipFile(LAUNCHER_JAR);
      ZipEntry entry = zip.getEntry("LAUNCHER_VERSION");
      if (entry != null) {
        entryStream = zip.getInputStream(entry);
        in = new BufferedReader(new InputStreamReader(entryStream));
        launcherVersion = in.readLine();
      }
    } catch (IOException e) {
      Trace.error("Could not load launcher version file - " + e.getMessage());
      Trace.exception(e);
    } finally {
      try {
        if (entryStream != null) entryStream.close();
        if (in != null) in.close();
        if (zip != null) zip.close();
      } catch (IOException ex) {
        Trace.exception(ex);
      }
    }
    return new ApplianceRelease(releaseNumber, launcherVersion);
  }
}
