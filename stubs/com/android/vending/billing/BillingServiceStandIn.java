// A plain stand-in for Google Play's in-app billing service, not Play itself: it answers unpaid.
// Only a test's own call to approve() lets a purchase through, and only own() gives the device an
// owned purchase. It signs each purchase with an RSA key pair that it makes when it is created.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private final KeyPair keys;
	private final Set<String> approved = new HashSet<String>();
	/** Owned purchases: token to {purchase JSON, signature}. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int orders;

	public BillingServiceStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** For a test: the next purchase of this sku goes through. */
	public void approve(String sku) {
		approved.add(sku);
	}

	/** For a test: the device owns a purchase of this sku; gives back its purchase JSON. */
	public String own(String sku) {
		return add(context.getPackageName(), sku)[0];
	}

	private String[] add(String packageName, String sku) {
		String token = UUID.randomUUID().toString();
		try {
			String json = new JSONObject().put("orderId", "order." + ++orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseToken", token).put("purchaseState", 0).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(json.getBytes(StandardCharsets.UTF_8));
			String[] purchase = { json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP) };
			owned.put(token, purchase);
			return purchase;
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!approved.remove(sku)) {
			bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return bundle;
		}
		// Recorded as owned already here, before the screen answers; Play owns it only after
		// payment.
		String[] purchase = add(packageName, sku);
		Intent result = new Intent(context, PurchaseScreen.class).putExtra("RESPONSE_CODE", OK)
				.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/** Play's purchase screen: the purchase was approved, so it answers at once with its result. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}
}
