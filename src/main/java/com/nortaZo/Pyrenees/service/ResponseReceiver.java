package com.nortaZo.Pyrenees.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nortaZo.Pyrenees.R;

public class ResponseReceiver extends BroadcastReceiver {
	
	// Declare constant for ACTION
	public static final String ACTION_RESP_DOWNLOAD_POINTS = "com.myMountains.intent.action.DOWNLOADED_POINTS";
		
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		if (ACTION_RESP_DOWNLOAD_POINTS.equals(intent.getAction())){
			Boolean data = intent.getBooleanExtra("omsg", false);
			if (data){
				Log.d("com.MyMountainsViews.activity.MainActivity","Points downloaded");
			}
			else{
				Log.d("com.MyMountainsViews.activity.MainActivity","Points not downloaded");
			}
		}
		else if ("Update".equals(intent.getAction())){
			Integer counter = intent.getIntExtra("counter", 0);
			Integer total = intent.getIntExtra("total", 0);
			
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
