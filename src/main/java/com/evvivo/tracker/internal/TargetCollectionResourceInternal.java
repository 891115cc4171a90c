/*
 * Tracks one target collection load for a URL. The loading flag is true from construction; the
 * initialized or failed hook clears it and then posts the matching callback to the main looper, so
 * the callback runs on the main thread after isLoading already reports false.
 */
package com.evvivo.tracker.internal;

import android.os.Handler;
import android.os.Looper;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

public class TargetCollectionResourceInternal implements TargetCollectionResource {

    private String url;

    private TrackerManagerInternal trackerManager;
    private TargetCollectionResourceLoadingCallback loadingCallback;

    private boolean loading = false;

    public TargetCollectionResourceInternal(TrackerManagerInternal trackerManager_, String url_, TargetCollectionResourceLoadingCallback loadingCallback_) {
        this.trackerManager = trackerManager_;
        this.loadingCallback = loadingCallback_;
        this.url = url_;
        loading = true;
    }

    @Override
    public void cancel() {
        // Cancellation is handed to the tracker manager; the loading flag is not changed here.
        trackerManager.cancelLoading(this);
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    protected void targetCollectionResourceInitialized() {
        loading = false;

        // Posting means onFinish runs later and never inside this method, even when this method is
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingCallback.onFinish();
            }
        });
    }

    protected void targetCollectionResourceFailed(final String errorMessage) {
        loading = false;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Errors always carry the same code, whatever the cause.
                loadingCallback.onError(ErrorCodes.ERROR_TARGET_COLLECTION_LOADING, errorMessage);
            }
        });
    }
}
