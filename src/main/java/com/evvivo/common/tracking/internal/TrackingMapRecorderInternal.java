/*
 * Records tracking maps through a native counterpart and relays recorder events to registered
 * listeners. The public start, stop and cancel methods check the Java-side recording state and
 * filename, then call the matching native method. The constructor binds the native side and hands
 * this instance to initCallback. The public notification methods update that state where needed
 * and forward each event to every listener, in the order they were added.
 */
package com.evvivo.common.tracking.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.common.tracking.TrackingMapRecorder;
import com.evvivo.common.tracking.TrackingMapRecorderEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrackingMapRecorderInternal implements NativeBinding, TrackingMapRecorder {

    private long nativePtr;

    private final String coreDocumentsDirectoryRoot;

    private List<TrackingMapRecorderEventListener> listeners = new ArrayList<>();

    private String recordedFilename = null;

    /**
     * Set by startRecording; cleared by stopRecording, by canceledTrackingMapRecording, or by a
     * state change when stopOnStateChange is true.
     */
    private boolean recording = false;

    private boolean stopOnStateChange = false;

    public TrackingMapRecorderInternal(final long serviceManagerPointer, final String coreDocumentsDirectoryRoot) {
        createNative();
        setServiceManagerPointer(serviceManagerPointer);
        initCallback(this);
        this.coreDocumentsDirectoryRoot = coreDocumentsDirectoryRoot;
    }

    private native void setServiceManagerPointer(final long serviceManagerPointer);

    @Override
    public void startRecording() {
        // Repeated starts while a recording is active are ignored, so the native start runs once
        // per recording.
        if (!recording) {
            recording = true;
            // A new recording has not been stopped yet.
            recordedFilename = null;
            startRecordingInCore(stopOnStateChange);
        }
    }

    private native void startRecordingInCore(final boolean stopOnStateChange);

    @Override
    public void stopRecording(final String filename) {
        // Only the first stop of a recording is honoured: once a filename is stored, later stop or
        // cancel calls do nothing until the next recording starts.
        if (recordedFilename == null && recording) {
            // The filename is stored before the native call, and its non-null value is what blocks
            // later stop and cancel calls.
            this.recordedFilename = filename;
            stopRecordingInCore(recordedFilename);
            recording = false;
        }
    }

    private native void stopRecordingInCore(final String filename);

    @Override
    public File getTrackingMapStorageLocation() {
        // A new File is built from the stored root on each call; nothing checks that the directory
        // exists.
        return new File(this.coreDocumentsDirectoryRoot);
    }

    @Override
    public void cancelRecording() {
        // Uses the same guard as stopRecording, so a stopped recording can no longer be canceled;
        // recording is cleared through the notification method below.
        if (recordedFilename == null && recording) {
            cancelRecordingInCore();
            canceledTrackingMapRecording();
        }
    }

    private native void cancelRecordingInCore();

    @Override
    public boolean isRecording() {
        return this.recording;
    }

    @Override
    public native void createNative();

    private native void initCallback(final TrackingMapRecorderInternal trackingMapRecorder);

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    // Listener notifications

    public void canceledTrackingMapRecording() {
        // Clearing the flag lets the next startRecording pass its guard.
        this.recording = false;
        for(int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTrackingMapRecordingCanceled();
        }
    }

    public void finishedSavingTrackingMap(final String trackingMapUrl) {
        for(int i = 0; i < this.listeners.size(); i++) {
            // Each listener receives its own File built from the reported string.
            this.listeners.get(i).onFinishedSavingTrackingMap(new File(trackingMapUrl));
        }
    }

    public void failedToSaveMap(final String error) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onErrorSavingTrackingMap(error);
        }
    }

    /**
     * The parameter shadows the field: listeners get the reported value, while the field only
     * changes when stopOnStateChange is true.
     */
    public void trackingMapRecordingChangedState(final boolean recording) {
        if (stopOnStateChange) {
            this.recording = false;
        }
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTrackingMapRecordingStateChanged(recording);
        }
    }

    public void trackingMapRecordingQualityChanged(int oldQuality, int newQuality) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTrackingMapRecordingQualityChanged(oldQuality, newQuality);
        }
    }

    @Override
    public void trackingMapRecordingDidUpdate(final RecognizedTarget target) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTrackingMapRecordingUpdate(target);
        }
    }

    @Override
    public void registerTrackingMapRecorderEventListener(final TrackingMapRecorderEventListener trackingMapRecorderEventListener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        this.listeners.add(trackingMapRecorderEventListener);
    }

}
