package com.daldavel.module;

class C2SModuleHiveIAPClosure4x1 implements Runnable {
    final C2SModuleHiveIAPClosure4 outer;
    private final int balance;
    private final C2SModuleCompletionHandler handlerForCompletion;

    C2SModuleHiveIAPClosure4x1(C2SModuleHiveIAPClosure4 outer, int balance, C2SModuleCompletionHandler handler) {
        this.outer = outer;
        this.balance = balance;
        handlerForCompletion = handler;
    }

    public void run() {
        C2SModuleArgument arg = new C2SModuleArgument();
        arg.putData("type", "balance");
        arg.putData("balance", balance);
        handlerForCompletion.onComplete(arg, null);
    }
}
