/*
 * Handles the SDK logout result: type 4 clears the login flag and notifies native code on the GL
 * thread; other types are ignored.
 */
package com.dorteno.mobile.platform;

import com.aonesoft.lib.AoneResultListener;

import java.util.Hashtable;

class GameLogoutListener
	implements AoneResultListener
{
	@Override
	public void onResult(int type, Hashtable<String, String> info)
	{
		if (type == 4)
		{ 
			FgInterFace.islogined = false;
			FgInterFace.mActivity.runOnGLThread(new Runnable() {
				public void run() {
					FgInterFace.onSwitchAccount(0);
				}
			});
		}
	}
}
