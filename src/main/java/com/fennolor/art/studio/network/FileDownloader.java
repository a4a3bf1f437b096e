/*
 * Starts an asynchronous GET with a fresh AsyncHttpClient on each call; the method returns at
 * once, and the handler receives the file or the failure later.
 */
package com.fennolor.art.studio.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Downloads a file into the handler's file.
 */
public class FileDownloader {
    public static void download(Context context, String url, RequestParams params, FileAsyncHttpResponseHandler handler) {
        new AsyncHttpClient().get(context, url, params, handler);
    }
}
