/*
 * Keeps one shared set of login values, a user id and a video id, each with its session key.
 * setLoginUserInfo replaces all four at once, the getters read them back, and clear empties them.
 */
package com.daldavel.module;

public class C2SModuleLoginUserInfo {
	private static C2SModuleLoginUserInfo _instance=null;
	private String uid;
	private String uidSessionKey;
	private String vid;
	private String vidSessionKey;
	
	public static C2SModuleLoginUserInfo getInstance(){
		// The object is built on the first call and reused by later calls.
		if(_instance==null)
			_instance = new C2SModuleLoginUserInfo();
		return _instance;
	}
	
	public void setLoginUserInfo(String userid, String usersessionkey, String videoid, String videosessionkey){
		uid = userid;
		uidSessionKey = usersessionkey;
		vid = videoid;
		vidSessionKey = videosessionkey;
	}
	
	public String getUid(){
		return uid;
	}
	
	public String getUidSessionKey(){
		return uidSessionKey;
	}
	
	public String getVid(){
		return vid;
	}
	
	public String getVidSessionKey(){
		return vidSessionKey;
	}
	
	/**
	 * After this, every getter returns null until setLoginUserInfo runs again.
	 */
	public void clear(){
		uid=null;
		uidSessionKey=null;
		vid=null;
		vidSessionKey=null;
	}
}
