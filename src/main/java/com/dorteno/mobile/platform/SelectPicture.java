/*
 * Lets the game pick an avatar from the gallery or take one with the camera, then uploads it. Init
 * stores the activity. ShowSelectPic or TakePhotos then stores the uid, URL and server id and
 * starts the picker. When the result comes back, onActivityResult saves the image as a JPEG in
 * internal storage and posts it as a multipart form. If the upload succeeds, the game is told the
 * local path on the GL thread. All state is static, so only one request can be pending: starting
 * another overwrites the stored uid, URL and server id before the first result arrives.
 */
package com.dorteno.mobile.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

public class SelectPicture {
	/**
	 * GameActivity forwards every result, so these two codes are how this class recognises its
	 * own.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static Activity mActivity = null;
	/**
	 * These hold the pending request's values between start and onActivityResult.
	 */
	private static String mUid = "";
	private static String mUrl = "";
	private static String mServerId = "";

	public static void Init(Activity activity)
	{
		mActivity = activity;
	}

	public static void ShowSelectPic(String uid, String url, String serverid)
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		start(intent, REQUEST_ALBUM, uid, url, serverid);
	}

	public static void TakePhotos(String uid, String url, String serverid)
	{
		// Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap, in the "data"
		// extra.
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA, uid, url, serverid);
	}

	private static void start(Intent intent, int requestCode, String uid, String url, String serverid)
	{
		mUid = uid;
		mUrl = url;
		mServerId = serverid;
		// Throws NullPointerException if Init has not run yet.
		mActivity.startActivityForResult(intent, requestCode);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancel, a missing Intent or another request code ends here silently, and the game gets
		// no callback.
		if (resultCode != Activity.RESULT_OK || data == null
				|| (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA))
		{
			return;
		}
		// The file name depends only on the uid. For example, uid "1001" gives avatar_1001.jpg,
		// and each later pick for that uid overwrites it.
		final String path = Utils.getFileSavePath(mActivity, "avatar_" + mUid + ".jpg", false);
		RequestParams params = new RequestParams();
		try {
			// decodeStream returns null for data it cannot decode. The compress call then throws,
			// and the catch below reports the failure.
			Bitmap bitmap = requestCode == REQUEST_ALBUM
					? BitmapFactory.decodeStream(mActivity.getContentResolver().openInputStream(data.getData()))
					: (Bitmap) data.getExtras().get("data");
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Closed before the upload so that the whole file is on disk when the client reads it.
			out.close();
			params.put("uid", mUid);
			params.put("serverid", mServerId);
			params.put("file", new File(path));
		} catch (Exception e) {
			// Any failure while saving skips the upload, so the game only sees this log line.
			FgInterFace.showLog("上传失败");
			return;
		}
		new AsyncHttpClient().post(mActivity, mUrl, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
				FgInterFace.showLog("上传失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				// Hops to the GL thread so the game callback runs on the engine's thread, not the
				// HTTP callback's.
				FgInterFace.mActivity.runOnGLThread(new Runnable() {
					public void run() {
						FgInterFace.onSelectPicResult(path);
					}
				});
			}
		});
	}
}
