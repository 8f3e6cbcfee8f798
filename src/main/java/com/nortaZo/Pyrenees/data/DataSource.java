/*
 * Declares the one operation every marker source offers: returning a list of Marker objects.
 */
package com.nortaZo.Pyrenees.data;

import com.nortaZo.Pyrenees.ui.Marker;

import java.util.List;

public abstract class DataSource {
	
	public abstract List<Marker> getMarkers();
}
