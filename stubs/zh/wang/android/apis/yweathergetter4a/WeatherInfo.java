// Stand-in for zh.wang.android.apis.yweathergetter4a.WeatherInfo (YWeatherGetter4a library): one observation.
package zh.wang.android.apis.yweathergetter4a;

import android.graphics.Bitmap;
import android.location.Address;

public class WeatherInfo {
	private final int currentTemp;
	private final String currentText;
	private final Address address;
	private final Bitmap currentConditionIcon;

	WeatherInfo(int currentTemp, String currentText, Address address,
			Bitmap currentConditionIcon) {
		this.currentTemp = currentTemp;
		this.currentText = currentText;
		this.address = address;
		this.currentConditionIcon = currentConditionIcon;
	}

	/** In the unit asked with YahooWeather.setUnit. */
	public int getCurrentTemp() {
		return currentTemp;
	}

	public String getCurrentText() {
		return currentText;
	}

	/** Address line 0 is the place, admin area the region, country name the country. */
	public Address getAddress() {
		return address;
	}

	/** A plain solid bitmap when icons were asked for, else null. */
	public Bitmap getCurrentConditionIcon() {
		return currentConditionIcon;
	}
}
