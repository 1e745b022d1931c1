package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;

    class C2SModuleHiveIAPClosure7 implements Runnable {
        private final HiveIAPUser user;
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        C2SModuleHiveIAPClosure7(HiveIAPUser user, C2SModuleCompletionHandler handler) {
            this.user = user;
            handlerForCompletion = handler;
        }
        
        public void run() {
            C2SModuleHiveIAP.libHiveIAP.showCharge(user, new HiveIAPInterface.OnBalanceListener() {
                public void onBalanceListener(final HiveIAPResult result, int balance) {
                    if (result.isSuccess()) {
                        C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new C2SModuleHiveIAPClosure7x1x1(this, balance, handlerForCompletion));
                    } else {
                        C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                            public void run() {
                                C2SModuleArgument arg = new C2SModuleArgument();
                                C2SModuleError.Code chargeErrorCode;
                                arg.putData("type", "charge");
                                
                                chargeErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                                handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", chargeErrorCode));
                            }
                        });
                    }
                }
            });
        }
    }
