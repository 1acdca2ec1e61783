package com.welnetro.wiki.bean;

import java.util.List;

/**
 * Answer of the weather service; status "1" means lives holds the data.
 */
public class Weather {
    private String status;
    private List<Lives> lives;

    public String getStatus() {
        return status;
    }

    public List<Lives> getLives() {
        return lives;
    }
}
