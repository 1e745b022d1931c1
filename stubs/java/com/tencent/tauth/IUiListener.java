// Stand-in for Tencent's QQ SDK, which no registry serves: the listener of a QQ sign-in or query.
package com.tencent.tauth;

public interface IUiListener
{
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
