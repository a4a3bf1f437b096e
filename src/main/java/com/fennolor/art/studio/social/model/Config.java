/*
 * Holds the stored settings, with defaults for absent values: the leader board stays active and
 * the hashtag list stays empty unless the stored config says otherwise.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app config, stored under Config.
 */
public class Config {
    public boolean leaderBoardActive = true;
    public String leaderBoardMaintenanceMessage;
    public int forceUpdateVersionCode;
    /** 1 optional update, 2 forced update. */
    public int forceUpdateStatus;
    public List<HashTagCategory> hashTagCategory = new ArrayList<>();
    /** The make-meme chooser's items, and where on the content server they lie. */
    public List<Meme> makeMemeConfig;
    public String makeMemeUrl;
}
