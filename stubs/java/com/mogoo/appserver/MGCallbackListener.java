// Stand-in for the Mogoo SDK, which is not rebuilt.
package com.mogoo.appserver;

public interface MGCallbackListener {
	void callback(int code, String msg);
}
