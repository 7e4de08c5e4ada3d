package com.garvivan.ane.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvivan.ane.GarvivanExtension;
import com.garvivan.ane.google.lib.IabHelper;
import com.garvivan.ane.google.lib.IabResult;
import com.garvivan.ane.google.lib.Purchase;

import java.util.List;

/**
 * Short-lived activity that runs one billing operation chosen by the "type" extra and then
 * finishes.
 */
public class BillingActivity extends Activity {
	// Type
	public static final int TYPE_MAKE = 1;
	public static final int TYPE_CHECK = 2;
	public static final int TYPE_CONSUME = 3;

	private String sku = null;
	private String token = null;
	private int type;

	private IabHelper iap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get vars
		sku = this.getIntent().getStringExtra("sku");
		token = this.getIntent().getStringExtra("token");
		// Defaults to 0, which matches no case, so the activity then stays open after setup.
		type = this.getIntent().getIntExtra("type", 0);

		// init
		iap = new IabHelper();
		iap.init(this.getApplicationContext(), mSetupFinishedListener);
	}

	// Setup
	IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			Log.d("garvivan_ane", "Setup finished.");

			// On setup failure the result goes to the ActionScript side and the activity finishes.
			if (!result.isSuccess()) {
				Log.e("garvivan_ane", "Problem setting up in-app billing: " + result);
				iap.uninit();
				GarvivanExtension.sendBillingError(String.valueOf(result.getResponse()), result.getMessage());
				finish();
				return;
			} else {
				Log.d("garvivan_ane", "Setup successful. Querying inventory.");

				switch (type) {
				case TYPE_MAKE:
					iap.buyItem(BillingActivity.this, sku, mPurchaseFinishedListener, "");
					break;
				case TYPE_CHECK:
					checkPurchase();
					break;
				case TYPE_CONSUME:
					consumePurchase();
					break;
				}
			}
		}
	};

	// IAB
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Uninit runs before the result is reported, so the helper is not used after this
			// point.
			iap.uninit();
			Log.d("garvivan_ane", "Purchase finished: " + result.getResponse() + ", purchase: " + purchase);
			if (result.isFailure()) {
				GarvivanExtension.sendBillingError(String.valueOf(result.getResponse()), result.getMessage());
			} else {
				// The "extra" field of the event receives the signature field of the purchase.
				GarvivanExtension.sendBillingSuccess(purchase.result, purchase.signature);
			}

			finish();
		}
	};

	// On activity result
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Log.d("garvivan_ane", "onActivityResult(" + requestCode + "," + responseCode + "," + intent);

		// Pass on the activity result to the helper for handling
		if (!iap.handleActivityResult(requestCode, responseCode, intent)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, responseCode, intent);
		} else {
			Log.d("garvivan_ane", "onActivityResult handled by IABUtil.");
		}

	}

	// Check
	private void checkPurchase() {
		List<Purchase> list = iap.getPurchaseList();
		iap.uninit();

		// A null list means the query failed.
		if (list == null) {
			GarvivanExtension.sendBillingError("", "error");
		} else {
			Log.d("garvivan_ane", "list_size:"+list.size());
			if (list.size() == 0) {
				GarvivanExtension.sendGoogleBillingNotExist();
			} else {
				for (Purchase purchase : list) {
					Log.d("garvivan_ane", purchase.result);
					// One event per purchase; an empty list sends a single NOT_EXIST event
					// instead.
					GarvivanExtension.sendGoogleBillingExist(purchase.result, purchase.signature);
				}
			}
		}
		finish();
	}

	private void consumePurchase() {
		// Reports CONSUMED when Play consumed the purchase, NOT_EXIST when it did not.
		boolean result = iap.consumePurchase(token);
		iap.uninit();
		if (result) {
			GarvivanExtension.sendGoogleBillingConsumed();
		} else {
			GarvivanExtension.sendGoogleBillingNotExist();
		}
		Log.d("garvivan_ane", "consume " + result);
		finish();
	}
}
