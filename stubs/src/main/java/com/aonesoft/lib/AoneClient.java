// Stand-in for the Aone channel SDK (sign-in and billing): the account is the system property aone.user,
// every call is logged under the tag "Aone", and billing answers unpaid.
package com.aonesoft.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.UUID;

public class AoneClient {
	public static class GameProduct {
		public String ID;
		public String Name;

		GameProduct(String id, String name) {
			ID = id;
			Name = name;
		}
	}

	private static boolean paid = false;
	private static String user = null;
	private static String token = null;

	public static void InitSDK(AoneResultListener listener) {
		Log.i("Aone", "InitSDK");
		listener.onResult(0, new Hashtable<>());
	}

	public static void Login(AoneResultListener listener) {
		user = System.getProperty("aone.user", "");
		token = UUID.randomUUID().toString();
		Log.i("Aone", "Login " + user);
		listener.onResult(user.isEmpty() ? 1 : 0, new Hashtable<>());
	}

	public static void Logout(AoneResultListener listener) {
		Log.i("Aone", "Logout " + user);
		user = null;
		listener.onResult(4, new Hashtable<>());
	}

	public static String UserID() {
		return user;
	}

	public static String GetUserToken() {
		return token;
	}

	public static void SubmitRoleData(String id, String name, int level, String server, String serverName, int vip,
			boolean online, String type) {
		Log.i("Aone", "SubmitRoleData " + Arrays.asList(id, name, level, server, serverName, vip, online, type));
	}

	public static ArrayList<GameProduct> AllProducts() {
		return new ArrayList<GameProduct>(Arrays.asList(new GameProduct("aone.gold.60", "60元宝"),
				new GameProduct("aone.month", "月卡")));
	}

	public static void Pay(String productId, String orderId, AoneResultListener listener) {
		Log.i("Aone", "Pay product=" + productId + " order=" + orderId + (paid ? " paid" : " unpaid"));
		listener.onResult(paid ? 0 : 1, new Hashtable<>());
	}
}
