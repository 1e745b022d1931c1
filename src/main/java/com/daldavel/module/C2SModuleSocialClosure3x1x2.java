package com.daldavel.module;

import com.daldavel.module.hiveauth.adult.HiveAdultAuthorization;

class C2SModuleSocialClosure3x1x2 implements Runnable {
    final HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer;
    private final String message;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleSocialClosure3x1x2(HiveAdultAuthorization.OnHiveAdultAuthorizationListener outer, String message,
            C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.message = message;
        handlerForCompletion = handler;
    }

    public void run() {
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.put("type", "adultAuth");
        handlerForCompletion.onComplete(arg, new C2SModuleError("adult authorization failed : " + message,
                C2SModuleError.Code.FailOperation));
    }
}
