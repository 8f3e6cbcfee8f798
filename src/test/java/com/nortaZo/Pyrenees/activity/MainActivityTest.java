/*
 * Checks the main screen end to end. It covers what a start shows with no location provider, and
 * how a position inside a subarea circle, inside the borders but in no circle, or outside the
 * borders sets the status and the list and AR icons. It also checks which intents those icons and
 * the about menu item send. Each test starts through Launcher and runs the download, so the points
 * and borders are stored before positions come.
 */
package com.nortaZo.Pyrenees.activity;

import static com.nortaZo.Pyrenees.Launcher.fix;
import static com.nortaZo.Pyrenees.Launcher.openList;
import static com.nortaZo.Pyrenees.Launcher.runDownloadService;
import static com.nortaZo.Pyrenees.Launcher.settle;
import static com.nortaZo.Pyrenees.Launcher.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.service.DownloadPointsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withNoLocationProviderTheStartOffersTheLocationSettings() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both are turned off before the start, so the start sees no way to get a location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = startMain();
        // The banner's first child is the ad view, present even without a location.
        assertTrue(((LinearLayout) main.findViewById(R.id.myBannerLinearLayout)).getChildAt(0) instanceof AdView);
        // The download service is started whatever the providers say.
        assertEquals(DownloadPointsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button, as GPSTracker.showSettingsAlert builds it, opens the location
        // settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aFixInsideASubareaOpensTheListAndARForItsSid() {
        MainActivity main = startMain();
        // Providers are on by default, so no dialog appears here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        runDownloadService();
        fix(42.605, 0.525); // the centre of circle 12 of subarea 1

        assertEquals(main.getString(R.string.status_close), main.statusTextView.getText().toString());
        // GPSTracker.onLocationChanged sets this when it hands a position on.
        assertTrue(MainActivity.gpsPositionFixed);
        View list = main.findViewById(R.id.listViewIcon);
        View ar = main.findViewById(R.id.arViewIcon);
        assertTrue(list.isClickable() && ar.isClickable());
        list.performClick();
        // The extra is the circle's sid, 1, not its row id, 12.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
        ar.performClick();
        Intent arIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AugmentedRealityMain.class.getName(), arIntent.getComponent().getClassName());
        assertEquals(1, arIntent.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));
    }

    @Test
    public void theAreaBordersAndCirclesDecideTheStatusIconsAndSubarea() {
        MainActivity main = startMain();
        runDownloadService();
        fix(42.9, 0.0); // inside the borders, in no circle
        View ar = main.findViewById(R.id.arViewIcon);
        assertTrue(ar.isClickable());
        ar.performClick();
        // No extra means AugmentedRealityMain reads -1 and shows all points, as the 11 markers in
        // its test show.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME));

        // 41.0 is below the LatMin of 42.3 that the download stores.
        fix(41.0, 2.0); // south of the borders
        assertEquals(main.getString(R.string.status_to_far), ((TextView) main.findViewById(R.id.status)).getText().toString());
        // Far from the borders, neither icon accepts a click.
        assertFalse(ar.isClickable() || main.findViewById(R.id.listViewIcon).isClickable());
    }

    @Test
    public void aboutOpensFromTheMenusOfTheMainScreenAndTheList() {
        MainActivity main = startMain();
        runDownloadService();
        fix(42.62, 0.62);
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The app's name is the title AboutActivity keeps in its action bar.
        assertEquals("Pyrenees", shown.getTitle().toString());
        // The content frame's only child is the TextView that AboutActivity set.
        TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(shown.getString(R.string.about_text), text.getText().toString());
        PointsList list = openList(main);
        // The list's menu opens the same activity.
        shadowOf(list).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
