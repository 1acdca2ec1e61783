package com.welnetro.wiki.bean;

/**
 * The live weather of one city, all values as the weather service sends them.
 */
public class Lives {
    private String city;
    private String weather;
    private String temperature;
    private String winddirection;
    private String windpower;

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWinddirection() {
        return winddirection;
    }

    public String getWindpower() {
        return windpower;
    }
}
