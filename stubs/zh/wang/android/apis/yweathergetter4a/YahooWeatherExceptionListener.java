// Stand-in for zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener (YWeatherGetter4a library).
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherExceptionListener {
	void onFailConnection(Exception e);

	void onFailParsing(Exception e);

	void onFailFindLocation(Exception e);
}
