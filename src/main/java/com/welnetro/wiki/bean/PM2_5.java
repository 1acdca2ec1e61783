package com.welnetro.wiki.bean;

/**
 * Air quality of a city: the index and its level text.
 */
public class PM2_5 {
    private String aqi;
    private String level;

    public String getAqi() {
        return aqi;
    }

    public String getLevel() {
        return level;
    }
}
