// Stand-in for SK planet's IAP SDK (T store / ONE store), which can't be had here: how a request
// may show the store's UI.
package com.skplanet.dodo;

public enum ProcessType
{
	FOREGROUND_IF_NEEDED, BACKGROUND_ONLY
}
