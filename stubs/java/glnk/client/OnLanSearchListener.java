/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Results of a LanSearchIndep round.
 */
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String gid, String ip);

    void onSearched2(String gid, String ip);

    void onSearchFinish();
}
