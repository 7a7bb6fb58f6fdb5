/*
 * Hosts the library inside an Android Activity. A static block loads the native library before any
 * instance exists. Every lifecycle and input callback first runs the Activity's own handling
 * through super, then passes the same arguments to the matching LibMain method, adding the
 * Activity itself where that method takes one.
 */
package com.pelvotia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvotia.lib.LibMain;

/**
 * The host game's Activity: it loads the engine (here its stand-in from stubs/) and forwards each
 * of its callbacks to LibMain.
 */
public class ExampleActivity extends Activity {

	static {
		// Runs once, when the class is first initialized and so before any onCreate, which means
		// the native code is loaded before LibMain is first called from here.
		System.loadLibrary("engine");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before onCreate, and both get the same saved state, which is null on a first
		// launch.
		LibMain.init(savedInstanceState, this);
		LibMain.onCreate(savedInstanceState, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LibMain.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LibMain.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LibMain.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LibMain.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LibMain.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LibMain.onDestroy(this);
	}

	@Override
	public void finish() {
		super.finish();
		LibMain.finish(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LibMain.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LibMain.onActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LibMain.onWindowFocusChanged(hasFocus, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LibMain.onConfigurationChanged(newConfig, this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LibMain.onBackPressed(this);
	}
}
