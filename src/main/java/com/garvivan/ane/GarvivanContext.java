/*
 * Supplies AIR with the table that routes each ActionScript function name to a native handler:
 * names under "google." map to purchase, check and consume handlers, and names under "util." map
 * to device-information helpers. A new map with new handler instances is built on every
 * getFunctions call, so no handler state is shared between calls.
 */
package com.garvivan.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.garvivan.ane.google.GOOGLE_CheckPurchase;
import com.garvivan.ane.google.GOOGLE_ConsumePurchase;
import com.garvivan.ane.google.GOOGLE_MakePurchase;
import com.garvivan.ane.util.UTIL_getAccount;
import com.garvivan.ane.util.UTIL_getIMEI;
import com.garvivan.ane.util.UTIL_getLine1;
import com.garvivan.ane.util.UTIL_getModel;
import com.garvivan.ane.util.UTIL_getUDID;
import com.garvivan.ane.util.UTIL_getVersion;

import java.util.HashMap;
import java.util.Map;

public class GarvivanContext extends FREContext {
	/**
	 * Holds no resources of its own, so nothing is released here.
	 */
	public void dispose() {
	}

	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		
		// google
		map.put("google.makePurchase", new GOOGLE_MakePurchase());
		map.put("google.consumePurchase", new GOOGLE_ConsumePurchase());
		map.put("google.checkPurchase", new GOOGLE_CheckPurchase());
		
		// util
		map.put("util.getAccount", new UTIL_getAccount());
		map.put("util.getIMEI", new UTIL_getIMEI());
		map.put("util.getUDID", new UTIL_getUDID());
		map.put("util.getLine1", new UTIL_getLine1());
		map.put("util.getVersion", new UTIL_getVersion());
		map.put("util.getModel", new UTIL_getModel());
		
		return map;
	}
}
