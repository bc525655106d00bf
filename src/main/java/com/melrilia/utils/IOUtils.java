/*
 * Reads a whole stream as text, one line at a time through DataInputStream.readLine, appending
 * "\n" after each line, and always closes the stream in the finally block.
 */
package com.melrilia.utils;

import java.io.DataInputStream;
import java.io.InputStream;

public class IOUtils {

	public static String streamToString(InputStream is) {
	
	    DataInputStream din = new DataInputStream(is);
	    StringBuffer sb = new StringBuffer();
	    String line;
	    try {
	 
	        while ((line = din.readLine()) != null) {
	
	            sb.append(line + "\n");
	        }
	
	
	    } catch (Exception ex) {
	        // An exception ends the loop early, and the text read up to that point is still
	        // returned.
	        ex.getMessage();
	    } finally {
	        try {
	            is.close();
	        } catch (Exception ex) {
	        }
	    }
	
	    return sb.toString();
	
	}
}
