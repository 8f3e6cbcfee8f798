package com.nortaZo.Pyrenees.data;

import com.nortaZo.Pyrenees.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The markers the AR view shows, each held once by its id.
 */
public class ARData {

	private static final Map<Long, Marker> markers = new LinkedHashMap<Long, Marker>();

	public static synchronized void addMarkers(Collection<Marker> newMarkers) {
		for (Marker m : newMarkers) {
			markers.put(m.getId(), m);
		}
	}

	public static synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers.values());
	}

	public static synchronized void removeMarkers() {
		markers.clear();
	}
}
