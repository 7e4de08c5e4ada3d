// Stand-in for the Adobe AIR runtime's Java API, which no registry serves: the members this extension calls,
// plus setActivity and events, through which a host attaches the app's Activity and reads the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	/** Each status event dispatched so far, as {code, level}, in order. */
	public final List<String[]> events = new ArrayList<String[]>();

	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Only appends to events; AIR dispatches to ActionScript.
		events.add(new String[] { code, level });
	}
}
