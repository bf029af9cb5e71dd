// Stand-in for zh.wang.android.apis.yweathergetter4a.YahooWeather (YWeatherGetter4a library and the Yahoo
// weather server). Current observations are read from the URL in the system property
// "weather.observations.url" (default file:stubs/weather-observations.csv, relative to the working
// directory): CSV with header latitude,longitude,place,region,country,celsius,text, one observation a line.
// By GPS the nearest observation to the last known location answers; by place name the one of that place.
// The work runs on a background thread; listeners are called on the main thread.
package zh.wang.android.apis.yweathergetter4a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YahooWeather {

	public enum UNIT {
		CELSIUS, FAHRENHEIT
	}

	public enum SEARCH_MODE {
		GPS, PLACE_NAME
	}

	public static final String URL_PROPERTY = "weather.observations.url";
	private static final String DEFAULT_URL = "file:stubs/weather-observations.csv";

	private final int connectTimeout;
	private final int readTimeout;
	private boolean needDownloadIcons;
	private UNIT unit = UNIT.CELSIUS;
	private SEARCH_MODE searchMode = SEARCH_MODE.GPS;
	private YahooWeatherExceptionListener exceptionListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private YahooWeather(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** A new client on every call; isWOEIDNeeded has no meaning here. */
	public static YahooWeather getInstance(int connectTimeout, int readTimeout,
			boolean isWOEIDNeeded) {
		// Setters act only on this client, unlike the library, whose getInstance hands back one
		// shared instance whose settings every caller sees.
		return new YahooWeather(connectTimeout, readTimeout);
	}

	public static int turnCtoF(int c) {
		return Math.round(c * 9 / 5f + 32);
	}

	public void setNeedDownloadIcons(boolean needDownloadIcons) {
		this.needDownloadIcons = needDownloadIcons;
	}

	public void setUnit(UNIT unit) {
		this.unit = unit;
	}

	public void setSearchMode(SEARCH_MODE searchMode) {
		this.searchMode = searchMode;
	}

	public void setExceptionListener(YahooWeatherExceptionListener listener) {
		this.exceptionListener = listener;
	}

	public void queryYahooWeatherByGPS(Context context,
			YahooWeatherInfoListener listener) {
		Location location = lastKnownLocation(context);
		if (location == null) {
			fail(2, new Exception("No last known location"));
			return;
		}
		query(location, null, listener);
	}

	public void queryYahooWeatherByPlaceName(Context context, String place,
			YahooWeatherInfoListener listener) {
		query(null, place, listener);
	}

	private static Location lastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	private void query(final Location location, final String place,
			final YahooWeatherInfoListener listener) {
		final UNIT askedUnit = unit;
		final boolean icons = needDownloadIcons;
		new Thread(new Runnable() {
			public void run() {
				List<String> lines;
				try {
					lines = readLines();
				} catch (Exception e) {
					fail(0, e);
					return;
				}
				String[] found = null;
				float nearest = Float.MAX_VALUE;
				try {
					for (String line : lines) {
						String[] row = line.split(",", 7);
						if (row.length < 7)
							throw new Exception("Malformed observation: " + line);
						if (location != null) {
							float[] d = new float[1];
							Location.distanceBetween(location.getLatitude(),
									location.getLongitude(),
									Double.parseDouble(row[0].trim()),
									Double.parseDouble(row[1].trim()), d);
							if (d[0] < nearest) {
								nearest = d[0];
								found = row;
							}
						} else if (row[2].trim().equalsIgnoreCase(place.trim())) {
							found = row;
							break;
						}
					}
					if (found == null) {
						fail(2, new Exception("No observation for " + place));
						return;
					}
					int celsius = Integer.parseInt(found[5].trim());
					Address address = new Address(Locale.getDefault());
					address.setAddressLine(0, found[2].trim());
					address.setAdminArea(found[3].trim());
					address.setCountryName(found[4].trim());
					Bitmap icon = null;
					if (icons) {
						// The library downloads the condition image from the weather server,
						// whereas this stub makes a light grey 32 by 32 square.
						icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
						icon.eraseColor(Color.LTGRAY);
					}
					final WeatherInfo info = new WeatherInfo(
							askedUnit == UNIT.FAHRENHEIT ? turnCtoF(celsius) : celsius,
							found[6].trim(), address, icon);
					mainHandler.post(new Runnable() {
						public void run() {
							listener.gotWeatherInfo(info);
						}
					});
				} catch (Exception e) {
					fail(1, e);
				}
			}
		}).start();
	}

	/** The observation lines, without the header and blank lines. */
	private List<String> readLines() throws Exception {
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				connection.getInputStream(), "UTF-8"));
		List<String> lines = new ArrayList<String>();
		try {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/** kind: 0 connection, 1 parsing, 2 location. */
	private void fail(final int kind, final Exception e) {
		final YahooWeatherExceptionListener l = exceptionListener;
		if (l == null)
			return;
		mainHandler.post(new Runnable() {
			public void run() {
				if (kind == 0)
					l.onFailConnection(e);
				else if (kind == 1)
					l.onFailParsing(e);
				else
					l.onFailFindLocation(e);
			}
		});
	}
}
