// Stand-in for the Mogoo SDK, which is not rebuilt.
package com.mogoo.listener;

import android.os.Bundle;

import com.mogoo.error.MogooError;

public interface PaymentListener {
	void onComplete(Bundle bundle);

	void onMogooError(MogooError e);

	void onError(Error e);
}
