package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served anywhere here):
 * a location fix with its type and, for a network fix, the street address.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private int locType;
	private String addrStr;

	BDLocation(int locType, android.location.Location location, String addrStr) {
		this.locType = locType;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.radius = location.getAccuracy();
		this.speed = location.getSpeed() * 3.6f;
		this.addrStr = addrStr;
		if (location.getExtras() != null) {
			this.satelliteNumber = location.getExtras().getInt("satellites");
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
