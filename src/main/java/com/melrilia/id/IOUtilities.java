/*
 * Stream and file helpers. streamToString reads a whole stream as UTF-8 text, one line at a time
 * through BufferedReader.readLine, appending "\n" after each line, and always closes the stream in
 * the finally block. closeStream closes quietly and accepts null; getExternalFile names a path
 * under the external storage root.
 */
package com.melrilia.id;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class IOUtilities {

	public static String streamToString(InputStream is) {
	
	    BufferedReader din = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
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

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
	}

	public static File getExternalFile(String relativePath) {
		return new File(Environment.getExternalStorageDirectory(), relativePath);
	}
}
