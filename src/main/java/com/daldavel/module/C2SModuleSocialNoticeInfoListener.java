/*
 * Turns a notice-popup callback into a completion result. It hops onto the UI thread of the
 * activity held by C2SModuleSocial.weakActivity and builds an argument tagged with type "notice".
 * It then calls the handler given at construction exactly once: with the parsed JSON object and
 * show true, with show false and null data, or with a FailOperation error.
 */
package com.daldavel.module;

import com.daldavel.module.activeuser.ActiveUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class C2SModuleSocialNoticeInfoListener implements ActiveUser.NoticePopupInfoCBWithData
{
    /**
     * Receives every result of this listener, including parse failures and unknown popup states.
     */
    private final C2SModuleCompletionHandler handlerForCompletion;
    
    C2SModuleSocialNoticeInfoListener(final C2SModuleCompletionHandler handlerForCompletion) {
        this.handlerForCompletion = handlerForCompletion;
    }
    
    @Override
    public void noticePopupInfoCBWithData(final ActiveUser.SHOW_POPUP show, final String data) {
        C2SModuleSocial.weakActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final C2SModuleArgument c2SModuleArgument = new C2SModuleArgument();
                c2SModuleArgument.put("type", "notice");
                // The states are compared by their numeric getValue() rather than by enum
                // identity.
                if (show.getValue() == ActiveUser.SHOW_POPUP.SHOW.getValue()) {
                    // This empty object is only a placeholder; it is replaced on success, and the
                    // failure path returns before it could be used.
                    JsonObject asJsonObject = new JsonObject();
                    try {
                        // A payload that is not a JSON object makes getAsJsonObject throw, and so
                        // does a null payload, since Gson then returns null. Both cases are
                        // reported below as FailOperation.
                        asJsonObject = new Gson().fromJson(data, JsonElement.class).getAsJsonObject();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        handlerForCompletion.onComplete(c2SModuleArgument, new C2SModuleError("C2SSocialInfo notice jsonParcedData error", C2SModuleError.Code.FailOperation));
                        return;
                    }
                    c2SModuleArgument.put("show", true);
                    c2SModuleArgument.put("data", asJsonObject);
                    handlerForCompletion.onComplete(c2SModuleArgument, null);
                }
                else if (show.getValue() == ActiveUser.SHOW_POPUP.NOT_SHOW.getValue()) {
                    c2SModuleArgument.put("show", false);
                    c2SModuleArgument.put("data", null);
                    handlerForCompletion.onComplete(c2SModuleArgument, null);
                }
                else {
                    // Any state other than SHOW or NOT_SHOW reports an error whose argument holds
                    // only the "notice" type.
                    handlerForCompletion.onComplete(c2SModuleArgument, new C2SModuleError("C2SSocialInfo notice error", C2SModuleError.Code.FailOperation));
                }
            }
        });
    }
}
