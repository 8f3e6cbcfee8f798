/*
 * Holds one peak's id, name, colour and position, the position kept as a Location so that callers
 * can ask for bearings and distances. Everything but distanceFromCurrentLocation is fixed at
 * construction.
 */
package com.nortaZo.Pyrenees.ui;

import android.location.Location;

/**
 * A peak as the list and the AR view show it.
 */
public class Marker {

	private final long id;
	private final String name;
	/**
	 * The provider name only labels this Location; nothing reads it from a provider.
	 */
	private final Location physicalLocation = new Location("db");
	private final int color;
	/**
	 * Metres from MainActivity.currentLocation, set by whoever measured it.
	 */
	public float distanceFromCurrentLocation;

	public Marker(long id, String name, double lat, double lng, double altitude, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
		physicalLocation.setLatitude(lat);
		physicalLocation.setLongitude(lng);
		physicalLocation.setAltitude(altitude);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Location getPhysicalLocation() {
		return physicalLocation;
	}

	public int getColor() {
		return color;
	}
}
