/*
 * Handles the service's broadcasts: the result action is only logged, while 'Update' progress
 * messages become short toasts.
 */
package com.nortaZo.Pyrenees.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.activity.MainActivity;

public class ResponseReceiver extends BroadcastReceiver {
	
	// Declare constant for ACTION
	public static final String ACTION_RESP_DOWNLOAD_POINTS = "com.myMountains.intent.action.DOWNLOADED_POINTS";
		
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		if (ACTION_RESP_DOWNLOAD_POINTS.equals(intent.getAction())){
			// A missing extra reads as false.
			Boolean data = intent.getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, false);
			if (data){
				Log.d(MainActivity.LOG_CAT_TAG_NAME,"Points downloaded");
			}
			else{
				Log.d(MainActivity.LOG_CAT_TAG_NAME,"Points not downloaded");
			}
		}
		else if ("Update".equals(intent.getAction())){
			Integer counter = intent.getIntExtra("counter", 0);
			Integer total = intent.getIntExtra("total", 0);
			
			// Example: counter 1000 of total 2500 shows the progress text with '1000/2500', and
			// counter 2500 shows the done text. The first broadcast, with counter 0, shows
			// nothing.
			if (counter > 0 && counter.intValue() != total.intValue()){
				Toast.makeText(context, context.getResources()
					    .getString(R.string.updating_peaks_progress)+counter.toString()+"/"+total.toString(), Toast.LENGTH_SHORT).show();
			}
			else if (counter > 0 && counter.intValue() == total.intValue()){
				Toast.makeText(context, context.getResources()
					    .getString(R.string.updating_peaks_done), Toast.LENGTH_SHORT).show();
			}

		}
		
	}


}
