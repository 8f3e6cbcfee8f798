/*
 * Fills the local database with points (id, name, coordinates, altitude) and subareas, from the
 * web service or from bundled asset files, and reports the outcome by broadcast. Each intent opens
 * the database and preferences, sets the online, points-in-db and version flags, then takes one of
 * three paths: import from assets, re-import from the server with an asset fallback, or do
 * nothing. The helpers share the broadcast intent, parser, preference editor and newVersion, so
 * the editor is committed and the database closed only once, at the end.
 */
package com.nortaZo.Pyrenees.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nortaZo.Pyrenees.activity.MainActivity;
import com.nortaZo.Pyrenees.data.DataBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DownloadPointsService extends IntentService {
	

	//Activity constant
	public static final String PARAM_IN_MSG = "imsg";
	/**
	 * Extra key for the boolean result of a run: true after an import, false when nothing was
	 * downloaded.
	 */
	public static final String PARAM_OUT_MSG = "omsg";

	//xml names
	static final String KEY_ITEM = "point"; // parent node
    static final String KEY_ID = "id";
    static final String KEY_NAME = "name";
    static final String KEY_LAT = "lat";
    static final String KEY_LNG = "lng";
    static final String KEY_ALTITUDE = "altitude";	
    
    /**
     * The single pLLMM element holds the area's bounding rectangle, whose four children are read
     * by setBorders.
     */
    static final String KEY_MM_ITEM = "pLLMM"; // main rectangle tag name
    static final String KEY_MM_LAT_MIN = "pTN"; // latitude min
    static final String KEY_MM_LAT_MAX = "pTX"; // latitude max
    static final String KEY_MM_LNG_MIN = "pGN"; // longitude min
    static final String KEY_MM_LNG_MAX = "pGX"; // longitude max
    
    //xml names for subarea
    static final String KEY_S_ITEM = "sArea"; 
    static final String KEY_S_ID = "sid";
    static final String KEY_S_NAME = "name";
    static final String KEY_S_LATLNGRAD = "sLatLngRad";
    static final String KEY_S_LATLNGRAD_ID = "id";
    static final String KEY_S_LAT = "lat";
    static final String KEY_S_LNG = "lng"; 
    static final String KEY_S_RADIUS = "rad"; 
    static final String KEY_S_POINTS = "points"; 
    
    
    //xml names for version
   static final String KEY_C_ITEM = "Version"; 
   /**
    * Tag and child read by isCurrentVersion to get the server's latest data version.
    */
   static final String KEY_C_VERSION_ID = "id";

   // constants and LOG TAG
	private static final String URL = "http://data.example/ar/ws.php?type=getAllPoints&aid=10";
	private static final String SUBAREAS_URL = "http://data.example/ar/ws.php?type=getSubAreas&aid=10";
	private static final String CURRENT_VERSION_URL = "http://data.example/ar/ws.php?type=getCurrentVersion&aid=10";
	private static final String AREA_ID = "10";
	private static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.DownloadPointService";

	// helpers
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private xmlParser xmlP;
	private DataBase db;
	private Intent broadcastIntent;
	/**
	 * Taken from the root 'version' attribute of the points XML and stored by
	 * setDownloadedStatuses(true), so downloadPoints must run before it.
	 */
	private Integer newVersion = 0;
	
	// flags
	private Boolean isOnline = false;
	/**
	 * Set at the start of every intent by isOnline, pointsInDb and isCurrentVersion; read only by
	 * onHandleIntent.
	 */
	private Boolean pointsInDb = false;
	private Boolean isCurrentVersion = false;
	
	

	
    public DownloadPointsService() {
    	super("DownloadPointsService");
        
    }




	@Override
	protected void onHandleIntent(Intent intent) {

		// init db and shared preferences
		db = new DataBase(this);
		// Opened per intent and closed at the end of onHandleIntent; every helper writes through
		// this handle.
		db.open();
		sp = this.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		
		// init the intent
		broadcastIntent = new Intent();
	   	broadcastIntent.setAction(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    
	    // check if online and pointsInDb flag
	    this.isOnline();
	    // isCurrentVersion must follow isOnline, because when the version request throws it forces
	    // isOnline back to false and the offline branch is taken.
	    this.pointsInDb();
	    this.isCurrentVersion();
	    
	    Log.d(LOG_CAT_TAG_NAME,"Are points in db: "+Boolean.toString(sp.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false)));
   
	    // Example: a first launch without network imports the assets; with network, a remote
	    // version of 5 against a stored 3 (or none, read as 0) re-imports from the server.
	    if (!isOnline && !pointsInDb){
	    	// It is first time and user is offline, we download points from local 
	    	this.downloadPoints(false);
	    	this.downloadSubAreas(false);
	    	this.setDownloadedStatuses(true);
			
	    }else if (isOnline && !isCurrentVersion){
	    	// There are newer points on the server, download them
	    	
	    	try{
	    	// Emptied first so the new import does not mix with older rows.
	    	db.clearTables();
			this.downloadPoints(true);
			this.downloadSubAreas(true);
	    	}catch (NullPointerException n){
	    		// remote data unavailable, fall back to the local files
	    		db.clearTables();
	    		this.downloadPoints(false);
		    	this.downloadSubAreas(false);
	    	}
			// Marks points as present and stores newVersion; both reach disk only at the commit
			// below.
			this.setDownloadedStatuses(true);
	    	
	    }else{
	    	// user is either offline or has newest points 
	    	// we don't download anything and broadcast is false
	    	broadcastIntent.setAction(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS);
	    	broadcastIntent.putExtra(PARAM_OUT_MSG, false);
			
	    }

    	// One commit for everything the helpers put into the editor: borders, the points flag and
    	// the version.
    	editor.commit();
		db.close();
	    sendBroadcast(broadcastIntent);
  
		
	}
	
	


	private void downloadPoints(Boolean remote) {
		// Downloading xml from url and creating base from it
		broadcastIntent.setAction("Update");
		xmlP = new xmlParser(); // getting XML
		String xml;
		if (remote){
			xml = xmlP.getXmlFromUrl(URL); 
			Log.d(LOG_CAT_TAG_NAME,"Points from remote location");
		} else{
			Log.d(LOG_CAT_TAG_NAME,"Points from local");
			// Reading text file from assets directory 
			AssetManager assetManager = getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("points.xml");
			} catch (IOException e) {
				Log.e("tag", e.getMessage());
			}
			xml = readTextFile(inputStream); //Reading text file
			
		}

		Document doc = xmlP.getDomElement(xml); // getting DOM element

		// The root element must carry a numeric 'version' attribute, or parseInt throws a
		// NumberFormatException that nothing here catches.
		this.newVersion = Integer.parseInt(doc.getDocumentElement().getAttribute("version")); // get points version

		setBorders(doc.getElementsByTagName(KEY_MM_ITEM)); // get area borders 
		
		NodeList nl = doc.getElementsByTagName(KEY_ITEM); // looping through all item nodes <point>
		Integer pk;
		String name;
		Double lat;
		Double lng;
		Double altitude;
		
		broadcastIntent.putExtra("total", nl.getLength());
		
		
		try{ 
			 // All inserts share one transaction, marked successful only if the loop ends without
			 // an SQLException.
			 db.beginTransaction();
			 for (int i = 0; i < nl.getLength(); i++) {
				
				Element e = (Element) nl.item(i); // getting point
				pk = Integer.parseInt(xmlP.getValue(e, KEY_ID)); //primary key. Integer
				name = xmlP.getValue(e, KEY_NAME); // Name		
				lat = Double.parseDouble(xmlP.getValue(e, KEY_LAT)); // Lat			
				lng = Double.parseDouble(xmlP.getValue(e, KEY_LNG)); // Lng	
				altitude = Double.parseDouble(xmlP.getValue(e, KEY_ALTITUDE)); // Altitude	
				
				//save point to db
				db.insertPoint(pk, name, lat, lng, altitude);
				
				// report progress every 1000 points
				if ( i % 1000 == 0){
					// Progress goes out at i = 0, 1000, 2000 and so on; for 2500 points that is 0,
					// 1000 and 2000, then 2500 after the loop.
					broadcastIntent.putExtra("counter", i);
					sendBroadcast(broadcastIntent);
				}
				
			}
			 db.setTransactionSuccessful();	 
		} catch (SQLException e){ 	 
			// a failed insert ends the import; progress is still reported as finished
		} finally { 
			db.endTransaction();
		}
		// Sent even after a failed insert, so the receiver always ends with counter equal to
		// total.
		broadcastIntent.putExtra("counter", nl.getLength());
		sendBroadcast(broadcastIntent);
		
	}
	
	

	private void setBorders(NodeList nl){
		Float LatMin, LatMax, LngMin, LngMax;
		// A fresh map replaces the static borders on every call, so without a pLLMM element it
		// stays empty while the preferences keep their old values.
		MainActivity.AreaBorders = new HashMap<String, Float>();		
		if (nl.getLength()>0){	
		
			Element e = (Element) nl.item(0); // there is only one element			
			LatMin = Float.parseFloat(xmlP.getValue(e, KEY_MM_LAT_MIN)); // Lat min	
			LngMin = Float.parseFloat(xmlP.getValue(e, KEY_MM_LNG_MIN)); // Lng min
			LatMax = Float.parseFloat(xmlP.getValue(e, KEY_MM_LAT_MAX)); // Lat max
			LngMax = Float.parseFloat(xmlP.getValue(e, KEY_MM_LNG_MAX)); // Lng max

			MainActivity.AreaBorders.put("LatMin", LatMin);
			MainActivity.AreaBorders.put("LatMax", LatMax);
			MainActivity.AreaBorders.put("LngMin", LngMin);
			MainActivity.AreaBorders.put("LngMax", LngMax);
			
			// Each border is also written to the editor under the same key, for example 'LatMin',
			// and saved by the commit in onHandleIntent.
			for ( String s: MainActivity.AreaBorders.keySet() ){
				editor.putFloat(s, MainActivity.AreaBorders.get(s));
				}
			
				
			Log.d(LOG_CAT_TAG_NAME,"Setting borders");
			
		}
	}

	

	/**
	 * Each sArea has a sid, a name, one or more sLatLngRad circles and a comma-separated points
	 * list. One row is inserted per circle, repeating the sid and name, then the point ids are
	 * linked to the sid. Unlike downloadPoints, there is no transaction and no progress broadcast.
	 */
	private void downloadSubAreas(Boolean remote){
		
		xmlP = new xmlParser(); // getting XML
		String xml;
		if (remote){
			xml = xmlP.getXmlFromUrl(SUBAREAS_URL);	
		} else {
		
			// Reading text file from assets directory 
			AssetManager assetManager = getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("subarea.xml");
			} catch (IOException e) {
				Log.e("tag", e.getMessage());
			}
			xml = readTextFile(inputStream); //Reading text file
		}


		Document doc = xmlP.getDomElement(xml); // getting DOM element
		

		NodeList nl = doc.getElementsByTagName(KEY_S_ITEM); // looping through all item nodes <sArea>
		Element e, e1;
		Integer pk, sid, radius;
		String name;
		Double lat;
		Double lng;
		
		
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i); // getting subarea
			
			sid = Integer.parseInt(xmlP.getValue(e, KEY_S_ID)); //primary key. Integer
			name = xmlP.getValue(e, KEY_S_NAME); // Name		
					
			NodeList llr = e.getElementsByTagName(KEY_S_LATLNGRAD);
			for (int j = 0; j < llr.getLength(); j++) {
				
				e1 = (Element) llr.item(j); // getting circle of the subarea
				
				pk = Integer.parseInt(xmlP.getValue(e1, KEY_S_LATLNGRAD_ID));//primary key. Integer	
				lat = Double.parseDouble(xmlP.getValue(e1, KEY_S_LAT));// Lat		
				lng = Double.parseDouble(xmlP.getValue(e1, KEY_S_LNG)); // Lng
				radius = Integer.parseInt(xmlP.getValue(e1, KEY_S_RADIUS)); // Radius
				db.insertSubArea(pk, sid, name, lat, lng, radius);	
			}
			
			this.addSubAreasPoints(sid, xmlP.getValue(e, KEY_S_POINTS));
				
		}	  
		
		
	}
	
	
	/**
	 * Compares the server's version with the stored one, which defaults to 0: remote 5 over local
	 * 3 means not current, while equal or lower counts as current. Any NullPointerException while
	 * fetching or reading the answer marks the data as not current and the device as offline.
	 */
	private void isCurrentVersion(){
		try{
		
			xmlParser xmlP = new xmlParser(); // getting XML
			String xml;
			xml = xmlP.getXmlFromUrl(CURRENT_VERSION_URL);		
			Document doc = xmlP.getDomElement(xml); // getting DOM element
			Integer versionRemote;
			
			NodeList nl = doc.getElementsByTagName(KEY_C_ITEM); // looping through all item nodes <Version>
			Element e = (Element) nl.item(0); // getting version
				
			// save current version from remote server
			versionRemote = Integer.parseInt(xmlP.getValue(e, KEY_C_VERSION_ID));
			Log.d(MainActivity.LOG_CAT_TAG_NAME,"Current remote version: "+Integer.toString(versionRemote));
			Log.d(MainActivity.LOG_CAT_TAG_NAME,"Current local version: "+Integer.toString(sp.getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0)));
	
			if (versionRemote > sp.getInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, 0)){
				isCurrentVersion = false;
			}
			else{
				isCurrentVersion = true;
			}
		}catch (NullPointerException n){
			// no answer from the server, treat as offline
			this.setDownloadedStatuses(false);
			isCurrentVersion = false;
			isOnline = false;
		}
	}
	
	
	
	private void addSubAreasPoints(Integer pk, String p){
		
		// Example: '12,15' links (pk, 12) and (pk, 15), and an empty string yields no rows. Each
		// id must be a plain integer with no spaces.
		String[] points = p.isEmpty() ? new String[0] : p.split(",");
		for(int i=0; i<points.length; i++){
			db.insertSubAreaPoint(pk, Integer.valueOf(points[i]) );
		}
	}
	
		
	
	/**
	 * Only true has an effect: it sets the points-in-db flag, the true result extra and the
	 * version from newVersion.
	 */
	private void setDownloadedStatuses(Boolean stat){
		
		if (stat){
			editor.putBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, true);
			broadcastIntent.putExtra(PARAM_OUT_MSG, true);	
			editor.putInt(MainActivity.MY_SHARED_PREFERENCES_POINTS_CURRENT_VERSION, this.newVersion);
			
		}	
	}
	
	
	
	
	/**
	 * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset; on IOException it returns what was read so far.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			// return whatever has been read so far
		}
		return outputStream.toString();
	}
	
	public void isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        isOnline = true;
	    }
	    else{
	    	isOnline = false;
	    }
	}

	public void pointsInDb(){

		// Saved by setDownloadedStatuses on an earlier run; false when never saved.
		pointsInDb = sp.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false);
	    
	}

}
