/*
 * Native extension function that returns a device identifier string: the telephony device id when
 * there is one, otherwise the Wi-Fi adapter's MAC address, or an empty string when there is no
 * Wi-Fi service.
 */
package com.garvivan.ane.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UTIL_getIMEI implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        Activity activity = freContext.getActivity();
        TelephonyManager telManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

        String uid;

        // A missing telephony service is handled like a device with no id, so both cases reach the
        // Wi-Fi fallback below.
        if(telManager != null)
            uid = telManager.getDeviceId();
        else
            uid = null;

        // Fall back to the Wi-Fi MAC address when no device id is available
        if (uid == null) {
            WifiManager wifiMan = (WifiManager) activity.getSystemService(
                    Context.WIFI_SERVICE);

            if(wifiMan == null)
                uid = "";
            else {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                uid = wifiInf.getMacAddress();
            }
        }

        FREObject returnUid = null;
        try {
            returnUid = FREObject.newObject(uid);
        } catch (FREWrongThreadException e) {
            // If the string can't be wrapped on this thread, null is returned.
            e.printStackTrace();
        }

        return returnUid;
    }
}
