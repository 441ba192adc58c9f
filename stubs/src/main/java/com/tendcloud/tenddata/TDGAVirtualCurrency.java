// Stand-in for TalkingData analytics: logs each call (tag "TalkingData").
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
	/**
	 * Only logs; TalkingData's call reports the charge to its analytics.
	 */
	public static void onChargeRequest(String order, String iap, double amount, String currency, double gold, String pay) {
		Log.i("TalkingData", "TDGAVirtualCurrency.onChargeRequest " + order + " " + iap + " " + amount + " " + currency + " "
				+ gold + " " + pay);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i("TalkingData", "TDGAVirtualCurrency.onChargeSuccess " + orderId);
	}

	public static void onReward(double amount, String reason) {
		Log.i("TalkingData", "TDGAVirtualCurrency.onReward " + amount + " " + reason);
	}
}
