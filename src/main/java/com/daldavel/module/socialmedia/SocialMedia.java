/*
 * Wraps one social-network backend, picked by an integer target and built by reflection, and
 * forwards login, messaging, image and story calls to it. Callers construct with a callback or a
 * surface wrapper, then call initialize before anything else; until it succeeds, every forwarding
 * method returns early, with a toast when logging is on. destroy and uninitialize clear the
 * initialized flag so initialize can run again. Activity lifecycle events reach the backend
 * whenever one exists, whether or not the flag is set.
 */
package com.daldavel.module.socialmedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.lang.reflect.Constructor;

import com.daldavel.module.manager.AppStateAdapter;
import com.daldavel.module.manager.Modulable;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.daldavel.module.view.SurfaceViewWrapper;

public class SocialMedia extends AppStateAdapter implements Modulable {

	public static String Version = "1.3.0";
	protected DefaultMedia socialMedia = null;
	/**
	 * Static and reassigned by every constructor, so all instances share the logger made by the
	 * most recent one.
	 */
	protected static Logger logger;
	protected SocialMediaCallback socialMediaCallback = null;
	protected Activity activity = null;
	protected SurfaceViewWrapper surfaceViewWrapper = null;
	/**
	 * Static, so the id set through setAppIdForIdentity is shared by every instance.
	 */
	protected static String c2sAppId;
    
    public static final int SocialMedia_PNG = 2;
	public static final int SocialMedia_JPEG = 1;
	@Deprecated
    public static final int SocialMedia_ARGB = 4;
    public static final int SocialMedia_RGBA = 3;
	/**
	 * Target codes; they match the cases 1 to 3 in getMediaName and getMediaClassName.
	 */
	public static final int Kakao = 1;
	@Deprecated
	public static final int Facebook = 2;
	@Deprecated
	public static final int GooglePlus = 3;

    public SocialMedia(Activity activity, SocialMediaCallback callback){
        this(activity, callback, null);
    }

    public SocialMedia(Activity activity, SurfaceViewWrapper surfaceViewWrapper){
    	this(activity, null, surfaceViewWrapper);
    }
	
    /**
     * The public constructors each pass exactly one of callback or wrapper, leaving the other
     * null. Native setup runs only with a wrapper, and destroy calls jniUninitialize under the
     * same condition.
     */
    private SocialMedia(Activity activity, SocialMediaCallback callback,
			SurfaceViewWrapper surfaceViewWrapper) {
		logger = LoggerGroup.createLogger("SocialMedia");
		this.activity = activity;
        this.socialMediaCallback = callback;
		this.surfaceViewWrapper = surfaceViewWrapper;
		
		// jni initialized.
		if(this.surfaceViewWrapper != null) {
			jniInitialize(this);
		}
	}

	/**
	 * True only after a backend object was constructed; initializedTarget records which target,
	 * for the log prefix and for destroy.
	 */
	private boolean isInitialized = false; 
	private int initializedTarget = 0;
	public boolean initialize(int target, String clientID, String clientSecret, String appID) {
		// postImageType defaults to 0 here.
		return initialize(target, 0, clientID, clientSecret, appID);
	}
	public boolean initialize(int target, int postImageType, String clientID, String clientSecret, String appID) {
        // A second call while initialized is refused with false and leaves the current backend in
        // place.
        if(isInitialized){
        	if (logger.isLogged()) {
        		activity.runOnUiThread(new Runnable() {
		            public void run() {
	                	Toast.makeText(activity, "Is Initialized. Uninitialize first.", Toast.LENGTH_SHORT).show();
	                }
	            });
        	}
        	return false;
        }else {
        	// An unknown target gives a null class name; Class.forName(null) throws a
        	// NullPointerException, which getMediaClass catches and turns into null.
        	socialMedia = getMediaClass(getMediaClassName(target), activity, getMediaName(target)); 
        	if(socialMedia != null) {
        		isInitialized = true;
        		initializedTarget = target;
        	}else {
        		isInitialized = false;
        	}
		}
		
        // isInitialized is already true at this point, so it stays true even if the backend's own
        // initialize returns false; uninitialize is then needed before trying again.
        if(socialMedia != null){
			socialMedia.setCallbackParams(socialMediaCallback, surfaceViewWrapper, postImageType);
			{
				// For target 1 this logs "SocialMedia Module, KakaoManager v1.3.0".
				String logprefix = "SocialMedia Module, "+getMediaName(initializedTarget);
				DefaultMedia.LogI(logprefix + " v" + getVersion());
			}
			return socialMedia.initialize(clientID, clientSecret, appID);
		}else {
			if (logger.isLogged()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Invalied Select Social Media.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return false;
		}
	}

	public void login() {
		if(!isInitialized()){
			return;
		}
    	socialMedia.login();
	}

	public void logout() {
		if(!isInitialized()){
			return;
		}
    	socialMedia.logout();
	}

	public void unregister() {
		if(!isInitialized()){
			return;
		}
    	socialMedia.unregister();
	}

	public void localUser() {
		if(!isInitialized()){
			return;
		}
    	socialMedia.localUser();
	}

	public void friends() {
		if(!isInitialized()){
			return;
		}
    	socialMedia.friends();
	}

	public void sendMessage(String clientUser, String linkLabel, String data) {
		if(!isInitialized()){
			return;
		}
    	socialMedia.sendMessage(clientUser, linkLabel, data);
	}

	public void sendLinkMessage(String url, String text, Bitmap bitmap,
			String linkLabel, String linkUrl) 
	{
		if(!isInitialized()){
			return;
		}
		// The Bitmap form sends null bytes and zero type and size; the byte-array form below sends
		// a null Bitmap instead.
		socialMedia.sendLinkMessage(url, text, bitmap, null, 0, 0, 0, linkLabel, linkUrl);
	}

	public void sendLinkMessage(String url, String text, byte[] imgData, int imgType, int w, int h, 
			String linkLabel, String linkUrl) 
	{
		if(!isInitialized()){
			return;
		}
    	socialMedia.sendLinkMessage(url, text, null, imgData, imgType, w, h, linkLabel, linkUrl);
	}

	public void guestLogin(){
		if(!isInitialized()){
			return;
		}
		socialMedia.guestLogin();
    }

    public void oldUser(){
		if(!isInitialized()){
			return;
		}
    	socialMedia.oldUser();
    }

    public String getAccessToken(){
		if(!isInitialized()){
			return null;
		}
		return socialMedia.getAccessToken();
    }
	
    public String getSDKVersion(){
		if(!isInitialized()){
			return null;
		}
		return socialMedia.SDKVersion;
    }

    public void uninitialize(){
		// destroy already clears the flag; nulling socialMedia also stops lifecycle events from
		// being forwarded.
		destroy();
		isInitialized = false;
		socialMedia = null;
    }
    
    public void getUserImgFromUrl(int type, String url, String userId, int imgType, int dstSize, int quality){
    	// No listener is passed in this form.
    	getUserImgFromUrl(type, url, userId, 
    			imgType, null, dstSize, quality);
	}
    
    public void getUserImgFromUrl(String url, String userId, ImageFromUrlListner l){
    	// Uses GooglePlus as the type, with imgType, size and quality all 0.
    	getUserImgFromUrl(GooglePlus, url, userId, 
    			0, l, 0, 0);
    }
    
    public void getUserImgFromUrl(String url, String userId, ImageFromUrlListner listener, int dstSize, int quality){
    	getUserImgFromUrl(GooglePlus, url, userId, 0, listener, dstSize, quality);
	}
    
    private void getUserImgFromUrl(int type, String url, String userId, int imgType, ImageFromUrlListner listener, int size, int quality){
    	// Reads the field directly, so an uninitialized call returns silently without the toast
    	// that isInitialized() shows.
    	if(!isInitialized){
			return;
		}
    	socialMedia.getUserImgFromUrl(type, url, userId, 
    			imgType, listener, size, quality);
	}
    
	public void postStory(byte[] data, int image_type, int image_quality){
		postStory(null, data, image_type, image_quality, null);
    }
    
	public void postStory(byte[] data, int image_type, int image_quality, String text){
		postStory(null, data, image_type, image_quality, text);
	}
	
	public void postStory(Bitmap bmp){
		postStory(bmp, null, 0, 0, null);
    }
    
	public void postStory(Bitmap bmp, String text){
		postStory(bmp, null, 0, 0, text);
	}
	
	private void postStory(Bitmap bmp, byte[] data, int image_type, int image_quality, String text){
    	if(!isInitialized){
			return;
		}
    	socialMedia.postStory(bmp, data, image_type, image_quality, text);
	}
    
    @Deprecated
    public void sendPaymentInfo(String orderId, float totalCost, String currency){
        if(!isInitialized()){
			return;
		}
    	socialMedia.sendPaymentInfo(orderId, totalCost, currency);
    }
    
    @Deprecated
    public void checkBanner(){
    	if(!isInitialized){
			return;
		}
    	socialMedia.checkBanner();
	}
    
    @Deprecated
    public boolean clickBanner(String bannerID){
    	if(!isInitialized){
			return false;
		}
    	return socialMedia.clickBanner(bannerID);
	}
    
    @Deprecated
    public boolean canGiveItem(){
    	if(!isInitialized){
			return false;
		}
    	return socialMedia.canGiveItem();
    }

	/**
	 * Toast must run on the UI thread, so it is posted through runOnUiThread, and only while
	 * logging is enabled.
	 */
	private boolean isInitialized(){
		if(isInitialized)
			return true;
		else {
			if (logger.isLogged()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Is not Initialized.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return false;
		}
	}
	
	/**
	 * The name becomes the backend constructor's second argument and part of the log prefix; an
	 * unknown target gives null.
	 */
	private String getMediaName(int target) {
		switch(target) {
		case 1 : return "KakaoManager";
		case 2 : return "FacebookManager";
		case 3 : return "GooglePlusManager";
		}
		return null;
	}

	private String getMediaClassName(int target) {
		switch(target) {
		case 1 : return "com.daldavel.module.socialmedia.kakao.KakaoManager";
		case 2 : return "com.daldavel.module.socialmedia.facebook.FacebookManager";
		case 3 : return "com.daldavel.module.socialmedia.googleplus.GooglePlusManager";
		}
		return null;
	}

	/**
	 * The backend class must have a public constructor taking (Activity, String) and must be a
	 * DefaultMedia. A missing class, missing constructor, failed construction or failed cast is
	 * caught, printed, and gives null.
	 */
	private DefaultMedia getMediaClass(String sClassName, Activity activity, String ligName) {
		Class<?> dynamicClass;
		try {
			dynamicClass = Class.forName(sClassName);
			Constructor<?> dynamicConstructor = dynamicClass.getConstructor(new Class[] { Activity.class, String.class });
			Object dynamicObject = dynamicConstructor.newInstance(new Object[] { activity, ligName });
			return (DefaultMedia) dynamicObject;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	@Override
	public void onActivityResumed() {
		// Checks only for an instance, so events still reach a backend after destroy as long as
		// uninitialize has not cleared it.
		if(socialMedia != null){
			socialMedia.onActivityResumed();
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(socialMedia != null){
			socialMedia.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getName() {
		return "SocialMedia";
	}

	@Override
	public String[] getPermission() {
		// INTERNET is the only permission declared.
		String[] s = { android.Manifest.permission.INTERNET, };
		return s;
	}

	@Override
	public String getVersion() {
		return Version;
	}

	@Override
	public void setAppIdForIdentity(String appId) {
		c2sAppId = appId;
	}

	@Override
	public void setLogged(boolean enable) {
		logger.setLogged(enable);
		// The confirming toast appears only when logging is being turned on.
		if (logger.isLogged()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "SocialMedia Log is Active.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public native static void jniInitialize(SocialMedia socialMedia);

	public native static void jniResultPostSocialMedia(int actionType, int subApiID, int resultCode, String msg, Object data1, Object data2, Object data3);

	public native static void jniResultPostImageFromUrl(String url, int err, byte[] data, int size, int quality, int imageType);

	public native static void jniUninitialize();

	@Override
	public void destroy() {
		// Only the Kakao backend gets its destroy call, and native teardown runs only when the
		// surface wrapper exists; the flag is cleared even when nothing was initialized.
		if(isInitialized){
			if(initializedTarget == Kakao){
				if(socialMedia != null)
					socialMedia.destroy();
			}
			if(surfaceViewWrapper != null){
				jniUninitialize();
			}
		}
		isInitialized = false;
	}
}
