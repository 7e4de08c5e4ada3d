/*
 * Starts BillingActivity in check mode, which queries existing purchases and reports them as
 * GOOGLE_BILLING_EXIST, GOOGLE_BILLING_NOT_EXIST or BILLING_FAILED events.
 */
package com.garvivan.ane.google;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GOOGLE_CheckPurchase implements FREFunction{
	public FREObject call(FREContext context, FREObject [] args){
		Log.i("garvivan_ane", context.getActivity().getPackageName());
		Intent in = new Intent(context.getActivity(), BillingActivity.class);
		// Check mode reads neither extra, so both are empty.
		in.putExtra("sku", "");
		in.putExtra("token", "");
		in.putExtra("type", BillingActivity.TYPE_CHECK);
		context.getActivity().startActivity(in);
		return null;
	}
}
