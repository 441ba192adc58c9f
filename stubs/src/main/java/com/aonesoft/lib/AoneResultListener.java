// Stand-in for the Aone channel SDK's result callback (the real SDK is not to be had here).
package com.aonesoft.lib;

import java.util.Hashtable;

public interface AoneResultListener {
	void onResult(int type, Hashtable<String, String> info);
}
