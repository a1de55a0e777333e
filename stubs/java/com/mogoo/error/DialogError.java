// Stand-in for the Mogoo SDK, which is not rebuilt.
package com.mogoo.error;

public class DialogError extends Exception {
}
