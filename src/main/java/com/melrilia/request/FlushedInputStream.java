/*
 * An input stream whose skip keeps going until the requested number of bytes is skipped or the
 * stream ends, as BitmapFactory.decodeStream needs on slow network streams.
 */
package com.melrilia.request;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				if (read() < 0) {
					break; // reached the end of the stream
				}
				bytesSkipped = 1; // read one byte
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
