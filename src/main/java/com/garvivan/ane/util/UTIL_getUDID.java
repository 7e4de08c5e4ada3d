package com.garvivan.ane.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.UUID;

public class UTIL_getUDID implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        final Activity activity = freContext.getActivity();

        final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice = tm.getDeviceId();
        final String tmSerial = tm.getSimSerialNumber();
        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        // All three ids feed the hash, so if any one is null there is no UUID and null is
        // returned.
        if(tmDevice == null || tmSerial == null || androidId == null)
            return null;

        // Combine the three identifiers into a single UUID
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        // The high 64 bits are the ANDROID_ID hash. The low 64 bits put the device id hash in the
        // top 32 bits and the SIM serial hash, masked to 32 bits, in the low 32 bits.
        String deviceId = deviceUuid.toString();

        FREObject obj = null;
        try {
            obj = FREObject.newObject(deviceId);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
