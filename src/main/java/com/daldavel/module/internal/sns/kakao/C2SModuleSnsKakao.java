/*
 * Connects the module's social-network API to a SocialMedia library object. Most *Internal methods
 * register the caller's completion handler in the shared completionHandlerList under an API key,
 * start an asynchronous library call and return an empty C2SModuleError at once. The inner
 * callback later hands results to completionHandlerList.Pop with the same key, turning library
 * data into C2SModuleArgument maps. Login takes two steps: onLogin sets isLogin and requests the
 * local user, and onLocalUser reads that flag to finish either a login or a user query. Activity
 * lifecycle events are forwarded to the library.
 */
package com.daldavel.module.internal.sns.kakao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.daldavel.appinfo.AppInfo;
import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.socialmedia.SocialMedia;
import com.daldavel.module.socialmedia.SocialMediaCallback;

import java.util.LinkedList;

public class C2SModuleSnsKakao extends C2SModuleSns {
	/**
	 * Receives every library result; a code of 0 means success, and any other code becomes a
	 * FailOperation error carrying the library's message.
	 */
	private class FnSocialMediaCB implements SocialMediaCallback {
		public void onLogin(int code, String message, Object arg, Object data) {
			if(code != 0) {
				completionHandlerList.Pop(C2SModuleApi.SnsLogin, null, new C2SModuleError(message, C2SModuleError.Code.FailOperation));
			} else {
				// Success does not complete the login here: the login result needs the user id, so
				// the flag marks the next onLocalUser as belonging to this login.
				isLogin = true;
				libSocialMedia.localUser();
			}
		}
		public void onLogout(int code, String message, Object arg, Object data) {
			C2SModuleError error = null;
			if(code != 0) {
				error = new C2SModuleError(message, C2SModuleError.Code.FailOperation);
			}
			completionHandlerList.Pop(C2SModuleApi.SnsLogout, null, error);
		}
		public void onUnregister(int code, String message, Object arg, Object data) {
			C2SModuleError error = null;
			if(code != 0) {
				error = new C2SModuleError(message, C2SModuleError.Code.FailOperation);
			}
			completionHandlerList.Pop(C2SModuleApi.SnsUnregister, null, error);
		}
		public void onLocalUser(int code, String message, Object arg1, Object arg2, Object arg3) {
			User user = (User) arg2;
			if(isLogin) {
				//login
				isLogin = false;
				if(code != 0) {
					completionHandlerList.Pop(C2SModuleApi.SnsLogin, null, new C2SModuleError(message, C2SModuleError.Code.FailOperation));
				} else {
					String token = libSocialMedia.getAccessToken();
					C2SModuleArgument session = new C2SModuleArgument();
					session.put("sessionToken", token);
					// The token goes to the delegate as an SnsSession result first; the login
					// handler then gets both vid and the same token.
					delegate.C2SModuleResult(C2SModuleApi.SnsSession, session, null);
					C2SModuleArgument args = new C2SModuleArgument();
					args.put("vid", user.user_id);
					args.put("sessionToken", token);
					completionHandlerList.Pop(C2SModuleApi.SnsLogin, args, null);
				}
			} else {
				// On failure the handler still receives this empty argument along with the error,
				// not null.
				C2SModuleArgument results = new C2SModuleArgument();
				C2SModuleError error = null;
				if(code == 0) {
					C2SModuleArgument arguments = new C2SModuleArgument();
					arguments.put("vid", user.user_id);
					arguments.put("nickName", user.nickname);
					arguments.put("profileImageURL", user.profile_image_url);
					// The list always holds exactly one map, the local user, because only the
					// local user can be queried.
					results.put("list", new Object[]{arguments});
				} else {
					error = new C2SModuleError(message, C2SModuleError.Code.FailOperation);
				}
				completionHandlerList.Pop(C2SModuleApi.SnsUser, results, error);
			}
		}
		public void onFriends(int code, String message, Object arg, Object data, Object arg2) {
			C2SModuleArgument results = new C2SModuleArgument();
			C2SModuleError error = null;
			if(code == 0) {
				LinkedList<Object> other = new LinkedList<Object>();
				LinkedList<Object> game = new LinkedList<Object>();
				// Friends are split by appFriend: for example, three friends with one appFriend
				// give a "game" array of length 1 and an "other" array of length 2.
				User[] friends = (User[]) data;
				for(int i=0; i<friends.length; i++) {
					C2SModuleArgument arguments = new C2SModuleArgument();
					arguments.put("vid", friends[i].user_id);
					arguments.put("nickName", friends[i].nickname);
					arguments.put("profileImageURL", friends[i].profile_image_url);
					arguments.put("messageBlocked", friends[i].message_blocked);

					if(friends[i].appFriend) {
						game.add(arguments);
					} else {
						other.add(arguments);
					}
				}
				// Sized arrays are passed so toArray fills them exactly and no larger array is
				// allocated.
				results.put("other", other.toArray(new Object[other.size()]));
				results.put("game", game.toArray(new Object[game.size()]));
			} else {
				error = new C2SModuleError(message, C2SModuleError.Code.FailOperation);
			}
			completionHandlerList.Pop(C2SModuleApi.SnsFriends, results, error);
		}
		public void onSendMessage(int code, String message, Object arg, Object data) {
			if(code != 0) {
				completionHandlerList.Pop(C2SModuleApi.SnsMessage, null, new C2SModuleError(message, C2SModuleError.Code.FailOperation));
			} else {
				completionHandlerList.Pop(C2SModuleApi.SnsMessage, null, null);
			}
		}
		public void onPostStory(int code, String message, Object arg, Object data) {
			if(code != 0) {
				completionHandlerList.Pop(C2SModuleApi.SnsPost, null, new C2SModuleError(message, C2SModuleError.Code.FailOperation));
			} else {
				completionHandlerList.Pop(C2SModuleApi.SnsPost, null, null);
			}
		}
		/**
		 * No method pushes a handler for these results, so they have nothing to complete.
		 */
		@Override
		@Deprecated
		public void onCheckBanner(int code, String message, Object arg1,
								  Object arg2) {
		}
		@Override
		@Deprecated
		public void onSendPaymentInfo(int code, String message, Object arg1,
									  Object arg2) {
		}
		@Override
		public void onSendLinkMessage(int code, String message, Object arg1,
									  Object arg2) {
			// Completes under SnsMessage, the same key MessageInternal pushes on its image path,
			// so both message kinds share one handler slot.
			if(code != 0) {
				completionHandlerList.Pop(C2SModuleApi.SnsMessage, null, new C2SModuleError(message, C2SModuleError.Code.FailOperation));
			} else {
				completionHandlerList.Pop(C2SModuleApi.SnsMessage, null, null);
			}
		}
	}
	private SocialMedia libSocialMedia = null;
	/**
	 * True only between a successful onLogin and the onLocalUser that follows it.
	 */
	private boolean isLogin = false;
	public C2SModuleSnsKakao() {
		super();
		// The library is bound to the activity held when this module is constructed.
		libSocialMedia = new SocialMedia(weakActivity.get(), new FnSocialMediaCB());
	}
	@Override
	public void Initialize(C2SModuleArgument args, C2SModuleSnsInitCompletionHandler completionHandler) {
		String js_key = AppInfo.getInstance().getSocialAppId("Kakao");
		String js_secret = AppInfo.getInstance().getSocialAppSecret("Kakao");
		String js_permission = AppInfo.getInstance().getSocialRedirectURI("Kakao");
		// The third value passed is the configured redirect URI. Whatever initialize returns is
		// stored in social.isAuthorized, and the handler is completed with an empty error either
		// way.
		social.isAuthorized = libSocialMedia.initialize(1, js_key, js_secret, js_permission);
		completionHandler.onComplete(new C2SModuleError());
	}
	@Override
	protected C2SModuleError PGSLoginProcInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		// Returns null and registers no handler, so nothing is ever completed for this call.
		return null;
	}
	@Override
	protected C2SModuleError ConnectInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		return null;
	}
	@Override
	protected C2SModuleError SessionInternal(C2SModuleArgument args,
			final C2SModuleCompletionHandler completionHandler) {
		// The token is read on the UI thread, and the handler is completed directly rather than
		// through completionHandlerList.
		weakActivity.get().runOnUiThread(new Runnable() {
			public void run() {
				String token = libSocialMedia.getAccessToken();
				C2SModuleArgument results = new C2SModuleArgument();
				results.put("sessionToken", token);
				completionHandler.onComplete(results, null);
			}
		});
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError LoginInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		// The handler must be registered before login starts so the callback can find it under
		// SnsLogin.
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsLogin, completionHandler);
		libSocialMedia.login();
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError LogoutInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsLogout, completionHandler);
		libSocialMedia.logout();
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError UnregisterInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsUnregister, completionHandler);
		libSocialMedia.unregister();
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError UserInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		// Only the local user is supported; any vid argument yields NotSupported, and no handler
		// is pushed.
		if(args != null) {
			Object vid = args.getObject("vid");
			if(vid != null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.NotSupported);
			}
		}
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsUser, completionHandler);
		libSocialMedia.localUser();
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError FriendsInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsFriends, completionHandler);
		libSocialMedia.friends();
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError MessageInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		String friendId = args.getString("vid");
		// A missing vid returns InvalidArg before any handler is registered.
		if(friendId == null) {
			return new C2SModuleError("vid is empty", C2SModuleError.Code.InvalidArg);
		}

		Object imageObject = args.getObject("image");
		// Without an image a plain message is sent with text and link; with an image a template
		// link message is sent, which requires templateId.
		if(imageObject == null) {
			String message = args.getString("message");
			String linkurl = args.getString("appLinkURL");
			C2SModule.completionHandlerList.Push(C2SModuleApi.SnsMessage, completionHandler);
			libSocialMedia.sendMessage(friendId, message, linkurl);
		} else {
			String templateId = args.getString("templateId");
			if(templateId == null) {
				return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
			}
			String jsonMetaData = args.getString("jsonMetaData");
			Bitmap bmp = null;
            if (imageObject != null) {
                // Accepts a Bitmap, encoded image bytes, or a Base64 string decoded with flag 0
                // (DEFAULT). Any other type returns InvalidArg. BitmapFactory.decodeByteArray
                // returns null for undecodable data, and that null bmp is passed on.
                if (imageObject instanceof Bitmap) bmp = (Bitmap) imageObject;
                else if (imageObject instanceof byte[]) bmp = BitmapFactory.decodeByteArray((byte[]) imageObject, 0, ((byte[]) imageObject).length);
                else if (imageObject instanceof String) {
                    byte[] image = Base64.decode((String) imageObject, 0);
                    bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                } else return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
            }
			String linkurl = args.getString("appLinkURL");
			// Pushed only after all validation succeeds, so a rejected call leaves no handler
			// waiting under SnsMessage.
			C2SModule.completionHandlerList.Push(C2SModuleApi.SnsMessage, completionHandler);
			libSocialMedia.sendLinkMessage(friendId, jsonMetaData, bmp, templateId, linkurl);
		}
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError PostInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		String message = args.getString("message");

		Object imageObject = args.getObject("image");

		// Both the text and the image are required for a story post.
		if(message == null || imageObject == null) {
			return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
		}

		Bitmap bmp = null;
		// Same three image forms as MessageInternal; an undecodable byte array or string gives a
		// null bitmap rather than an error.
		if(imageObject instanceof Bitmap) {
			bmp = (Bitmap) imageObject;
		} else if(imageObject instanceof byte[]) {
			bmp = BitmapFactory.decodeByteArray((byte[]) imageObject, 0, ((byte[]) imageObject).length);
		} else if(imageObject instanceof String) {
			byte[] image = Base64.decode((String) imageObject, 0);
			bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
		} else {
			return new C2SModuleError("invalid argument", C2SModuleError.Code.InvalidArg);
		}
		C2SModule.completionHandlerList.Push(C2SModuleApi.SnsPost, completionHandler);
		libSocialMedia.postStory(bmp, message);
		return new C2SModuleError();
	}
	@Override
	protected C2SModuleError ShowInternal(C2SModuleArgument args,
		C2SModuleCompletionHandler completionHandler) {
		// Show, SaveData and LoadData are reported as NotSupported synchronously, and no handler
		// is registered.
		return new C2SModuleError("not support", C2SModuleError.Code.NotSupported);
	}
	@Override
	protected C2SModuleError SaveDataInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		return new C2SModuleError("not support", C2SModuleError.Code.NotSupported);
	}
	@Override
	protected C2SModuleError LoadDataInternal(C2SModuleArgument args,
			C2SModuleCompletionHandler completionHandler) {
		return new C2SModuleError("not support", C2SModuleError.Code.NotSupported);
	}
	@Override
	public void onResumeInternal() {
		// Each lifecycle hook forwards the event to the library only when it exists.
		if(libSocialMedia != null)
			libSocialMedia.onActivityResumed();
	}
	@Override
	public void onPauseInternal() {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityPaused();
		}
	}
	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onStartInternal() {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityStarted();
		}
	}
	@Override
	public void onStopInternal() {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityStopped();
		}
	}

	@Override
	public void onRestartInternal() {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityRestarted();
		}
	}
	@Override
	public void onWindowFocusChangedInternal(boolean focus) {
		if(libSocialMedia != null) {
			libSocialMedia.onWindowFocusChanged(focus);
		}
	}
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
	@Override
	public void onNewIntentInternal(Intent intent) {
		if(libSocialMedia != null) {
			libSocialMedia.onNewIntent(intent);
		}
	}
	@Override
	public void onDestroyInternal() {
		if(libSocialMedia != null) {
			libSocialMedia.onActivityDestroyed();
		}
	}
}
