// Stand-in for the Mogoo login and payment SDK, which is not rebuilt: only what MainActivity uses.
package com.mogoo.appserver;

import android.app.Activity;

import com.mogoo.common.PaymentTO;
import com.mogoo.listener.DialogListener;
import com.mogoo.listener.PaymentListener;

public abstract class MGBaseAbstract {
	private static MGBaseAbstract instance;

	// One shared instance of cls for the whole process.
	public static synchronized MGBaseAbstract getInstance(Class<? extends MGBaseAbstract> cls,
			Activity activity, String appid, String appkey) {
		if (!cls.isInstance(instance)) {
			try {
				instance = cls.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return instance;
	}

	public abstract void mgInit(Activity activity, boolean debug, MGCallbackListener listener);

	public abstract void mgDestroy(Activity activity);

	public abstract void mgLogin(Activity activity, DialogListener listener);

	public abstract void mgShowToolbar(Activity activity);

	public abstract void mgPayment(Activity activity, PaymentTO payment, PaymentListener listener);

	public abstract void mgSendCpSid(Activity activity, String mid, String sid);
}
