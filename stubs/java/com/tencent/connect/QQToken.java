// Stand-in for Tencent's QQ SDK, which no registry serves: the signed-in QQ user's open id.
package com.tencent.connect;

public class QQToken
{
	private final String openId;

	public QQToken(String openId)
	{
		this.openId = openId;
	}

	public String getOpenId()
	{
		return openId;
	}
}
