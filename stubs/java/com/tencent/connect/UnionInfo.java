// Stand-in for Tencent's QQ SDK, which no registry serves: the union id query of a signed-in QQ user.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo
{
	private final QQToken token;

	public UnionInfo(Context context, QQToken token)
	{
		this.token = token;
	}

	/** The union id is the same for one QQ user across an app maker's apps: here it is made from the open id. */
	public void getUnionId(IUiListener listener)
	{
		if (token.getOpenId() == null) {
			listener.onError(new UiError(-1, "not signed in"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("unionid", "union-" + token.getOpenId()));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.toString()));
		}
	}
}
