package com.garvivan.ane.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UTIL_getLine1 implements FREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        TelephonyManager tMgr =(TelephonyManager)freContext.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = tMgr.getLine1Number();

        FREObject ret = null;
        try {
            ret = FREObject.newObject(line1Number);
        } catch (FREWrongThreadException e) {
            // When called off the runtime's thread, the exception is printed and null is returned
            // instead.
            e.printStackTrace();
        }

        return ret;
    }
}
