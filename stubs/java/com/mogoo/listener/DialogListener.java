// Stand-in for the Mogoo SDK, which is not rebuilt.
package com.mogoo.listener;

import android.os.Bundle;

import com.mogoo.error.DialogError;
import com.mogoo.error.MogooError;

public interface DialogListener {
	void onCannel();

	void onComplete(Bundle bundle);

	void onError(DialogError e);

	void onMogooError(MogooError e);
}
