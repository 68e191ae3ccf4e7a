/*
 * Shows a progress dialog, then polls on this thread's own Looper until billing is supported or
 * the checks run out, then hides the dialog, reports the purchase and ends the thread.
 */
package com.privotec.mobile.acs.services.billing;

import android.os.Handler;
import android.os.Looper;

class InAppPurchaseServiceBaseClosure2 extends Thread {
	
	final InAppPurchaseServiceBase base;
	final String productId;
	
	InAppPurchaseServiceBaseClosure2(InAppPurchaseServiceBase base, String productId){
		this.base = base;
		this.productId = productId;
	}
	
	@Override
	public void run(){

		// Needed so the Handler can bind to this non-UI thread; loop() below blocks until quit()
		// is called.
		Looper.prepare();

		final Handler handler = new Handler();

    	base.progressDialog.showProgressDialog(true);

		// Poll once a second until billing is supported or the retries run out
		handler.postDelayed(new Runnable() {
			private int count = 0;

			@Override
			public void run() {

				// Short-circuit skips the increment once billing is supported; otherwise counts 0
				// through 11 give at most twelve checks, about twelve seconds. purchaseComplete is
				// called on timeout too.
				if (InAppPurchaseServiceBase.mIsBillingSupported || count++ >= 11) {
					base.progressDialog.hideProgressDialog();
					base.purchaseComplete(productId);
					handler.removeCallbacks(this);
					Looper.myLooper().quit();
					return;
				}

				handler.postDelayed(this, 1000);
			}
		}, 1000);

		Looper.loop();
	}
}
