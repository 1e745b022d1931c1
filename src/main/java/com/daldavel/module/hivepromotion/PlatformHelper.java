package com.daldavel.module.hivepromotion;

import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.impl.PlatformHelperImpl;

/**
 * 각 Marketing Module은 PlatformHelper를 이용해서 share 기능을 이용할 수 있다.
 */
public class PlatformHelper
{
	/**
	 * share 결과를 가져오는 Callback
	 */
	public interface PlatformHelperListener
	{
		/**
		 * The result is delivered only through this callback, and it arrives as a boxed Boolean.
		 */
		void onShare(Boolean shareResult);
	}
	
	public static final String TAG = "PlatformHelper";
	
	/**
     * Text Share
     * @param share_message
     * @param listener
     */
    public static void shareText(String share_message, PlatformHelperListener listener)
    {
    	// The call and return logs wrap only the hand-off to PlatformHelperImpl. The share outcome
    	// is reported through the listener, not by this method.
    	Logger.apiCalledLog(TAG, "");
    	PlatformHelperImpl.getInstance().shareText(share_message, listener);
    	Logger.apiReturnLog(TAG, "");
    }
    
	/**
     * Media Share
     * @param image_path
     * @param share_message
     * @param listener
     */
    public static void shareMedia(String[] image_path, String share_message, PlatformHelperListener listener)
    {
    	// The image paths are passed through unchanged, and this method does not check the array.
    	Logger.apiCalledLog(TAG, "");
    	PlatformHelperImpl.getInstance().shareMedia(image_path, share_message, listener);
    	Logger.apiReturnLog(TAG, "");
    }
}
