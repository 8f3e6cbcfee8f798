/*
 * Runs the start screen: onCreate starts DownloadPointsService, holds a screen-dim wake lock and a
 * GPSTracker, and adds a banner ad. onStart registers two ResponseReceivers, one for the
 * download-points action and one for "Update", and shows the list and AR buttons faded and
 * unclickable until a GPS position is known. onGPSReadyStartARActivity stores the location in the
 * static currentLocation, checks it against a latitude/longitude box read once from
 * SharedPreferences, and either enables the buttons and remembers the first subarea whose radius
 * contains the location, or keeps them disabled. The button handlers open PointsList or
 * AugmentedRealityMain, passing the subarea id when one was found. The static fields are shared
 * with other classes and outlive the activity instance.
 */
package com.nortaZo.Pyrenees.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.data.LocalDataSource;
import com.nortaZo.Pyrenees.service.DownloadPointsService;
import com.nortaZo.Pyrenees.service.GPSTracker;
import com.nortaZo.Pyrenees.service.ResponseReceiver;
import com.nortaZo.Pyrenees.ui.objects.Subarea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {

	public static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.activity.MainActivity";
	private static final Double MAX_DISTANCE_FROM_POINTS = 30000.0;
	/**
	 * Result of the last border check; it starts false, so onStart fades the buttons until a
	 * position inside the box arrives.
	 */
	private Boolean pointsCloserThenMinimum = false;
	/**
	 * True while the fade-out animation is in effect, so each fade runs only once per change of
	 * state.
	 */
	private Boolean buttonsFadeStatus = false;
	private ResponseReceiver receiver;
	private ResponseReceiver receiver2;
	private ImageView showPointsListButton;
	private ImageView showARButton;
	private ImageView showGPSStatusButton;
	private Animation animButtons;
	private Animation animButtonsBack;
	private Animation animGPSButton;
	private GPSTracker gpsTracker;
	/**
	 * Static, acquired in onResume and released in onPause, so the screen stays on, dimmed, only
	 * while the activity is in the foreground.
	 */
	protected static PowerManager.WakeLock wakeLock = null; 
	public TextView statusTextView = null;
	/**
	 * While this is false the GPS icon animation keeps restarting itself, and onResume does not
	 * re-check the stored location.
	 */
	public static Boolean gpsPositionFixed = false;
	/**
	 * Filled only once by setBorders, as long as it is null; later preference changes are not read
	 * again while this class stays loaded.
	 */
	public static Map<String, Float> AreaBorders = null;
	public static Location currentLocation = null;
	public static final String INTENT_POINT_ID_EXTRA_NAME = "pointId";
	public static final String INTENT_SUBAREA_ID_EXTRA_NAME = "subareaId";
	public static String status = null;
	private SharedPreferences sp;
	public static final String MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION = "PointsCurrentVersionInDB";
	public static final String MY_SHARED_PREFERENCES_FILE_NAME = "com.MyMountainsViews.SharedPreferences";
	public static final String MY_SHARED_PREFERENCES_POINTS_IN_DB = "PointsInDB";
	public static final String MY_SHARED_PREFERENCES_LATLNG_MINMAX = "AreaBordersLatLng";
	private AdView adView;
	private final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private Subarea currentSubarea = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent msgIntent = new Intent(MainActivity.this,DownloadPointsService.class);
		msgIntent.putExtra(DownloadPointsService.PARAM_IN_MSG,"tekst");
		startService(msgIntent);
		statusTextView = (TextView) findViewById(R.id.status);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The wake lock is created here but acquired only in onResume.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DoNotDimScreen");
        gpsTracker = new GPSTracker(this);

        gpsTracker.startActivity = true;
		// When the tracker reports that no location is available, the user is shown a prompt to
		// open the location settings.
		if(gpsTracker.canGetLocation() == false){
			gpsTracker.showSettingsAlert();
		}
		googleAd();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
        // The receivers are registered in onStart and unregistered in onStop, so broadcasts are
        // handled only while the activity is visible.
        IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        registerReceiver(receiver, filter);
        IntentFilter filter2 = new IntentFilter("Update");
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        receiver2 = new ResponseReceiver();
        registerReceiver(receiver2, filter2);
        // Views and animations must be set up before the animation and fade calls below, which use
        // them.
        setButtons();
        if(gpsPositionFixed == false){
			showGPSStatusButton.startAnimation(animGPSButton);
        }
        if(pointsCloserThenMinimum == false){
        	pointsFurtherThenMinimum();
        }
		// sp is first assigned here, and setBorders reads it, so the first GPS callback must come
		// after onStart.
		sp = getSharedPreferences(MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	    adView.resume();
		wakeLock.acquire();
		// On returning to the screen with an existing fix, the border check and button state are
		// worked out again from the stored location.
		if(gpsPositionFixed && currentLocation != null){
			this.onGPSReadyStartARActivity(currentLocation);
		}
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
		wakeLock.release();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		try{
			unregisterReceiver(receiver);
			unregisterReceiver(receiver2);
		}catch (IllegalArgumentException e) {
			Log.d(LOG_CAT_TAG_NAME, "Register not registed. Fix me");
		}
	}
	
	@Override
	protected void onDestroy(){
		adView.destroy();
		super.onDestroy();
		// Stops the location updates that the tracker was using.
		gpsTracker.stopUsingGPS();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()) {
	    case R.id.action_about:
	    	Intent aboutIntent = new Intent(this, AboutActivity.class);
            this.startActivity(aboutIntent);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	//Section used in communication with GPS
	//================================================================================================
	public void onGPSReadyStartARActivity(Location location){
		currentLocation = location;
		statusTextView.setText(this.getResources().getString(R.string.status_close));
		setBorders();
		pointsCloserThenMinimum = this.checkMaxDistanceFromPoints(location);
		if(pointsCloserThenMinimum == true){
			Log.d(LOG_CAT_TAG_NAME, "Points are closer then " + MAX_DISTANCE_FROM_POINTS);
			LocalDataSource LDS = new LocalDataSource(getApplicationContext(), getResources());
			List<Subarea> subareas = LDS.getSubareas();
			// currentSubarea stays null when no subarea contains the location, and the button
			// handlers then send no subarea extra.
			currentSubarea = checkSubareaRadius(location, subareas);
			pointsCloserThenMinimum();
		}else{
			statusTextView.setText(this.getResources().getString(R.string.status_to_far));
			pointsFurtherThenMinimum();
			Log.d(LOG_CAT_TAG_NAME, "Points are further then " + MAX_DISTANCE_FROM_POINTS);
		}
		Log.d("pointsCloserThenMinimum", Boolean.toString(pointsCloserThenMinimum));
	}

	//This method returns true if location lies strictly inside AreaBorders
	private Boolean checkMaxDistanceFromPoints(Location location){
		// Each Float bound is unboxed and compared with the double coordinate; a point lying
		// exactly on a border counts as outside. With the default box, latitude 45 and longitude
		// 10 give true.
		return location.getLongitude() < AreaBorders.get("LngMax") &&
				location.getLongitude() > AreaBorders.get("LngMin") &&
				location.getLatitude() < AreaBorders.get("LatMax") &&
				location.getLatitude() > AreaBorders.get("LatMin");
	}
	
	private Subarea checkSubareaRadius(Location currentLocation, List<Subarea> subareas) {
		
		// Subareas are tested in list order and the first match wins, even when several radii
		// overlap.
		for (int i = 0; i < subareas.size(); i++) {
			if (subareas.get(i).isInsideRadius(currentLocation)) {
				Log.d("Main activity", "Inside subarea " + subareas.get(i).getName());
				return subareas.get(i);
			}
		}
		return null;
	}

	private void pointsFurtherThenMinimum(){
		if(buttonsFadeStatus == false){
			// setFillAfter keeps the buttons in their faded state once the animation ends.
			showPointsListButton.startAnimation(animButtons);
			showARButton.startAnimation(animButtons);
			buttonsFadeStatus = true;
		}
		// Clicks are disabled as well, because the fade alone does not stop the onClick handlers.
		showPointsListButton.setClickable(false);
		showARButton.setClickable(false);
	}

	private void pointsCloserThenMinimum(){
		if(buttonsFadeStatus == true){
			showPointsListButton.startAnimation(animButtonsBack);
			showARButton.startAnimation(animButtonsBack);
			buttonsFadeStatus = false;
		}
		showPointsListButton.setClickable(true);
		showARButton.setClickable(true);
	}
	
	public void arIconClick(View v){
		Intent arIntent = new Intent(this, AugmentedRealityMain.class);
		// The subarea id is added only when a subarea matched; otherwise AugmentedRealityMain
		// receives no subarea extra.
		if (currentSubarea != null) {
			Log.d(LOG_CAT_TAG_NAME, "We are inside subarea: " + currentSubarea.getName());
			arIntent.putExtra(INTENT_SUBAREA_ID_EXTRA_NAME, currentSubarea.getSid());
		}
        Log.d(LOG_CAT_TAG_NAME, "arIconClick clicked");
        this.startActivity(arIntent);
	}

	public void listViewIconClick(View v){
		Intent listIntent = new Intent(this, PointsList.class);
		if (currentSubarea != null) {
			Log.d(LOG_CAT_TAG_NAME, "We are inside subarea: " + currentSubarea.getName());
			listIntent.putExtra(INTENT_SUBAREA_ID_EXTRA_NAME, currentSubarea.getSid());
		}
        Log.d(LOG_CAT_TAG_NAME, "listViewIconClick clicked");
        this.startActivity(listIntent);
	}
	
	//getting saved points LatLng min and max values
	private void setBorders(){
		// Keys missing from the preferences fall back to the literal bounds given here: latitude
		// 42.8 to 48.3 and longitude 4.6 to 16.84.
		if(AreaBorders == null){
			AreaBorders = new HashMap<String, Float>();
			AreaBorders.put("LatMin", sp.getFloat("LatMin", 42.8f));
			AreaBorders.put("LatMax", sp.getFloat("LatMax", 48.3f));
			AreaBorders.put("LngMin", sp.getFloat("LngMin", 4.6f));
			AreaBorders.put("LngMax", sp.getFloat("LngMax", 16.84f));
		}
	}
	
	private void setButtons(){
		showPointsListButton = (ImageView) findViewById (R.id.listViewIcon);
		showARButton = (ImageView) findViewById(R.id.arViewIcon);
		showGPSStatusButton = (ImageView) findViewById(R.id.gpsStatusIcon);
		animButtons = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animButtons.setFillAfter(true);
		animButtonsBack = AnimationUtils.loadAnimation(this, R.anim.alphaback);
		animButtonsBack.setFillAfter(true);
		animGPSButton = AnimationUtils.loadAnimation(this, R.anim.alphagps);
		animGPSButton.setFillAfter(true);
		// Restarting the animation on its end makes the GPS icon blink in a loop, which stops
		// after gpsPositionFixed becomes true.
		animGPSButton.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				if(gpsPositionFixed == false){
					showGPSStatusButton.startAnimation(animGPSButton);
				}
			}
		});
	}
	
	private void googleAd(){
		//Setting google AD unit
		// Create the adView.
		adView = new AdView(this);
		// The ad view is created in code and added to the banner layout; onResume, onPause and
		// onDestroy pass their lifecycle calls on to it.
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		// Lookup the banner LinearLayout
		LinearLayout layout = (LinearLayout) findViewById(R.id.myBannerLinearLayout);
		// Add the adView to it.
		layout.addView(adView);
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	//================================================================================================
}
