package com.daldavel.module;

import com.daldavel.module.activeuser.ActiveUser;

class C2SModuleSocialClosure4 implements ActiveUser.NoticeShowPopupCBWithData
{
    private final C2SModuleCompletionHandler handlerForCompletion;
    
    C2SModuleSocialClosure4(final C2SModuleCompletionHandler handlerForCompletion) {
        this.handlerForCompletion = handlerForCompletion;
    }
    
    @Override
    public void noticeShowPopupCBWithData(final ActiveUser.POPUP_STATE state) {
        C2SModuleSocial.weakActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final C2SModuleArgument c2SModuleArgument = new C2SModuleArgument();
                c2SModuleArgument.put("type", "notice");
                if (state.getValue() == ActiveUser.POPUP_STATE.CLOSE.getValue()) {
                    c2SModuleArgument.put("state", "close");
                    handlerForCompletion.onComplete(c2SModuleArgument, null);
                }
                else if (state.getValue() == ActiveUser.POPUP_STATE.UNSHOWN.getValue()) {
                    c2SModuleArgument.put("state", "unshown");
                    handlerForCompletion.onComplete(c2SModuleArgument, null);
                }
                else {
                    handlerForCompletion.onComplete(c2SModuleArgument, new C2SModuleError("C2SSocialShow notice error", C2SModuleError.Code.FailOperation));
                }
            }
        });
    }
}
