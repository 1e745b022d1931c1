package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;

    class C2SModuleHiveIAPClosure4 implements HiveIAPInterface.OnBalanceListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        C2SModuleHiveIAPClosure4(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onBalanceListener(final HiveIAPResult result, int balance) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new C2SModuleHiveIAPClosure4x1(this, balance, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code balanceErrorCode;
                        arg.putData("type", "balance");
                        
                        balanceErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", balanceErrorCode));
                    }
                });
            }
        }
    }
