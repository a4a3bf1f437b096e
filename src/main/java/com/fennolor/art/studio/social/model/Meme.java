/*
 * Locates one chooser item in two places: the local copy under the app's external files folder and
 * the remote file under makeMemeUrl, each in a meme/ or troll/ subfolder.
 */
package com.fennolor.art.studio.social.model;

import android.content.Context;

import com.fennolor.art.studio.MainApplication;

import java.io.File;

/**
 * A meme image, or a troll sticker to put on the user's photo, offered by the make-meme chooser.
 */
public class Meme {
    public String fileName;
    public boolean meme;
    /** 0 not downloaded, 1 downloading, 2 downloaded. */
    private transient int downloadType;

    public String getFileName() {
        return fileName;
    }

    public boolean isMeme() {
        return meme;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public File getStorageFile(Context context) {
        return new File(context.getExternalFilesDir(null), (meme ? "meme/" : "troll/") + fileName);
    }

    /** On the server the memes and the trolls lie in folders of their own under makeMemeUrl. */
    public String getUrl(Context context, boolean isMeme) {
        // The folder follows the isMeme argument rather than the meme field, and the base is
        // joined with no separator added.
        String base = ((MainApplication) context.getApplicationContext()).makeMemeUrl;
        return base + (isMeme ? "meme/" : "troll/") + fileName;
    }
}
