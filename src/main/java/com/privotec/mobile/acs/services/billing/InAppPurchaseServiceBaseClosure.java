/*
 * Waits for a connectivity broadcast reporting the device online, then has the billing base
 * register its observers and unregisters itself from the main activity.
 */
package com.privotec.mobile.acs.services.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class InAppPurchaseServiceBaseClosure extends BroadcastReceiver{
	
	final InAppPurchaseServiceBase base;
	
	InAppPurchaseServiceBaseClosure(InAppPurchaseServiceBase base){
		this.base = base;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra defaults to false, so the broadcast counts as online.
		boolean isOffline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		if(!isOffline){
			base.registerObservers();
			InAppPurchaseServiceBase.mMainActivity.unregisterReceiver(this);
		}	
	}
}
