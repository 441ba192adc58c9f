/*
 * Drives FgInterFace as the game would and checks its effects on the Robolectric activity, a local
 * GameServer, and the logs of the SDK stubs and the game shadow. setUp resets the static bridge
 * state and only then builds the activity, so each test starts from one fresh Init. Each native
 * callback arrives as a "Game" log line, and await() returns those lines one at a time in order.
 * Tests compare SDK behaviour through the "Aone" and "TalkingData" log tags.
 */
package com.dorteno.mobile.platform;

import static com.dorteno.mobile.platform.ShadowFgInterFace.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.aonesoft.lib.AoneClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FgInterFaceTest {
	/**
	 * The expected logs take the first field as the account id, the second as the name, the third
	 * as the game server and the last as the server name.
	 */
	private static final String ROLE = "p1,刘备,s1,蜀,3,20,5,0,1,1765843200,一区";
	private GameServer server;
	private GameActivity activity;

	@Before
	public void setUp() throws Exception {
		// Whitelisting "hero" makes the login check answer iswhite 1 for that openid.
		server = new GameServer("hero");
		FgInterFace.LoginCheckUrl = server.url + "ldlogin";
		FgInterFace.OrderUrl = server.url + "creareorder";
		// These fields are static, so without the reset one test's activity or login would carry
		// into the next.
		FgInterFace.mActivity = null;
		FgInterFace.islogined = false;
		ShadowFgInterFace.reset();
		// The Aone stub's Login reads this property as the signed-in user. An empty value makes it
		// fail.
		System.setProperty("aone.user", "hero");
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// A test may have registered the network receiver. Unregistering before stopping the
		// server keeps it from outliving the activity.
		FgInterFace.unregisterReceiver();
		server.stop();
	}

	private static List<String> logs(String tag) {
		// Only the messages, in the order they were logged.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static File picture(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// A valid 8x8 PNG, so BitmapFactory can decode it. The upload is the JPEG re-encoding, not
		// these bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private Intent chooseInDialog(int item) {
		// SelectPic shows its dialog through the main looper, so idle it first. Item 0 is the
		// album and item 1 the camera.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private void assertUploaded(String name) throws Exception {
		String result = await();
		// The prefix "onSelectPicResult(" is 18 characters, and the trailing ")" is cut too, which
		// leaves the saved file's path. Its bytes must equal what the server stored under
		// uid_serverid.
		assertArrayEquals(Files.readAllBytes(new File(result.substring(18, result.length() - 1)).toPath()),
				server.avatars.get(name));
	}

	@Test
	public void startReadiesSdk() {
		assertSame(activity, FgInterFace.mActivity);
		assertEquals(Arrays.asList("InitSDK"), logs("Aone"));
	}

	@Test
	public void loginIsCheckedByServerOrRefused() throws Exception {
		FgInterFace.RoleLogin();
		// "hero" is whitelisted, so the result is status 0 with isWhite "1", and islogined becomes
		// true.
		assertEquals("onBoLoLoginResult(hero, 0, 1)", await());
		assertTrue(FgInterFace.islogined);

		FgInterFace.islogined = false;
		// This endpoint's answer has no status field, so the check fails with -1 and isWhite "0".
		FgInterFace.LoginCheckUrl = server.url + "creareorder";
		FgInterFace.RoleLogin();
		assertEquals("onBoLoLoginResult(hero, -1, 0)", await());

		FgInterFace.islogined = false;
		// An empty user makes the SDK login itself fail. The callback then carries empty openid
		// and isWhite, and islogined stays false.
		System.setProperty("aone.user", "");
		FgInterFace.RoleLogin();
		assertEquals("onBoLoLoginResult(, -1, )", await());
		assertFalse(FgInterFace.islogined);
	}

	@Test
	public void loginWhileSignedInSwitchesAccount() throws Exception {
		FgInterFace.RoleLogin();
		await();
		// A login while already signed in gives onSwitchAccount(0). The next call then logs in
		// normally.
		FgInterFace.RoleLogin();
		assertEquals("onSwitchAccount(0)", await());
		FgInterFace.RoleLogin();
		assertEquals("onBoLoLoginResult(hero, 0, 1)", await());
	}

	@Test
	public void rechargePaysOnlyTheServersOrders() throws Exception {
		FgInterFace.doRecharge(1, 6, 1001, 7, "s1", "gold", "60元宝");
		// The first order is SG100001 (100000 + 1). The stub leaves it unpaid, so the result is -1
		// and a failure toast.
		assertEquals("onRechargeResult(SG100001, -1)", await());
		assertTrue(logs("TalkingData").contains("TDGAVirtualCurrency.onChargeRequest SG100001 60元宝 6.0 CNY 60.0 灵动时空SDK"));
		// "60元宝" matches a stub product name, so the product id is aone.gold.60. "礼包" below
		// matches none, and the id sent is "0".
		assertTrue(logs("Aone").contains("Pay product=aone.gold.60 order=SG100001 unpaid"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		setStaticField(AoneClient.class, "paid", true);
		FgInterFace.doRecharge(1, 6, 1001, 7, "s1", "gold", "礼包");
		String result = await();
		// Reset straight after await so the stub's paid flag doesn't leak into later tests.
		setStaticField(AoneClient.class, "paid", false);
		assertEquals("onRechargeResult(SG100002, 0)", result);
		assertTrue(logs("Aone").contains("Pay product=0 order=SG100002 paid"));
		assertTrue(logs("TalkingData").contains("TDGAVirtualCurrency.onChargeSuccess SG100002"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		FgInterFace.doRecharge(1, 6, 1001, 7, "", "gold", "60元宝");
		// An empty server id makes the server refuse the order. The game gets an empty order id
		// and -1, and TalkingData stays at three lines, so no charge request is reported for it.
		assertEquals("onRechargeResult(, -1)", await());
		assertEquals(3, logs("TalkingData").size());
	}

	@Test
	public void roleReportReachesAccountAndSdk() {
		FgInterFace.SetTalkingData(1001, 1, ROLE);
		assertEquals(Arrays.asList("setAccount p1", "setAccountType REGISTERED", "setAccountName 刘备",
				"setGameServer s1"), logs("TalkingData"));
		FgInterFace.SetTalkingData(1001, 6, ROLE);
		// Type 6 adds no TalkingData lines, but it sends a second SubmitRoleData with type login.
		// subList skips the InitSDK line.
		assertEquals(4, logs("TalkingData").size());
		assertEquals(Arrays.asList("SubmitRoleData [1001, 刘备, 0, s1, 一区, 3, true, createRole]",
				"SubmitRoleData [1001, 刘备, 0, s1, 一区, 3, true, login]"), logs("Aone").subList(1, 3));
	}

	@Test
	public void missionItemAndRewardEvents() {
		// Type 2 with flag 0 begins a mission and flag 1 completes it. Type 3 with price 9.5 is a
		// purchase, but price 0 is a use. Type 4 is a currency reward.
		FgInterFace.SetTalkingData(1001, 2, "m1,0");
		FgInterFace.SetTalkingData(1001, 2, "m1,1");
		FgInterFace.SetTalkingData(1001, 3, "剑,2,9.5");
		FgInterFace.SetTalkingData(1001, 3, "药,1,0");
		FgInterFace.SetTalkingData(1001, 4, "100,签到");
		assertEquals(Arrays.asList("TDGAMission.onBegin m1", "TDGAMission.onCompleted m1", "TDGAItem.onPurchase 剑 2 9.5",
				"TDGAItem.onUse 药 1", "TDGAVirtualCurrency.onReward 100.0 签到"), logs("TalkingData"));
	}

	@Test
	public void deviceIdIsSerialElseKeptInFile() throws Exception {
		File file = new File(activity.getFilesDir(), "bolo_fg_uinfo");
		// The id is cached in __did, so it is cleared before each case to force a fresh lookup.
		setStaticField(FgInterFace.class, "__did", null);
		setStaticField(Build.class, "SERIAL", "SN42");
		assertEquals("SN42", FgInterFace.getDeviceId(activity));
		assertFalse(file.exists());

		setStaticField(FgInterFace.class, "__did", null);
		// Serial "unknown" is not used. A "[fake]" id with 32 hex digits is generated and written
		// to bolo_fg_uinfo.
		setStaticField(Build.class, "SERIAL", "unknown");
		String id = FgInterFace.getIMEI(activity);
		assertTrue(id.matches("\\[fake\\][0-9a-f]{32}"));
		assertEquals(id, new String(Files.readAllBytes(file.toPath())));

		// An id already in the file wins over generating a new one.
		Files.write(file.toPath(), "[fake]kept".getBytes());
		setStaticField(FgInterFace.class, "__did", null);
		assertEquals("[fake]kept", FgInterFace.getDeviceId(activity));
	}

	@Test
	public void packInfoComesFromManifest() {
		// Package name, version name and channel are expected in this quoted JSON-like form.
		assertEquals("{'packname':'com.dorteno.mobile.platform','version':'1.0.3','channel':'aone'}",
				FgInterFace.GetPackInfo());
	}

	@Test
	public void switchAccountRestartsActivity() {
		FgInterFace.SwitchAccount();
		assertTrue(activity.isFinishing());
		// The restart reuses the activity's own Intent.
		assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void avatarFromAlbumOrCameraIsUploadedUnlessCancelled() throws Exception {
		// Calling without the dialog and then cancelling must upload nothing. That is why only two
		// avatars and two game calls are expected.
		SelectPicture.ShowSelectPic("1000", server.url + "avatar", "s0");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		FgInterFace.SelectPic("1001", server.url + "avatar", "s1");
		Intent pick = chooseInDialog(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(activity))));
		assertUploaded("1001_s1");

		FgInterFace.SelectPic("1002", server.url + "avatar", "s2");
		Intent capture = chooseInDialog(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The camera path reads the thumbnail from the "data" extra, as the real camera app
		// returns it.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertUploaded("1002_s2");
		assertEquals(2, server.avatars.size());
		assertEquals(2, logs("Game").size());
	}

	@Test
	public void networkChangesReachGameWhileListening() throws Exception {
		// Robolectric starts with an active network (1). Clearing it gives 0.
		assertEquals(1, FgInterFace.getNetWorkStatus());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, FgInterFace.getNetWorkStatus());

		FgInterFace.OpenNetWorkStatusListener();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("onUpdateNetWorkStatus(0)", await());
		assertEquals(0, FgInterFace.getNetStatus());
		// Sets the stored status back to 1. The final check shows that the broadcast after
		// unregistering changes nothing and reaches no game callback.
		FgInterFace.UpdateNetWorkStatus(1);

		FgInterFace.unregisterReceiver();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logs("Game").size());
		assertEquals(1, FgInterFace.getNetStatus());
	}
}
