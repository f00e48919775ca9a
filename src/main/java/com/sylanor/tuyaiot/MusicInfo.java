package com.sylanor.tuyaiot;

/**
 * The player's now-playing JSON, as fastjson parses it; only the title is reported (DP 107).
 */
public class MusicInfo {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
