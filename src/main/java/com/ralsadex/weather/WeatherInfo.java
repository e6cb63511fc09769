/*
 * Holds one city's current-day weather as plain strings: a name, a date, conditions, temperatures,
 * wind, humidity, ultraviolet level and two picture paths. Each value can be reached through its
 * public field or through a matching getter and setter, and both routes read and write the same
 * field.
 */
package com.ralsadex.weather;

/**
 * Nothing is validated or converted here, so temperatures, wind force and humidity stay as text in
 * whatever format the caller supplies, and any field left unset reads as null.
 */
public class WeatherInfo {
    public String cityName; // 城市名称
    public String todayDay;// 日期
    public String todayWeather; // 天气情况
    public String todayCurTemp; // 当前温度
    public String todayMinTemp; // 当天最低温度
    public String todayMaxTemp; // 当天最高温度
    /**
     * Wind direction and force are stored separately, so a caller that shows both has to join them
     * itself.
     */
    public String todayWinDirect; // 风向
    public String todayWinForce; // 风力
    public String todayMoisture; // 湿度
    public String todayRadiation; // 紫外线
    /**
     * Both picture fields hold only a path string; nothing here loads an image or checks that the
     * file exists.
     */
    public String todayBigPicPath; // 大图path
    public String todaySmallPicPath; // 小图

    /**
     * Getters and setters do no copying and no checks, so passing null to a setter simply stores
     * null.
     */
    public String getTodayMoisture() {
        return todayMoisture;
    }

    public void setTodayMoisture(String todayMoisture) {
        this.todayMoisture = todayMoisture;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTodayDay() {
        return todayDay;
    }

    public void setTodayDay(String todayDay) {
        this.todayDay = todayDay;
    }

    public String getTodayWeather() {
        return todayWeather;
    }

    public void setTodayWeather(String todayWeather) {
        this.todayWeather = todayWeather;
    }

    public String getTodayCurTemp() {
        return todayCurTemp;
    }

    public void setTodayCurTemp(String todayCurTemp) {
        this.todayCurTemp = todayCurTemp;
    }

    public String getTodayMinTemp() {
        return todayMinTemp;
    }

    public void setTodayMinTemp(String todayMinTemp) {
        this.todayMinTemp = todayMinTemp;
    }

    public String getTodayMaxTemp() {
        return todayMaxTemp;
    }

    public void setTodayMaxTemp(String todayMaxTemp) {
        this.todayMaxTemp = todayMaxTemp;
    }

    public String getTodayWinDirect() {
        return todayWinDirect;
    }

    public void setTodayWinDirect(String todayWinDirect) {
        this.todayWinDirect = todayWinDirect;
    }

    public String getTodayWinForce() {
        return todayWinForce;
    }

    public void setTodayWinForce(String todayWinForce) {
        this.todayWinForce = todayWinForce;
    }

    public String getTodayRadiation() {
        return todayRadiation;
    }

    public void setTodayRadiation(String todayRadiation) {
        this.todayRadiation = todayRadiation;
    }

    public String getTodayBigPicPath() {
        return todayBigPicPath;
    }

    public void setTodayBigPicPath(String todayBigPicPath) {
        this.todayBigPicPath = todayBigPicPath;
    }

    public String getTodaySmallPicPath() {
        return todaySmallPicPath;
    }

    public void setTodaySmallPicPath(String todaySmallPicPath) {
        this.todaySmallPicPath = todaySmallPicPath;
    }

}
