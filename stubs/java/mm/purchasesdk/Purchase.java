// Stand-in for China Mobile MM's purchase SDK: initializes (100) once the app's id and key are set,
// and no order is paid: an order ends with code 401 (cancelled by the player).
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase
{
	private static final Purchase instance = new Purchase();
	private String appId, appKey;

	public static Purchase getInstance()
	{
		return instance;
	}

	public String getSDKVersion(Context context)
	{
		return "stand-in";
	}

	public void setAppInfo(String appId, String appKey)
	{
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTimeout(int connect, int read)
	{
	}

	public void init(Context context, OnPurchaseListener listener)
	{
		listener.onInitFinish(appId != null && appKey != null ? 100 : 231);
	}

	public void order(Context context, String pid, OnPurchaseListener listener)
	{
		order(context, pid, 1, listener);
	}

	public void order(Context context, String pid, int quantity, OnPurchaseListener listener)
	{
		listener.onBillingFinish(401, new HashMap<String, String>());
	}

	public static String getReason(int code)
	{
		return code == 100 ? "init ok" : code == 231 ? "no app info" : code == 401 ? "cancelled" : "error " + code;
	}

	public static String getDescription(int code)
	{
		return getReason(code) + " (" + code + ")";
	}
}
