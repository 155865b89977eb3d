package com.videogo.main;

import android.app.Activity;

/**
 * The base Activity of the app's screens.
 */
public class RootActivity extends Activity {
}
