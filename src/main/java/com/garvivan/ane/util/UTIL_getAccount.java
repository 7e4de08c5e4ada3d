/*
 * Native extension function that returns the name of the first Google account on the device as an
 * ActionScript string, or null when there is none.
 */
package com.garvivan.ane.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class UTIL_getAccount implements FREFunction {
    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        AccountManager accountManager = (AccountManager)freContext.getActivity().getSystemService(Context.ACCOUNT_SERVICE);

        Account[] list = accountManager.getAccountsByType("com.google");

        FREObject ret = null;
        if (list.length > 0) {
            try {
                ret = FREObject.newObject(list[0].name);
            } catch (FREWrongThreadException e) {
                // If the string object can't be created on this thread, the trace is printed and
                // null is returned.
                e.printStackTrace();
            }
        }
        return ret;
    }
}
