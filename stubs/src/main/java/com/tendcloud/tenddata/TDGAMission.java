// Stand-in for TalkingData analytics: logs each call (tag "TalkingData").
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
	public static void onBegin(String missionId) {
		Log.i("TalkingData", "TDGAMission.onBegin " + missionId);
	}

	public static void onCompleted(String missionId) {
		Log.i("TalkingData", "TDGAMission.onCompleted " + missionId);
	}
}
