package com.daldavel.module.inapp;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the InAppCallback and LicenseCallback results, one line each ("BUY_FAILED pid c2s:1"). */
public class Results implements InAppCallback, LicenseCallback
{
	private final List<String> lines = new ArrayList<String>();

	private synchronized void add(String name, String pid, Object value)
	{
		String shown = value instanceof ErrorStateValue ? ((ErrorStateValue) value).errorCode + ":" + ((ErrorStateValue) value).errorValue
			: value instanceof String[] ? ((String[]) value)[0] + "/" + ((String[]) value)[1]
			: value instanceof Object[] ? "items " + ((Object[]) value).length : String.valueOf(value);
		lines.add(name + " " + pid + " " + shown);
		notifyAll();
	}

	/** Waits (running the main looper) until a result has come, and returns the first one not taken. */
	public String next() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (this) {
				if (!lines.isEmpty())
					return lines.remove(0);
				wait(50);
			}
		}
		return null;
	}

	/** Makes this the results' receiver of a store billing made without InApp. */
	public Results attach(DefaultBilling billing)
	{
		DefaultBilling.callback = this;
		return this;
	}

	public synchronized List<String> all() { return new ArrayList<String>(lines); }

	public void GET_ITEM_LIST(String p, int q, String u, String a, Object v) { add("GET_ITEM_LIST", p, v); }
	public void BUY_SUCCESS(String p, int q, String u, String a, Object v) { add("BUY_SUCCESS", p, v); }
	public void BUY_FAILED(String p, int q, String u, String a, Object v) { add("BUY_FAILED", p, v); }
	public void BUY_CANCELED(String p, int q, String u, String a, Object v) { add("BUY_CANCELED", p, v); }
	public void RESTORE_SUCCESS(String p, int q, String u, String a, Object v) { add("RESTORE_SUCCESS", p, v); }
	public void RESTORE_FAILED(String p, int q, String u, String a, Object v) { add("RESTORE_FAILED", p, v); }
	public void PURCHASE_UPDATED(String p, int q, String u, String a, Object v) { add("PURCHASE_UPDATED", p, v); }
	public void AUTHORIZE_LICENSE_SUCCESS(Object v) { add("LICENSE_SUCCESS", "-", v); }
	public void AUTHORIZE_LICENSE_FAILED(Object v) { add("LICENSE_FAILED", "-", v); }
}
