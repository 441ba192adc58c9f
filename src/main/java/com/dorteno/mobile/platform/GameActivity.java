/*
 * Main activity for the game. Once the engine activity is created it passes itself to
 * FgInterFace.Init, and it forwards every activity result to SelectPicture, which drops any
 * request codes it did not start.
 */
package com.dorteno.mobile.platform;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FgInterFace.Init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SelectPicture.onActivityResult(requestCode, resultCode, data);
	}
}
