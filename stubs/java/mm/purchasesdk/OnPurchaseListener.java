// Stand-in for China Mobile MM's purchase SDK results (see Purchase).
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener
{
	void onInitFinish(int code);
	void onBeforeDownload();
	void onAfterDownload();
	void onBeforeApply();
	void onAfterApply();
	void onUnsubscribeFinish(int code);
	void onQueryFinish(int code, HashMap payload);
	void onBillingFinish(int code, HashMap payload);
}
