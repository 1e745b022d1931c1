/*
 * Receives the install-referrer broadcast, passes it first to the module's own InstallReceiver and
 * then to each receiver class named in trackers. Those classes are found by name at runtime, so
 * the module does not need them at compile time.
 */
package com.daldavel.module.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldavel.module.activeuser.downloadcheck.InstallReceiver;

import java.lang.reflect.Method;

/**
 * 설치 리퍼러를 자체 처리한 뒤 서드파티 트래커에도 전달하는 BroadcastReceiver
 * 
 */
public class MultiReferrerReceiver extends BroadcastReceiver {

    /**
     * 멀티 트래커, 자체
     */
    String[] trackers = { "it.partytrack.sdk.ReferrerReceiver", "com.adjust.sdk.AdjustReferrerReceiver", "com.singular.sdk.SingularInstallReceiver"};

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MultiReferrerReceiver", "MultiReferrerReceiver onReceive");

        //자체 처리 전송 후 추가 전송
        InstallReceiver pkr = new InstallReceiver();
        // The module's own receiver runs first, on the same intent, before any third-party
        // receiver gets it.
        pkr.onReceive(context, intent);

        sendReferrerDataToThirdparty(context, intent);

    }

    /**
     * 1. 파티트랙 2. 아답트 3. 싱귤러
     */
    private void sendReferrerDataToThirdparty(Context context, Intent intent) {

        // Each class name is tried on its own. A failure for one name is logged and the loop moves
        // on to the next.
        for (String tracker : trackers) {
            try {
                // If the class is not bundled in the app, forName throws ClassNotFoundException.
                // newInstance also needs a public no-argument constructor.
                Class<?> intentReceiver = Class.forName(tracker);
                Object intentReceiverObject = intentReceiver.newInstance();
                Method method = intentReceiver.getMethod("onReceive", Context.class, Intent.class);
                method.invoke(intentReceiverObject, context, intent);

                Log.i("MultiReferrerReceiver", tracker.toString() + " onReceive");
            } catch (Exception e) {
                Log.w("MultiReferrerReceiver", tracker.toString() + " exception : " + e.toString());
                e.printStackTrace();
            }
        }
    }

}
