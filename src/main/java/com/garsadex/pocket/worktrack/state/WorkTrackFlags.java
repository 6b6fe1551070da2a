/*
 * Holds two mutable process-wide static flags, both starting false.
 */
package com.garsadex.pocket.worktrack.state;

public class WorkTrackFlags {
    public static boolean pendingAlert = false;

    public static boolean alertShown = false;
}
