package com.welsalia.plugin.activity;

import android.app.Activity;

/**
 * The plugin's base Activity. The plugin has no R of its own: its pictures ship as Java resources
 * in this class's package, and DrawableLoader finds them beside this class.
 */
public class WelsaliaBaseActivity extends Activity {
}
