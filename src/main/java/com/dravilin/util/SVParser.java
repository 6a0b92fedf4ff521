package com.dravilin.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimiter separated values (comma, tab, space or another character) one record at a
 * time. A field may be put in double quotes to hold the delimiter or line breaks; a doubled
 * quote inside a quoted field stands for one quote.
 */
public class SVParser {

	private BufferedReader reader;
	private char delim;

	public SVParser(BufferedReader reader, char delim) {
		this.reader = reader;
		this.delim = delim;
	}

	/**
	 * The fields of the next record, or null at the end of the input. A quoted field that the
	 * input ends inside is an error.
	 */
	public String[] decodeLine() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (!quoted) {
					break;
				}
				// a quoted field goes on on the next line
				line = reader.readLine();
				if (line == null) {
					throw new IOException("Unexpected end of file inside a quoted field");
				}
				field.append('\n');
				i = 0;
				continue;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == '"') {
					if (i < line.length() && line.charAt(i) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == delim) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == '"' && field.length() == 0) {
				quoted = true;
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
