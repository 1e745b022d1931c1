package com.daldavel.peppermint;

import android.os.Looper;

import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A callback that keeps its replies; next() waits for one, running the main looper meanwhile. */
class Replies implements PeppermintCallback
{
	private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<JSONObject>();

	public void run(JSONObject json)
	{
		replies.add(json);
	}

	JSONObject next() throws InterruptedException
	{
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			JSONObject json = replies.poll(20, TimeUnit.MILLISECONDS);
			if (json != null)
				return json;
		}
		assertNotNull("no reply", null);
		return null;
	}
}
