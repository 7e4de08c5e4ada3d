/*
 * Wraps Google Play's in-app billing v3 service for in-app items. init binds the service and
 * reports through its listener whether billing is supported. After that, buyItem, getPurchaseList
 * and consumePurchase call the bound service held in mService, and uninit unbinds it. A purchase
 * spans two calls: buyItem opens Play's purchase screen under a fixed request code and keeps the
 * listener, and the host activity must pass its onActivityResult arguments to
 * handleActivityResult, which parses the returned purchase and hands it to that stored listener.
 * Callers get every outcome as an IabResult carrying Play's code or one of the helper's negative
 * codes.
 */
package com.garvivan.ane.google.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (v3) for in-app items: binds it, buys through
 * Play's purchase screen, lists owned purchases and consumes them.
 */
public class IabHelper {
    /**
     * IabResult.isSuccess compares against this value, so any other code, Play's or the helper's,
     * counts as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * init reuses this code of Play's when bindService refuses the binding, since Play then gives
     * no answer at all.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own codes, for failures that Play does not answer
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Used when Play's answer lacks data, or its purchase JSON fails to parse.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Used when the PendingIntent returned by Play cannot be sent.
     */
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    /**
     * Used whenever the purchase screen ends with RESULT_CANCELED, whatever extras it carries.
     */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * These are the v3 protocol's Bundle and Intent extra keys, so the service side must use the
     * same literal strings.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present on a getPurchases answer when more purchases remain, and getPurchaseList feeds it
     * back into the next call.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Sent with every service call, and init asks isBillingSupported about this version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Links startIntentSenderForResult to handleActivityResult, which leaves results under any
     * other request code to the caller.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private Context mContext;
    /**
     * Set in onServiceConnected and cleared on disconnect or uninit. Every billing call goes
     * through it, so those calls need init's setup to have finished.
     */
    private IInAppBillingService mService;
    /**
     * Kept so uninit can unbind. It is null when binding was refused, which makes uninit skip
     * unbindService.
     */
    private ServiceConnection mServiceConn;
    /**
     * Listener of the purchase in flight, saved by buyItem and read by handleActivityResult; a
     * later buyItem replaces it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Binds Play's billing service; the listener hears whether it supports in-app billing v3, or
     * that the service can't be bound.
     */
    public void init(Context context, final OnIabSetupFinishedListener listener) {
        mContext = context;
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder arrives asynchronously after bindService, so setup is reported either
                // from this callback or from a refused bind, never both.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Any nonzero code is passed through as the result's response, alongside the
                    // not-supported message.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "In-app billing v3 is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls see no service until Android reconnects and
                // onServiceConnected runs again.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package sends the bind to Play's own service rather than to any app that
        // handles the action, and recent Android versions reject implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        // A false return means no connection callback will ever come, so the listener is told here
        // and the connection is dropped so that uninit skips unbinding.
        if (!context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Opens Play's purchase screen for the sku; its result comes through handleActivityResult. A
     * refusal from Play reaches the listener at once.
     */
    public void buyItem(Activity act, String sku, OnIabPurchaseFinishedListener listener, String payload) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refusal, for example code 4 for an unavailable item, reaches the listener without
            // any screen opening, and mPurchaseListener is left unchanged.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before launching because the result arrives later through
            // handleActivityResult, which needs this listener.
            mPurchaseListener = listener;
            // The empty fill-in intent and zero flags leave the PendingIntent's own intent as it
            // is.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /** Hands the purchase screen's result to the purchase listener; false for another request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The caller's other activity results pass through untouched so the host can route them
        // itself.
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }

        IabResult result;
        Purchase purchase = null;
        // Cancel is checked first, so a canceled screen reports -1005 even if it attached data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
        } else {
            // A missing code defaults to OK, so only the purchase data and signature then decide
            // success.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature.");
            } else {
                try {
                    // Purchase's constructor throws JSONException on malformed data, which becomes
                    // -1002 instead of escaping onActivityResult.
                    purchase = new Purchase(purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }

        // Whichever branch set the result, the listener is called exactly once, and purchase is
        // non-null only on success.
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** The owned in-app purchases, or null when the query fails. */
    public List<Purchase> getPurchaseList() {
        // Collects purchases across pages. A failure on any page throws away what earlier pages
        // gave and returns null.
        List<Purchase> list = new ArrayList<Purchase>();
        // Null asks for the first page.
        String continuationToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // A page with code 0 and both lists adds its pairs in order, while a nonzero code
                // or a missing list ends the whole query with null rather than a partial list.
                if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK || data == null || signatures == null) {
                    return null;
                }
                // Each data entry is paired with the signature at the same index.
                for (int i = 0; i < data.size(); i++) {
                    list.add(new Purchase(data.get(i), signatures.get(i)));
                }
                // An absent or empty token ends the loop, so two pages followed by a null token
                // give the entries of both pages.
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException | JSONException e) {
            // A binder failure or one unparsable entry turns the whole answer into null, the same
            // as a bad response code.
            return null;
        }
        return list;
    }

    /** Whether Play consumed the purchase with this token. */
    public boolean consumePurchase(String token) {
        try {
            // Any nonzero code, for example 8 when the token isn't owned, gives false, and the
            // code itself is not kept.
            return mService.consumePurchase(API_VERSION, mContext.getPackageName(), token) == BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Unbinds only when a connection is held, then clears both fields so later calls see no
     * service.
     */
    public void uninit() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }
}
