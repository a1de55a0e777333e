// Stand-in for the Mogoo SDK, which is not rebuilt; getMessage comes from Exception.
package com.mogoo.error;

public class MogooError extends Exception {
	public MogooError(String message) {
		super(message);
	}
}
