/*
 * Gives AIR its native extension entry point and the single channel back to ActionScript:
 * createContext builds a GarvivanContext and keeps it in a static field, and every static send
 * method turns a result into a status event on that stored context. createContext must therefore
 * run before any send method, or the field is still null and the call throws NullPointerException.
 * Payloads follow a few shapes: JSON with "result" and "extra" for successful or existing
 * purchases, JSON with "code" and "message" for failures, "1" or "0" for yes/no checks, an empty
 * string for bare signals, and caller strings passed through unchanged.
 */
package com.garvivan.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.json.JSONObject;

public class GarvivanExtension implements FREExtension {

	/**
	 * Shared by all send methods; each createContext call replaces it, so events go only to the
	 * most recently created context.
	 */
	private static FREContext freContext;

	@Override
	public FREContext createContext(String extId) {
		freContext = new GarvivanContext();
		return freContext;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}

	// GOOGLE
	// ////////////////////////////////////////////////////////////////////////////////////
	public static void sendBillingSuccess(String result, String signature) {
		// Builds {"result": result, "extra": signature}; with org.json a null value removes its
		// key, so a null signature yields a payload with no "extra".
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", result);
			obj.put("extra", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dispatch happens even if a put above failed, so the event still fires with whatever keys
		// were added.
		freContext.dispatchStatusEventAsync("BILLING_SUCCESS", obj.toString());
	}

	public static void sendBillingCancel() {
		freContext.dispatchStatusEventAsync("BILLING_CANCEL", "");
	}

	public static void sendBillingError(String errorId, String errorMsg) {
		// Error payload shape shared by every failure sender here: {"code": errorId, "message":
		// errorMsg}, both as strings.
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("BILLING_FAILED", obj.toString());
	}

	public static void sendGoogleBillingExist(String result, String signature) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", result);
			obj.put("extra", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("GOOGLE_BILLING_EXIST", obj.toString());
	}

	public static void sendGoogleBillingNotExist() {
		freContext.dispatchStatusEventAsync("GOOGLE_BILLING_NOT_EXIST", "");
	}

	public static void sendGoogleBillingConsumed() {
		freContext.dispatchStatusEventAsync("GOOGLE_BILLING_CONSUMED", "");
	}

	// NAVER
	// ////////////////////////////////////////////////////////////////////////////////////
	public static void sendNaverIsValidToken(boolean isValid) {
		// The flag travels as text, so a valid token arrives as "1" and an invalid one as "0".
		freContext.dispatchStatusEventAsync("NAVER_IS_VALID_TOKEN", isValid ? "1" : "0");
	}

	public static void sendNaverLoginSuccess(String result) {
		try {
			// Parsing checks that result is a JSON object before it is sent; input that fails to
			// parse is only printed, and neither a success nor a failure event is dispatched.
			JSONObject obj = new JSONObject(result);
			freContext.dispatchStatusEventAsync("NAVER_LOGIN_SUCCESS", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendNaverLoginFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("NAVER_LOGIN_FAILED", obj.toString());
	}

	public static void sendNaverLoginCancel() {
		freContext.dispatchStatusEventAsync("NAVER_LOGIN_CANCEL", "");
	}

	public static void sendNaver2BillingExist(String result, String orderId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", result);
			// Here the order id, not a signature, fills the "extra" field, keeping the same
			// payload shape as the Google exist event.
			obj.put("extra", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("NAVER2_BILLING_EXIST", obj.toString());
	}

	public static void sendNaver2BillingNotExist() {
		freContext.dispatchStatusEventAsync("NAVER2_BILLING_NOT_EXIST", "");
	}

	public static void sendNaver2BillingConsumed() {
		freContext.dispatchStatusEventAsync("NAVER2_BILLING_CONSUMED", "");
	}

	
	// Afreeca
	// ////////////////////////////////////////////////////////////////////////////////////
	public static void sendAfreecaIsAuthorized(boolean isAuthorized) {
		freContext.dispatchStatusEventAsync("AFREECA_IS_AUTHORIZED", isAuthorized ? "1" : "0");
	}

	public static void sendAfreecaLoginSuccess(String data) {
		// The data string is forwarded untouched, with no JSON check.
		freContext.dispatchStatusEventAsync("AFREECA_LOGIN_SUCCESS", data);
	}

	public static void sendAfreecaLoginFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("AFREECA_LOGIN_FAILED", obj.toString());
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	// KAKAO
	// ////////////////////////////////////////////////////////////////////////////////////
	public static void sendKakaoLoginSuccess(String data) {
		freContext.dispatchStatusEventAsync("KAKAO_LOGIN_SUCCESS", data);
	}

	public static void sendKakaoLoginFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("KAKAO_LOGIN_FAILED", obj.toString());
	}
	
	public static void sendKakaoFriendSuccess(String data) {
		freContext.dispatchStatusEventAsync("KAKAO_FRIEND_SUCCESS", data);
	}

	public static void sendKakaoFriendFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("KAKAO_FRIEND_FAILED", obj.toString());
	}
	
	
	public static void sendKakaoMessageSuccess(String data) {
		freContext.dispatchStatusEventAsync("KAKAO_MESSAGE_SUCCESS", data);
	}

	public static void sendKakaoMessageFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		freContext.dispatchStatusEventAsync("KAKAO_MESSAGE_FAILED", obj.toString());
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Toast
	//////////////////////////////////////////////////////////////////////////////
	public static void sendToastMissionComplete(String welcomeMsg) {
		freContext.dispatchStatusEventAsync("TOAST_MISSION_COMPLETE", welcomeMsg);
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	// Cultureland
	//////////////////////////////////////////////////////////////////////////////
	public static void sendCulturelandAuthSuccess(String msg) {
		// The event code says LOGIN although the method says Auth; ActionScript must listen for
		// CULTURELAND_LOGIN_SUCCESS.
		freContext.dispatchStatusEventAsync("CULTURELAND_LOGIN_SUCCESS", msg);
	}

	public static void sendCulturelandAuthFailed(String errorId, String errorMsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", errorId);
			obj.put("message", errorMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Likewise the failure is reported as CULTURELAND_LOGIN_FAILED.
		freContext.dispatchStatusEventAsync("CULTURELAND_LOGIN_FAILED", obj.toString());
	}
	
	
}
