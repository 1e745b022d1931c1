package com.daldavel.module;

import com.daldavel.module.hiveiap.Badge;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;

    class C2SModuleHiveIAPClosure3 implements HiveIAPInterface.OnBadgeListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        C2SModuleHiveIAPClosure3(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onBadgeListener(final HiveIAPResult result, Badge badge) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new C2SModuleHiveIAPClosure3x1(this, badge, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code badgeErrorCode;
                        arg.putData("type", "badge");
                        
                        badgeErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", badgeErrorCode));
                    }
                });
            }
        }
    }
