/*
 * Checks the extension context's function table, its device-information functions and its static
 * event senders on a Robolectric device. Each test loads a new context through AirRuntimeExample
 * and sets phone state on the shadow of the attached activity's TelephonyManager before calling a
 * function. Functions are read back as strings, with a missing value as null. The event test also
 * shows that the static senders reach only the most recently created context.
 */
package com.garvivan.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GarvivanContextTest {
	private FREContext context;
	/**
	 * Shadowed telephony service, where values set on it change what the util functions read.
	 */
	private TelephonyManager telephony;

	@Before
	public void load() {
		context = AirRuntimeExample.load();
		telephony = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private String call(String name) throws Exception {
		FREObject returned = AirRuntimeExample.call(context, name);
		// A null return from a function stays null here, so tests can assert a missing value.
		return returned == null ? null : returned.getAsString();
	}

	@Test
	public void startGivesTheNineFunctions() {
		// The table holds exactly these nine names, no more and no fewer.
		assertEquals(new HashSet<String>(Arrays.asList("google.makePurchase", "google.consumePurchase",
				"google.checkPurchase", "util.getAccount", "util.getIMEI", "util.getUDID", "util.getLine1",
				"util.getVersion", "util.getModel")), context.getFunctions().keySet());
	}

	@Test
	public void modelAndVersionComeFromBuild() throws Exception {
		assertEquals(Build.MODEL, call("util.getModel"));
		assertEquals(Build.VERSION.RELEASE, call("util.getVersion"));
	}

	@Test
	public void accountIsTheFirstGoogleAccountElseNull() throws Exception {
		AccountManager accounts = AccountManager.get(context.getActivity());
		// An account of another type is skipped, so the function gives null until an account of
		// type com.google exists.
		shadowOf(accounts).addAccount(new Account("someone@example.org", "com.example"));
		assertNull(call("util.getAccount"));
		shadowOf(accounts).addAccount(new Account("someone@gmail.com", "com.google"));
		assertEquals("someone@gmail.com", call("util.getAccount"));
	}

	@Test
	public void imeiIsTheDeviceIdElseTheWifiMac() throws Exception {
		// With no device id set, the function falls back to the Wi-Fi MAC from WifiManager, and
		// once a device id exists that id is returned instead.
		String mac = ((WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		assertEquals(mac, call("util.getIMEI"));
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", call("util.getIMEI"));
	}

	@Test
	public void udidJoinsAndroidIdDeviceIdAndSimSerialElseNull() throws Exception {
		Settings.Secure.putString(context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(telephony).setDeviceId("356938035643809");
		// The Android id and device id alone give null; a value comes back only once the SIM
		// serial is also set, checked here against a fixed expected string.
		assertNull(call("util.getUDID"));
		shadowOf(telephony).setSimSerialNumber("8901410321111851072");
		assertEquals("ffffffff-9eaf-9658-9ae7-f974680f2967", call("util.getUDID"));
	}

	@Test
	public void line1IsThePhoneNumber() throws Exception {
		shadowOf(telephony).setLine1Number("+15555550100");
		// The number set on the shadow comes back unchanged.
		assertEquals("+15555550100", call("util.getLine1"));
	}

	@Test
	public void statusEventsReachTheNewestContext() {
		FREContext older = context;
		// Loading again creates a newer context, and the static senders dispatch only to that one,
		// so the older context records nothing.
		load();
		GarvivanExtension.sendBillingError("6", "error");
		// A true flag is sent with payload 1.
		GarvivanExtension.sendNaverIsValidToken(true);
		GarvivanExtension.sendNaverLoginSuccess("{\"id\":\"n1\"}");
		GarvivanExtension.sendAfreecaLoginSuccess("a1");
		// Senders that take a code and message wrap both as string fields of a JSON object.
		GarvivanExtension.sendKakaoFriendFailed("2", "no friends");
		GarvivanExtension.sendToastMissionComplete("welcome");
		GarvivanExtension.sendCulturelandAuthSuccess("c1");
		assertTrue(older.events.isEmpty());
		assertEquals(Arrays.asList("BILLING_FAILED {\"code\":\"6\",\"message\":\"error\"}", "NAVER_IS_VALID_TOKEN 1",
				"NAVER_LOGIN_SUCCESS {\"id\":\"n1\"}", "AFREECA_LOGIN_SUCCESS a1",
				"KAKAO_FRIEND_FAILED {\"code\":\"2\",\"message\":\"no friends\"}", "TOAST_MISSION_COMPLETE welcome",
				"CULTURELAND_LOGIN_SUCCESS c1"), AirRuntimeExample.events(context));
	}

	@Test
	public void naverLoginSuccessSendsNothingForTextThatIsNotJson() {
		// Text that fails to parse as JSON is dropped and no event is dispatched.
		GarvivanExtension.sendNaverLoginSuccess("not json");
		assertTrue(context.events.isEmpty());
	}
}
