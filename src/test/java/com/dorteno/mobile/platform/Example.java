/*
 * Plays one whole session against a local GameServer and prints every log line. The session is
 * login, role report, recharge, pack and network queries, an avatar picked through the dialog,
 * then login again. Each await() pumps the main looper until the next game callback arrives, so
 * every step has finished before the next one starts.
 */
package com.dorteno.mobile.platform;

import static com.dorteno.mobile.platform.ShadowFgInterFace.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start's example: launches GameActivity and calls the bridge as the game's C++ would. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void play() throws Exception {
		// Sends Robolectric's log to stdout, so the session's log lines show on the console.
		ShadowLog.stream = System.out;
		// No whitelist is given, so the login check answers iswhite 0.
		GameServer server = new GameServer();
		// Both URLs must point at the local server before the first bridge call.
		FgInterFace.LoginCheckUrl = server.url + "ldlogin";
		FgInterFace.OrderUrl = server.url + "creareorder";
		// setup() runs onCreate, so FgInterFace.Init already has the activity when the bridge
		// calls below run.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		FgInterFace.RoleLogin();
		await();
		// The role string starts with the signed-in OpenId, so the analytics account is the
		// logged-in user.
		FgInterFace.SetTalkingData(1001, 1, FgInterFace.OpenId + ",刘备,s1,蜀,3,20,5,0,1,1765843200,一区");
		// The stub billing answers unpaid unless its paid flag is set, so this order ends with
		// status -1.
		FgInterFace.doRecharge(1, 6, 1001, 7, "s1", "gold", "60元宝");
		await();
		System.out.println("GetPackInfo: " + FgInterFace.GetPackInfo());
		System.out.println("getNetWorkStatus: " + FgInterFace.getNetWorkStatus());

		FgInterFace.SelectPic("1001", server.url + "avatar", "s1");
		// Runs the posted work so the chooser dialog exists. Item 0 then picks the album.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Hands back a real PNG file as the picker's result, which starts the upload.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(FgInterFaceTest.picture(activity))));
		await();

		// Already signed in, so this second call is expected to give onSwitchAccount rather than a
		// login.
		FgInterFace.RoleLogin();
		await();
		server.stop();
	}
}
