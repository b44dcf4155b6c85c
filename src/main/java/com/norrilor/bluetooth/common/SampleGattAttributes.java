/*
 * Keeps a static table from full UUID strings to display names, filled once when the class loads,
 * and answers lookups with a fallback name. Keys are in the lowercase hyphenated form that
 * UUID.toString produces, so a lookup only matches when the caller passes exactly that text.
 */
package com.norrilor.bluetooth.common;

import java.util.HashMap;

public class SampleGattAttributes {
	private static HashMap<String, String> attributes = new HashMap<String, String>();

	/**
	 * BestCode, service, characteristic, descriptor
	 */
	public static final String BC_SERVICE = "0000ffcc-0000-1000-8000-00805f9b34fb";
	public static final String BC_COMMAND = "0000ffc1-0000-1000-8000-00805f9b34fb";
	public static final String BC_DATA_TRANSMISSION = "0000ffc2-0000-1000-8000-00805f9b34fb";
	public static final String BC_BROADCAST_DATA = "0000ffc3-0000-1000-8000-00805f9b34fb";
	public static final String PASS_THROUGH_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";
	public static final String PASS_THROUGH_FFB1  =  "0000ffb1-0000-1000-8000-00805f9b34fb";
	public static final String PASS_THROUGH_FFB2  =  "0000ffb2-0000-1000-8000-00805f9b34fb";
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		attributes.put(BC_SERVICE, "BestCode Service");
		attributes.put(BC_COMMAND, "Command Send");
		attributes.put(BC_DATA_TRANSMISSION, "Data Transmission");
		attributes.put(BC_BROADCAST_DATA, "Broadcast Data");
		attributes.put(PASS_THROUGH_SERVICE, "Pass-Through Service");
		attributes.put(PASS_THROUGH_FFB1, "Pass-Through ffb1");
		attributes.put(PASS_THROUGH_FFB2, "Pass-Through ffb2");
		attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "Descriptor Config");
	}

	public static String lookUp(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		// An unknown UUID, and also a null one, yields defaultName, because HashMap.get returns
		// null for both.
		return name == null ? defaultName : name;
	}

	public static String lookUp(String uuid) {
		// Uses the UUID itself as the fallback, so callers get printable text even for attributes
		// missing from the table.
		return lookUp(uuid, uuid);
	}
}
