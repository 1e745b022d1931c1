// Stand-in for KT's olleh market list of the player's items (see KTInAppActivity).
package com.kt.olleh.inapp.net;

import java.util.Vector;

public class ResDIListExpand extends Response
{
	private final Vector<ResDIListExpandRecord> records = new Vector<ResDIListExpandRecord>();

	public Vector<ResDIListExpandRecord> getRecord()
	{
		return records;
	}
}
