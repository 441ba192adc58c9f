/*
 * Bridges the Cocos2d-x game and Android: static methods called from native code drive SDK login,
 * logout and payment through AoneClient, verify logins and create orders over HTTP, track network
 * state, pick avatar pictures and send TDGA analytics events. Init must run first, since every
 * path uses the shared mActivity. Results go back to the game through the native on* callbacks,
 * always posted with runOnGLThread, while HTTP requests and toasts start on the UI thread. The
 * static islogined flag is shared with GameLogoutListener and decides whether RoleLogin logs in or
 * out.
 */
package com.dorteno.mobile.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.aonesoft.lib.AoneClient;
import com.aonesoft.lib.AoneResultListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FgInterFace {
	private static final String ChannelId = "";
	private static final String ChannelName = "";
	private static final String GameId = "";
	private static final String AppId = "";
	private static final String AccessKey = "";
	private static final String AccessUrl = "";
	/**
	 * Set once by Init and dereferenced by nearly every method here, so Init must be called before
	 * anything else.
	 */
	static Cocos2dxActivity mActivity = null;
	/**
	 * Set true when an SDK login reports type 0; cleared on switch, logout type 4 or failure.
	 * RoleLogin reads it to choose between login and logout.
	 */
	static boolean islogined = false;
	public static String OpenId = "";
	public static String Token = "";
	public static int Platform = 0;
	/**
	 * Last network state stored by the receiver: 1 when an active network is available, else 0;
	 * returned by getNetStatus.
	 */
	private static int mNetWorkStatus = 0;
	private static BroadcastReceiver mNetWorkReceiver = null;
	private static String mOrderid = "";
	private static int mMoney = 0;
	private static String mGeTuiCid = "";
	private static String PaySdkName = "灵动时空SDK";
	static String GameName = "Q萌三国(安卓)";
	private static boolean isPay = false;
	
	/**
	 * Login verification target used by GameLogin; OrderUrl below is where the public doRecharge
	 * creates orders.
	 */
	static String LoginCheckUrl = "http://sg.game.example:8682/sg/ldlogin";
	static String OrderUrl = "http://sg.game.example:8682/sg/creareorder";
	private static String PayOrderUrl = "http://sg.game.example:8682/sg/ldorder";
	
	/**
	 * Device id cache filled lazily by getDeviceId and kept for the life of the process once
	 * non-null.
	 */
	private static String __did = null;
	public static String RoleName = "";
	public static String RoleId = "";
	public static String ServerId = "";
	public static String NpcName = "Elva";
	public static Handler mHandler = null;

	private static String ServerName = "";
	public static void Init(Cocos2dxActivity activity)
	{
		// Only the first activity is kept; later calls leave the handler, picture helper and SDK
		// setup untouched.
		if (mActivity == null)
		{
			mActivity = activity;
			SelectPicture.Init(mActivity);
			mHandler = new Handler();
			AoneClient.InitSDK(new AoneResultListener()
			{
	
				@Override
				public void onResult(int type,Hashtable<String, String> info) {
				}
				
			});
		} 
	}
	
	
	public static void setRoleInfo(int uid,final String name, int viplevel, String aliance, String serverid, int createtime, String servername,int type)
	{ 
		RoleId = uid + "";
		RoleName = name;
		ServerId = serverid;
		ServerName = servername;
		// type 2 reports role creation to the SDK and any other value reports a login;
		// SetTalkingData passes 2 for tp 1 and 1 for tp 6.
		if (type == 2)//创建角色
		{
			AoneClient.SubmitRoleData(RoleId,name , 0, serverid, servername, viplevel, true, "createRole");
		} else {
			AoneClient.SubmitRoleData(RoleId,name , 0, serverid, servername, viplevel, true, "login");
		}
	}
	
	private static void GameLogin()
	{
		AoneClient.Login(new AoneResultListener() {
			
			@Override
			public void onResult(int type, Hashtable<String, String> info) {
				// type 0 is a successful SDK login; 4 and 5 are both treated as account switches,
				// and anything else reaches the game as a failed login with an empty openid.
				if(type == 0)
				{
					islogined = true;
					// The verification request is built on the UI thread; its callbacks then hop
					// to the GL thread before calling native code.
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							OpenId = AoneClient.UserID() + "";
							Token = AoneClient.GetUserToken() + "";
							final String imei = getIMEI(mActivity);
							AsyncHttpClient httpClient = new AsyncHttpClient();
							httpClient.setTimeout(10000);
							RequestParams params = new RequestParams();
							params.put("openid",OpenId);
							params.put("token",Token);
							params.put("platform",Platform);
							params.put("imei",imei);
							params.put("device",0);
							httpClient.post(mActivity, LoginCheckUrl, params, new TextHttpResponseHandler(){
								// status starts at -1 so a request that never gets an answer
								// cannot count as success; iswhite is forwarded as a string, so 1
								// becomes "1".
								int status = -1;
								int iswhite = 0;
						    	@Override
						    	public void onFailure(int statusCode, Header[] headers,
						    			String responseString, Throwable throwable) {
						    		mActivity.runOnGLThread(new Runnable(){
						    			public void run(){
						    				onBoLoLoginResult(OpenId,-1,iswhite+"");
						    			}
						    		});
						    	}

						    	@Override
						    	public void onSuccess(int statusCode, Header[] headers,
						    			String res) {
						    		try {
						    			JSONObject ResObject = new JSONObject(res);
						    			status = ResObject.getInt("status");
						    			iswhite = ResObject.getInt("iswhite");
						    		} catch (JSONException e) {
						    			e.printStackTrace();
						    			// A malformed body is treated like a rejected login,
						    			// because status 0 maps to -1 below.
						    			status = 0;
						    			iswhite = 0;
						    		}
						    		mActivity.runOnGLThread(new Runnable(){
						    			public void run(){
						    				// Only status 1 counts as verified:
						    				// {"status":1,"iswhite":0} yields
						    				// onBoLoLoginResult(openid, 0, "0"), while any other
						    				// status yields -1.
						    				onBoLoLoginResult(OpenId,status == 1 ? 0 : -1,iswhite+"");
						    			}
						    		});
						    	}
							}); 
						}
					});
				} else if (type == 4)
				{
					islogined = false;
					mActivity.runOnGLThread(new Runnable(){
						public void run(){
							onSwitchAccount(0);
						}
					});
				} else if (type == 5)
				{
					islogined = false;
					mActivity.runOnGLThread(new Runnable(){
						public void run(){
							onSwitchAccount(0);
						}
					});
				} 
				else {
					islogined = false;
					mActivity.runOnGLThread(new Runnable(){
						public void run(){
							onBoLoLoginResult("",-1,"");
						}
					});
				}
			}
		} );
	}

	private static void GameLogout()
	{
		AoneClient.Logout(new GameLogoutListener());
	}
	
	/**
	 * Toggles the session: logs in when not logged in, otherwise logs out. The outcome arrives
	 * later through the listeners, and the return value is always 1.
	 */
	public static int RoleLogin()
	{
		if (!islogined)
		{
			GameLogin();
		} else {
			GameLogout();
		}
		return 1;
	}
	
 
	
	/**
	 * Implemented in native game code; the Java side always invokes them through runOnGLThread.
	 */
	public native static void onBoLoLoginResult(String openid,int status,String isWhite);
	public native static void onRechargeResult(String orderId,int status);
	public native static void onSwitchAccount(int status);
	public native static void onUpdateNetWorkStatus(int status);
	public native static void onSelectPicResult(String filename);
	
	static void showLog(final String s)
	{
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Second stage of a purchase, given the server order id from the public doRecharge. The gold
	 * amount recorded is ten per currency unit, so paymoney 6 records 60.
	 */
	static void doRecharge(final String localoid,final int paymoney,final String name,final String serverid,final int userid)
	{
		final int goldinfo = paymoney * 10;
		TDGAVirtualCurrency.onChargeRequest(localoid, name, paymoney, "CNY", goldinfo, PaySdkName);
		String productid = "0";
		ArrayList<AoneClient.GameProduct> products = AoneClient.AllProducts();
		// The SDK product id is found by exact name match, and the first match wins; when no
		// product matches, "0" is sent.
		for (int i = 0; i < products.size(); i++)
		{
			if (products.get(i).Name.equals(name))
			{
				productid = products.get(i).ID;
				break;
			}
		}
		AoneClient.Pay(productid, localoid, new AoneResultListener() {
			
			@Override
			public void onResult(int type, Hashtable<String, String> info) {
				// type 0 means paid: the charge is marked successful in TDGA, native code gets
				// status 0 and a toast is shown. Every other type reports -1 with no TDGA call.
				if(type == 0){
					TDGAVirtualCurrency.onChargeSuccess(localoid);
					mActivity.runOnGLThread(new Runnable(){
			    			public void run(){
			    				onRechargeResult(localoid, 0);
			    			}
			    		});
					showLog("支付成功");
				}else{
					mActivity.runOnGLThread(new Runnable(){
		    			public void run(){
		    				onRechargeResult(localoid, -1);
		    			}
					});
					showLog("支付失败");
				}
			}
		});
	}
	/**
	 * First stage of a purchase: asks the game server for an order, then hands the returned order
	 * id to the private doRecharge. Returns 1 at once; the result comes later through
	 * onRechargeResult.
	 */
	public static int doRecharge(final int paytype,final int paymoney, final int userid,final int giftid,final String serverid,final String type,final String name) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setTimeout(10000);
				RequestParams params = new RequestParams();
				params.put("uid",userid);
				params.put("serverid",serverid);
				params.put("device",Platform);
				params.put("platform",GameName);
				params.put("giftid",giftid);
				params.put("type",type);
				params.put("paytype",paytype);
				
				httpClient.post(mActivity, OrderUrl, params, new TextHttpResponseHandler(){
					int status = 0;
					// Stays empty until the server returns an order id, so failures before that
					// report onRechargeResult with an empty order id.
					String localoid = "";
			    	@Override
			    	public void onFailure(int statusCode, Header[] headers,
			    			String responseString, Throwable throwable) {
			    		mActivity.runOnGLThread(new Runnable(){
			    			public void run(){
			    				onRechargeResult(localoid, -1);
			    			}
			    		});
			    	}

			    	@Override
			    	public void onSuccess(int statusCode, Header[] headers,
			    			String res) {
						try {
			    			JSONObject ResObject = new JSONObject(res);
			    			status = ResObject.getInt("errno");
			    			// errno 0 is success: {"errno":0,"orderid":"A1"} starts payment for
			    			// order A1, while a missing orderid throws and turns status into -1.
			    			if (status == 0) {
			    				localoid = ResObject.getString("orderid");
			    				doRecharge(localoid, paymoney, name, serverid, userid);
							}
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    			status = -1;
			    		}
			    		if (status != 0) {
			    			// Server errors and parse failures reuse onFailure, so every failure
			    			// reaches native code the same way, here with a null throwable.
			    			onFailure(statusCode, headers, res, null);
			    		}
			    	}
				}); 
			}
		});
		return 1;
	}
	
	public static int OpenNetWorkStatusListener() {
		// Registers at most one receiver; calling again before unregisterReceiver does nothing.
		if (mNetWorkReceiver == null) {
			mNetWorkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The state is re-read from ConnectivityManager rather than taken from the
					// intent, stored for getNetStatus, then pushed to native code.
					final int status = getNetWorkStatus();
					UpdateNetWorkStatus(status);
					mActivity.runOnGLThread(new Runnable(){
						public void run(){
							onUpdateNetWorkStatus(status);
						}
					});
				}
			};
			mActivity.registerReceiver(mNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return 0;
	}
	
	public static void unregisterReceiver()
    {
    	if (mNetWorkReceiver != null) {
    		mActivity.unregisterReceiver(mNetWorkReceiver);
    		// Cleared so that OpenNetWorkStatusListener can register a fresh receiver later.
    		mNetWorkReceiver = null;
    	}
    }
	
	public static void UpdateNetWorkStatus(int status)
	{
		mNetWorkStatus = status;
	}
	
	public static int getNetWorkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
		// Gives 1 only when an active network exists and reports itself available; no active
		// network gives 0.
		return activeInfo != null && activeInfo.isAvailable() ? 1 : 0;
	}
	
	public static int SelectPic(final String uid,final String url,final String serverid)
	{
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle("上传头像:")
				.setItems(new String[] { "相册", "拍照" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Item 0 opens the album picker and item 1 opens the camera; both
								// receive the same uid, url and serverid.
								if (which ==0)
								{
									SelectPicture.ShowSelectPic(uid,url,serverid);
								} else {
									SelectPicture.TakePhotos(uid,url,serverid);
								}
								
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		return 0;
	}
	
	public static int GeTuiPushStatus(final int status)
	{
		 
		return 0;
	}
	
	public static int SetTalkingData(int uid,int tp,String param)
	{
		// param is a comma-separated list whose layout depends on tp. Missing fields throw
		// ArrayIndexOutOfBoundsException and non-numeric fields NumberFormatException, and neither
		// is caught here.
		String[] sourceStrArray = param.split(",");
		// tp 1 (create) and tp 6 (login) share an 11-field layout in which index 7 is not read;
		// "p1,Ann,s2,g,3,20,100,x,1,1600000,S2" gives viplevel 3 and servername S2.
		if (tp == 1 || tp == 6)
		{
			String pid = sourceStrArray[0];
			String name = sourceStrArray[1];
			String serverid = sourceStrArray[2];
			String aliance = sourceStrArray[3];
			int viplevel = Integer.parseInt(sourceStrArray[4]);
			int gamelevel = Integer.parseInt(sourceStrArray[5]);
			int honor = Integer.parseInt(sourceStrArray[6]);
			int sex = Integer.parseInt(sourceStrArray[8]);
			int createtime = Integer.parseInt(sourceStrArray[9]);
			String servername = sourceStrArray[10];
			// Only role creation sets up the TDGA account before reporting to the SDK.
			if (tp == 1) {
				initTalkingData(pid,name,serverid);
				//创建角色
				setRoleInfo(uid, name, viplevel, aliance, serverid, createtime, servername,2);
			} else {
				setRoleInfo(uid, name, viplevel, aliance, serverid, createtime, servername,1);
			}
			
		} else if (tp == 2) { //任务
			String missionId = sourceStrArray[0];
			int ty = Integer.parseInt(sourceStrArray[1]);
			setTalkingDataTask(missionId,ty);
		} else if (tp == 3) { //道具使用
			String itemName = sourceStrArray[0];
			int itemNumber = Integer.parseInt(sourceStrArray[1]);
			double priceInVirtualCurrency = Double.parseDouble(sourceStrArray[2]);
			onTalkingDataUse(itemName, itemNumber, priceInVirtualCurrency);
		} else if (tp == 4) { //虚拟币奖励
			double virtualCurrencyAmount = Double.parseDouble(sourceStrArray[0]);
			onTalkingDataReward(virtualCurrencyAmount,sourceStrArray[1]);
		} else if (tp == 5) {
			String pid = sourceStrArray[0];
			String name = sourceStrArray[1];
			String serverid = sourceStrArray[2];
		}
		return 0;
	}
	
	public static int initTalkingData(String accountId,String accountName,String gameServer)
	{
		// Registers the account by id as a registered account with its name and server, for the
		// TDGA events that follow.
		TDGAAccount account =  TDGAAccount.setAccount(accountId);
		account.setAccountType(TDGAAccount.AccountType.REGISTERED);
        account.setAccountName(accountName);
        account.setGameServer(gameServer);
        return 0;
	}
	
	public static int setTalkingDataTask(String missionId,int ty)
	{
		// ty 0 marks the mission as started; any other value marks it completed.
		if (ty == 0) {
			TDGAMission.onBegin(missionId);
		} else {
			TDGAMission.onCompleted(missionId);
		}
		return 0;
	}
	
	public static int onTalkingDataUse(String itemName,int itemNumber,double priceInVirtualCurrency)
	{
		// A positive price is recorded as a purchase; zero or a negative price as plain use.
		if (priceInVirtualCurrency > 0) {
			TDGAItem.onPurchase(itemName, itemNumber, priceInVirtualCurrency);
		} else {
			TDGAItem.onUse(itemName, itemNumber);
		}
		return 0;
	}
	
	public static int onTalkingDataReward(double virtualCurrencyAmount,String reason)
	{
		TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
		return 0;
	}
	
	public static int getNetStatus()
	{
		return mNetWorkStatus;
	}
	
	public static String getIMEI(Context context) {
		return getDeviceId(mActivity);
	}
	
	@SuppressLint("InlinedApi")
	private static String getSerial(Activity activity) {
		String serial = null;
		// Build.SERIAL is read only on API levels above FROYO and only when it is neither of the
		// two excluded values.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			if (!Build.SERIAL.equals("9774d56d682e549c")
					&& !Build.SERIAL.equals("unknown")) {
				serial = Build.SERIAL;
			}
		}

		if (serial == null || serial.length() == 0) {
			// no usable serial: use an id stored on disk, creating it if needed
			String fp = Utils.getFileSavePath(activity, "bolo_fg_uinfo", false);
			File file = new File(fp);
			String id = null;
			if(file.exists())
				id = Utils.getFileText(fp, "utf-8");
			// With no stored id, a new one is made from the MD5 hex of a random UUID with a
			// "[fake]" prefix and written to the file so later launches reuse it. If writing
			// fails, the id is still used for this run.
			if(id == null || id.length() == 0){
                Toast.makeText(activity, "重新生成deviceid", Toast.LENGTH_SHORT).show();
				id = "[fake]" + Utils.MD5Hexdigest(UUID.randomUUID().toString());
				try{
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(id.getBytes());
					fos.close();
				}catch(Exception e){
                    Toast.makeText(activity, "无法存储设备信息", Toast.LENGTH_SHORT).show();
				}
			}
			serial = id;
		}

		return serial;
	}
 

	public static String getDeviceId(Activity activity){
        // Computed once; an exception leaves __did null, so the next call tries again.
        if(__did == null && activity != null){
        	try{
        		__did =  getSerial(activity);
        	}catch(Exception e){
        		e.printStackTrace();
        		__did = null;
        	}
		}
		
        return __did;
	}
	
	public static int SwitchAccount()
	{
		// Restarts the game by finishing the activity and relaunching it with its own intent.
		Intent intent = mActivity.getIntent();
		mActivity.finish();
		mActivity.startActivity(intent);
		return 0;
	}
	
	public static String GetPackInfo() {
		String s = "{}";
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			String pkName = mActivity.getPackageName();
			String versionName = mActivity.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			// The channel comes from the manifest meta-data key "channel" and defaults to
			// "dorteno".
			String channel = appInfo.metaData.getString("channel", "dorteno");
			// Builds a JSON-like string with single quotes, such as
			// {'packname':'com.x','version':'1.0','channel':'dorteno'}; any failure returns "{}".
			s = "{'packname':'" + pkName + "','version':'" + versionName
					+ "','channel':'" + channel + "'}";
		} catch (Exception e) {
			Log.e("game get pack info error:", e.toString());
		}
		return s;
	}
	
	public static int QuestionFeedback()
	{
	
		return 0;
	}
}
