package com.dravilin.rb;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parses the console's XML files (rb.xml, tips.xml, rel_notes.xml) and template texts with JDOM.
 */
public class XMLGenerator {

	private static XMLGenerator instance;

	private XMLGenerator() {
	}

	public static synchronized XMLGenerator getInstance() {
		if (instance == null) {
			instance = new XMLGenerator();
		}
		return instance;
	}

	/** Reads the stream to its end and returns the document's root element; closes the stream. */
	public Element build(InputStream in) throws IOException, JDOMException {
		try {
			return new SAXBuilder().build(in).getRootElement();
		} finally {
			in.close();
		}
	}

	/** Parses an XML text into a document. */
	public Document parseXML(String xml) throws IOException, JDOMException {
		return new SAXBuilder().build(new StringReader(xml));
	}
}
