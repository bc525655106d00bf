package com.melrilia.request;

/**
 * Interface provides the constants which can be used as the return types for
 * the results of requests.
 */
public interface ResultType {
	/** The result type for failure action. */
	public static final byte FAIL = 0x00;

	public static final byte SUCCESS = 0x01;

	public static final byte REQ_CANCELED = 0x02;
	
	public static final byte INVALID_FB_ACCESS_TOKEN = 0x03;

}
