/*
 * Parses a server reply with a ParserController chosen by the request's action and returns a
 * ResultType byte. One overload reads the reply as bytes from an HttpConnectionHandler; the other
 * takes the string that RequestProcessor already fetched. Both create the parser while holding a
 * lock on this, and only if requestCanceled is false. The new parser is stored in DataManager
 * under "parserobject". If the request is cancelled, no parser is made and FAIL is returned.
 */
package com.melrilia.request;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.request.parser.ParserController;

import org.acra.ErrorReporter;

public class ResponseHandler {

	private static final String CLASS_SIMPLE_NAME = ResponseHandler.class
			.getSimpleName();

	boolean requestCanceled = false;

	private final DataManager dm = DataManager.getInstance();

	// Error reporting instance.
	private ErrorReporter errorReporter = ErrorReporter.getInstance();

	public byte responseHandler(HttpConnectionHandler httpConnectionHandler,
			String action) throws Exception {

		byte result = ResultType.FAIL;
		Logger.printMessage(CLASS_SIMPLE_NAME,
				"RequestProcessor-makeHttpRequestAndProcessData()-[INFO]- CONTENT IS OF xml TYPE",
				11);

		ParserController parser = null;

		byte[] responseBytes = httpConnectionHandler.getResponseAsBytes();
		// new String(byte[]) decodes with the platform default charset.
		String resposeInString = new String(responseBytes);
		Logger.printMessage(CLASS_SIMPLE_NAME,
				"Response found as OK. Data is as:", 11);
		Logger.printMessage(CLASS_SIMPLE_NAME, resposeInString, 11);
		Logger.printMessage(CLASS_SIMPLE_NAME, "---end of responceString",
				11);

		// Checking the flag and storing the parser happen together while holding the lock, so a
		// cancel set under the same lock is seen before a parser exists.
		synchronized (this) {
			if (!requestCanceled) {
				parser = new ParserController(action);
				dm.storeObject("parserobject", parser);
			}
		}

		if (parser != null) {

			// Parsing runs outside the lock, so a slow parse does not block another thread that
			// wants to cancel.
			result = parser.parseResonseFromString(new String(responseBytes));
		}

		Logger.printMessage(CLASS_SIMPLE_NAME,
				"RP-makeHttpRequestAndProcessData()-[INFO]- Returning result as - "
						+ result, 11);
		return result;

	}

	public byte responseHandler(String data, String action) throws Exception {

		byte result = ResultType.FAIL;

		ParserController parser = null;

		Logger.printMessage(CLASS_SIMPLE_NAME,
				"Response found as OK. Data is as:", 11);
		Logger.printMessage(CLASS_SIMPLE_NAME, data, 11);
		Logger.printMessage(CLASS_SIMPLE_NAME, "---end of responceString",
				11);

		if (!action.equalsIgnoreCase("suggestions")) {
		}

		synchronized (this) {
			if (!requestCanceled) {
				parser = new ParserController(action);
				dm.storeObject("parserobject", parser);
			}
		}

		if (parser != null) {

			result = parser.parseResonseFromString(data);
		}

		Logger.printMessage(CLASS_SIMPLE_NAME,
				"RP-makeHttpRequestAndProcessData()-[INFO]- Returning result as - "
						+ result, 11);
		return result;

	}
}
