/*
 * Fills the whole screen with one padded TextView that holds the about string; the activity sets
 * up nothing else.
 */
package com.nortaZo.Pyrenees.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.nortaZo.Pyrenees.R;

/**
 * The app's name (in the action bar) and a line about it.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		// Padding is in raw pixels, so it looks smaller on denser screens.
		about.setPadding(32, 32, 32, 32);
		about.setText(R.string.about_text);
		setContentView(about);
	}
}
