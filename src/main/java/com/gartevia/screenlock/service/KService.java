/*
 * Keeps the system keyguard switched off for as long as the service lives and listens for the
 * screen turning off. onCreate disables the keyguard through a KeyguardLock and registers a
 * KReceiver for ACTION_SCREEN_OFF. onDestroy undoes both through the same two fields, so those
 * steps must stay paired.
 */
package com.gartevia.screenlock.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gartevia.screenlock.listener.KReceiver;

public class KService extends Service {

    KReceiver screenOffReceiver;
    KeyguardManager.KeyguardLock lock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // This lock object is kept, since only it can re-enable the keyguard in onDestroy.
        lock = keyguardManager.newKeyguardLock("IN");

        lock.disableKeyguard();


        // ACTION_SCREEN_OFF is delivered only to receivers registered in code, not in the
        // manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new KReceiver();
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration and the keyguard switch-off in onCreate.
        unregisterReceiver(screenOffReceiver);//Unregistering receiver
        lock.reenableKeyguard();
    }
}
