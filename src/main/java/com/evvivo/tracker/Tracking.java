/*
 * Holds only a deprecated enum of 2D and 3D tracking types.
 */
package com.evvivo.tracker;

@Deprecated
public class Tracking {

    @Deprecated
    public enum Type {
        Tracking_2D,
        Tracking_3D
    }
}
