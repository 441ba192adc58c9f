// Stand-in for TalkingData analytics: logs each call (tag "TalkingData").
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
	public static void onPurchase(String item, int number, double price) {
		Log.i("TalkingData", "TDGAItem.onPurchase " + item + " " + number + " " + price);
	}

	public static void onUse(String item, int number) {
		Log.i("TalkingData", "TDGAItem.onUse " + item + " " + number);
	}
}
