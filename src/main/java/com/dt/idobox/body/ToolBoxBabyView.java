/*
 * Holds one static, package-visible refresh flag for the second tab. The flag is written through
 * the setter and read directly inside the package, with no synchronization.
 */
package com.dt.idobox.body;

/** State of the second tab's view. */
public class ToolBoxBabyView {
    static boolean sUiNeededToBeUpdated;

    /** Marks the second tab's view for a refresh. */
    public static void setUiNeededToBeUpdated(boolean needed) {
        sUiNeededToBeUpdated = needed;
    }
}
