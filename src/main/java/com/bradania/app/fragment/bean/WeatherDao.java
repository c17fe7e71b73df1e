/*
 * Weather reply parsed by Gson: a city name and one day's figures.
 */
package com.bradania.app.fragment.bean;

/** 天气：城市与当天的最低、最高气温和天气图标编号 */
public class WeatherDao {
	private String cityname;
	private Weather weather;

	public String getCityname() {
		return cityname;
	}

	public Weather getWeather() {
		return weather;
	}

	public static class Weather {
		/**
		 * Temperatures and the icon number are kept as strings, exactly as received.
		 */
		private String mintemp;
		private String maxtemp;
		private String img;

		public String getMintemp() {
			return mintemp;
		}

		public String getMaxtemp() {
			return maxtemp;
		}

		public String getImg() {
			return img;
		}
	}
}
