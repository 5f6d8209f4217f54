package com.obvizo.v2.core.common.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The app's root screen, which shows one section at a time. */
public abstract class RootActivity extends AppCompatActivity {

	/** Shows the section (and selects its tab, if it has one). */
	public abstract void switchMenuEntry(String sectionId);
}
