package com.garvivan.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the AIR runtime's part on Robolectric's device. It loads the extension, calls
 * one function and prints what comes back.
 * mvn -q test -Dtest=AirRuntimeExample -Dcall=NAME [-Darg=VALUE]
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

	/** Attaches the billing stand-in as Play's billing service, unpaid. */
	static BillingServiceStandIn attachPlay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BillingServiceStandIn play = new BillingServiceStandIn(app);
		// Robolectric hands this binder to the connection of a bindService call for this
		// component.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), play);
		return play;
	}

	/** Loads the extension as the runtime does and attaches the app's Activity to its context. */
	static FREContext load() {
		FREExtension extension = new GarvivanExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// setup() takes the Activity through onResume, so functions see a running Activity.
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		return context;
	}

	/** Calls a function by name, then starts each activity that was asked for, as Android would. */
	static FREObject call(FREContext context, String name, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		FREObject returned = context.getFunctions().get(name).call(context, objects);
		// The loop runs until no activity is waiting to start, so activities that a started
		// activity asks for are run too.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			Activity activity = start(next);
			ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
			if (request != null) {
				// The screen that the intent sender opened answers the activity that asked for it
				Activity screen = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
				shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
						shadowOf(screen).getResultIntent());
				// Runs what the result posted to the main thread, such as status events, before
				// the next activity is looked for.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return returned;
	}

	static Activity start(Intent intent) throws Exception {
		// The intent must name its component, since the class is loaded from that name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Robolectric posts service connections to the main looper; idling runs them before the
		// caller looks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The status events dispatched to the context, each as "CODE payload". */
	static List<String> events(FREContext context) {
		List<String> events = new ArrayList<String>();
		for (String[] event : context.events) {
			events.add(event[0] + " " + event[1]);
		}
		return events;
	}

	@Test
	public void run() throws Exception {
		attachPlay();
		FREContext context = load();
		String name = System.getProperty("call");
		String arg = System.getProperty("arg");
		// -Darg is optional and gives at most one argument.
		FREObject returned = arg == null ? call(context, name) : call(context, name, arg);
		System.out.println(name + " returned: " + (returned == null ? null : returned.getAsString()));
		for (String event : events(context)) {
			System.out.println("status event: " + event);
		}
	}
}
