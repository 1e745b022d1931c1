/*
 * Defines what a social-media manager reports back, with one method per action carrying an integer
 * result, a message and loosely typed payload objects. User holds one person's profile fields, and
 * PostCallback bundles the outcome of a request.
 */
package com.daldavel.module.socialmedia;

import org.json.JSONObject;

public interface SocialMediaCallback {

	/**
	 * Plain data holder with public mutable fields and no validation.
	 */
	class User {
		public String user_id;
		public String nickname;
		public String profile_image_url;
		public String friend_nickname;
		public String hashed_talk_user_id;
		public boolean appFriend;
		public boolean message_blocked;
	}

	/**
	 * Outcome of one request: a success flag, the HTTP status, a separate Kakao status code and
	 * the JSON body. Fields are set only in the constructor and exposed through getters.
	 */
	class PostCallback {
		boolean isSuccess;
		int httpStatus;
		int kakaoStatus;
		JSONObject result;
		
		public PostCallback(boolean isSuccess, int httpStatus, int kakaoStatus, JSONObject result){
			this.isSuccess = isSuccess;
			this.httpStatus = httpStatus;
			this.kakaoStatus = kakaoStatus;
			this.result = result;
		}
		
		public boolean getIsSuccess() {
			return isSuccess;
		}
		public int getHttpStatus() {
			return httpStatus;
		}
		public int getKakaoStatus() {
			return kakaoStatus;
		}
		public JSONObject getResult() {
			return result;
		}
	}
	
    public void onLogin(int result, String msg, Object obj, Object dummy);
    public void onLogout(int result, String msg, Object obj, Object dummy);
    public void onUnregister(int result, String msg, Object obj, Object dummy);
    public void onLocalUser(int result, String msg, Object obj, Object dummy, Object dummy2);
    public void onFriends(int result, String msg, Object list, Object obj, Object obj2);
    public void onSendMessage(int result, String uuid, Object dummy, Object dummy2);
    public void onSendLinkMessage(int result, String msg, Object obj, Object util);
    @Deprecated
    public void onSendPaymentInfo(int result, String msg, Object obj, Object dummy);
    @Deprecated
    public void onCheckBanner(int result, String msg, Object data, Object obj);
    public void onPostStory(int result, String msg, Object obj, Object dummy);
    
}
