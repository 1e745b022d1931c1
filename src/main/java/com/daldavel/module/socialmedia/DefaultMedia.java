/*
 * An abstract base for social-media providers: subclasses implement login, user, friend and
 * messaging calls, and report each outcome through resultPostSocialMedia. When setCallbackParams
 * has supplied a nonzero callbackRef and a SurfaceViewWrapper, results are queued onto that
 * wrapper's event queue and sent to the native side through SocialMedia. Otherwise they go to the
 * Java SocialMediaCallback. Image helpers download bytes over HTTP, and resultPostImageFromUrl
 * turns the decoded bitmap into JPEG, PNG, RGBA or raw pixel bytes before routing it the same way.
 * PropertyUtil keeps key/value pairs in a properties file in the app's files directory.
 */
package com.daldavel.module.socialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.daldavel.module.view.SurfaceViewWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Properties;

public abstract class DefaultMedia {
	protected String SDKVersion = "";	
	protected Activity activity = null;
	protected SocialMediaCallback socialMediaCallback;
	/**
	 * Static, so each constructor call replaces it for every instance, for LogI, and for the
	 * PropertyUtil file name.
	 */
	protected static String LOG_TAG = "SocialMedia";
	public static String postMsg;
	protected PropertyUtil propertyUtil = null;
	
	protected SurfaceViewWrapper surfaceViewWrapper;
	/**
	 * Zero means there is no native target, so results go to the Java callbacks instead.
	 */
	protected int callbackRef = 0;

	public DefaultMedia(Activity activity, String LOG_TAG) {
		super();
		this.activity = activity;
		DefaultMedia.LOG_TAG = LOG_TAG;
	}

	protected abstract boolean initialize(String apiKey,String userID, String filePath);
	protected abstract void uninitialize();


	/* login process */
	protected abstract void login();
	protected abstract void logout();
	protected abstract void unregister();
	protected abstract String getAccessToken();

	protected abstract void localUser();
	protected abstract void friends();

	/* SNS Activity */
	protected abstract void sendMessage(String to, String title, String message);
	protected abstract void sendLinkMessage(String title, String message, Bitmap icon, byte[] imgData
												, int imgSize, int imgWidth, int imgHeight
												, String url, String linkName);
	protected void postStory(Bitmap bitmap, byte[] imgBuf, int width, int height, String SessionKey) {}

	protected abstract void guestLogin();
	protected abstract void oldUser();

	/**
	 * The native side receives ordinal(), so inserting or reordering constants changes the numbers
	 * it sees.
	 */
	protected enum SocialMediaListnerType {
		LOGIN,
		LOGOUT,
		UNREGISTER,
		LOCALUSER,
		FRIENDS,
		SENDMESSAGE,

		GUESTLOGIN,
		OLDUSER,
		POSTSTORY,
		SENDPAYMENTINFO,
		CHECKBANNER,
		
		SENDLINKMESSAGE,
		
		ONRESUME,
		ONACTIVITYRESULT,
	}

	/**
	 * Call this before any result is posted, because the Java dispatch path calls
	 * socialMediaCallback without a null check.
	 */
	protected void setCallbackParams(SocialMediaCallback socialMediaCallback, SurfaceViewWrapper surfaceViewWrapper, int callbackRef) {
		this.socialMediaCallback = socialMediaCallback;
		this.surfaceViewWrapper = surfaceViewWrapper;
		this.callbackRef = callbackRef;
	}
	
	protected void resultPostSocialMedia(SocialMediaListnerType listnerType, final int status,
											final String message, final Object originalData, final Object data, final Object etc) {
		LogI("resultPostSocialMedia : " + listnerType + ", status : " + status + ", message : " + message);
		LogI("json : " + (originalData != null ? originalData.toString() : null));
		// The native path needs both a nonzero callbackRef and a wrapper. A null message becomes
		// "" and originalData is sent as its toString() or null.
		if (callbackRef != 0 && surfaceViewWrapper != null) {
			surfaceViewWrapper.queueEvent(new Runnable() {
				@Override
				public void run() {
					SocialMedia.jniResultPostSocialMedia(callbackRef, listnerType.ordinal(), status, message != null ? message : "", originalData != null ? originalData.toString() : null, data, etc);
				}
			});
		} else {
			// GUESTLOGIN, OLDUSER, ONRESUME and ONACTIVITYRESULT reach the default case and
			// produce no Java callback. Only LOCALUSER and FRIENDS pass the data argument.
			switch(listnerType) {
			case LOGIN:
				socialMediaCallback.onLogin(status, message, originalData, etc);
				break;
			case LOGOUT:
				socialMediaCallback.onLogout(status, message, originalData, etc);
				break;
			case UNREGISTER:
				socialMediaCallback.onUnregister(status, message, originalData, etc);
				break;
			case LOCALUSER:
				socialMediaCallback.onLocalUser(status, message, originalData, data, etc);
				break;
			case FRIENDS:
				socialMediaCallback.onFriends(status, message, originalData, data, etc);
				break;
			case SENDMESSAGE:
				socialMediaCallback.onSendMessage(status, message, originalData, etc);
				break;
			case POSTSTORY:
				socialMediaCallback.onPostStory(status, message, originalData, etc);
				break;
			case SENDPAYMENTINFO:
				socialMediaCallback.onSendPaymentInfo(status, message, originalData, etc);
				break;
			case CHECKBANNER:
				socialMediaCallback.onCheckBanner(status, message, originalData, etc);
				break;
			case SENDLINKMESSAGE:
				socialMediaCallback.onSendLinkMessage(status, message, originalData, etc);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * No-op by default; subclasses that fetch user images override it.
	 */
	protected void getUserImgFromUrl(final int id, final String userID, final String url, int callbackRef, ImageFromUrlListner imageFromUrlListner, int decodeWidth, int decodeHeight) {}
	/**
	 * resultHash selects the output format from the table below. decodeWidth and decodeHeight
	 * rescale the image only when both are positive. data being null or undecodable yields null
	 * bytes and zero sizes.
	 */
	protected void resultPostImageFromUrl(int resultHash, String uid, byte[] data, int callbackRef, ImageFromUrlListner imageFromUrlListner, int decodeWidth, int decodeHeight) {
		LogI("resultPostImageFromUrl");
		byte[] imgData = null;
		int imgSize = 0;
		int imgWidth = 0;
		int imgHeight = 0;
		if (data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && decodeWidth > 0 && decodeHeight > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, decodeWidth, decodeHeight, true);
			}
			// 1: JPEG, 2: PNG, 3: RGBA pixels, 4: raw bitmap pixels
			switch (bitmap != null ? resultHash : 0) {
			case 1:
				ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegByteArrayOutputStream);
				imgData = jpegByteArrayOutputStream.toByteArray();
				imgSize = jpegByteArrayOutputStream.size();
				imgWidth = bitmap.getWidth();
				imgHeight = bitmap.getHeight();
				break;
			case 2:
				ByteArrayOutputStream pngByteArrayOutputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngByteArrayOutputStream);
				imgData = pngByteArrayOutputStream.toByteArray();
				imgSize = pngByteArrayOutputStream.size();
				imgWidth = bitmap.getWidth();
				imgHeight = bitmap.getHeight();
				break;
			case 3:
				Bitmap argbic2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(argbic2);
				c.drawBitmap(bitmap, 0, 0, null);
				// The byte count is row stride times height. For example, a 10x5 ARGB_8888 bitmap
				// with 40-byte rows gives 200 bytes.
				imgSize = argbic2.getRowBytes() * argbic2.getHeight();
				imgWidth = argbic2.getWidth();
				imgHeight = argbic2.getHeight();
				ByteBuffer bb1 = ByteBuffer.allocate(imgSize);
				// Big-endian order makes each int land in memory as its high byte first, so the
				// rotated value below comes out as R, G, B, A bytes.
				bb1.order(ByteOrder.BIG_ENDIAN);
				IntBuffer pixels1 = bb1.asIntBuffer();
				int[] colorValues = new int[imgWidth * imgHeight];
				argbic2.getPixels(colorValues, 0, imgWidth, 0, 0, imgWidth, imgHeight);
				// ARGB -> RGBA
				for (int i = 0; i < colorValues.length; i++) {
					// Example: opaque 0xFF112233 shifted left by 8 is 0x11223300; OR 0xFF gives
					// 0x112233FF, stored as bytes 11 22 33 FF.
					pixels1.put((colorValues[i] << 8) | (colorValues[i] >>> 24));
				}
				imgData = bb1.array();
				break;
			case 4:
				Bitmap argbic = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c2 = new Canvas(argbic);
				c2.drawBitmap(bitmap, 0, 0, null);
				imgSize = argbic.getRowBytes() * argbic.getHeight();
				imgWidth = argbic.getWidth();
				imgHeight = argbic.getHeight();
				ByteBuffer b = ByteBuffer.allocate(imgSize);
				// Copies pixels in the bitmap's own in-memory layout without the channel rotation
				// used in case 3.
				argbic.copyPixelsToBuffer(b);
				imgData = b.array();
			default :
				break;
			}

			if (imgData == null) {
				LogI("imgByteData is null");
			}
			LogI("imgSize : " + imgSize);
			LogI("imgWidth : " + imgWidth);
			LogI("imgHeight : " + imgHeight);
			// The final copies let the anonymous Runnable capture values that were assigned inside
			// the switch.
			if (callbackRef != 0 && surfaceViewWrapper != null) {
				final byte[] retImgByteData = imgData;
				final int retImgSize = imgSize;
				final int retImgWidth = imgWidth;
				final int retImgHeight = imgHeight;
				surfaceViewWrapper.queueEvent(new Runnable() {
					@Override
					public void run() {
						SocialMedia.jniResultPostImageFromUrl(uid, callbackRef, retImgByteData, retImgSize, retImgWidth, retImgHeight);
					}
				});
			} else {
				if (imageFromUrlListner != null) {
					LogI("call listner");
					// The Java listener gets the decoded, possibly scaled Bitmap rather than the
					// encoded bytes, even when resultHash is not 1 to 4.
					imageFromUrlListner.onImageFromUrl(uid, bitmap);
				}
			}
		} else {
			LogI("imgData is null");
			if (callbackRef != 0 && surfaceViewWrapper != null) {
				surfaceViewWrapper.queueEvent(new Runnable() {
					@Override
					public void run() {
						SocialMedia.jniResultPostImageFromUrl(uid, callbackRef, null, 0, 0, 0);
					}
				});
			} else {
				if (imageFromUrlListner != null) {
					imageFromUrlListner.onImageFromUrl(uid, null);
				}
			}
		}
	}

	/**
	 * Returns null for an empty URL or on any exception during connect or decode.
	 */
	protected static Bitmap getDataFromUrl(String url) {		
        if(TextUtils.isEmpty(url)) return null;
        try {
            return BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
        } catch (Exception e) { }
        return null;
    }
    
    /**
     * Reads the whole response body into memory. Returns null for an empty URL or on any failure,
     * because byteData is assigned only after the read loop finishes.
     */
    protected byte[] getByteFromUrl(String url) {
    	LogI("getByteFromUrl");
		if (TextUtils.isEmpty(url)) {
            LogI("url is Empty");
            return null;
        }

    	byte[] byteData = null;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = null;
        HttpURLConnection conn = null;
        byte[] bt = new byte[8096];
        int size = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            is = conn.getInputStream();
            // Reads in 8096-byte chunks; the loop ends when read returns 0 or -1.
            while ((size = is.read(bt)) > 0) {
                bos.write(bt, 0, size);
            }
            byteData = bos.toByteArray();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // Each resource is closed in its own try, so a failure closing one does not stop the
            // others from closing.
            if (is != null) {
                try {
                	is.close();
                } catch (IOException e) { }
            }
            if (bos != null) {
                try {
                	bos.close();
                } catch (IOException e) { }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) { }
            }
        }
        return byteData;
    }

	@Deprecated
	protected boolean canGiveItem() { return false; }
	@Deprecated
	protected boolean clickBanner(String str) { return false; }
	@Deprecated
	protected void sendPaymentInfo(String productID, float price, String currency) {}
	@Deprecated
	protected void checkBanner() {}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	protected void onActivityResumed() {}

	protected void destroy() {}

	/**
	 * A process-wide singleton whose state is held in static fields, so every caller shares one
	 * file and one Properties table.
	 */
	protected static class PropertyUtil {
		/**
		 * Computed from LOG_TAG when the single instance is built, so later LOG_TAG changes do not
		 * move the file.
		 */
		private final String PROPERTIY_FILE = "/" + LOG_TAG + ".properties";
		private static File m_profile;
		private static Properties m_pros;
		private static PropertyUtil m_propertyUtil = null;
		private static Context context;

		private PropertyUtil() {
			m_profile = new File(context.getFilesDir().getPath() + PROPERTIY_FILE);
			LogI("m_profile Path : " + context.getFilesDir().getPath() + PROPERTIY_FILE);
			m_pros = new Properties();
			try {
				// Creates the directory and an empty file up front, so loadProperty can open the
				// file on first use.
				if(!m_profile.getParentFile().exists())
					m_profile.getParentFile().mkdir();

				if(!m_profile.exists())
					m_profile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				LogI("Property File Load Failed -> " + e.getMessage());
			}
		}

		/**
		 * The context is replaced on every call, but only the first call builds the instance and
		 * fixes the file path.
		 */
		public static synchronized PropertyUtil getInstance(Context Context) {
			context = Context;
			if(m_propertyUtil == null) {	
				m_propertyUtil = new PropertyUtil();
			}
			return m_propertyUtil;
		} 

		/**
		 * Merges the file into the in-memory table: keys in the file overwrite existing entries
		 * and other entries stay. Call it before getProperty to see stored values.
		 */
		public synchronized void loadProperty() {
			FileInputStream in = null;
			try {
				in = new FileInputStream(m_profile);
				m_pros.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public String getProperty(String key) {
			return m_pros.getProperty(key);
		}

		/**
		 * Changes only memory; storeProperty must be called to persist the value.
		 */
		public synchronized void setProperty(String key, String value) {
			m_pros.setProperty(key, value);
		}

		public void clearProperty() {
			m_pros.clear();
		}

		public Enumeration<Object> keysProperty() {
			return m_pros.keys();
		}

		/**
		 * Rewrites the whole file from the in-memory table, using Message as the header comment.
		 */
		public synchronized void storeProperty(String Message) {
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(m_profile);
				m_pros.store(out, Message);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Removes the file only; the in-memory table keeps its entries until clearProperty is
		 * called.
		 */
		public void deleteFile() {
			m_profile.delete();
		}
	}
	
	/**
	 * Prefixes the current static LOG_TAG and logs at verbose level through SocialMedia.logger.
	 */
	protected static void LogI(String message) {
		SocialMedia.logger.v(new StringBuffer().append(LOG_TAG).append(" : ").append(message).toString());
	}
}
