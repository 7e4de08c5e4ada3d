/*
 * Holds a purchase's raw JSON text and its signature exactly as given, without parsing either.
 */
package com.garvivan.ane.google.lib;

import org.json.JSONException;

public class Purchase {
    public String signature;

    public String result;


    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        result = jsonPurchaseInfo;
        this.signature = signature;
    }
}
