package com.daldavel.peppermint.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// The Hub's web pages: made in code or from a layout
public class PeppermintWebView extends WebView {
	public PeppermintWebView(Context context) {
		super(context);
	}

	public PeppermintWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
