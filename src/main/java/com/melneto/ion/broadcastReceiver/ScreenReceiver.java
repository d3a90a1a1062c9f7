package com.melneto.ion.broadcastReceiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.melneto.ion.Remote;

/**
 * While a video is running (videoStartFlag is "1"), this wakes the screen, disables the keyguard
 * and sets Remote.remoteScreenOFF. The first screen-off after the video enables the keyguard again.
 */
public class ScreenReceiver extends BroadcastReceiver {
	private static KeyguardManager.KeyguardLock kl;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Remote.videoStartFlag.equals("1")){
			System.out.println("通知中屏保中=============");
			PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired.
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag"); 
			mWakeLock.acquire(10 * 60 * 1000L); 

			KeyguardManager km= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE); 
			if(kl == null)
				kl = km.newKeyguardLock("");
			kl.disableKeyguard();
			Remote.remoteScreenOFF=true;
			Remote.contextList.size();
		}else if(kl != null){
			kl.reenableKeyguard();
		}
		
	}

}
