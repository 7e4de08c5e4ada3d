/*
 * Drives the extension's three billing functions end to end on a Robolectric device, with a
 * billing service bound under Play's component name. Each test loads a fresh context, and call
 * clears the recorded events before running a function, so each assertion sees only that call's
 * events. The service refuses purchases unless a test calls approve for a sku, and own gives the
 * device an owned purchase and returns its purchase JSON.
 */
package com.garvivan.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * A fresh service per test, where approve and own change what the next calls see.
	 */
	private BillingServiceStandIn play;
	private FREContext context;

	@Before
	public void load() throws Exception {
		// Attached before any function runs, so every bind made during the test reaches this
		// service.
		play = AirRuntimeExample.attachPlay();
		context = AirRuntimeExample.load();
	}

	private List<String> call(String name, String... args) throws Exception {
		// Clearing first keeps events from earlier calls in the same test out of the returned
		// list.
		context.events.clear();
		AirRuntimeExample.call(context, name, args);
		return AirRuntimeExample.events(context);
	}

	@Test
	public void approvedPurchaseSucceedsAndIsOwned() throws Exception {
		// One getBuyIntent uses up the approval, so only this purchase goes through.
		play.approve("gem100");
		List<String> bought = call("google.makePurchase", "gem100");
		assertEquals(1, bought.size());
		assertTrue(bought.get(0).startsWith("BILLING_SUCCESS "));
		// The payload after the code is JSON, with the purchase JSON under result and a nonempty
		// extra.
		JSONObject event = new JSONObject(bought.get(0).substring("BILLING_SUCCESS ".length()));
		assertEquals("gem100", new JSONObject(event.getString("result")).getString("productId"));
		assertFalse(event.getString("extra").isEmpty());
		// checkPurchase reports the same payload under GOOGLE_BILLING_EXIST, so the item bought
		// stays owned and makePurchase did not consume it.
		assertEquals(Collections.singletonList(bought.get(0).replace("BILLING_SUCCESS", "GOOGLE_BILLING_EXIST")),
				call("google.checkPurchase"));
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		// Without an approval the service answers code 4, which comes back as a single
		// BILLING_FAILED event.
		List<String> events = call("google.makePurchase", "gem100");
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("BILLING_FAILED "));
	}

	@Test
	public void checkSendsOneEventPerOwnedPurchaseElseNotExist() throws Exception {
		// With nothing owned there is one NOT_EXIST event with an empty payload; after that, each
		// owned purchase gets its own event in the order it was owned.
		assertEquals(Collections.singletonList("GOOGLE_BILLING_NOT_EXIST "), call("google.checkPurchase"));
		play.own("gem100");
		play.own("gem500");
		List<String> events = call("google.checkPurchase");
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith("GOOGLE_BILLING_EXIST ") && events.get(0).contains("gem100"));
		assertTrue(events.get(1).startsWith("GOOGLE_BILLING_EXIST ") && events.get(1).contains("gem500"));
	}

	@Test
	public void consumeTakesTokenElsePurchaseTokenAndSaysWhetherPlayConsumed() throws Exception {
		String first = new JSONObject(play.own("gem100")).getString("purchaseToken");
		String second = new JSONObject(play.own("gem500")).getString("purchaseToken");
		String byPurchaseToken = new JSONObject().put("purchaseToken", first).toString();
		// Only purchaseToken is given, so it is used, and the repeat fails because the service has
		// already removed that token.
		assertEquals(Arrays.asList("GOOGLE_BILLING_CONSUMED "), call("google.consumePurchase", byPurchaseToken));
		assertEquals(Arrays.asList("GOOGLE_BILLING_NOT_EXIST "), call("google.consumePurchase", byPurchaseToken));
		// With both keys present this succeeds, although first is already consumed, so token is
		// the key that was used; the final check then shows both purchases gone.
		assertEquals(Arrays.asList("GOOGLE_BILLING_CONSUMED "), call("google.consumePurchase",
				new JSONObject().put("token", second).put("purchaseToken", first).toString()));
		assertEquals(Arrays.asList("GOOGLE_BILLING_NOT_EXIST "), call("google.checkPurchase"));
	}

	@Test
	public void unboundBillingServiceFailsAndFinishes() throws Exception {
		// Makes bindService fail, so init reports code 3 with no service callback.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		// Called directly instead of through AirRuntimeExample.call, so the activity it starts is
		// launched by hand and can then be checked for finishing.
		context.getFunctions().get("google.checkPurchase").call(context, new FREObject[0]);
		Activity billing = AirRuntimeExample.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The billing activity finishes itself after reporting the failed bind.
		assertTrue(billing.isFinishing());
		assertEquals(Collections.singletonList("BILLING_FAILED {\"code\":\"3\",\"message\":\"Billing service unavailable on device.\"}"),
				AirRuntimeExample.events(context));
	}
}
