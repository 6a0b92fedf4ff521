package com.dravilin.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Splits on the whole delimiter string rather than on any of its characters, and keeps empty
 * tokens: "a,,b" with "," gives "a", "", "b".
 */
public class BigStringTokenizer extends StringTokenizer {  
	private String target;	/*  Working copy of target string. */
	private String delimiter;	/*  Delimiter */
	private int startpos = 0; /*  Starting position of next delimited string.  */

	public BigStringTokenizer(String str, String delim) {
	    super(str, delim);
	    
		target = new String(str);
		delimiter = new String(delim);
	}
	/**
	 * Walks every remaining token, so each call, and each hasMoreTokens call, scans the rest of
	 * the string.
	 */
	public int countTokens() {
	    /*  Counts by walking the remaining tokens with nextToken()
	     *  and then restoring the position.
	     */
	    int temp = startpos;
	    int tokens = 0;
	    try {
		    while (true) {
		        nextToken();
		        tokens++;
		    }
		} catch (NoSuchElementException e) {
		    //  restore the starting position.
		    startpos = temp;
		    return tokens;
		}
	}
	public boolean hasMoreElements() {
		return hasMoreTokens();
	}
	public boolean hasMoreTokens() {
		if (countTokens() > 0) return true;
		return false;
	}
	public Object nextElement() {
		// Returns the next token.
		return nextToken();
	}
	public String nextToken() throws NoSuchElementException{
		int result = 0;
		// startpos passes the length only after the final token is taken, so an empty string
		// yields one empty token.
		if (startpos > target.length()) {
			throw new NoSuchElementException();
		}
		result = target.indexOf(delimiter, startpos);
		if (result < 0) {
			result = target.length();
		}
		String s = new String(target.substring(startpos, result));
		startpos = result + delimiter.length();
		return s;
	}
	/**
	 * The new delimiter stays in effect for all later calls.
	 */
	public String nextToken(String delim) throws NoSuchElementException{
		delimiter = delim;
		return nextToken();
	}
}
