/*
 * Unchecked exception type for the SDK, built from a message and an optional cause.
 */
package com.ixmelix.android.affdex.sdk;

public class AffdexException extends RuntimeException {

	private static final long serialVersionUID = -658543797891279003L;

	public AffdexException(String s) {
		super(s);
	}
	
	public AffdexException(String s, Throwable t){
		super(s,t);
	}
}
