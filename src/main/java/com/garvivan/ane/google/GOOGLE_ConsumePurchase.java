/*
 * Reads a purchase JSON string from the first argument, extracts its token and starts
 * BillingActivity in consume mode; the outcome arrives later as a status event.
 */
package com.garvivan.ane.google;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GOOGLE_ConsumePurchase implements FREFunction{
	public FREObject call(FREContext context, FREObject [] args){
		String data = null;
		try {
			data = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Get token string
		String token = null;
		try {
			JSONObject dic = new JSONObject(data);
			// Prefers "token" and falls back to "purchaseToken"; {"purchaseToken":"abc"} gives
			// "abc", and an object with neither key gives an empty string.
			token = dic.optString("token", dic.optString("purchaseToken"));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent in = new Intent(context.getActivity(), BillingActivity.class);
		in.putExtra("sku", "");
		in.putExtra("token", token);
		in.putExtra("type", BillingActivity.TYPE_CONSUME);
		context.getActivity().startActivity(in);
		return null;
	}
}
