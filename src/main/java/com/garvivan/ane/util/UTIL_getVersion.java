/*
 * Native extension function that returns the Android release version string from
 * Build.VERSION.RELEASE, ignoring its arguments.
 */
package com.garvivan.ane.util;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UTIL_getVersion implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        FREObject returnData = null;
            try {
                returnData = FREObject.newObject(Build.VERSION.RELEASE);
            } catch (FREWrongThreadException e) {
                // A wrong-thread error is printed, and the caller then receives null.
                e.printStackTrace();
            }

        return returnData;
    }
}
