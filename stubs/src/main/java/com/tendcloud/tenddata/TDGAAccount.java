// Stand-in for TalkingData analytics: logs each call (tag "TalkingData").
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType { REGISTERED }

	/**
	 * Only logs; TalkingData's call records the account for analytics.
	 */
	public static TDGAAccount setAccount(String accountId) {
		Log.i("TalkingData", "setAccount " + accountId);
		return new TDGAAccount();
	}

	public void setAccountType(AccountType type) {
		Log.i("TalkingData", "setAccountType " + type);
	}

	public void setAccountName(String name) {
		Log.i("TalkingData", "setAccountName " + name);
	}

	public void setGameServer(String server) {
		Log.i("TalkingData", "setGameServer " + server);
	}
}
