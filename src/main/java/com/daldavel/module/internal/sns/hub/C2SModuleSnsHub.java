/*
 * Implements the SNS module on top of the Peppermint library (libPeppermint) and a login-center
 * service reached through processNetworkTask. Each Internal operation checks its argument and
 * builds a JSON body. It then either calls libPeppermint with a callback, or runs a blocking
 * login-center request on a new thread and finishes the handler from there. Library replies come
 * back through the Fn*Callback methods, which branch on the reply's "type" and run the caller's
 * handler; some branches send a follow-up request whose reply returns to the same dispatcher. Ids
 * and session tokens persist in the activity's private SharedPreferences and in the inherited
 * sessionToken and vid2uid/uid2vid maps, with the maps guarded by locking vid2uid.
 */
package com.daldavel.module.internal.sns.hub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleAppInfo;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleNetwork.RequestNetworkCmd;
import com.daldavel.module.C2SModuleNetwork.ResponseGetuidData;
import com.daldavel.module.C2SModuleNetwork.ResponseGetvidData;
import com.daldavel.module.C2SModuleNetwork.ResponseGuestloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLoginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLogoutData;
import com.daldavel.module.C2SModuleNetwork.ResponsePreloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseUpdateData;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.daldavel.module.C2SModuleNetwork.processNetworkTask;

/**
 * Subclass of C2SModuleSns that routes each SNS call either to libPeppermint or to login-center
 * requests. Login has three layers of identity. A hub uid and token come from the library's auth.
 * A guest vid and session come from the login center's guest login. An auth vid and session come
 * from the login center's login or update. Shared preferences hold the latest value of each, and
 * the methods below read and replace them as logins succeed or fail. The progressLogin and
 * progressShow flags make overlapping login or dialog calls fail with OperationPending.
 */
public class C2SModuleSnsHub extends C2SModuleSns {	
	/**
	 * Keys into the activity's private preferences for the auth vid and session token set by a
	 * login-center login or update. A successful guest login removes both, and a successful auth
	 * login or update removes the guest pair instead, so at most one of the two pairs is normally
	 * filled.
	 */
	private static final String LAST_AUTH_SESSION_TOKEN       = "awdaskjfllasjfafs";
	private static final String LAST_AUTH_VID                 = "awdaskfjdsalkkl";
	/**
	 * The hub uid and hub session token are written when the library's "auth" reply succeeds.
	 * LAST_HUB_UID is also set by the guest/create and guest/bind replies. The "auth" failure
	 * branch, TryAuthLogout and several block or error paths clear them.
	 */
	private static final String LAST_HUB_UID                  = "awdaskjjksasfsiojlf";
	private static final String LAST_HUB_SESSION_TOKEN        = "awdaskjflsdfjkjvcc";
	/**
	 * Guest session token and guest vid from the login center's guest login. The public getters at
	 * the end of the class expose these two key names so code outside the class can read the same
	 * entries.
	 */
	private static final String LAST_GUEST_SESSION_TOKEN      = "adjsdaflkefjlsdf";
	private static final String LAST_GUEST_VID                = "adjlkefjlsdf";
	
	/**
	 * Carries the original post argument and its completion handler through the image upload
	 * request. The "upload/image_with_json" reply branch can then rebuild the post and continue
	 * with PostInternalNext. The fields are Object because FnHubCallbackWithJSON receives its
	 * context as a plain Object.
	 */
	private class C2SModuleSnsImageUploadParameter {
		public Object arg;
		public Object completionHandler;
	}
	
	/**
	 * The single library instance used for every hub and social request. Its callbacks feed the
	 * Fn*Callback dispatchers below.
	 */
	private Peppermint libPeppermint=null;
	
	/**
	 * Set at the start of LoginInternal and cleared when a login path ends. While it stays true,
	 * any new LoginInternal call returns OperationPending at once. A path that ends without
	 * clearing it blocks later logins for the life of this object.
	 */
	private boolean progressLogin=false;
	/**
	 * Guards ShowInternal in the same way. It is set before showDialog and cleared when the dialog
	 * callback arrives or when showDialog returns a negative code.
	 */
	private boolean progressShow=false;
	
	/**
	 * Builds the library from whatever activity weakActivity refers to when the object is
	 * constructed. The library therefore keeps that activity, not any later one.
	 */
	public C2SModuleSnsHub() {
		super();
		libPeppermint = new Peppermint(weakActivity.get());
	}
	
	/**
	 * Initializes the library with a server type, then works out social.isAuthorized and
	 * social.autoLoginType. The handler runs on the UI thread on every path. A nonzero
	 * initializeEx result yields FailInitialization. A stored authorized flag answers without any
	 * network call. Otherwise a login-center prelogin runs on a worker thread, and its answer is
	 * stored and reported.
	 */
	@Override
	public void Initialize(C2SModuleArgument argument, C2SModuleSnsInitCompletionHandler completionHandler) {
		final String appid = C2SModuleAppInfo.getInstance().getAppId();
		// getBoolean is read before the server check but only matters when the server state is not
		// sandbox.
		final boolean useStaging = argument.getBoolean("useStaging");
		final int serverType;
		
		// Sandbox state takes precedence over useStaging. Sandbox with useStaging true gives 1,
		// non-sandbox with useStaging true gives 2, and neither gives 0.
		if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
			serverType = 1;
		} else if(useStaging) {
			serverType = 2;
		} else {
			serverType = 0;
		}
		
		// A nonzero return means the library did not initialize. The value is placed in the error
		// text, for example "initialize error(3)".
		final int ret = libPeppermint.initializeEx(appid, serverType);
		
		if(ret!=0) {
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					completionHandler.onComplete(new C2SModuleError("initialize error("+ret+")", C2SModuleError.Code.FailInitialization));
				}
			});
		} else {
			// The prelogin body is built before the cached flag is checked, so a JSON failure is
			// reported even when the cached path would have skipped the network.
			final JSONObject sendData = new JSONObject();
			String appid1 = C2SModuleAppInfo.getInstance().getAppId();
			String did = ActiveUser.getDID();
			try {
				sendData.put("appid", appid1);
				sendData.put("did", did);
			} catch(JSONException e) {
				e.printStackTrace();
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModuleError e = new C2SModuleError("logincenter prelogin error(prelogin sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
						completionHandler.onComplete(e);
					}
				});
				return;
			}
			// A stored true flag short-circuits the prelogin. Only a true result is ever worth
			// caching, because a stored false leads to the same network query as a missing flag.
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
			boolean isAuthorized = sp.getBoolean("akfiekslfkeifjalgr",false);
			String guestSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
	        String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
	        if(isAuthorized) {
	        	social.isAuthorized = true;
	        	// Precedence is a stored guest token, then a stored auth token, then the
	        	// authorized fallback. Inside this branch social.isAuthorized was just set to
	        	// true, so the last case always yields "authorized".
	        	if(!TextUtils.isEmpty(guestSessionKey)) {
	        		social.autoLoginType = "guest";
	        	} else if(!TextUtils.isEmpty(authSessionKey)) {
	        		social.autoLoginType = "platform";
	        	} else {
	        		social.autoLoginType = social.isAuthorized ? "authorized" : "";
	        	}
	        	
	        	weakActivity.get().runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				completionHandler.onComplete(new C2SModuleError());
	    			}
	    		});
			} else {			
				(new Thread(new Runnable() {
					public void run() {
						// processNetworkTask blocks, which is why this runs on its own thread; a
						// null result means no usable response arrived.
						ResponsePreloginData data = (ResponsePreloginData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_preLogin, sendData);
						if(data==null) {
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									C2SModuleError e = new C2SModuleError("logincenter prelogin error(response nothing)", C2SModuleError.Code.FailOperation);
									completionHandler.onComplete(e);
								}
							});
							return;
						} else {
							if(data.errno==0) {
								String vid=data.vid;
								String platform=data.platform;
								String uid=data.uid;
								// Authorized only when vid, platform and uid are all non-empty.
								// For example, vid "v1", platform "" and uid "u1" gives false.
								social.isAuthorized = !(TextUtils.isEmpty(vid) || TextUtils.isEmpty(platform) || TextUtils.isEmpty(uid));
								
								// The result, true or false, is written back so the next
								// Initialize can use the cached branch when it is true. The
								// autoLoginType precedence is then the same as in the cached
								// branch, but the fallback now depends on the computed flag.
								SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
								String guestSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
						        String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
								SharedPreferences.Editor ed = sp.edit();
								ed.putBoolean("akfiekslfkeifjalgr", social.isAuthorized);
								ed.commit();
								if(!TextUtils.isEmpty(guestSessionKey)) {
					        		social.autoLoginType = "guest";
					        	} else if(!TextUtils.isEmpty(authSessionKey)) {
					        		social.autoLoginType = "platform";
					        	} else {
					        		social.autoLoginType = social.isAuthorized ? "authorized" : "";
					        	}
							} else {
								// A nonzero errno is reported with its number in the message and
								// skips the autoLoginType update, so social keeps whatever it held
								// before.
								final C2SModuleError error = new C2SModuleError("logincenter prelogin error("+data.errno+")", C2SModuleError.Code.FailOperation);
								
								weakActivity.get().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										completionHandler.onComplete(error);
									}
								});
								return;
							}
							
							// Reached only after errno 0. A success with no error object is posted
							// to the UI thread after the fields above are set.
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									completionHandler.onComplete(new C2SModuleError());
								}
							});
						}
					}
				})).start();
			}
		}
	}
	
	/**
	 * Starts the library's PGS login. The return value reports only whether the library accepted
	 * the call: a negative code becomes FailOperation at once. The real outcome arrives later in
	 * FnPGSCallbackWithJSON with the same arg and handler.
	 */
	@Override
	protected C2SModuleError PGSLoginProcInternal(final C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		final int ret = libPeppermint.pgsLoginProc(new PeppermintCallback() {
			@Override
			public void run(JSONObject jsonResult) {
				FnPGSCallbackWithJSON(arg, jsonResult, completionHandler);
			}		
		});
		
		if(ret<0) {
			return new C2SModuleError("PGSLoginProc error("+ret+")", C2SModuleError.Code.FailOperation);
		}
		
		return new C2SModuleError();
	}

	/**
	 * For "facebook", asks the library whether the user is authorized, and the reply is handled by
	 * the "social/is_authorized" branch of FnHubFacebookCallback. On SDK levels below 15 that path
	 * returns NotSupported. Any other service answers synchronously from the inherited
	 * sessionToken, or returns NeedLogin when none is held.
	 */
	@Override
	protected C2SModuleError SessionInternal(C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		String service = argument.getString("service");
		if("facebook".equals(service)) {
			if(Build.VERSION.SDK_INT < 15) {
				return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
			}
			
			libPeppermint.socialRequest("facebook", "social/is_authorized", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubFacebookCallback(jsonResult, completionHandler);
				}		
			});
		} else {
			if(sessionToken == null) {
				return new C2SModuleError("session token is missing", C2SModuleError.Code.NeedLogin);
			} else {
				// The cached token is passed through the handler right away, so for non-facebook
				// services the handler runs before this method returns.
				C2SModuleArgument resultArg = new C2SModuleArgument();
				resultArg.put("sessionToken", sessionToken);
				C2SModuleCompletionHandlerList.Run(completionHandler, resultArg, null);
				return new C2SModuleError();
			}
		}
		
		return new C2SModuleError();
	}
	
	/**
	 * Only "googleplus" issues a request, answered by FnHubGoogleplusCallback. Any other service
	 * returns an empty error without running the handler.
	 */
	@Override
	protected C2SModuleError ConnectInternal(C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		String service = argument.getString("service");
		if("googleplus".equals(service)) {
			libPeppermint.socialRequest("googleplus", "social/connect", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubGoogleplusCallback(jsonResult, completionHandler);
				}		
			});
		}
		return new C2SModuleError();
	}
	
	/**
	 * Entry for all login kinds, chosen by arg "type": "guest" runs a login-center guest login,
	 * "select" opens the account-choice web view, "customSelect" applies a given vid, and anything
	 * else starts the library's auth chain. The progressLogin flag is raised before branching, and
	 * each synchronous error return below lowers it first.
	 */
	@Override
	protected C2SModuleError LoginInternal(final C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		if(progressLogin==true) {
			return new C2SModuleError("login proceed", C2SModuleError.Code.OperationPending);
		}
		
		progressLogin=true;
		
		final String loginType = arg.getString("type");
		if("guest".equals(loginType)) {
			final JSONObject sendData = new JSONObject();
			
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
	        
	        String guest_vid;
	        // A stored auth vid means a platform account is already bound on this device, so a
	        // guest login is refused with NeedLogin. The refusal is delivered both through the
	        // handler and as the return value.
	        guest_vid = sp.getString(LAST_AUTH_VID, null);
	        if(!TextUtils.isEmpty(guest_vid)) {
	        	progressLogin=false;
	        	C2SModuleArgument hubArg = new C2SModuleArgument();
	        	hubArg.put("type", "guest");
	    		C2SModuleError e = new C2SModuleError("logincenter error(need auth login)", C2SModuleError.Code.NeedLogin);
	    		C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e);
	    		return e;
	        }
			
			try {
				// The stored guest vid and session key are sent only when present. A first guest
				// login therefore sends only appid, did, country and language, and the server
				// answers with a new vid.
				guest_vid = sp.getString(LAST_GUEST_VID, null);
				String guest_sessionkey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
				
				sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
				sendData.put("did", ActiveUser.getDID());
				sendData.put("country", ModuleManager.getDatas(weakActivity.get()).getCountry());
				sendData.put("language", ModuleManager.getDatas(weakActivity.get()).getLanguage());
				if(!TextUtils.isEmpty(guest_vid)) {
					sendData.put("vid", guest_vid);
				}
				if(!TextUtils.isEmpty(guest_sessionkey)) {
					sendData.put("sessionkey", guest_sessionkey);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				progressLogin=false;
				
				C2SModuleArgument hubArg = new C2SModuleArgument();
				hubArg.put("type", "guest");
				C2SModuleError e1 = new C2SModuleError("logincenter error(guestlogin sendData JSONException)", C2SModuleError.Code.FailOperation);
				C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e1);
				return e1;
			}
			
			(new Thread(new Runnable() {
				public void run() {
					// The response is read on a worker thread. Every branch below that finishes
					// the call runs the handler from this thread, not from the UI thread.
					ResponseGuestloginData responseData = (ResponseGuestloginData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_GuestLogin, sendData);
					
					if(responseData==null) {
						progressLogin=false;
						
						C2SModuleArgument hubArg = new C2SModuleArgument();
						hubArg.put("type", "guest");
						C2SModuleError e = new C2SModuleError("logincenter error(guestlogin response nothing)", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e);
						return;
					}
					
					SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
					switch( responseData.errno ) {
						case 0: {
							// On errno 0 the new session replaces any auth pair in preferences,
							// and sessionToken is set before the delegate notification is posted,
							// so the posted runnable reads the new value.
							sessionToken = responseData.sessionkey;
							
							SharedPreferences.Editor ed = sp.edit();
							ed.remove(LAST_AUTH_VID);
							ed.remove(LAST_AUTH_SESSION_TOKEN);
							ed.putString(LAST_GUEST_VID, responseData.vid);
							ed.putString(LAST_GUEST_SESSION_TOKEN, sessionToken);
							ed.commit();
							
							// The delegate receives a SnsSession result on the UI thread, apart
							// from and possibly after the handler that runs just below on this
							// worker thread.
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									C2SModuleArgument arg = new C2SModuleArgument();
									arg.put("sessionToken", sessionToken);
									delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
								}
							});
							
							progressLogin=false;
							
							C2SModuleArgument hubArg = new C2SModuleArgument();
							hubArg.put("type", "guest");
							hubArg.put("vid", responseData.vid);
							hubArg.put("sessionToken", sessionToken);
							C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, null);
							break;
						}
		
						// errno 10 drops only the stored guest session token. The guest vid is
						// kept, so the next guest login sends the vid without a sessionkey.
						case 10: {
							SharedPreferences.Editor ed = sp.edit();
							ed.remove(LAST_GUEST_SESSION_TOKEN);
							ed.commit();
							
							progressLogin=false;
							
							C2SModuleArgument hubArg = new C2SModuleArgument();
							hubArg.put("type", "guest");
							C2SModuleError e = new C2SModuleError("logincenter error(guestlogin "+responseData.error+")", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e);
							break;
						}
						
						// errno 2000 carries a block dialog. Action 1 only shows it. Action 2
						// shows it and reports FailOperation, clearing progressLogin, when the
						// dialog finishes.
						case 2000: {
							if(responseData.block_action==1) {
								weakActivity.get().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										(new C2SModuleSnsHubDialog(weakActivity.get(), responseData)).show();
									}
								});
							} else if(responseData.block_action==2) {
								weakActivity.get().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										C2SModuleSnsHubDialog dialog = new C2SModuleSnsHubDialog(weakActivity.get(), responseData);
										dialog.setOnFinishListener(new C2SModuleSnsHubDialog.OnFinishListener() {
											@Override
											public void onFinish() {
												progressLogin=false;
												
												C2SModuleArgument hubArg = new C2SModuleArgument();
												hubArg.put("type", "guest");
												C2SModuleError e = new C2SModuleError("logincenter error(guestlogin "+responseData.error+")", C2SModuleError.Code.FailOperation);
												C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e);
											}			
										});
										dialog.show();
									}
								});
							}
							break;
						}
						
						// Any other errno fails with the server's error text, for example
						// "logincenter error(guestlogin some text)".
						default: {
							progressLogin=false;
							
							C2SModuleArgument hubArg = new C2SModuleArgument();
							hubArg.put("type", "guest");
							C2SModuleError e = new C2SModuleError("logincenter error(guestlogin "+responseData.error+")", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, hubArg, e);
							break;
						}
					}
				}
			})).start();
		} else if("select".equals(loginType)) {
			// The "select" flow needs all four stored values: hub uid, hub session, guest vid and
			// guest session. If any is empty it fails synchronously with InvalidArg.
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
			final String uid = sp.getString(LAST_HUB_UID, null);
			String hub_sessionkey =sp.getString(LAST_HUB_SESSION_TOKEN, null);
			String guest_vid = sp.getString(LAST_GUEST_VID, null);
			String guest_sessionkey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
			if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(hub_sessionkey) || 
					TextUtils.isEmpty(guest_vid) || TextUtils.isEmpty(guest_sessionkey)) {
				progressLogin=false;
				return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
			}
			// Fetches the hub user record for the stored uid. The reply goes straight to this
			// inline callback rather than to FnHubCallbackWithJSON.
			int ret = libPeppermint.asyncRequest("user/"+uid, null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					// error_code defaults to -1 when the reply lacks it, so a reply with no code
					// counts as a failure.
					if(jsonResult.optInt("error_code", -1)==0) {
						// The returned id is kept in the inherited usedVid_userid and is added
						// below to the official account data as "userid".
						usedVid_userid = jsonResult.optString("id");
						
						PostWebView postWebView = new PostWebView(weakActivity.get(),
							new IPostWebView() {
								public void onWebViewFinish(String select) {
									// An empty selection from the web view clears the stored hub
									// pair and logs the library out without waiting for its reply.
									// It then reports InvalidArg through UpdateUser, which lowers
									// progressLogin.
									if(TextUtils.isEmpty(select)) {
										// failed
										SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
										SharedPreferences.Editor ed = sp.edit();
										ed.remove(LAST_HUB_UID);
										ed.remove(LAST_HUB_SESSION_TOKEN);
										ed.commit();
										
										libPeppermint.logout(new PeppermintCallback() {
											@Override
											public void run(JSONObject jsonResult) {							
											}
										});
										
										C2SModuleError error = new C2SModuleError("webView select error(select : "+select+")", C2SModuleError.Code.InvalidArg);
										UpdateUser(arg, error, completionHandler);
									} else {
										// success
										arg.put("select", select);
										// A non-empty selection is stored in arg under "select",
										// which UpdateUser sends to the login center as
										// update_vid.
										UpdateUser(arg, null, completionHandler);
									}
								}
						});
						
						JSONObject sendData = new JSONObject();
						try {
							// Both vid data objects must be C2SModuleArgument values in arg. A
							// null result is turned into a JSONException, and any cast failure is
							// also caught, because the catch below takes any Exception.
							JSONObject guestAccount = ((C2SModuleArgument)arg.getObject("currentVidData")).toJSONObject();
							JSONObject user = ((C2SModuleArgument)arg.getObject("usedVidData")).toJSONObject();
							
							if(guestAccount==null || user==null) {
								throw new JSONException("Vid data is null");
							}
								
							sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
							sendData.put("guest_account", guestAccount);
							user.put("userid", usedVid_userid);
							sendData.put("official_account", user);
							sendData.put("ui_ver", 1);
							
							// addNetworkDataFromJson returns the object to post, and that return
							// value replaces sendData.
							sendData = ModuleManager.getDatas(weakActivity.get()).addNetworkDataFromJson(sendData);
							
						} catch (Exception e) {
							progressLogin=false;
							C2SModuleError error = new C2SModuleError("invalid post data", C2SModuleError.Code.FailConvertToJsonFormat);
							C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
							return;
						}
						
						// selectUrl was stored by TryAuthLogin when the login center answered with
						// an empty sessionkey, so this flow depends on that earlier step.
						String url = selectUrl;
						String data = sendData.toString();
						
						postWebView.launchView(url, data);
					} else {
						progressLogin=false;
						C2SModuleError error = new C2SModuleError("select user error("+jsonResult.optInt("error_code", -1)+")", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
					}
				}
			});
			
			// A negative code means the library refused the request, so no callback will arrive.
			// The handler is run here and the error is also returned.
			if(ret < 0) {
				progressLogin=false;
				C2SModuleError e = new C2SModuleError("select user/me error("+ret+")", C2SModuleError.Code.FailOperation);
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return e;
			}
		} else if("customSelect".equals(loginType)) {
			// Same stored-value check as "select", but the vid comes from arg "selectVid" and no
			// web view is shown. The vid goes straight to UpdateUser.
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
			String uid = sp.getString(LAST_HUB_UID, null);
			String hub_sessionkey =sp.getString(LAST_HUB_SESSION_TOKEN, null);
			String guest_vid = sp.getString(LAST_GUEST_VID, null);
			String guest_sessionkey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
			if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(hub_sessionkey) || 
					TextUtils.isEmpty(guest_vid) || TextUtils.isEmpty(guest_sessionkey)) {
				progressLogin=false;
				return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
			}
			
			String selectVid = arg.getString("selectVid");
			if(TextUtils.isEmpty(selectVid)) {
				progressLogin=false;
				return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
			}
			
			arg.put("select", selectVid);
			UpdateUser(arg, null, completionHandler);
		} else {
			// Default: library auth. Its "auth" reply stores the hub uid and session and then
			// calls TryAuthLogin, which finishes the login against the login center.
			return TryHubLogin(null, completionHandler);
		}
		
		return new C2SModuleError();
	}
		
	/**
	 * For "facebook", a social logout is handled by FnHubFacebookCallback. Otherwise the library
	 * logs out, and its "logout" reply runs TryAuthLogout. If the library refuses with a negative
	 * code, TryAuthLogout is called directly, so the login-center logout and the clearing of
	 * preferences still happen.
	 */
	@Override
	protected C2SModuleError LogoutInternal(C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		String service = arg.getString("service");
		if("facebook".equals(service)) {
			libPeppermint.socialRequest("facebook", "social/logout", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubFacebookCallback(jsonResult, completionHandler);
				}
			});
		} else {
			int ret = libPeppermint.logout(new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubCallbackWithJSON(jsonResult, completionHandler);
				}
			});
			
			if(ret < 0) {
				TryAuthLogout(arg, completionHandler);
				return new C2SModuleError();
			}
		}
		
		return new C2SModuleError();
	}	
	
	/**
	 * Reports NotSupported for every call without touching any state.
	 */
	@Override
	protected C2SModuleError UnregisterInternal(C2SModuleArgument arg, C2SModuleCompletionHandler completionHandler) {
		return new C2SModuleError("deprecated", C2SModuleError.Code.NotSupported);
	}
	/**
	 * Branch order is vid, then facebookId, then type "facebook", then type "message", then the
	 * default notifications request. The first match wins, so a call with both vid and facebookId
	 * only looks up vids.
	 */
	@Override
	protected C2SModuleError UserInternal(final C2SModuleArgument userArg, final C2SModuleCompletionHandler completionHandler) {
		final Object vid = userArg.getObject("vid");
		final Object fbid = userArg.getObject("facebookId");
		final String type = userArg.getString("type");
		final JSONArray vidList = new JSONArray();
		
		if(vid != null) {
			// An array of vids is copied element by element with a String cast. A non-String
			// element throws, which returns InvalidArg before any request is made.
			if(vid instanceof Object[]) {
				try {
					for(Object v : (Object[])vid) {
						vidList.put((String)v);
					}
				} catch(Exception e) {
					e.printStackTrace();
					return new C2SModuleError("InvalidArg Exception", C2SModuleError.Code.InvalidArg);
				}
			} else {
				try {
					vidList.put(vid);
				} catch(Exception e) {
					e.printStackTrace();
					return new C2SModuleError("InvalidArg Exception", C2SModuleError.Code.InvalidArg);
				}
			}
			
			final JSONObject sendData = new JSONObject();
			
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);

			// If either auth value is empty, both are replaced by the guest pair. For example,
			// auth vid "v9" with no auth token sends the guest vid and guest token.
			String authVid = sp.getString(LAST_AUTH_VID, null);
			String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
			if(TextUtils.isEmpty(authVid)||TextUtils.isEmpty(authSessionKey)) {
				authVid = sp.getString(LAST_GUEST_VID, null);
				authSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
			}
			
			try {
				sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
				sendData.put("did", ActiveUser.getDID());
				sendData.put("vid", authVid);
				sendData.put("sessionkey", authSessionKey);
				sendData.put("platform", "hub");
				sendData.put("vid_list", vidList);
			} catch(JSONException e) {
				e.printStackTrace();
				return new C2SModuleError("logincenter user error(user sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
			}
			
			(new Thread(new Runnable() {
				public void run() {
					// The login center maps the vid list to uids. The two arrays are matched by
					// index, which is why a length difference below is treated as an error.
					ResponseGetuidData data = (ResponseGetuidData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_GetUid, sendData);
					if(data==null) {
						progressLogin=false;
						C2SModuleError e = new C2SModuleError("logincenter user error(response nothing)", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, userArg, e);
						return;
					}
					
					C2SModuleError e;
					if(data.errno==0) {
						JSONArray jsonArrayUid = data.uid_list;
						if(vidList.length() != jsonArrayUid.length()) {
							C2SModuleError error = new C2SModuleError("logincenter user error(unknown error)", C2SModuleError.Code.Unknown);
							C2SModuleCompletionHandlerList.Run(completionHandler, userArg, error);
							return;
						}
						
						String uid, vid;
						// Both maps are updated under the vid2uid lock, as elsewhere in the class.
						// A missing entry in either array falls back to the string "0".
						synchronized (vid2uid) {
							for(int i=0; i<jsonArrayUid.length(); i++) {
								uid = jsonArrayUid.optString(i,"0");
								vid = vidList.optString(i,"0");
								
								uid2vid.put(uid,vid);
								vid2uid.put(vid,uid);
							}
						}
						
						// Several uids are fetched in one "users" request, and a single uid with
						// "user/<uid>". Both replies land in the user branch of
						// FnHubCallbackWithJSON, which fills in vids from uid2vid.
						if(jsonArrayUid.length()>1) {
							JSONObject sendData = new JSONObject();
							try {
								sendData.put("uid_list", jsonArrayUid);
							} catch(JSONException e1) {
								e1.printStackTrace();
								C2SModuleError error = new C2SModuleError("logincenter user error(JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
								C2SModuleCompletionHandlerList.Run(completionHandler, userArg, error);
								return;
							}
							int ret = libPeppermint.asyncRequest("users", sendData, new PeppermintCallback() {
								@Override
								public void run(JSONObject jsonResult) {
									FnHubCallbackWithJSON(jsonResult, completionHandler);	
							   }
							});
							
							if(ret < 0) {
								C2SModuleError error = new C2SModuleError("user asyncRequest error("+ret+")", C2SModuleError.Code.FailOperation);
								C2SModuleCompletionHandlerList.Run(completionHandler, userArg, error);
								return;
							}
						} else {
							uid = jsonArrayUid.optString(0);
							// With one entry, an empty uid string stops here with Fail, before any
							// hub request is sent.
							if(TextUtils.isEmpty(uid)) {
								C2SModuleError error = new C2SModuleError("logincenter user error(not exist uid)", C2SModuleError.Code.Fail);
								C2SModuleCompletionHandlerList.Run(completionHandler, userArg, error);
								return;
							}
							
							int ret = libPeppermint.asyncRequest("user/"+uid, null, new PeppermintCallback() {
								@Override
								public void run(JSONObject jsonResult) {
									FnHubCallbackWithJSON(jsonResult, completionHandler);	
							   }
							});
							
							if(ret < 0) {
								C2SModuleError error = new C2SModuleError("user asyncRequest error("+ret+")", C2SModuleError.Code.FailOperation);
								C2SModuleCompletionHandlerList.Run(completionHandler, userArg, error);
								return;
							}
						}
					} else {
						e = new C2SModuleError("logincenter user error("+data.errno+")", C2SModuleError.Code.Unknown);
						C2SModuleCompletionHandlerList.Run(completionHandler, userArg, e);
						return;
					}
				}
			})).start();
		} else if(fbid != null){
			if(Build.VERSION.SDK_INT < 15) {
				return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
			}
			
			JSONObject sendData=new JSONObject();
			try {
				// The facebook id is sent as given, whatever its type, since it was read with
				// getObject.
				sendData.put("user_id", fbid);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
			}
			
			int ret = libPeppermint.socialRequest("facebook", "social/user_profile_image", sendData, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubFacebookCallback(jsonResult, completionHandler);
				}
			});
			if(ret < 0) {
				return new C2SModuleError("user profile image error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		} else if("facebook".equals(type)) {
			if(Build.VERSION.SDK_INT < 15) {
				return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
			}
			
			// Requests the signed-in facebook user's own profile. The
			// "social/request_user_profile" branch of FnHubFacebookCallback reads the fields.
			int ret = libPeppermint.socialRequest("facebook", "social/request_user_profile", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubFacebookCallback(jsonResult, completionHandler);
				}
			});
			if(ret < 0) {
				return new C2SModuleError("user profile image error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		} else if("message".equals(type)) {
			// Message notice count. The "message/noticount" branch returns messages_count as
			// messageCount.
			int ret = libPeppermint.asyncRequest("message/noticount", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubCallbackWithJSON(jsonResult, completionHandler);	
			   }
			});
			
			if(ret < 0) {
				return new C2SModuleError("notification error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		} else {
			// The default case fetches notification counts only when autoLoginType holds the
			// "platform" constant. The reply chains to a "user/me" request whose result includes
			// those counts.
			if(social.autoLoginType != "platform") {
				return new C2SModuleError("User need HIVE Login.", C2SModuleError.Code.NeedLogin);
			}
			int ret = libPeppermint.asyncRequest("user/me/notifications", null, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubCallbackWithJSON(jsonResult, completionHandler);	
			   }
			});
			
			if(ret < 0) {
				return new C2SModuleError("user error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		}
		
		return new C2SModuleError();
	}

	@Override
	protected C2SModuleError FriendsInternal(final C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		String service = argument.getString("service");
		String type = argument.getString("type");
		int ret=0;
		if(service == null) {
			String request = null;
			JSONObject requestData = null;
			
			if(type == null || "all".equals(type)) {
				request = "friends";
			} else if("other".equals(type)) {
				request = "friends/other";
			} else if("game".equals(type)) {
				request = "friends/game";
			} else if("getInvitations".equals(type)) {
				// A limit of zero or less falls back to 50 for hub invitations. For example, limit
				// -1 sends {"limit":50}.
				int limit = argument.getInteger("limit");
				if(limit<=0) {
					limit = 50;
				}
				
				requestData = new JSONObject();
				try {
					requestData.put("limit", limit);
					request = "message/get_invitations";
				} catch(JSONException e) {
					e.printStackTrace();
					return new C2SModuleError("get_invitation error(JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
				}
			} else {
				return new C2SModuleError("invalid type", C2SModuleError.Code.InvalidArg);
			}
			
			ret = libPeppermint.asyncRequest(request, requestData, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubCallbackWithJSON(jsonResult, completionHandler);
				}
			});
			
			if(ret < 0) {
				return new C2SModuleError("friends error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		} else if("facebook".equals(service) || "googleplus".equals(service) || "sinaweibo".equals(service)) {
			if("facebook".equals(service)) {
				if(Build.VERSION.SDK_INT < 15) {
					return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
				}
			}
			
			if("receivedInvite".equals(type)) {
				// For social received invites, a limit of zero or less falls back to 1.
				int limit = argument.getInteger("limit");
				if(limit<=0) {
					limit = 1;
				}
				
				JSONObject sendData = new JSONObject();
				try {
					sendData.put("limit", limit);
				} catch(JSONException e) {
					e.printStackTrace();
					return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
				}
				
				ret = libPeppermint.socialRequest(service, "social/received_invite", sendData, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubFacebookCallback(jsonResult, completionHandler);
					}
				});
				if(ret < 0) {
					return new C2SModuleError("received invite error("+ret+")", C2SModuleError.Code.FailOperation);
				}
			} else if("friendsList".equals(type)) {
				// The friends list flow first requests a user token with the "friends" permission,
				// always naming the "facebook" service in the body. The
				// "social/request_user_token" reply then forwards to "friends/facebook".
				JSONObject sendData = new JSONObject();
				JSONArray object = new JSONArray();
				
				try {
					object.put("friends");
					sendData.put("service", "facebook");
					sendData.put("requestPermission", object);
				} catch(JSONException e) {
					e.printStackTrace();
					return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
				}
				
				ret = libPeppermint.socialRequest(service, "social/request_user_token", sendData, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubFacebookCallback(jsonResult, completionHandler);
					}
				});
				
				if(ret < 0) {
					return new C2SModuleError("facebook get friends list error(" + ret + ")", C2SModuleError.Code.FailOperation);
				}
			} else {
				// Any other type, including null, asks for the invitation list, handled by the
				// "social/request_invitation_list" branch.
				ret = libPeppermint.socialRequest(service, "social/request_invitation_list", null, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubFacebookCallback(jsonResult, completionHandler);
					}
				});
				
				if(ret < 0) {
					return new C2SModuleError("friends error("+ret+")", C2SModuleError.Code.FailOperation);
				}
			}
		}
		
		return new C2SModuleError();
	}

	@Override
	protected C2SModuleError MessageInternal(final C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		
		final Object vid = arg.getObject("vid");
		final Object uid = arg.getObject("uid");
		
		String facebookId = arg.getString("facebookId");
		String googleplusId = arg.getString("googleplusId");
		String sinaweiboId = arg.getString("sinaweiboId");
		String service = arg.getString("service");
		String type = arg.getString("type");
		
		final boolean invite = arg.getBoolean("invite");
		final boolean hiveMsgLinkShare = arg.getBoolean("linkShare");
		final String hiveMsgLinkUrl = arg.getString("linkShareURL");
		
		// True when at least one of vid or uid was supplied.
		if( (vid == null && uid == null) == false) {
			final String text = arg.getString("message");
			
			// Rejected only when both are present and both equal "0"; a single "0" passes.
			if((vid != null && uid != null) && vid.equals("0") && uid.equals("0")) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
			
			if(text == null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
			
			// linkShare needs a non-empty linkShareURL even for invites, although invites never
			// append the link.
			if(hiveMsgLinkShare && TextUtils.isEmpty(hiveMsgLinkUrl)) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
			
			(new Thread(new Runnable() {
				public void run() {
					JSONObject tmpData = new JSONObject();
					try {
						if(hiveMsgLinkShare && !invite) {
							tmpData.put("text", text + "\n<a href='c2shub://openbrowser?url=" + hiveMsgLinkUrl + "'>" + hiveMsgLinkUrl + "</a>");
						} else {
							tmpData.put("text", text);
						}
					
						String tmp = "";
						boolean isAppend = false;
						
						ArrayList<String> uidList = new ArrayList<String>();
						JSONArray jsonArrayVid = new JSONArray();
						if(vid != null) {
							if(vid instanceof Object[]) {
								try {
									for(Object v : (Object[])vid) {
										jsonArrayVid.put((String)v);
									}
								} catch(Exception e) {
									e.printStackTrace();
									C2SModuleError error = new C2SModuleError("logincenter message error(InvalidArg Exception 1)", C2SModuleError.Code.InvalidArg);
									C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
									return;
								}
							} else {
								try {
									jsonArrayVid.put(vid);
								} catch(Exception e) {
									e.printStackTrace();
									C2SModuleError error = new C2SModuleError("logincenter message error(InvalidArg Exception 2)", C2SModuleError.Code.InvalidArg);
									C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
									return;
								}
							}
							
							final JSONObject sendData = new JSONObject();
							
							SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);

							String authVid = sp.getString(LAST_AUTH_VID, null);
							String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
							if(TextUtils.isEmpty(authVid)||TextUtils.isEmpty(authSessionKey)) {
								authVid = sp.getString(LAST_GUEST_VID, null);
								authSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
							}
							
							try {
								sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
								sendData.put("did", ActiveUser.getDID());
								sendData.put("vid", authVid);
								sendData.put("sessionkey", authSessionKey);
								sendData.put("platform", "hub");
								sendData.put("vid_list", jsonArrayVid);
							} catch(JSONException e) {
								e.printStackTrace();
								C2SModuleError error = new C2SModuleError("logincenter message error(sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
								C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
								return;
							}
							
							// Vids must be turned into uids before the message can be addressed.
							// This blocking lookup also fills uid2vid and vid2uid for the later
							// vid lookup.
							ResponseGetuidData data = (ResponseGetuidData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_GetUid, sendData);
							if(data==null) {
								progressLogin=false;
								C2SModuleError error = new C2SModuleError("logincenter message error(response nothing)", C2SModuleError.Code.FailOperation);
								C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
								return;
							}
							
							if(data.errno==0) {
								JSONArray jsonArrayUid = data.uid_list;
								if(jsonArrayVid.length() != jsonArrayUid.length()) {
									C2SModuleError error = new C2SModuleError("logincenter message error(unknown error)", C2SModuleError.Code.Unknown);
									C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
									return;
								}
								
								String uid, vid;
								synchronized (vid2uid) {
									for(int i=0; i<jsonArrayUid.length(); i++) {
										// Here each uid is read as an int and turned back into a
										// string, so a non-numeric entry becomes "0". For example,
										// [123, "abc"] gives "123" and "0".
										uid = String.valueOf(jsonArrayUid.optInt(i,0));
										vid = jsonArrayVid.optString(i,"0");
										
										uid2vid.put(uid,vid);
										vid2uid.put(vid,uid);
									}
								}
							} else {
								C2SModuleError error = new C2SModuleError("logincenter message error("+data.errno+")", C2SModuleError.Code.Unknown);
								C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
								return;
							}
						}
						
						// The recipient list holds the uids found in vid2uid for each vid,
						// followed by any uids given directly. A vid with no mapping adds a null
						// entry.
						if(vid instanceof Object[]) {
							synchronized (vid2uid) {
								for(Object v : (Object[])vid) {
									uidList.add((String)vid2uid.get(v));
								}
							}
						} else if(!TextUtils.isEmpty((String)vid)) {
							uidList.add((String)vid2uid.get(vid));
						}
						if(uid instanceof Object[]) {
							for(Object u : (Object[])uid) {
								uidList.add((String)u);
							}
						} else if(!TextUtils.isEmpty((String)uid)) {
							uidList.add((String)uid);
						}
						
						if(uidList == null || uidList.size() <= 0) {
							C2SModuleError error = new C2SModuleError("logincenter message error(InvalidArg Exception 3)", C2SModuleError.Code.InvalidArg);
							C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
							return;
						}
						
						// One entry is used as is. Several are joined with commas, skipping empty
						// ones, so ["1", "", "3"] gives "1,3".
						if(uidList.size()==1) {
							tmp = uidList.get(0);
						} else {
							for(String n : uidList) {
								if(TextUtils.isEmpty(n)) {
									continue;
								}
								
								if(isAppend)
									tmp+=",";
								tmp+=n;
								
								if(!isAppend)
									isAppend = true;
							}
						}
						
						tmpData.put("uid", tmp);
						String imageURL = arg.getString("imageURL");
						if(!TextUtils.isEmpty(imageURL)) {
							tmpData.put("picture", imageURL);
						}
						
						String thumbnailURL = arg.getString("thumbnailURL");
						if(!TextUtils.isEmpty(thumbnailURL)) {
							tmpData.put("thumbnail", thumbnailURL);
						}
						
						// usePush and invite are sent as booleans; getBoolean is used, so an
						// absent key gives whatever that accessor returns for missing values.
						tmpData.put("push", arg.getBoolean("usePush"));
						tmpData.put("invite", arg.getBoolean("invite"));
						
						int ret = libPeppermint.asyncRequest("message/write", tmpData, new PeppermintCallback() {
							@Override
							public void run(JSONObject jsonResult) {
								FnHubCallbackWithJSON(jsonResult, completionHandler);
							}
						});
						
						if(ret < 0) {
							C2SModuleError error = new C2SModuleError("message write error("+ret+")", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
							return;
						}
					} catch(JSONException e) {
						e.printStackTrace();
						C2SModuleError error = new C2SModuleError("logincenter message error(JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
						C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
						return;
					}
				}
			})).start();
		} else {
			// Counts which social id fields are set. Two or more makes the target service
			// ambiguous, so the call fails with InvalidArg.
			int idCount = 0;
			if(facebookId != null)
				idCount++;
			if(googleplusId != null)
				idCount++;
			if(sinaweiboId != null)
				idCount++;
			
			if(idCount > 0) {
				if(idCount > 1) {
					return new C2SModuleError("service detection", C2SModuleError.Code.InvalidArg);
				}
				
				String message = arg.getString("message");
				if(message == null) {
					return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
				}
				
				JSONObject sendData = new JSONObject();
				
				Object idObj = null;
				if(facebookId != null) {
					service = "facebook";
					idObj = facebookId;
					if(Build.VERSION.SDK_INT < 15) {
						return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
					}
				} else if(googleplusId != null) {
					service = "googleplus";
					idObj = googleplusId;
				} else {
					service = "sinaweibo";
					idObj = sinaweiboId;
				}
				
				// Recipients are joined with commas when the id is an array. For example, ["a",
				// "b"] gives "a,b"; otherwise the string is used as it is.
				String receiver = "";
				if(idObj instanceof Object[]) {
					boolean isAppend = false;
					for(Object id : (Object[])idObj) {
						if(isAppend)
							receiver += ",";
						receiver += id;
						
						if(!isAppend)
							isAppend = true;
					}
				} else {
					receiver = (String)idObj;
				}
				
				try {
					sendData.put("message", message);
					sendData.put("to", receiver);
				} catch(JSONException e) {
					e.printStackTrace();
					return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
				}
				
				// The service is copied into a final local so the callback can capture it; the
				// invitation reply is handled by FnHubFacebookCallback.
				final String TMP_service = service;
				int ret = libPeppermint.socialRequest(TMP_service, "social/send_app_invitation", sendData, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubFacebookCallback(jsonResult, completionHandler);
					}
				});
				
				if(ret < 0) {
					return new C2SModuleError("message write error("+ret+")", C2SModuleError.Code.FailOperation);
				}
			} else if("facebook".equals(service)) {
				if(Build.VERSION.SDK_INT < 15) {
					return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
				}
				
				// Without an explicit id, facebook supports only the invite dialog, which needs a
				// message. Other types return InvalidArg naming the service.
				if("inviteDialog".equals(type)) {
					String message = arg.getString("message");
					if(message == null) {
						return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
					}
					
					JSONObject sendData = new JSONObject();
					try {
						sendData.put("message", message);
					} catch(JSONException e) {
						e.printStackTrace();
						return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
					}
					
					int ret = libPeppermint.socialRequest(service, "social/invite_dialog", sendData, new PeppermintCallback() {
						@Override
						public void run(JSONObject jsonResult) {
							FnHubFacebookCallback(jsonResult, completionHandler);
						}
					});
					
					if(ret<0) {
						return new C2SModuleError("invite dialog call error("+ret+")", C2SModuleError.Code.FailOperation);
					}
				} else {
					return new C2SModuleError("invalid argument (service:"+service+")", C2SModuleError.Code.InvalidArg);
				}
			} else {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
		}

		return new C2SModuleError();
	}
	
	@Override
	protected C2SModuleError PostInternal(final C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		String message = arg.getString("message");
		String service = arg.getString("service");
		String title = arg.getString("title");
		String image = arg.getString("image");
		String appLinkURL = arg.getString("appLinkURL");
		
		if("googleplus".equals(service)) {
			if(message == null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
		} else if("sinaweibo".equals(service)) {
			if(title == null || image == null || appLinkURL == null || message == null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
		} else if("facebook".equals(service)) {
			if(appLinkURL == null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
			
			if(Build.VERSION.SDK_INT < 15) {
				return new C2SModuleError("Not Supported API.", C2SModuleError.Code.NotSupported);
			}
		}
		
		if("sinaweibo".equals(service)) {
			Object imgData = arg.getObject("image");
			
			String imageData = null;
			if(imgData != null) {
				// The image may be a Bitmap, encoded as PNG and then Base64; raw bytes, encoded as
				// Base64; or a String, taken as already encoded. Any other type is rejected with
				// InvalidArg.
				if(imgData instanceof Bitmap) {
					Bitmap bitmap = (Bitmap)imgData;
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();    
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
					
					imageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				} else if(imgData instanceof byte[]) {
					imageData = Base64.encodeToString((byte[]) imgData, Base64.DEFAULT);
				} else if(imgData instanceof String) {
					imageData = (String)imgData;
				} else {
					return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
				}
			}
			
			if(imageData !=null) {
				JSONObject sendData = new JSONObject();
				try {
					sendData.put("image", imageData);
				} catch(JSONException e) {
					e.printStackTrace();
					return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
				}
				
				// The original arg and handler ride along in the upload context. The
				// "upload/image_with_json" reply branch uses them to call PostInternalNext with
				// imageURL set.
				final C2SModuleSnsImageUploadParameter param = new C2SModuleSnsImageUploadParameter();
				param.arg = arg;
				param.completionHandler = completionHandler;
				
				int ret = libPeppermint.asyncRequest("upload/image_with_json", sendData, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubCallbackWithJSON(jsonResult, param);	
				   }
				});
				
				if(ret < 0) {
					return new C2SModuleError("post error("+ret+")", C2SModuleError.Code.FailOperation);
				}
				
				// Returns right after starting the upload. The post itself runs only when the
				// upload reply arrives.
				return new C2SModuleError();
			}
		}
		
		return PostInternalNext(arg, completionHandler);
	}
	
	/**
	 * Builds and sends the post itself. The three social services go through
	 * "social/share_app_activity", each with its own body, and any other service writes to the hub
	 * wall. For sinaweibo, the picture comes from "imageURL", which the upload branch sets.
	 */
	private C2SModuleError PostInternalNext(final C2SModuleArgument arg, final C2SModuleCompletionHandler completionHandler) {
		String message = arg.getString("message");
		final String service = arg.getString("service");
		
		if("googleplus".equals(service) || "facebook".equals(service) || "sinaweibo".equals(service)) {
			JSONObject sendData = new JSONObject();
			
			try {
				if("googleplus".equals(service)) {
					sendData.put("text", message);
				} else if("facebook".equals(service)) {
					sendData.put("link", arg.getString("appLinkURL"));
				} else {
					sendData.put("name", arg.getString("title"));
					sendData.put("description", message);
					sendData.put("picture", arg.getString("imageURL"));
					sendData.put("link", arg.getString("appLinkURL"));
				}
			} catch(JSONException e) {
				e.printStackTrace();
				return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
			}
			
			int ret = libPeppermint.socialRequest(service, "social/share_app_activity", sendData, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubFacebookCallback(jsonResult, completionHandler);
				}
			});
			
			if(ret < 0) {
				return new C2SModuleError("post error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		} else {
			String videoURL = arg.getString("videoURL");
			String imageURL = arg.getString("imageURL");
			
			JSONObject sendData = new JSONObject();
			try {
				sendData.put("text", message);
				// The wall post includes video_link and picture only when the caller gave them;
				// the text is always included.
				if(videoURL!=null) {
					sendData.put("video_link", videoURL);
				}
				if(imageURL!=null) {
					sendData.put("picture", imageURL);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
			}
			
			int ret = libPeppermint.asyncRequest("wall/write", sendData, new PeppermintCallback() {
				@Override
				public void run(JSONObject jsonResult) {
					FnHubCallbackWithJSON(jsonResult, completionHandler);	
			   }
			});
			
			if(ret < 0) {
				return new C2SModuleError("post error("+ret+")", C2SModuleError.Code.FailOperation);
			}
		}
		
		return new C2SModuleError();
	}
	
	@Override
	protected C2SModuleError ShowInternal(C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		String type = argument.getString("type");
		String uid = argument.getString("uid");
		if(type==null) {
			return new C2SModuleError("invalid type", C2SModuleError.Code.InvalidArg);
		}
		
		if(progressShow==true) {
			return new C2SModuleError("show proceed", C2SModuleError.Code.OperationPending);
		}
		
		if("message".equals(type) && !TextUtils.isEmpty(uid)) {
			type+="/view/"+uid;
		}
		
		progressShow=true;
		int ret = libPeppermint.showDialog(type, new PeppermintCallback() {
			@Override
			public void run(JSONObject jsonResult) {
				FnHubDialogCallback(jsonResult, completionHandler);
			}
		});
		
		if(ret<0) {
			progressShow=false;
			return new C2SModuleError("show dialog error("+ret+")", C2SModuleError.Code.FailOperation);
		}
		return new C2SModuleError();
	}
	
	@Override
	protected C2SModuleError SaveDataInternal(C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		String data = argument.getString("data");
		String hash = argument.getString("hash");
		
		if(data==null || hash==null) {
			return new C2SModuleError("invalid arg", C2SModuleError.Code.InvalidArg);
		}
		
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("data", data);
			sendData.put("hash", hash);
		} catch(JSONException e) {
			e.printStackTrace();
			return new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat);
		}
		
		int ret = libPeppermint.asyncRequest("savedata/upload", sendData, new PeppermintCallback() {
			@Override
			public void run(JSONObject jsonResult) {
				FnHubCallbackWithJSON(jsonResult, completionHandler);	
		   }
		});
		
		if(ret < 0) {
			return new C2SModuleError("save data error("+ret+")", C2SModuleError.Code.FailOperation);
		}
		
		return new C2SModuleError();
	}
	
	@Override
	protected C2SModuleError LoadDataInternal(C2SModuleArgument argument, final C2SModuleCompletionHandler completionHandler) {
		
		int ret = libPeppermint.asyncRequest("savedata/download", null, new PeppermintCallback() {
			@Override
			public void run(JSONObject jsonResult) {
				FnHubCallbackWithJSON(jsonResult, completionHandler);	
		   }
		});
		
		if(ret < 0) {
			return new C2SModuleError("load data error("+ret+")", C2SModuleError.Code.FailOperation);
		}
		
		return new C2SModuleError();
	}
	
	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
		if(libPeppermint != null) {
			libPeppermint.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(libPeppermint != null) {
			if (libPeppermint.getDialog() != null)
				libPeppermint.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Handles the library's PGS login reply. If a handler was given, it runs with the original arg
	 * and any error. Otherwise the SocialInitialize entry is popped from completionHandlerList,
	 * with isPGSLogin false on error, or true with playername and playerid on success. When the
	 * library reports PGS mode 1, arg also gets autoLoginType "platform".
	 */
	private void FnPGSCallbackWithJSON(C2SModuleArgument arg, JSONObject jsonResult, Object argCompletionHandler) {
		if(isShowLog) {
			Log.e("hub PGS log", jsonResult.toString());
		}
		
		C2SModuleArgument hub_arg=null;
		C2SModuleError e = null;
		try {
			hub_arg = new C2SModuleArgument(jsonResult);
		} catch (JSONException e1) {			
			e1.printStackTrace();
			e = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
		}
		
		hub_arg.getBoolean("didLogout");
		String playername = hub_arg.getString("playername");
		String playerid = hub_arg.getString("playerid");
		
		int error_code = hub_arg.getInteger("error_code");
		String error_msg = hub_arg.getString("error_msg");
		hub_arg.getBoolean("use_pgs");
		C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
		
		// A nonzero error_code replaces any earlier parse error with FailOperation that includes
		// the code and error_msg.
		if(error_code != 0) {
			e = new C2SModuleError("hub PGS error("+error_code+") "+error_msg, C2SModuleError.Code.FailOperation);
		}
		
		if(Peppermint.getIsPGS() == 1) {
			arg.put("autoLoginType", "platform");
		}
		
		if(completionHandler != null) {
			C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
		} else if(e != null) {
			arg.put("isPGSLogin", false);
			completionHandlerList.Pop(C2SModuleApi.SocialInitialize, arg, null);
		} else {
			arg.put("isPGSLogin", true);
			arg.put("playername", playername);
			arg.put("playerid", playerid);
			
			completionHandlerList.Pop(C2SModuleApi.SocialInitialize, arg, null);
		}
	}
	
	/**
	 * Central dispatcher for hub replies, branching on the reply's "type", which echoes the
	 * request name. argCompletionHandler is an Object because most branches cast it to
	 * C2SModuleCompletionHandler, "upload/image_with_json" to the upload context, and
	 * "device/registered" to the init handler. A nonzero error_code becomes FailOperation before
	 * branching.
	 */
	private void FnHubCallbackWithJSON(JSONObject jsonResult, Object argCompletionHandler) {
		LogE( jsonResult.toString() );		
		C2SModuleArgument hub_arg=null;
		C2SModuleError e = null;
		try {
			hub_arg = new C2SModuleArgument(jsonResult);
		} catch (JSONException e1) {			
			e1.printStackTrace();
			e = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
		}
		
		String type = hub_arg.getString("type");
		int error_code = hub_arg.getInteger("error_code");
		if(error_code != 0) {
			e = new C2SModuleError("hub error("+error_code+")", C2SModuleError.Code.FailOperation);
		}
		
		// guest/create success stores the new guest uid as the hub uid, then asks the library for
		// guest/auth with the same context. That reply returns to the "guest/auth" branch below.
		if("guest/create".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				progressLogin=false;
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("type", "guest");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			} else {
				String guest_uid = hub_arg.getString("guest_uid");
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(LAST_HUB_UID, guest_uid);
				ed.commit();
				
				final JSONObject sendData = new JSONObject();
				try {
					sendData.put("guest_uid", guest_uid);
				} catch(JSONException e1) {
					e1.printStackTrace();
					progressLogin=false;
					
					C2SModuleArgument arg = new C2SModuleArgument();
					arg.put("type", "guest");
					C2SModuleCompletionHandlerList.Run(completionHandler, arg, new C2SModuleError("JSONException", C2SModuleError.Code.FailConvertToJsonFormat));
					return;
				}
				
				int ret = libPeppermint.asyncRequest("guest/auth", sendData, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubCallbackWithJSON(jsonResult, argCompletionHandler);	
				   }
				});
				
				if(ret < 0) {
					progressLogin=false;
					
					C2SModuleArgument arg = new C2SModuleArgument();
					arg.put("type", "guest");
					e = new C2SModuleError("fail guest auth", C2SModuleError.Code.FailOperation); 
					C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
					return;
				}
			}
		} else if("guest/auth".equals(type)) {
			// guest/auth ends the guest-create chain and lowers progressLogin. A false is_auth is
			// reported as Unknown, and the vid returned is the hub uid stored by the previous
			// step.
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			progressLogin=false;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("type", "guest");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			} else {
				boolean is_auth = hub_arg.getBoolean("is_auth");
				if(!is_auth) {
					e = new C2SModuleError("is auth:false", C2SModuleError.Code.Unknown);
				}
				
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				String guestVid = sp.getString(LAST_HUB_UID, null);
				
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("type", "guest");
				arg.put("vid", guestVid);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if("auth".equals(type)) {
			// For the library's auth reply, failure clears the hub and auth pairs so no stale
			// token is reused. Success stores the hub session and uid, then continues with
			// TryAuthLogin without retry.
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			progressLogin=false;
			if(e != null) {
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.remove(LAST_HUB_SESSION_TOKEN);
				ed.remove(LAST_HUB_UID);
				ed.remove(LAST_AUTH_SESSION_TOKEN);
				ed.remove(LAST_AUTH_VID);
				ed.commit();
				
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			} else {
				String sessionKey = hub_arg.getString("sessionkey");
				String uid = hub_arg.getString("uid");
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(LAST_HUB_SESSION_TOKEN, sessionKey);
				ed.putString(LAST_HUB_UID, uid);
				ed.commit();
				
				TryAuthLogin(completionHandler, false);
			}
		} else if("user/me/notifications".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			} else {
				// Counts are kept in inherited fields because only the follow-up "user/me" reply
				// adds them to the user record.
				newMessageCount = hub_arg.getInteger("new_messages");
				newFriendCount = hub_arg.getInteger("new_friend_count");
				newRequestCount = hub_arg.getInteger("new_friend_request");
				
				int ret = libPeppermint.asyncRequest("user/me", null, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubCallbackWithJSON(jsonResult, argCompletionHandler);	
				   }
				});
				
				if(ret < 0) {
					C2SModuleError error = new C2SModuleError("user error("+ret+")", C2SModuleError.Code.FailOperation);
					C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
					return;
				}
			}
		} else if("user/me".equals(type) || "users".equals(type) || "user".equals(type) || type.startsWith("user/")) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			} else {
				Object user_list[] = (Object[]) hub_arg.getObject("user_list");
				C2SModuleArgument arg = new C2SModuleArgument();
				
				synchronized (vid2uid) {
					if(user_list != null) {
						Object[] listObj = new Object[user_list.length];
						for(int j=0;j<user_list.length;j++) {
							C2SModuleArgument user = (new ConvertUserInfoToDictionary()).convert((C2SModuleArgument)user_list[j]);
							String vid = uid2vid.get(user.get("uid"));
							
							// users without a known vid leave an empty slot in the list
							if(!TextUtils.isEmpty(vid)) {
								user.put("vid", vid);
								listObj[j] = user;
							}
						}
						arg.put("list", listObj);
					} else {
						// A single user record has no user_list. For "user/me", the notification
						// counts stored by the previous step are added.
						Object[] listObj = new Object[1];
						
						C2SModuleArgument user = (new ConvertUserInfoToDictionary()).convert(hub_arg);
						
						if("user/me".equals(type)) {
							user.put("newMessageCount", newMessageCount);
							user.put("newFriendCount", newFriendCount);
							user.put("newRequestCount", newRequestCount);
						}
						
						// The vid may be null here when the uid has never been mapped; the entry
						// is kept either way, unlike the batch path above.
						user.put("vid", (String)uid2vid.get(user.get("uid")));
						listObj[0] = user;
						arg.put("list", listObj);
					}
				}
				
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			}
		} else if("friends".equals(type) || "friends/other".equals(type) || "friends/game".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			// On error, the result still carries empty arrays under the keys the request implied:
			// both for "friends", only "other" or only "game" for the narrower requests.
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				if("friends".equals(type)) {
					arg.put("game", new Object[0]);
					arg.put("other", new Object[0]);
				} else if("friends/other".equals(type)) {
					arg.put("other", new Object[0]);
				} else {
					arg.put("game", new Object[0]);
				}
				
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			} else {
				// Friend uids from the hub are sent to the login center to get their vids, using
				// the auth pair or, failing that, the guest pair, the same as in UserInternal.
				Object fbfriend_list[] = (Object[]) hub_arg.getObject("friend_list");
				
				JSONArray jsonArrayUid = new JSONArray();
				for(Object fbfriend:fbfriend_list) {
					C2SModuleArgument friendArg = (C2SModuleArgument)fbfriend;
					jsonArrayUid.put( friendArg.getString("uid"));
				}
				
				final JSONObject sendData = new JSONObject();
				
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				
				
				String authVid = sp.getString(LAST_AUTH_VID, null);
				String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
				if(TextUtils.isEmpty(authVid)||TextUtils.isEmpty(authSessionKey)) {
					authVid = sp.getString(LAST_GUEST_VID, null);
					authSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
				}
				
				try {
					sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
					sendData.put("did", ActiveUser.getDID());
					sendData.put("vid", authVid);
					sendData.put("sessionkey", authSessionKey);
					sendData.put("platform", "hub");
					sendData.put("uid_list", jsonArrayUid);
				} catch(JSONException je) {
					je.printStackTrace();
					e = new C2SModuleError("logincenter friends error(friends sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
					C2SModuleCompletionHandlerList.Run(completionHandler, hub_arg, e);
					return;
				}
				
				final C2SModuleArgument friendsArg = hub_arg;
				(new Thread(new Runnable() {
					public void run() {
						ResponseGetvidData data = (ResponseGetvidData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_GetVid, sendData);
						if(data==null) {
							progressLogin=false;
							C2SModuleError err = new C2SModuleError("logincenter UpdateUser error(response nothing)", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, null, err);
							return;
						}
						
						C2SModuleError e;
						if(data.errno==0) {
							// "friends" asks for both lists; the narrower requests set only their
							// own flag.
							boolean isOther = "friends/other".equals(type);
							boolean isGame = "friends/game".equals(type);
							if("friends".equals(type)) {
								isOther = isGame = true;
							}
							
							List<Object> otherList = new LinkedList<Object>();
							List<Object> gameList = new LinkedList<Object>();
							
							JSONArray jsonArrayVid = data.vid_list;
							// Vids are matched to uids by index, so a length difference cannot be
							// paired and ends with Unknown.
							if(jsonArrayUid.length() != jsonArrayVid.length()) {
								C2SModuleError error = new C2SModuleError("logincenter friends error(unknown error)", C2SModuleError.Code.Unknown);
								C2SModuleCompletionHandlerList.Run(completionHandler, friendsArg, error);
								return;
							}
							
							String uid, vid;
							synchronized (vid2uid) {
								for(int i=0; i<jsonArrayUid.length(); i++) {
									uid = jsonArrayUid.optString(i,"0");
									vid = jsonArrayVid.optString(i,"0");
									
									uid2vid.put(uid,vid);
									vid2uid.put(vid,uid);
								}
								for(int i=0;i<fbfriend_list.length;i++) {
									C2SModuleArgument friendArg = (C2SModuleArgument)fbfriend_list[i];
									
									uid = friendArg.getString("uid");
									vid = uid2vid.get(uid);															// 서버측 vid
									if(TextUtils.isEmpty(vid)) {
										vid="0";
									}
									String nickName = friendArg.getString("id");
									String alias = friendArg.getString("name");
									String facebookId = friendArg.getString("fbid");
									String profileImageURL = friendArg.getString("picture");
									String country = friendArg.getString("country");
									Object isGameFriend = friendArg.getObject("game_friend");

									final boolean is_facebook = friendArg.getBoolean("is_facebook");
									final boolean is_hive = friendArg.getBoolean("is_hive");
									final boolean is_game = friendArg.getBoolean("is_game");
									final boolean is_contact = friendArg.getBoolean("is_contact");
									
									List<Object> tmpList = null;
									// A friend's game_friend flag, when present, decides the list.
									// Otherwise the request decides: for example, "friends/game"
									// with no flag puts the friend in gameList.
									if(isGameFriend!=null) {
										tmpList = ((Boolean)isGameFriend)==false?otherList:gameList;
									} else {
										if(!isOther)
											tmpList=isGame?gameList:null;
										else
											tmpList=otherList;
									}
									
									C2SModuleArgument user = new C2SModuleArgument();
									{
										user.put("vid",vid);
										user.put("uid",uid);
										user.put("nickName",nickName);
										user.put("alias",alias);
										user.put("facebookId",facebookId);
										user.put("profileImageURL",profileImageURL);
										user.put("country",country);
										user.put("messageBlocked",false);
										user.put("isFacebook",is_facebook);
										user.put("isHive",is_hive);
										user.put("isGame",is_game);
										user.put("isContact",is_contact);
										
									}
									
									tmpList.add(user);
								}
							}
							
							// Only the requested lists are placed in the result, so
							// "friends/other" returns just "other".
							C2SModuleArgument resultData = new C2SModuleArgument();
							if(isGame) {
								resultData.put("game", gameList.toArray(new Object[gameList.size()]));
							}
							if(isOther) {
								resultData.put("other", otherList.toArray(new Object[otherList.size()]));
							}
							C2SModuleCompletionHandlerList.Run(completionHandler, resultData, null);
						} else {
							e = new C2SModuleError("logincenter friends getvid error("+data.errno+")", C2SModuleError.Code.FailOperation); 
							C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
							return;
						}
					}
				})).start();
			}
		} else if("logout".equals(type)) {
			// The library's logout reply continues with the login-center logout, which also clears
			// all stored ids.
			TryAuthLogout(hub_arg, (C2SModuleCompletionHandler)argCompletionHandler);
		} else if("guest/acquire_uid".equals(type)) {
			// Step one of binding a guest: the acquired uid is saved as formalVid. After a
			// one-second wait on a worker thread, guestBind is posted to the UI thread with the
			// stored hub uid and the new uid. Its reply returns here as "guest/bind".
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			
			if(error_code != 0) {
				progressLogin=false;
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			}
			
			final String uid = formalVid = hub_arg.getString("uid");
			
			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					weakActivity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
							String uidTmp = sp.getString(LAST_HUB_UID, null);
							int ret = libPeppermint.guestBind(uidTmp, uid, new PeppermintCallback() {
								@Override
								public void run(JSONObject jsonResult) {
									FnHubCallbackWithJSON(jsonResult, argCompletionHandler);
								}
							});
							
							if(ret<0) {
								progressLogin=false;
								C2SModuleError e = new C2SModuleError("guest bind error("+ret+")", C2SModuleError.Code.FailOperation);
								C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
							}
						}
					});
				}
			})).start();
		} else if("guest/bind".equals(type)) {
			// The bound uid becomes the stored hub uid. After another one-second wait, library
			// auth runs on the UI thread, and its "auth" reply continues to TryAuthLogin. Any
			// failure in this chain lowers progressLogin.
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			
			if(e != null) {
				progressLogin=false;
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			}
			
			final String vid = hub_arg.getString("uid");
			if(vid == null) {
				progressLogin=false;
				C2SModuleError error = new C2SModuleError("vid is missing", C2SModuleError.Code.FailOperation);
				C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
				return;
			}
			
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(LAST_HUB_UID, vid);
			ed.commit();
			 
			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					weakActivity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int ret = libPeppermint.auth(new PeppermintCallback() {
								@Override
								public void run(JSONObject jsonResult) {
									FnHubCallbackWithJSON(jsonResult, argCompletionHandler);
								}
							});
							
							if(ret<0) {
								progressLogin=false;
								C2SModuleError e = new C2SModuleError("auth error("+ret+")", C2SModuleError.Code.FailOperation);
								C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
							}
						}
					});
				}
			})).start();
		} else if("message/write".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			} else {
				// The server echoes recipients as a comma-separated uid string. Each uid is mapped
				// back to a vid, and uids with no known vid are left out of vids. For example,
				// "1,2" with only "1" mapped to "v1" gives uid ["1","2"] and vid ["v1"].
				Object uidObj = hub_arg.getObject("uid");
				
				if(uidObj != null) {
					StringTokenizer tokens = new StringTokenizer((String)uidObj, ",");
					String[] uids = new String[tokens.countTokens()];
					int idx=0;
					
					ArrayList<String> tmpList = new ArrayList<String>();
					// The loop runs once per token and reads each value from the tokenizer,
					// filling uids in order.
					for(String uid:uids) {
						uid = tokens.nextToken();
						uids[idx++] = uid;
						
						String vid = uid2vid.get(uid);
						if(!TextUtils.isEmpty(vid)) {
							tmpList.add(vid);
						}
					}
					
					String[] vids = new String[tmpList.size()];
					for(int i=0; i<vids.length; i++) {
						vids[i] = tmpList.get(i);
					}
					
					C2SModuleArgument retArg = new C2SModuleArgument();
					retArg.put("uid", uids);
					retArg.put("vid", vids);
					C2SModuleCompletionHandlerList.Run(completionHandler, retArg, e);
					return;
				} else {
					C2SModuleError error = new C2SModuleError("vid or uid is missing", C2SModuleError.Code.FailOperation);
					C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
					return;
				}
			}
		} else if("wall/write".equals(type) || "wall/write_by_user".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
		} else if("upload/image_with_json".equals(type)) {
			final C2SModuleSnsImageUploadParameter param = (C2SModuleSnsImageUploadParameter) argCompletionHandler;
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) param.completionHandler;
			if(e != null) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			} else {
				String imgURL = hub_arg.getString("img_url");
				
				// The post continues from a copy of the original arg, with the raw image removed
				// and the uploaded URL set as imageURL, so PostInternalNext sends it as the
				// picture.
				C2SModuleArgument nextArg = new C2SModuleArgument((C2SModuleArgument)param.arg);
				nextArg.remove("image");
				nextArg.put("imageURL", imgURL);
				
				PostInternalNext(nextArg, completionHandler);
			}
		} else if("device/registered".equals(type)) {
			// The registration result sets social.isAuthorized, and any error counts as
			// unregistered. This branch runs the init handler directly rather than going through
			// the handler list.
			if(e != null) {
				social.isAuthorized = false;
			} else {
				social.isAuthorized = hub_arg.getBoolean("is_registered");
			}
			
			final C2SModuleSnsInitCompletionHandler completionHandler = (C2SModuleSnsInitCompletionHandler) argCompletionHandler;
			completionHandler.onComplete(e);
		} else if("savedata/upload".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
		} else if("savedata/download".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
				return;
			}
			
			boolean retryRequired = hub_arg.getBoolean("retry_required");
			// A retry request from the server is reported as OperationPending with the message
			// "retry", and no data is returned.
			if(retryRequired) {
				C2SModuleCompletionHandlerList.Run(completionHandler, null, new C2SModuleError("retry", C2SModuleError.Code.OperationPending));
				return;
			} else {
				String data = hub_arg.getString("data");
				String hash = hub_arg.getString("hash");
				
				if(data==null) {
					data="";
				}
				if(hash==null) {
					hash="";
				}
				
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.putData("data", data);
				arg.putData("hash", hash);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, null);
				return;
			}
		} else if("message/get_invitations".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e!=null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("type", "getInvitations");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			}
			
			// Starts as an empty array so that, if the cast throws, the result still carries a
			// messages array.
			Object[] messages = new Object[0];
			try {
				messages = (Object[])hub_arg.getObject("messages");
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			C2SModuleArgument arg = new C2SModuleArgument();
			arg.put("type", "getInvitations");
			arg.put("messages", messages);
			C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
		} else if("message/noticount".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e!=null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("type", "message");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			} else {
				try {
					// The count is read from the nested "data" object. Any failure, including a
					// missing object or field, is reported as FailOperation.
					JSONObject data = ((C2SModuleArgument)hub_arg.getObject("data")).toJSONObject();
					if(data != null) {
						int count = data.getInt("messages_count");
						C2SModuleArgument arg = new C2SModuleArgument();
						arg.put("type", "message");
						arg.put("messageCount", count);
						C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
						return;
					} else {
						C2SModuleCompletionHandlerList.Run(completionHandler, null, new C2SModuleError("messages data is null.", C2SModuleError.Code.FailOperation));
						return;
					}
				} catch(Exception ex) {
					C2SModuleCompletionHandlerList.Run(completionHandler, null, new C2SModuleError("messages data is null.", C2SModuleError.Code.FailOperation));
					return;
				}				
			}
		} else if("friends/facebook".equals(type)) {
			// Facebook friends reply, reached from the "social/request_user_token" step. Like the
			// hub friends branch, it resolves uids to vids through the login center, but it
			// returns one list under "list", with the service and type set for the caller.
			final String service = "facebook";
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e!=null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("type", "friendsList");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
				return;
			}
			
			final Object[] fbFriendList = (Object[])hub_arg.getObject("data"); 

			JSONArray jsonArrayUid = new JSONArray();
			for(Object fbfriend:fbFriendList) {
				C2SModuleArgument friendArg = (C2SModuleArgument)fbfriend;
				jsonArrayUid.put( friendArg.getString("uid"));
			}
			
			final JSONObject sendData = new JSONObject();
			
			SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
			
			String authVid = sp.getString(LAST_AUTH_VID, null);
			String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
			if(TextUtils.isEmpty(authVid)||TextUtils.isEmpty(authSessionKey)) {
				authVid = sp.getString(LAST_GUEST_VID, null);
				authSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
			}
			
			try {
				sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
				sendData.put("did", ActiveUser.getDID());
				sendData.put("vid", authVid);
				sendData.put("sessionkey", authSessionKey);
				sendData.put("platform", "hub");
				sendData.put("uid_list", jsonArrayUid);
			} catch(JSONException je) {
				je.printStackTrace();
				e = new C2SModuleError("logincenter facebook friends error(friends sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
				C2SModuleCompletionHandlerList.Run(completionHandler, hub_arg, e);
				return;
			}
			
			final C2SModuleArgument friendsArg = hub_arg;
			(new Thread(new Runnable() {
				public void run() {
					ResponseGetvidData data = (ResponseGetvidData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_GetVid, sendData);
					if(data==null) {
						progressLogin=false;
						C2SModuleError err = new C2SModuleError("logincenter facebook friends error(response nothing)", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, null, err);
						return;
					}
					
					if(data.errno==0) {
						// A single list, not split into game and other.
						List<Object> tmpList = new LinkedList<Object>();
						JSONArray jsonArrayVid = data.vid_list;
						if(jsonArrayUid.length() != jsonArrayVid.length()) {
							C2SModuleError error = new C2SModuleError("logincenter friends error(unknown error)", C2SModuleError.Code.Unknown);
							C2SModuleCompletionHandlerList.Run(completionHandler, friendsArg, error);
							return;
						}
						
						String uid, vid;
						synchronized (vid2uid) {
							for(int i=0; i<jsonArrayUid.length(); i++) {
								uid = jsonArrayUid.optString(i,"0");
								vid = jsonArrayVid.optString(i,"0");
								
								uid2vid.put(uid,vid);
								vid2uid.put(vid,uid);
							}
							for(int i=0;i<fbFriendList.length;i++) {
								C2SModuleArgument friendArg = (C2SModuleArgument)fbFriendList[i];
								
								uid = friendArg.getString("uid");
								vid = uid2vid.get(uid);		
								// An unmapped uid gets vid "0", and an empty name or picture
								// becomes "" so callers always see strings.
								if(TextUtils.isEmpty(vid)) {
									vid="0";
								}
								
								String fbUserName = friendArg.getString("name");
								String fbProfileImageURL = friendArg.getString("picture");
								String appScopedId = friendArg.getString("app_scoped_id");
								
								C2SModuleArgument user = new C2SModuleArgument();
								{
									user.put("vid",vid);
									user.put("uid",uid);
									user.put("fbUserName",TextUtils.isEmpty(fbUserName)?"":fbUserName);
									user.put("fbProfileImageURL",TextUtils.isEmpty(fbProfileImageURL)?"":fbProfileImageURL);
									user.put("appScopedId",appScopedId);
								}
								
								tmpList.add(user);
							}
						}
						
						C2SModuleArgument resultData = new C2SModuleArgument();
						resultData.put("service", service);
						resultData.put("type", "friendsList");
						resultData.put("list", tmpList.toArray(new Object[tmpList.size()]));
						C2SModuleCompletionHandlerList.Run(completionHandler, resultData, null);
					} else {
						C2SModuleError error = new C2SModuleError("logincenter friends getvid error("+data.errno+")", C2SModuleError.Code.FailOperation); 
						C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
						return;
					}
				}
			})).start();
		}
	}
	
	/**
	 * Handles googleplus social replies. Error 2004 maps to CancelOperation, and any other nonzero
	 * code to FailOperation. Only "social/connect" is acted on. Error 1300 starts a PGS login
	 * instead of running the handler; otherwise the handler gets service and type "connect" with
	 * any error.
	 */
	private void FnHubGoogleplusCallback(JSONObject jsonResult, Object argCompletionHandler) {
		LogE( jsonResult.toString() );		
		C2SModuleArgument hub_arg=null;
		C2SModuleError e = null;
		try {
			hub_arg = new C2SModuleArgument(jsonResult);
		} catch (JSONException e1) {			
			e1.printStackTrace();
			e = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
		}
		
		String service = hub_arg.getString("service");
		String type = hub_arg.getString("type");
		
		int error_code = hub_arg.getInteger("error_code");
		String error_msg = hub_arg.getString("error_msg");			
		if(error_code != 0) {
			if(2004 == error_code) {
				e = new C2SModuleError("hub error("+error_code+"), "+error_msg, C2SModuleError.Code.CancelOperation);
			} else {
				e = new C2SModuleError("hub error("+error_code+"), "+error_msg, C2SModuleError.Code.FailOperation);
			}
		}
		
		if("social/connect".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(error_code == 1300) {
				C2SModuleSns.PGSLoginProc((C2SModuleArgument)null);
			}
			else if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("type", "connect");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("type", "connect");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		}
	}
	
	/**
	 * Handles the social replies from facebook and the other services sent through socialRequest.
	 * Error 3000 maps to CancelOperation, and other nonzero codes to FailOperation. Each branch
	 * returns "service" plus the fields for its request type.
	 */
	private void FnHubFacebookCallback(JSONObject jsonResult, Object argCompletionHandler) {
		LogE( jsonResult.toString() );
		C2SModuleArgument hub_arg=null;
		C2SModuleError e = null;
		try {
			hub_arg = new C2SModuleArgument(jsonResult);
		} catch (JSONException e1) {			
			e1.printStackTrace();
			e = new C2SModuleError("JSONException", C2SModuleError.Code.InvalidJsonFormat);
		}
		
		String service = hub_arg.getString("service");
		String type = hub_arg.getString("type");
		
		int error_code = hub_arg.getInteger("error_code");
		String error_msg = hub_arg.getString("error_msg");			
		if(error_code != 0) {
			if(3000 == error_code) {
				e = new C2SModuleError("hub error("+error_code+"), "+error_msg, C2SModuleError.Code.CancelOperation);
			} else {
				e = new C2SModuleError("hub error("+error_code+"), "+error_msg, C2SModuleError.Code.FailOperation);
			}
		}
		
		if("social/request_invitation_list".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler; 
			if(e == null) {
				// Each social user is renamed into the module's keys: uid becomes facebookId and
				// name becomes nickName. Country is set only when present.
				Object usersObj[] = (Object[]) hub_arg.getObject("users");
								
				LinkedList<Object> otherList = new LinkedList<Object>();
				for(int i=0;i<usersObj.length;i++) {
					C2SModuleArgument friendArg = (C2SModuleArgument)usersObj[i];
					
					C2SModuleArgument user = new C2SModuleArgument();
					{
						user.put("facebookId", friendArg.getString("uid"));
						user.put("nickName", friendArg.getString("name"));
						if(friendArg.getString("country") != null)
							user.put("country", friendArg.getString("country"));
						user.put("profileImageURL", friendArg.getString("picture"));
					}
					
					otherList.add(user);
				}
				
				C2SModuleArgument resultArg = new C2SModuleArgument();
				// The game entry is an empty C2SModuleArgument rather than an array, and the error
				// path below does the same for both keys.
				resultArg.put("game", new C2SModuleArgument());
				resultArg.put("other", otherList.toArray(new Object[otherList.size()]));
				resultArg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, resultArg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("other", new C2SModuleArgument());
				arg.put("game", new C2SModuleArgument());
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if("social/send_app_invitation".equals(type) || "social/invite_dialog".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				// Receivers start as an empty array and stay so if the cast throws.
				Object[] facebookId=new Object[0];
				try {
					facebookId = (Object[])hub_arg.getObject("receivers");
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("facebookId", facebookId);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if("social/received_invite".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("type", "receivedInvite");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("receivedInvite", hub_arg.getObject("data"));
				arg.put("service", service);
				arg.put("type", "receivedInvite");
				
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if("social/user_profile_image".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("url", hub_arg.getObject("url"));
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if ("social/request_user_profile".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				try {
					// Profile fields come from the top level of the raw reply. gender, language
					// and country are set to JSON null. A missing field throws and gives
					// FailOperation, but arg still goes to the handler with the fields set before
					// the throw.
					arg.put("uid", jsonResult.get("uid"));
					arg.put("e-mail", jsonResult.getString("email"));
					arg.put("gender", JSONObject.NULL);
					arg.put("language", JSONObject.NULL);	
					arg.put("country", JSONObject.NULL);
					arg.put("screen_name", jsonResult.getString("screen_name"));
					arg.put("username", jsonResult.getString("username"));
					arg.put("second_email", jsonResult.getString("second_email"));
					arg.put("about", jsonResult.getString("about"));
					arg.put("service", service);
				} catch(JSONException e1) {
					e1.printStackTrace();
					e = new C2SModuleError("request user profile error", C2SModuleError.Code.FailOperation);
				}				
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if ("social/logout".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				try {
					// Result 1 means a successful logout. Any other value gives false with no
					// error, and a missing field gives FailOperation.
					int result = jsonResult.getInt("result");
					if(result == 1) {
						arg.putData("result", true);
					} else {
						arg.putData("result", false);
					}
				} catch(JSONException e1) {
					e1.printStackTrace();
					e = new C2SModuleError("facebook request error. (logout)", C2SModuleError.Code.FailOperation);
				}
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if ("social/is_authorized".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				try {
					// is_authorized 1 gives true, and any other value gives false. A missing field
					// is reported as FailOperation.
					int isAuthorized = jsonResult.getInt("is_authorized");
					if(isAuthorized == 1) {
						arg.putData("isAuthorized", true);
					} else {
						arg.putData("isAuthorized", false);
					}
				} catch(JSONException e1) {
					e1.printStackTrace();
					e = new C2SModuleError("facebook request error. (authorized)", C2SModuleError.Code.FailOperation);
				}
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if ("social/share_app_activity".equals(type)) {
			C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			}
		} else if ("social/request_user_token".equals(type)) {
			final C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
			if(e != null) {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("service", service);
				arg.put("type", "friendsList");
				C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			} else {
				// The whole token reply is sent as the body of "friends/facebook", whose reply is
				// handled by the "friends/facebook" branch of FnHubCallbackWithJSON.
				int ret = libPeppermint.asyncRequest("friends/facebook", jsonResult, new PeppermintCallback() {
					@Override
					public void run(JSONObject jsonResult) {
						FnHubCallbackWithJSON(jsonResult, completionHandler);
					}
				});
				
				if(ret < 0) {
					C2SModuleError error = new C2SModuleError("friends/facebook asyncRequest error("+ret+")", C2SModuleError.Code.FailOperation);
					C2SModuleArgument arg = new C2SModuleArgument();
					arg.put("service", service);
					arg.put("type", "friendsList");
					C2SModuleCompletionHandlerList.Run(completionHandler, arg, error);
					return;
				}
			}
		}
	}
	
	/**
	 * Any dialog reply ends the show call: progressShow is lowered and the handler runs with no
	 * result and no error, whatever the reply contains.
	 */
	private void FnHubDialogCallback(JSONObject jsonResult, Object argCompletionHandler) {
		progressShow=false;
		C2SModuleCompletionHandler completionHandler = (C2SModuleCompletionHandler) argCompletionHandler;
		C2SModuleCompletionHandlerList.Run(completionHandler, null, null);
	}
	
	/**
	 * Renames hub user fields into the module's keys. The six core keys are always set, even to
	 * null. Birthday, facebook id, email and gender are added only when present.
	 */
	private class ConvertUserInfoToDictionary {
		private C2SModuleArgument convert( C2SModuleArgument arg ) {
			 
			C2SModuleArgument convArg = new C2SModuleArgument();
			{
				convArg.put("uid",				arg.getObject("uid"));				// 공용 uid
				convArg.put("nickName",			arg.getObject("id"));				// 사용자 nickname
				convArg.put("alias",			arg.getObject("name"));				// 사용자 alias
				convArg.put("profileImageURL",	arg.getObject("picture"));			// 사용자 profile image url
				convArg.put("country",			arg.getObject("country"));			// 사용자 국가
				convArg.put("comment",			arg.getObject("comment"));
				
				String birthDay = arg.getString("birthday");
				if(birthDay != null)
					convArg.put("birthDay", birthDay);
				
				String facebookId = arg.getString("fbid");
				if(facebookId != null)
					convArg.put("facebookId", facebookId);
				
				String email = arg.getString("email");
				if(email != null)
					convArg.put("e-mail", email);
				
				String gender = arg.getString("gender");
				if(gender != null)
					convArg.put("gender", gender);
			}
			return convArg;
		}
	}
	
	/**
	 * Logs in to the login center with the stored hub uid and token, plus the auth pair or else
	 * the guest pair. errno 0 with a session key finishes the login, and 0 without one asks the
	 * caller to select an account. 10 drops the auth token. 103 clears the hub and auth pairs and
	 * retries hub auth only when retry is true. 2000 shows a block dialog. The return value covers
	 * only the synchronous checks.
	 */
	private C2SModuleError TryAuthLogin( final C2SModuleCompletionHandler completionHandler, final boolean retry) {
		final JSONObject sendData = new JSONObject();
		
		SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
		
		String hub_sessionkey = sp.getString(LAST_HUB_SESSION_TOKEN, null);
		String hub_uid = sp.getString(LAST_HUB_UID, null);
		if(TextUtils.isEmpty(hub_sessionkey) || (TextUtils.isEmpty(hub_uid))) {
			progressLogin=false;
			C2SModuleError e = new C2SModuleError("logincenter TryAuthLogin error(hubSessionToken or hubUID is Empty)", C2SModuleError.Code.FailOperation);
			C2SModuleCompletionHandlerList.Run(completionHandler, null, e);
			return e;
		}
		
		String appid = C2SModuleAppInfo.getInstance().getAppId();
		String did = ActiveUser.getDID();
		String authVid = sp.getString(LAST_AUTH_VID, null);
		String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
		String guestVid = sp.getString(LAST_GUEST_VID, null);
        String guestSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
		
		try {
			sendData.put("appid", appid);
			sendData.put("did", did);
			sendData.put("platform", "hub");
			sendData.put("uid", hub_uid);
			sendData.put("token", hub_sessionkey);
			// The choice depends on the auth vid alone. An auth vid with no auth token still wins,
			// and org.json's put with a null value removes the key, so sessionkey is then left
			// out.
			if(!TextUtils.isEmpty(authVid)) {
				sendData.put("vid", authVid);
				sendData.put("sessionkey", authSessionKey);
			} else {
				sendData.put("vid", guestVid);
				sendData.put("sessionkey", guestSessionKey);
			}			
			sendData.put("country", ModuleManager.getDatas(weakActivity.get()).getCountry());
			sendData.put("language", ModuleManager.getDatas(weakActivity.get()).getLanguage());
		} catch(JSONException e) {
			e.printStackTrace();
			progressLogin=false;
			C2SModuleError err = new C2SModuleError("logincenter TryAuthLogin error(auth sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
			C2SModuleCompletionHandlerList.Run(completionHandler, null, err);
			return err;
		}
		
		(new Thread(new Runnable() {
			public void run() {
				ResponseLoginData data = (ResponseLoginData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_Login, sendData);
				if(data==null) {
					progressLogin=false;
					C2SModuleError err = new C2SModuleError("logincenter TryAuthLogin error(response nothing)", C2SModuleError.Code.FailOperation);
					C2SModuleCompletionHandlerList.Run(completionHandler, null, err);
					return;
				}
				
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				
				switch(data.errno) {
					case 0:
					{
						String vid = data.vid;
						sessionToken = data.sessionkey;
						// An empty session key means the server wants an account choice. The URL
						// is kept for the "select" login, and the handler gets type "select" with
						// the current guest vid and the previously used vid.
						if(TextUtils.isEmpty(data.sessionkey)) {
							selectUrl = data.url;
							progressLogin=false;
							
							C2SModuleArgument arg = new C2SModuleArgument();
							arg.put("type", "select");
							arg.put("currentVid", guestVid);
							arg.put("usedVid", vid);
							C2SModuleCompletionHandlerList.Run(completionHandler, arg, null);
						} else {
							// The guest vid's mapping is dropped and the new vid is paired with
							// the hub uid in both maps.
							synchronized (vid2uid) {
								vid2uid.remove(guestVid);
								vid2uid.put(vid, hub_uid);
								uid2vid.put(hub_uid, vid);
							}
							
							// Preferences move from the guest pair to the auth pair. From here on,
							// requests that prefer the auth pair use it.
							SharedPreferences.Editor ed = sp.edit();
							ed.remove(LAST_GUEST_VID);
							ed.remove(LAST_GUEST_SESSION_TOKEN);
							ed.putString(LAST_AUTH_VID, vid);
							ed.putString(LAST_AUTH_SESSION_TOKEN, sessionToken);
							ed.commit();
							progressLogin=false;
							
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									C2SModuleArgument arg = new C2SModuleArgument();
									arg.put("sessionToken", sessionToken);
									delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
								}
							});
							
							C2SModuleArgument arg = new C2SModuleArgument();
							arg.put("vid", vid);
							arg.put("uid", hub_uid);
							arg.put("sessionToken", sessionToken);
							arg.put("uidSession", sp.getString(LAST_HUB_SESSION_TOKEN, null));
							
							C2SModuleCompletionHandlerList.Run(completionHandler, arg, null);
						}
						
						break;
					}
					// errno 10 drops only the auth session token, keeping the vid for the next
					// attempt.
					case 10: {
						SharedPreferences.Editor ed = sp.edit();
						ed.remove(LAST_AUTH_SESSION_TOKEN);
						ed.commit();
						
						progressLogin=false;
						C2SModuleError error = new C2SModuleError("logincenter TryAuthLogin error("+data.errno+")", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
						break;
					}
					// errno 103 clears the hub and auth pairs and logs the library out without
					// waiting. With retry true, hub auth starts again and its reply returns to
					// TryAuthLogin; the one call in this class passes false, so it fails instead.
					case 103: {
						SharedPreferences.Editor ed = sp.edit();
						ed.remove(LAST_HUB_SESSION_TOKEN);
						ed.remove(LAST_HUB_UID);
						ed.remove(LAST_AUTH_SESSION_TOKEN);
						ed.remove(LAST_AUTH_VID);
						ed.commit();
						
						libPeppermint.logout(new PeppermintCallback() {
							@Override
							public void run(JSONObject jsonResult) {							
							}
						});
						
						if(retry==true) {
							TryHubLogin(null, completionHandler);
						} else {
							progressLogin=false;
							C2SModuleError error = new C2SModuleError("logincenter TryAuthLogin error("+data.errno+")", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
						}
						break;
					}
					// Action 1 shows the block dialog. Action 2 first clears the hub and auth
					// pairs, then shows it, and when it closes, logs the library out and reports
					// failure.
					case 2000: {
						if(data.block_action==1) {
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									(new C2SModuleSnsHubDialog(weakActivity.get(), data)).show();
								}
							});
						} else if(data.block_action==2) {
							SharedPreferences.Editor ed = sp.edit();
							ed.remove(LAST_HUB_SESSION_TOKEN);
							ed.remove(LAST_HUB_UID);
							ed.remove(LAST_AUTH_SESSION_TOKEN);
							ed.remove(LAST_AUTH_VID);
							ed.commit();
							
							weakActivity.get().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									C2SModuleSnsHubDialog dialog = new C2SModuleSnsHubDialog(weakActivity.get(), data);
									dialog.setOnFinishListener(new C2SModuleSnsHubDialog.OnFinishListener() {
										@Override
										public void onFinish() {
											progressLogin=false;
											
											libPeppermint.logout(new PeppermintCallback() {
												@Override
												public void run(JSONObject jsonResult) {							
												}
											});
											C2SModuleError error = new C2SModuleError("logincenter TryAuthLogin error(auth "+data.errno+")", C2SModuleError.Code.FailOperation);
											C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
										}								
									});
									dialog.show();
								}
							});
						}
						break;
					}
					default: {
						progressLogin=false;
						C2SModuleError error = new C2SModuleError("logincenter TryAuthLogin error(auth "+data.errno+")", C2SModuleError.Code.FailOperation);
						C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
						break;
					}
				}
			}
		})).start();
		
		return new C2SModuleError();
	}
	
	/**
	 * Starts library auth, whose reply is handled by the "auth" branch. On refusal it lowers
	 * progressLogin and returns the error passed in, or a new one with the code when none was
	 * given.
	 */
	private C2SModuleError TryHubLogin(C2SModuleError e, final C2SModuleCompletionHandler completionHandler) {
		int ret = libPeppermint.auth(new PeppermintCallback() {
			@Override
			public void run(JSONObject jsonResult) {
				FnHubCallbackWithJSON(jsonResult, completionHandler);		
			}
		});
		
		if(ret < 0) {
			progressLogin=false;
			return (e==null)?new C2SModuleError("auth("+ret+")", C2SModuleError.Code.FailOperation):e;
		}
		
		return new C2SModuleError();
	}
	
	/**
	 * Applies an account choice. A non-null error is passed to the handler at once. Otherwise the
	 * guest pair, the hub uid and token, and the chosen vid as update_vid go to the login-center
	 * update. Success has the same effect as TryAuthLogin success: maps, auth pair, delegate
	 * notice and handler.
	 */
	private void UpdateUser(final C2SModuleArgument arg, final C2SModuleError e, final C2SModuleCompletionHandler completionHandler) {
		if(e != null) {
			progressLogin=false;
			C2SModuleCompletionHandlerList.Run(completionHandler, arg, e);
			return;
		}
		
		SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
		String hub_uid = sp.getString(LAST_HUB_UID, null);
		String hubSessionToken = sp.getString(LAST_HUB_SESSION_TOKEN, null);
		String guestVid = sp.getString(LAST_GUEST_VID, null);
		String guestSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
		
		final JSONObject sendData = new JSONObject();
		String appid = C2SModuleAppInfo.getInstance().getAppId();
		String did = ActiveUser.getDID();
		String select = arg.getString("select");
		try {
			sendData.put("appid", appid);
			sendData.put("did", did);
			sendData.put("vid", guestVid);
			sendData.put("sessionkey", guestSessionKey);
			sendData.put("platform", "hub");
			sendData.put("uid", hub_uid);
			sendData.put("token", hubSessionToken);
			sendData.put("update_vid", select);
			sendData.put("country", ModuleManager.getDatas(weakActivity.get()).getCountry());
			sendData.put("language", ModuleManager.getDatas(weakActivity.get()).getLanguage());
		} catch(JSONException je) {
			je.printStackTrace();
			
			progressLogin=false;
			
			C2SModuleError error = new C2SModuleError("logincenter UpdateUser error(UpdateUser sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat);
			C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
			return;
		}
		
		(new Thread(new Runnable() {
			public void run() {
				ResponseUpdateData data = (ResponseUpdateData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_Update, sendData);
				if(data==null) {
					progressLogin=false;
					C2SModuleError error = new C2SModuleError("logincenter UpdateUser error(response nothing)", C2SModuleError.Code.FailOperation);
					C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
					return;
				}
				
				SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
				
				switch(data.errno) {
				// The chosen vid becomes the auth vid, and the guest vid mapping is replaced by
				// the new vid and hub uid pair.
				case 0:
				{
					String authVid = data.vid;
					sessionToken = data.sessionkey;
					synchronized (vid2uid) {
						vid2uid.remove(guestVid);
						vid2uid.put(authVid, hub_uid);
						uid2vid.put(hub_uid, authVid);
					}
					
					SharedPreferences.Editor ed = sp.edit();
					ed.remove(LAST_GUEST_VID);
					ed.remove(LAST_GUEST_SESSION_TOKEN);
					ed.putString(LAST_AUTH_VID, authVid);
					ed.putString(LAST_AUTH_SESSION_TOKEN, sessionToken);
					ed.commit();
					progressLogin=false;
					
					weakActivity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							C2SModuleArgument arg = new C2SModuleArgument();
							arg.put("sessionToken", sessionToken);
							delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, null);
						}
					});
					
					C2SModuleArgument retArg = new C2SModuleArgument();
					retArg.put("vid", authVid);
					retArg.put("uid", hub_uid);
					retArg.put("sessionToken", sessionToken);
					retArg.put("uidSession", sp.getString(LAST_HUB_SESSION_TOKEN, null));
					
					C2SModuleCompletionHandlerList.Run(completionHandler, retArg, null);
					break;
				}
				case 2000: {
					// The update reply is copied into a login reply so the same block dialog and
					// fields can be used as in TryAuthLogin.
					final ResponseLoginData responseData = convertResponseUpdateDataToResponseLoginData(data);
					if(responseData.block_action==1) {
						weakActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								(new C2SModuleSnsHubDialog(weakActivity.get(), responseData)).show();
							}
						});
					} else if(responseData.block_action==2) {
						SharedPreferences.Editor ed = sp.edit();
						ed.remove(LAST_HUB_SESSION_TOKEN);
						ed.remove(LAST_HUB_UID);
						ed.remove(LAST_AUTH_SESSION_TOKEN);
						ed.remove(LAST_AUTH_VID);
						ed.commit();
						
						weakActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								C2SModuleSnsHubDialog dialog = new C2SModuleSnsHubDialog(weakActivity.get(), responseData);
								dialog.setOnFinishListener(new C2SModuleSnsHubDialog.OnFinishListener() {
									@Override
									public void onFinish() {
										progressLogin=false;
										
										libPeppermint.logout(new PeppermintCallback() {
											@Override
											public void run(JSONObject jsonResult) {							
											}
										});
										C2SModuleError error = new C2SModuleError("logincenter TryAuthLogin error(auth "+responseData.errno+")", C2SModuleError.Code.FailOperation);
										C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
									}								
								});
								dialog.show();
							}
						});
					}
					break;
				}
				default: {
					progressLogin=false;
					C2SModuleError error = new C2SModuleError("logincenter UpdateUser error(auth "+data.errno+")", C2SModuleError.Code.FailOperation);
					C2SModuleCompletionHandlerList.Run(completionHandler, null, error);
					break;
				}
				}
			}
		})).start();
	}
	
	/**
	 * Copies errno, vid, sessionkey and every block field into a new login reply; no other fields
	 * are set.
	 */
	private ResponseLoginData convertResponseUpdateDataToResponseLoginData(ResponseUpdateData data) {
		ResponseLoginData newData = new ResponseLoginData();
		newData.errno = data.errno;
		newData.vid = data.vid;
		newData.sessionkey = data.sessionkey;
		newData.block_title = data.block_title;
		newData.block_message = data.block_message;
		newData.block_button = data.block_button;
		newData.block_action = data.block_action;
		newData.block_customerLink = data.block_customerLink;
		newData.block_customerButton = data.block_customerButton;
		
		return newData;
	}
	
	/**
	 * Signs out locally first, then tells the login center. The auth pair, or else the guest pair,
	 * is read before all six keys are removed, because the removal would erase the values to send.
	 * Local state is already cleared even if the request then fails. errno 10 counts as success
	 * with isDuplicateLogin set on the argument.
	 */
	private void TryAuthLogout(final C2SModuleArgument logoutArg, final C2SModuleCompletionHandler completionHandler) {
		SharedPreferences sp = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
		
		{
			String authVid = sp.getString(LAST_AUTH_VID, null);
			String authSessionKey = sp.getString(LAST_AUTH_SESSION_TOKEN, null);
			if(TextUtils.isEmpty(authVid)||TextUtils.isEmpty(authSessionKey)) {
				authVid = sp.getString(LAST_GUEST_VID, null);
				authSessionKey = sp.getString(LAST_GUEST_SESSION_TOKEN, null);
			}
			
			SharedPreferences.Editor ed = sp.edit();
			ed.remove(LAST_HUB_UID);
			ed.remove(LAST_HUB_SESSION_TOKEN);
			
			ed.remove(LAST_AUTH_VID);
			ed.remove(LAST_AUTH_SESSION_TOKEN);
					
			ed.remove(LAST_GUEST_VID);
			ed.remove(LAST_GUEST_SESSION_TOKEN);
			ed.commit();
			
			JSONObject sendData = new JSONObject();
			try {
				sendData.put("appid", C2SModuleAppInfo.getInstance().getAppId());
				sendData.put("did", ActiveUser.getDID());
				sendData.put("vid", authVid);
				sendData.put("sessionkey", authSessionKey);
			} catch(JSONException e) {
				e.printStackTrace();
				C2SModuleCompletionHandlerList.Run(completionHandler, logoutArg, new C2SModuleError("logincenter logout error(logout sendData JSONException)", C2SModuleError.Code.FailConvertToJsonFormat));
				return;
			}
			
			(new Thread(new Runnable() {
				public void run() {
					ResponseLogoutData data = (ResponseLogoutData) processNetworkTask(weakActivity.get(), RequestNetworkCmd.LoginCenter_Logout, sendData);
					if(data==null) {
						C2SModuleCompletionHandlerList.Run(completionHandler, logoutArg, new C2SModuleError("logincenter logout error(response nothing)", C2SModuleError.Code.FailOperation));
						return;
					}
					
					switch(data.errno) {
						case 0:
							C2SModuleCompletionHandlerList.Run(completionHandler, logoutArg, null);
							break;
						case 10:
							logoutArg.putData("isDuplicateLogin", true);
							C2SModuleCompletionHandlerList.Run(completionHandler, logoutArg, null);
							break;
						default:
							C2SModuleError error = new C2SModuleError("logincenter logout error(response "+data.error+")", C2SModuleError.Code.FailOperation);
							C2SModuleCompletionHandlerList.Run(completionHandler, logoutArg, error);
							break;
					}
				}
			})).start();
		}
	}
	
	/**
	 * Exposes the preference key names, not the values, so other code can read the same guest
	 * entries.
	 */
	static public String getGuestVidKey() {
		return LAST_GUEST_VID;
	}
	
	static public String getGuestVidSessionKey() {
		return LAST_GUEST_SESSION_TOKEN;
	}
	
	/**
	 * Logs at error level only when the inherited isShowLog flag is set.
	 */
	private void LogE(String str) {
		if(isShowLog) {
			Log.e(TAG, str);
		}
	}

	/**
	 * The lifecycle hooks do nothing. The library receives only activity results and permission
	 * results from this class.
	 */
	@Override
	public void onDestroyInternal() {
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
	}

	@Override
	public void onPauseInternal() {
	}

	@Override
	public void onRestartInternal() {
	}

	@Override
	public void onResumeInternal() {
	}

	@Override
	public void onStartInternal() {
	}

	@Override
	public void onStopInternal() {
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
	}
}
