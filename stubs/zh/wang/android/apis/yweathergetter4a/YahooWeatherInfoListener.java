// Stand-in for zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener (YWeatherGetter4a library).
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherInfoListener {
	void gotWeatherInfo(WeatherInfo weatherInfo);
}
