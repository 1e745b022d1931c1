/*
 * Caches images in memory keyed by URL, saves them to a private file with Java serialization, and
 * hands each image to native code on the GL thread. An image may be rescaled first, and it is
 * always sent as PNG. The constructor loads the file. getImageFromUrl reads the map and starts a
 * thread that uses the cached bytes or downloads new ones. It posts the result, and after a
 * successful download it stores the raw bytes and rewrites the whole file. Lock-holding methods
 * synchronize on the instance, guarding imgMap and callbackRef.
 */
package com.daldavel.actionpuzzletown.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AGImageCache {
	final String filename = "imgMap.dat";

	Activity activity;

	/**
	 * Set by postResult and read by resultPostImageFromUrl under the same lock; 0 means nothing is
	 * delivered.
	 */
	long  callbackRef;
	GLSurfaceView gLSurfaceView;

	//! Map for saving image data.
	Map<String,byte[]> imgMap;

	//! Constructor
	public AGImageCache(Activity activity, GLSurfaceView gLSurfaceView) {
		this.activity = activity;
		this.gLSurfaceView = gLSurfaceView;
		this.callbackRef = 0;
		// Starts empty so a missing or unreadable file leaves an empty cache.
		imgMap = new HashMap<String,byte[]>();
		loadingFriendsData();
	}

	/*! Download image from URL.
	 * @param url : Url of image.
	 * @param callbackRef : native callback reference passed back when the image is ready.
	 */
	public void getImageFromUrl(final String url, final long callbackRef,
			final int width, final int height) {

		final byte [] originalData;
		synchronized (this) {
			// Read under the lock because worker threads add entries at the same time.
			originalData = imgMap.get(url);
		}

		new Thread() {
			@Override
			public void run() {
				if ( originalData != null ) {
					// The cache holds the original download, so scaling to width and height is
					// redone on every request.
					postResult(url, originalData, width, height, callbackRef);
				} else {
					try {
						byte[] data = getByteFromUrl(url);
						// The result is posted before caching; a null download is posted as a
						// failure and nothing is stored.
						postResult(url, data, width, height, callbackRef);
						if ( data != null ) {
							synchronized (AGImageCache.this) {
								imgMap.put(url, data);
							}
							// Each save writes the entire map, so its cost grows with every cached
							// image.
							savingFriendsData();
						}
					} catch ( Exception e ) {
						e.printStackTrace();
						postResult(url, null, width, height, callbackRef);
					}
				}
			}
		}.start();
	}

	private void postResult(String url, byte[] data, int width, int height, long ref) {
		synchronized (this) {
			// Setting the field and using it inside one lock keeps concurrent requests from
			// swapping each other's references.
			this.callbackRef = ref;
			resultPostImageFromUrl(url, data, width, height);
		}
	}

	private void resultPostImageFromUrl(final String url, final byte[] bImgData,
			final int width, final int height) {
		// A local copy, so the queued task keeps this request's reference after the field changes.
		final long callbackRef = this.callbackRef;
		if ( bImgData != null ) { 
			Bitmap bitmap = BitmapFactory.decodeByteArray(bImgData, 0, bImgData.length);

			byte[] retImgData;
			int retImgSize;
			int retImgWidth;
			int retImgHeight;

			// Scales only when both sizes are positive; 64 by 0 keeps the decoded size.
			if ( width>0 && height>0 ) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			retImgData    = baos.toByteArray();
			// Equals retImgData.length.
			retImgSize    = baos.size();
			retImgWidth   = bitmap.getWidth();
			retImgHeight  = bitmap.getHeight();

			Log.d("ImageCache", "create png stream");

			// The native call runs on the GL rendering thread through queueEvent; without a
			// reference or a view the result is dropped.
			if ( callbackRef != 0 && gLSurfaceView!=null ) {
				gLSurfaceView.queueEvent(new Runnable() {
					public void run() {
						Log.d("ImageCache", "call callback");
						jniResultPostImageFromUrl(url, callbackRef, retImgData, retImgSize, retImgWidth, retImgHeight);
					}
				});
			}
		}
		else {
			Log.d("ImageCache", "null png stream");
			if ( callbackRef != 0 && gLSurfaceView!=null ) {
				gLSurfaceView.queueEvent(new Runnable() {
					public void run() {
						Log.d("ImageCache", "call callback");
						// Null data with zero size and dimensions tells the native side the image
						// failed.
						jniResultPostImageFromUrl(url, callbackRef, null, 0 , 0 ,0);
					}
				});
			}
		}
	}

	public static native void jniResultPostImageFromUrl(String url, long callbackRef,
			byte[] imgData, int size, int width, int height);

	/*! Download image from url.
	 * @return downloaded image's data.
	 */
	private byte[] getByteFromUrl(String path) {
		// A null or empty path returns null without opening a connection.
		if (TextUtils.isEmpty(path)) return null;

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		HttpURLConnection conn = null;
		URL url = null;
		InputStream is = null;

		byte[] bar_data = new byte[8096];
		byte[] ret_data = null;
		try {
			// URL에 접속하여 데이터를 읽어온다.
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();

			is = conn.getInputStream();
			int byteRead = -1;
			// Copies the body in chunks of up to 8096 bytes until read returns -1.
			while ((byteRead = is.read(bar_data))> 0) {
				bs.write(bar_data, 0, byteRead);
			}
			ret_data = bs.toByteArray();

		} catch (Exception e) {
			// Network errors are printed and give null, which the worker posts as a failure.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) { }
			}
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException e) { }
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) { }
			}
		}

		return ret_data;
	}

	/*! Loading image data from file.
	 */
	private boolean loadingFriendsData() {
		synchronized (this) {
			ObjectInputStream ois = null;
			try {
				FileInputStream fis = activity.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				if ( imgMap==null ) {
					imgMap = new HashMap<String,byte[]>();
				}
				@SuppressWarnings("unchecked")
				HashMap<String,byte[]> map = (HashMap<String,byte[]>)ois.readObject();
				// The stored map replaces the in-memory one wholesale.
				imgMap = map;
				ois.close();
				Log.d("ImageCache", "loaded " + imgMap.size());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// A missing file, as on first run, ends here and leaves the map unchanged.
				return false;
			} finally {
				if(ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/*! Saving image data to file.
	 */
	boolean savingFriendsData() {
		synchronized (this) {
			ObjectOutputStream oos = null;
			try {
				// MODE_PRIVATE overwrites the previous file on each save.
				FileOutputStream fos = activity.openFileOutput(filename, Activity.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				// Writes the HashMap of String to byte[] as is, the type the loader casts back to.
				oos.writeObject(imgMap);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally  {
				if (oos != null) {
					try {
						oos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
