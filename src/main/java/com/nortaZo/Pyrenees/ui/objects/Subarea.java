/*
 * Describes one circle by its centre and a radius in metres, and answers whether a position lies
 * in it; getSid gives the subarea to act on.
 */
package com.nortaZo.Pyrenees.ui.objects;

import android.location.Location;

/**
 * One circle of a subarea: id is the circle's row, sid the subarea that its points are linked to.
 */
public class Subarea {

	private final int id;
	private final int sid;
	private final String name;
	private final double lat;
	private final double lng;
	private final int radius;

	public Subarea(int id, int sid, String name, double lat, double lng, int radius) {
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
	}

	public int getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	/**
	 * True when location lies within radius metres of the circle's centre.
	 */
	public boolean isInsideRadius(Location location) {
		float[] distance = new float[1];
		// distanceBetween writes the distance in metres into distance[0].
		Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), distance);
		// Inclusive: a position exactly radius metres away counts as inside.
		return distance[0] <= radius;
	}
}
