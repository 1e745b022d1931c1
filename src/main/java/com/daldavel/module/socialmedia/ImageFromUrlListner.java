package com.daldavel.module.socialmedia;

import android.graphics.Bitmap;

public interface ImageFromUrlListner {
	void onImageFromUrl(String uid, Bitmap bitmap);
}
