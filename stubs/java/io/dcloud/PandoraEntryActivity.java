/*
 * Stand-in for the uni-app host's entry activity (the host app that loads this plug-in provides the real one).
 * It only lets the SDK's code name the activity that a notification opens.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
