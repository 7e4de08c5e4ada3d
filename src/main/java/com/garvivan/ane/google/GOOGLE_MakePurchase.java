/*
 * Takes a product id from the first argument and starts BillingActivity in purchase mode; call
 * returns null at once and the result comes back later as a billing status event.
 */
package com.garvivan.ane.google;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GOOGLE_MakePurchase implements FREFunction{
	public FREObject call(FREContext context, FREObject [] args){
		String sku = null;
		try {
			sku = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent in = new Intent(context.getActivity(), BillingActivity.class);
		in.putExtra("sku", sku);
		in.putExtra("token", "");
		in.putExtra("type", BillingActivity.TYPE_MAKE);
		context.getActivity().startActivity(in);
		return null;
	}
}
