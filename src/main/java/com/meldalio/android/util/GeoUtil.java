/*
 * Wraps the platform LocationManager to request network-based position fixes, and reverse-geocodes
 * a position into a readable place on a background thread. getInstance creates one instance
 * lazily, and the manager is kept in a static field, so the Context passed first supplies it.
 * findLocation registers the caller's LocationListener, which abortLocationFinding must later
 * unregister. getAddressFromLocation reports back through a Handler message whose what is SUCCESS
 * or ERROR.
 */
package com.meldalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Utility class for the extracting geo-coordinates using Android's Location
 * APIs.
 * 
 */
public class GeoUtil {

	/**
	 * These values are put in Message.what by getAddressFromLocation; ERROR also covers an empty
	 * geocoder result.
	 */
	public static final int ERROR = 666;
	public static final int SUCCESS = 333;

	// the minimum distance to change Updates in meters
	private static final float MIN_DISTANCE_NETWORK = 500f;
	private static final float MIN_DISTANCE_GPS = 100f;

	// the minimum time between updates in milliseconds
	private static final long MIN_UPDATE_INTERVAL = 1000l; // 1 sec

	private static final String TAG = "GeoUtil";

	/**
	 * Shared by every call; it is set once in initLocationManager and never replaced.
	 */
	private static LocationManager locationManager;

	private static GeoUtil geoUtilInstance;

	private GeoUtil() {}

	private GeoUtil(Context context) {
		initLocationManager(context);
	}

	/**
	 * Later Contexts are ignored once the instance exists, because creation happens only on the
	 * first call.
	 */
	public static GeoUtil getInstance(Context context) {
		if (geoUtilInstance == null) {
			geoUtilInstance = new GeoUtil(context);
		}

		return geoUtilInstance;
	}

	private void initLocationManager(Context context) {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		} else {
			MLog.w(TAG, "initLocationManager() called while LocationManager already initialised.");
		}

	}

	/**
	 * Finds the location via the network provider, once or continuously
	 */
	public void findLocation(Activity context, LocationListener locListener, boolean continuous) {
		MLog.d(TAG, "findLocation() started...");

		// Only network fixes are requested, so having GPS enabled on its own still ends in the
		// abort branch after logging.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.e(TAG, "Both GPS and Network positioning not enabled by user!");

			onLocationFindingAborted();
		} else if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.e(TAG, "Network provider is not available!");

			onLocationFindingAborted();

		} else {
			// Continuous mode delivers updates at most once per second and only after moving 500
			// m, until abortLocationFinding removes the listener.
			if (continuous) {
				// request updates
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						MIN_UPDATE_INTERVAL, MIN_DISTANCE_NETWORK, locListener);
				Log.d(TAG, "Requesting (NETWORK_PROVIDER) location updates.");
				Log.d(TAG, "findLocation() updates requested successfully.");
			} else {
				// request single update
				Log.d(TAG, "Requesting single (NETWORK_PROVIDER) location update.");
				// Delivers one fix to locListener; no later updates follow.
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locListener,
						null);

				Log.d(TAG, "findLocation() update requested successfully.");
			}
		}
	}

	public void findLocation(Activity context, LocationListener locListener) {
		this.findLocation(context, locListener, false);
	}

	/**
	 * Stops both continuous and pending single requests made with locListener.
	 */
	public void abortLocationFinding(LocationListener locListener) {
		locationManager.removeUpdates(locListener);

		MLog.v(TAG, "Aborted location finding.");
	}

	/**
	 * Returns immediately; the geocoder lookup runs on a new thread, and its outcome arrives later
	 * on the handler's thread.
	 */
	public void getAddressFromLocation(final Location location,
			final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				MLog.v(TAG, "Started Geocoder thread.");

				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;

				try {
					List<Address> list = geocoder.getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					// Only the first address is asked for. Its first line is joined with the
					// locality, so "Main St 1" and "Springfield" give "Main St 1, Springfield", or
					// the line alone when the locality is null.
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						// sending back first address line and locality
						result = address.getAddressLine(0) + (address.getLocality() != null
								? ", " + address.getLocality() : "");

						MLog.v(TAG, "Geocoder returned " + list.size()
								+ " results.");
						MLog.v(TAG, "First result: " + result);
					}
				} catch (IOException e) {
					MLog.e(TAG, "Could not to connect to Geocoder.", e);
				} finally {
					// Runs on success, on an empty result and on IOException alike, so the handler
					// always gets a message; msg.obj is set only for SUCCESS.
					Message msg = Message.obtain();
					msg.setTarget(handler);
					if (result != null) {
						msg.what = GeoUtil.SUCCESS;
						msg.obj = new ReverseGeoCodedLocation(
								location.getLatitude(),
								location.getLongitude(), result);
					} else {
						msg.what = GeoUtil.ERROR;
					}

					msg.sendToTarget();
					MLog.vv(TAG, "Sent result message.");
				}
			}
		};
		thread.start();
	}

	private void onLocationFindingAborted() {
		MLog.w(TAG, "onLocationFindingAborted.");
	}

	private void onLastLocationReceived(Location location,
			LocationListener locListener) {
		MLog.v(TAG, "onLastLocationReceived(): long: " + location.getLongitude() + ", lat: " + location.getLatitude());

		locListener.onLocationChanged(location);
	}

	/**
	 * An inner, non-static class, so each instance holds a reference to the GeoUtil;
	 * getAddressFromLocation fills all three fields, with placeName being the joined address text.
	 */
	public class ReverseGeoCodedLocation {

		double latitude;
		double longitude;
		String placeName;

		public ReverseGeoCodedLocation(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public ReverseGeoCodedLocation(double latitude, double longitude,
				String placeName) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.placeName = placeName;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public String getPlaceName() {
			return placeName;
		}

		public void setPlaceName(String placeName) {
			this.placeName = placeName;
		}

	}

}
