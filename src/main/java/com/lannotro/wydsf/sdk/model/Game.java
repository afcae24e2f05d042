/*
 * Serializable bean for one game entry, holding four strings: the download URL, the name, the icon
 * and the play link.
 */
package com.lannotro.wydsf.sdk.model;

import java.io.Serializable;

public class Game implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized Game objects readable after class changes
     * that leave the fields compatible.
     */
    private static final long serialVersionUID = 2018103102L;

    private String down_url;
    private String game_name;
    private String game_icon;
    private String play_link;

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getPlay_link() {
        return play_link;
    }

    public void setPlay_link(String play_link) {
        this.play_link = play_link;
    }

    /**
     * Renders every field in quotes for logging, and null fields appear as null.
     */
    @Override
    public String toString() {
        return "Game{" +
                "down_url='" + down_url + '\'' +
                ", game_name='" + game_name + '\'' +
                ", game_icon='" + game_icon + '\'' +
                ", play_link='" + play_link + '\'' +
                '}';
    }
}
