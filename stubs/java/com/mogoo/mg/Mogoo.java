// Stand-in for the Mogoo login and payment service, which is not rebuilt. It logs each call
// (tag "Mogoo") and answers from the fields below; no server is asked.
package com.mogoo.mg;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mogoo.appserver.MGBaseAbstract;
import com.mogoo.appserver.MGCallbackListener;
import com.mogoo.common.PaymentTO;
import com.mogoo.error.MogooError;
import com.mogoo.listener.DialogListener;
import com.mogoo.listener.PaymentListener;

public class Mogoo extends MGBaseAbstract {
	private static final String TAG = "Mogoo";

	// The player who signs in (keys mg_prefix_mid, mg_prefix_token, mg_prefix_username); with
	// none, the login is closed.
	public static Bundle account;
	// Set, the login reports this error instead.
	public static MogooError loginError;
	// Unpaid; only a test's own call sets "success".
	public static String payState = "fail";

	@Override
	public void mgInit(Activity activity, boolean debug, MGCallbackListener listener) {
		Log.d(TAG, "mgInit " + debug);
	}

	@Override
	public void mgDestroy(Activity activity) {
		Log.d(TAG, "mgDestroy");
	}

	@Override
	public void mgLogin(Activity activity, DialogListener listener) {
		Log.d(TAG, "mgLogin");
		if (loginError != null) {
			listener.onMogooError(loginError);
		} else if (account == null) {
			listener.onCannel();
		} else {
			listener.onComplete(new Bundle(account));
		}
	}

	@Override
	public void mgShowToolbar(Activity activity) {
		Log.d(TAG, "mgShowToolbar");
	}

	@Override
	public void mgPayment(Activity activity, PaymentTO p, PaymentListener listener) {
		Log.d(TAG, "mgPayment fixedmoney=" + p.fixedmoney + " gid=" + p.gid + " uid=" + p.uid
				+ " usn=" + p.usn + " sid=" + p.sid + " nickname=" + p.nickname
				+ " paymoney=" + p.paymoney + " eif=" + p.eif);
		Bundle result = new Bundle();
		result.putString("state", payState);
		listener.onComplete(result);
	}

	@Override
	public void mgSendCpSid(Activity activity, String mid, String sid) {
		Log.d(TAG, "mgSendCpSid " + mid + " " + sid);
	}
}
