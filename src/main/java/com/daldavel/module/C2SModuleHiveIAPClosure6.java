package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;

    class C2SModuleHiveIAPClosure6 implements HiveIAPInterface.OnMarketListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        C2SModuleHiveIAPClosure6(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onMarketListener(final HiveIAPResult result, int... packIDs) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new C2SModuleHiveIAPClosure6x1(this, packIDs, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code paymentErrorCode;
                        arg.putData("type", "payment");
                        
                        paymentErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", paymentErrorCode));
                    }
                });
            }
        }
    }
