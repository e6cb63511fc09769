package com.example.buyair.weather;

import android.content.Context;
import android.util.Log;

import com.example.buyair.R;
import com.ralsadex.weather.WeatherInfo;
import com.ralsadex.weather.WeatherUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches a city's weather from the weather service named by R.string.weather_url and tells every
 * registered callback. The service answers "city,day id,night id,current,low,high".
 */
public class LocationWeatherHelper {
	private static final String TAG = "buyair.weather";

	public interface WeatherCallback {
		void onWeatherUpdate(LocationWeatherHelper helper);
	}

	private final Context mContext;
	private final List<WeatherCallback> mCallbacks = new CopyOnWriteArrayList<WeatherCallback>();
	private volatile WeatherInfo mWeatherInfo;

	public LocationWeatherHelper(Context context) {
		mContext = context;
	}

	public void registerCallbacks(WeatherCallback cb) {
		mCallbacks.add(cb);
	}

	/**
	 * Loads on its own thread. A city the service doesn't know, or no service, calls nothing and
	 * keeps the last weather.
	 */
	public void load(final String city) {
		final String url = mContext.getString(R.string.weather_url);
		new Thread() {
			public void run() {
				try {
					mWeatherInfo = fetch(url + URLEncoder.encode(city, "UTF-8"));
				} catch (IOException e) {
					Log.d(TAG, "no weather for " + city + ": " + e);
					return;
				}
				for (WeatherCallback cb : mCallbacks)
					cb.onWeatherUpdate(LocationWeatherHelper.this);
			}
		}.start();
	}

	private static WeatherInfo fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			// getInputStream throws for a 404.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String[] f = in.readLine().split(",");
			WeatherInfo info = new WeatherInfo();
			info.setCityName(f[0]);
			int[] ids = { Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()) };
			// getConditionID picks the day or night id by the clock and shifts it down by one;
			// the condition table takes the id itself.
			info.setTodayWeather(WeatherUtil.getConditionString(WeatherUtil.getConditionID(ids, false) + 1));
			info.setTodayCurTemp(f[3].trim());
			info.setTodayMinTemp(f[4].trim());
			info.setTodayMaxTemp(f[5].trim());
			return info;
		} finally {
			conn.disconnect();
		}
	}

	/** The condition and temperatures, as the home screen shows them; empty before a load. */
	public String getWeather() {
		WeatherInfo info = mWeatherInfo;
		if (info == null)
			return "";
		return info.getTodayWeather() + " " + info.getTodayCurTemp() + "°C  " + info.getTodayMinTemp() + "~"
				+ info.getTodayMaxTemp() + "°C";
	}
}
