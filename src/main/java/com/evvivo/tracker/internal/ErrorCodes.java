package com.evvivo.tracker.internal;

/**
 * The possible error codes that tracker related callbacks can hand to the user.
 */
public class ErrorCodes {

    /**
     * Hands an error back to the user when a target collection resource could not be loaded.
     */
    public static final int ERROR_TARGET_COLLECTION_LOADING = 1160;

    /** Hands an error back to the user when the targets of an image tracker could not be loaded. */
    public static final int ERROR_IMAGE_TARGET_LOADING = 1161;

    /** Hands an error back to the user when the cloud recognition service failed. */
    public static final int ERROR_CLOUD_RECOGNITION = 1190;

    /**
     * Hands an error back to the user when continuous cloud recognition was interrupted.
     */
    public static final int ERROR_CLOUD_RECOGNITION_INTERRUPTED = 1191;

    /** Hands an error back to the user when the targets of an object tracker could not be loaded. */
    public static final int ERROR_OBJECT_TARGET_LOADING = 1220;

}
