package com.daldavel.module.hiveiap.helper;

/**
 * 이미지 로딩이 완료되거나 실패하면 호출되는 리스너
 */
public interface HiveImageLoadingListener {

	/**
	 * bytes is never null when a worker calls this.
	 */
	void onLoadingComplete(String url, byte[] bytes);

	/**
	 * For an empty URL this runs at once on the caller's thread.
	 */
	void onLoadingFailed(String url, String failReason);

}
