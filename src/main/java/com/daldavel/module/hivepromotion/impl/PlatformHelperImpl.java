package com.daldavel.module.hivepromotion.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.PlatformHelper.PlatformHelperListener;
import com.daldavel.module.hivepromotion.base.Logger;

import java.io.File;
import java.util.ArrayList;

public class PlatformHelperImpl {
	private static final PlatformHelperImpl platformHelperImpl = new PlatformHelperImpl();

	public static PlatformHelperImpl getInstance() {
		return platformHelperImpl;
	}

	public void shareText(String shareMessage, PlatformHelperListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		share(intent, listener);
	}

	public void shareMedia(String[] imagePath, String shareMessage, PlatformHelperListener listener) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		if (imagePath != null) {
			for (String path : imagePath) {
				images.add(uriFor(new File(path)));
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		share(intent, listener);
	}

	// from Android 7 on, a file:// address may not leave the app: the app's FileProvider hands the file on
	private Uri uriFor(File file) {
		Context context = Configuration.getContext();
		if (Build.VERSION.SDK_INT >= 24 && context != null) {
			try {
				return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
			} catch (IllegalArgumentException e) {
				Logger.w("PlatformHelper", "not in the provider's paths : " + e);
			}
		}
		return Uri.fromFile(file);
	}

	private void share(Intent intent, PlatformHelperListener listener) {
		boolean shared = false;
		Activity activity = Configuration.getActivity();
		if (activity != null) {
			try {
				activity.startActivity(Intent.createChooser(intent, null));
				shared = true;
			} catch (Exception e) {
				Logger.w("PlatformHelper", "share failed : " + e);
			}
		}
		if (listener != null) {
			listener.onShare(shared);
		}
	}
}
