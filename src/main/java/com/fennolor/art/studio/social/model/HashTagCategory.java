/*
 * One named group of hashtags. selected is transient, so serializers that honour the modifier
 * leave it out and it marks a choice only in memory.
 */
package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of hashtags offered when posting; type 0 is not shown.
 */
public class HashTagCategory {
    public String name;
    public int type;
    public List<String> hashTagList = new ArrayList<>();
    private transient boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
