/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Control codes of GlnkChannel.remoteFileCtrlRequest / remoteFileCtrlRequest2.
 */
package glnk.client;

public class RecPlayCtrl {
    public static final int Play_Ctrl_Plus = 1;
    public static final int Play_Ctrl_Minus = 2;
    public static final int Play_Ctrl_SeekTo = 3;
}
