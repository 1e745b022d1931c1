// Stand-in for Tencent's QQ SDK, which no registry serves: the error a QQ call reports.
package com.tencent.tauth;

public class UiError
{
	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		return "UiError(" + errorCode + ", " + errorMessage + ")";
	}
}
