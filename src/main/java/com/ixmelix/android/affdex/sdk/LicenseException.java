/*
 * Subclass of AffdexException, so any handler catching AffdexException also catches it; it takes a
 * message and an optional cause.
 */
package com.ixmelix.android.affdex.sdk;

public class LicenseException extends AffdexException {

	private static final long serialVersionUID = -2822621113982596244L;

	public LicenseException(String s) {
		super(s);
	}
	
	public LicenseException(String s, Throwable t){
		super(s,t);
	}
}
