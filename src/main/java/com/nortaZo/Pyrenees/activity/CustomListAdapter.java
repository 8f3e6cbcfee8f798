/*
 * Binds a list of Marker objects to ListView rows, showing each marker's name and a second line
 * with its position in whole degrees and minutes and its distance in kilometres. getView inflates
 * the row layout only when no recycled view is passed in, and keeps the row's two TextViews in a
 * holder stored as the view's tag so recycled rows skip the lookups. getLatLngText builds the
 * position line from the marker's physical location and its distanceFromCurrentLocation field.
 */
package com.nortaZo.Pyrenees.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.ui.Marker;

import java.text.DecimalFormat;
import java.util.List;

public class CustomListAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference, so each getView call shows whatever that list holds
	 * at that moment.
	 */
	private List<Marker> data;
	private Context ctx;
	
	public CustomListAdapter(Context ctx, List<Marker> importeddata){
		super();
		this.ctx = ctx;
		data = importeddata;
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		// Row ids come from each marker's own id rather than from its position in the list.
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderPattern view_holder;
		if(convertView == null){
			convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_item_view_custom_list, parent, false);
			view_holder = new ViewHolderPattern();
			view_holder.tekst_w_layoucie = (TextView)convertView.findViewById(R.id.textView_item_custom);
			view_holder.pointLatLang = (TextView)convertView.findViewById(R.id.textView_item_position);
			convertView.setTag(view_holder);
			
		}else{
			// A recycled row already carries its holder as the tag, so no findViewById call is
			// needed.
			view_holder = (ViewHolderPattern)convertView.getTag();
		}
		view_holder.tekst_w_layoucie.setText(data.get(position).getName());
		view_holder.pointLatLang.setText(
				getLatLngText(
						data.get(position).getPhysicalLocation().getLatitude(),
						data.get(position).getPhysicalLocation().getLongitude(),
						data.get(position).distanceFromCurrentLocation
								));
		return convertView;
	}

	/**
	 * Holds a row's name and position TextViews; it is attached with setTag when the row is first
	 * inflated.
	 */
	private class ViewHolderPattern{
		TextView tekst_w_layoucie;
		TextView pointLatLang;
	}
	


	private String getLatLngText(Double lat, Double lng, Float distance){
		DecimalFormat format = new DecimalFormat("#####");
		String degreeSymbol = "\u00b0";
		String sMinLat;
		String sMinLng;
		String sDegLat;
		String sDegLng;
		String sResultGPS;
		String direction_Lat = " ";
		String direction_Lng = " ";
		double minutesPerDegree = 60;
		double totalMinutesLat;
		double totalMinutesLng;
		// A coordinate of exactly zero keeps the blank direction letter.
		if(lat > 0){
			direction_Lat = "N";
		}else if(lat < 0){
			direction_Lat = "S";
		}
		if(lng > 0){
			direction_Lng = "E";
		}else if(lng < 0){
			direction_Lng = "W";
		}
		// Degrees and minutes are taken from the absolute value so that negative coordinates split correctly,
		// rounded to whole minutes first so that 59.7' carries into the next degree
		totalMinutesLat = Math.rint(Math.abs(lat) * minutesPerDegree);
		totalMinutesLng = Math.rint(Math.abs(lng) * minutesPerDegree);
		sMinLat = format.format(totalMinutesLat % minutesPerDegree);
		sMinLng = format.format(totalMinutesLng % minutesPerDegree);
		sDegLat = format.format(Math.floor(totalMinutesLat / minutesPerDegree));
		sDegLng = format.format(Math.floor(totalMinutesLng / minutesPerDegree));
		// The "km" label and the division by 1000 treat the incoming distance as metres; format2
		// keeps at most one decimal.
		Double dDistance = distance / 1000.0;
		DecimalFormat format2 = new DecimalFormat("#####.#");
		sResultGPS = sDegLat + degreeSymbol + sMinLat + "'" + direction_Lat + " " + sDegLng + degreeSymbol + sMinLng + "'" + direction_Lng +
				" (" + format2.format(dDistance) + "km)"; 
		return sResultGPS;
	}
}
