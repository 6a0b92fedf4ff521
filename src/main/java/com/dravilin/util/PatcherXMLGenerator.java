/*
 * Builds a patcher manifest and writes it as patcher.xml in the working directory. The root holds
 * the current release and launcher numbers, a fixed patch number of 0, then one file entry per
 * listed file. Each entry, built by addFile, records the source name, a destination path and a
 * checksum taken from that destination path. Any exception while writing goes to Trace.exception.
 */
package com.dravilin.util;

import java.io.FileOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PatcherXMLGenerator {

	public static void main(String[] args) {
		Element rootElement = new Element("patcher");
		Document doc = new Document(rootElement);
		
		Element element = null;
		Element childElement = null;
		
		ApplianceRelease currentRelease = ApplianceReleaseHelper.getCurretRelease();
		
		element = new Element("release");
		element.setText(currentRelease.getReleaseNumber());
		rootElement.addContent(element);
		
		element = new Element("launcher");
		element.setText(currentRelease.getLauncherVersion());
		rootElement.addContent(element);
		
		element = new Element("patch");
		element.setText("0");
		rootElement.addContent(element);
		
		
		// These three files have no destination directory, so their destination is the bare
		// filename; the entries after them go under data/.
		rootElement.addContent(addFile("Release Notes", "rel_notes.xml"));
		rootElement.addContent(addFile("Tip of the day", "tips.xml"));
		rootElement.addContent(addFile("Log Settings", "log.properties"));
		
		rootElement.addContent(addFile("Bouncy Castle", "bcprov.jar", "data/"));
		rootElement.addContent(addFile("GUI", "data.jar", "data/"));
		rootElement.addContent(addFile("JDOM", "jdom.jar", "data/"));
		rootElement.addContent(addFile("Java Help", "jh.jar", "data/"));
		rootElement.addContent(addFile("Java SSH", "jsch.jar", "data/"));
		rootElement.addContent(addFile("Log4j", "log4j.jar", "data/"));
		rootElement.addContent(addFile("RBService Interface", "rbservice-client.jar", "data/"));
		rootElement.addContent(addFile("Xerces", "xerces.jar", "data/"));
		
		
		try {
		    Format format = Format.getPrettyFormat();
		    XMLOutputter fmt = new XMLOutputter(format);
	    
	    //output to file
		  try (FileOutputStream out = new FileOutputStream("patcher.xml")) {
		    fmt.output(doc, out);
		  }
		} catch (Exception e) {
			Trace.exception(e);
		}
	}
	
	private static Element addFile (String name, String filename) {
		return addFile(name, filename, null);
	}
	
	/**
	 * The checksum comes from the computed location, e.g. "data/" + "jsch.jar" gives
	 * data/jsch.jar, not from the bare source name.
	 */
	private static Element addFile (String name, String filename, String dest) {
		
		Element childElement = null;
		
		Element element = new Element("file");
		element.setAttribute("name", name);
	
			childElement = new Element("source");
			childElement.setAttribute("default", "1");
			childElement.setText(filename);
			element.addContent(childElement);
		
			childElement = new Element("dest");
			String location = null;
			// When Helper.isEmpty(dest) is true the destination is the bare filename; otherwise
			// dest is prefixed with no separator added, so it must end in a slash.
			if (Helper.isEmpty(dest)) {
				location = filename;
			} else {
				location = dest + filename;
			}
			childElement.setText(location);
			element.addContent(childElement);
		
			childElement = new Element("checksum");
			childElement.setText(Helper.getFileChecksum(location));
			element.addContent(childElement);
		
		return element;
		
	}

}
