/*
 * Native extension function that returns the device model name from Build.MODEL as an ActionScript
 * string, ignoring its arguments.
 */
package com.garvivan.ane.util;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UTIL_getModel implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        FREObject returnData = null;
            try {
                returnData = FREObject.newObject(Build.MODEL);
            } catch (FREWrongThreadException e) {
                // On a wrong-thread error the trace is printed and null returned.
                e.printStackTrace();
            }

        return returnData;
    }
}
