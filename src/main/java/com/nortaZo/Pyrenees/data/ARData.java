/*
 * A static, process-wide map of markers by id, kept in insertion order; adding a known id replaces
 * the marker but keeps its place.
 */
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

	public static void addMarkers(Collection<Marker> newMarkers) {
		for (Marker m : newMarkers) {
			markers.put(m.getId(), m);
		}
	}

	public static List<Marker> getMarkers() {
		// A copy, unaffected by later adds or clears.
		return new ArrayList<Marker>(markers.values());
	}

	public static void removeMarkers() {
		markers.clear();
	}
}
