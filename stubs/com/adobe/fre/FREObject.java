// Stand-in for the Adobe AIR runtime's Java API, which no registry serves: the members this extension calls.
package com.adobe.fre;

/** An ActionScript value; this stand-in carries strings only, null included. */
public class FREObject {
	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FREWrongThreadException {
		return value;
	}
}
