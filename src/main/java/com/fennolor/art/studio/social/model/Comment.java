/*
 * A comment on a post, with its author. highlight is transient, so serializers that honour the
 * modifier leave it out and it lives only in memory.
 */
package com.fennolor.art.studio.social.model;

public class Comment {
    public String commentId;
    public String content;
    public long dateTime;
    public User author;
    private transient boolean highlight;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }
}
