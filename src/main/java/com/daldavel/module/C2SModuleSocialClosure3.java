package com.daldavel.module;

import com.daldavel.module.hiveauth.adult.HiveAdultAuthorization;
import com.daldavel.module.hiveiap.HiveIAPUser;

class C2SModuleSocialClosure3 implements Runnable
{
    private final HiveIAPUser user;
    private final String gameLanguage;
    private final C2SModuleCompletionHandler handlerForCompletion;
    
    C2SModuleSocialClosure3(final HiveIAPUser user, final String gameLanguage, final C2SModuleCompletionHandler handlerForCompletion) {
        this.user = user;
        this.gameLanguage = gameLanguage;
        this.handlerForCompletion = handlerForCompletion;
    }
    
    @Override
    public void run() {
        if (C2SModuleSocial.adultAuth == null) {
            C2SModuleSocial.adultAuth = HiveAdultAuthorization.getInstance(C2SModuleSocial.weakActivity.get());
        }
        C2SModuleSocial.adultAuth.show(this.user, this.gameLanguage, new HiveAdultAuthorization.OnHiveAdultAuthorizationListener() {
            @Override
            public void onHiveAdultAuthorizationListener(final int result, final String resultMsg) {
                if (result == 0) {
                    C2SModuleSocial.weakActivity.get().runOnUiThread(new C2SModuleSocialClosure3x1x1(this, resultMsg, handlerForCompletion));
                }
                else {
                    C2SModuleSocial.weakActivity.get().runOnUiThread(new C2SModuleSocialClosure3x1x2(this, resultMsg, handlerForCompletion));
                }
            }
        });
    }
}
