// Stand-in for the game's C++ side: logs each of FgInterFace's native callbacks (tag "Game").
package com.dorteno.mobile.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@Implements(FgInterFace.class)
public class ShadowFgInterFace {
	private static int seen = 0;

	public static void reset() {
		seen = 0;
	}

	@Implementation
	protected static void onBoLoLoginResult(String openid, int status, String isWhite) {
		Log.i("Game", "onBoLoLoginResult(" + openid + ", " + status + ", " + isWhite + ")");
	}

	@Implementation
	protected static void onRechargeResult(String orderId, int status) {
		Log.i("Game", "onRechargeResult(" + orderId + ", " + status + ")");
	}

	@Implementation
	protected static void onSwitchAccount(int status) {
		Log.i("Game", "onSwitchAccount(" + status + ")");
	}

	@Implementation
	protected static void onUpdateNetWorkStatus(int status) {
		Log.i("Game", "onUpdateNetWorkStatus(" + status + ")");
	}

	@Implementation
	protected static void onSelectPicResult(String filename) {
		Log.i("Game", "onSelectPicResult(" + filename + ")");
	}

	/** The next call the game receives, within ten seconds, else null. */
	public static String await() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			var calls = ShadowLog.getLogsForTag("Game");
			if (calls.size() > seen) {
				return calls.get(seen++).msg;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
