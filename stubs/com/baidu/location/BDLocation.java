// Stand-in for the Baidu location SDK: one location fix, made by LocationClient from the system
// property "baidu.location".
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Only latitude, longitude, province, city and district carry values; country, city code and
 * street are always null and speed, satellites, direction and operators always zero, whereas the
 * Baidu SDK fills them from the fix.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final String mTime;
	private final double mLatitude;
	private final double mLongitude;
	private final String mProvince;
	private final String mCity;
	private final String mDistrict;

	BDLocation(double latitude, double longitude, String province, String city, String district) {
		mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
		mCity = city;
		mDistrict = district;
	}

	public String getTime() {
		return mTime;
	}

	/** A fix from the setting counts as a network fix. */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCityCode() {
		return null;
	}

	public String getCountryCode() {
		return null;
	}

	public String getCountry() {
		return null;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return null;
	}

	public String getAddrStr() {
		if (mProvince == null)
			return null;
		return mProvince + mCity + mDistrict;
	}

	public float getSpeed() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}
}
