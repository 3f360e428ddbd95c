/*
 * Stores app settings in one private preferences file named by APP_PREFERENCES_NAME. Instances
 * come only from getPreferences, which creates a single shared instance on first call and keeps
 * it. Each save method writes through one long-lived editor and commits synchronously, while the
 * getters read straight from the preferences object. The static helpers at the end open the same
 * file through the application context on every call, so they work without the singleton and see
 * the same values.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static final String APP_PREFERENCES_NAME = "Settings";
    public static final String NATIVE_COLLECTION_CHANNEL= "nativeCollectionChannel";
    public static final String NATIVE_COLLECTION_PACKAGE= "nativeCollectionPackage";
    public static final String SERVICE_COLLECTION_PACKAGE = "serviceCollectionPackage";
    public static final String LOGIN_STATE= "loginState";

    private static AppPreferences appPreferences;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Only APP_PREFERENCES_NAME is accepted; any other name returns null, and a null name throws
     * NullPointerException at equals. The context from the first call opens the file, and contexts
     * passed on later calls are ignored.
     */
    public static synchronized AppPreferences getPreferences(Context context, String preferenceName) {
        if (preferenceName.equals(APP_PREFERENCES_NAME)) {
            if (appPreferences == null) {
                appPreferences = new AppPreferences(context, APP_PREFERENCES_NAME);
            }
            return appPreferences;
        } else {
            return null;
        }
    }

    /**
     * Private so that getPreferences controls creation; the editor is made once here and reused by
     * every save method.
     */
    private AppPreferences(Context context, String preferenceName){
        sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Callers who put values through this editor must call commit or apply themselves, or the
     * change is not stored; the next save method's commit will also write anything left pending on
     * it.
     */
    public SharedPreferences.Editor getEditor(){
        return editor;
    }

    public void saveStringPreferences(String prefName, String prefValue){
        editor.putString(prefName, prefValue);
        // commit writes to disk on the calling thread before returning, and its boolean result is
        // dropped here.
        editor.commit();
    }

    public void saveIntPreferences(String prefName, int prefValue){
        editor.putInt(prefName, prefValue);
        editor.commit();
    }

    public void saveBooleanPreferences(String prefName, boolean prefValue){
        editor.putBoolean(prefName, prefValue);
        editor.commit();
    }

    public void saveFloatPreferences(String prefName, float prefValue){
        editor.putFloat(prefName, prefValue);
        editor.commit();
    }

    public void saveLongPreferences(String prefName, long prefValue ){
        editor.putLong(prefName, prefValue);
        editor.commit();
    }

    public String getStringPreferences(String prefName , String defaultValue){
        return sharedPreferences.getString(prefName, defaultValue);
    }

    public int getIntPreferences(String prefName ,int defaultValue){
        return sharedPreferences.getInt(prefName, defaultValue);
    }

    public boolean getBooleanPreferences(String prefName ,boolean defaultValue){
        return sharedPreferences.getBoolean(prefName, defaultValue);
    }

    public float getFloatPreferences(String prefName ,float defaultValue){
        return sharedPreferences.getFloat(prefName, defaultValue);
    }

    public long getLongPreferences(String prefName ,long defaultValue){
        return sharedPreferences.getLong(prefName, defaultValue);
    }

    public void saveLoginState(int state) {
        editor.putInt(LOGIN_STATE, state);
        editor.commit();
    }

    /**
     * Returns 0 when no login state has ever been saved.
     */
    public int getLoginState() {
        return sharedPreferences.getInt(LOGIN_STATE, 0);
    }

    public void saveNativeCollectionChannel(String state) {
        editor.putString(NATIVE_COLLECTION_CHANNEL, state);
        editor.commit();
    }

    public String getNativeCollectionChannel() {
        // An empty string comes back when nothing was saved, so callers can't tell an unset value
        // from a saved empty one.
        return sharedPreferences.getString(NATIVE_COLLECTION_CHANNEL, "");
    }

    public void saveNativeCollectionPackage(String state) {
        editor.putString(NATIVE_COLLECTION_PACKAGE, state);
        editor.commit();
    }

    public String getServiceCollectionPackage() {
        return sharedPreferences.getString(SERVICE_COLLECTION_PACKAGE, "");
    }

    public void saveServiceCollectionPackage(String state) {
        editor.putString(SERVICE_COLLECTION_PACKAGE, state);
        editor.commit();
    }

    public String getNativeCollectionPackage() {
        return sharedPreferences.getString(NATIVE_COLLECTION_PACKAGE, "");
    }

    public static boolean getFirstOpenTalk(Context context) {
        // Defaults to true, so reads made before setFirstOpenTalk is ever called return true.
        return context.getApplicationContext().getSharedPreferences(AppPreferences.APP_PREFERENCES_NAME, context.MODE_PRIVATE).getBoolean("isFirstOpenTalk", true);
    }

    public static void setFirstOpenTalk(Context context, boolean isFirstOpenTalk) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(AppPreferences.APP_PREFERENCES_NAME, context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirstOpenTalk", isFirstOpenTalk);
        editor.commit();
    }

    public static int getAudioSource(Context context) {
        // Returns 0 until setAudioSource stores a value.
        return context.getApplicationContext().getSharedPreferences(AppPreferences.APP_PREFERENCES_NAME, context.MODE_PRIVATE).getInt("AudioSource", 0);
    }

    public static void setAudioSource(Context context, int source) {
        // Opens a fresh editor on each call rather than using the instance editor, so this works
        // even if getPreferences was never called.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(AppPreferences.APP_PREFERENCES_NAME, context.MODE_PRIVATE).edit();
        editor.putInt("AudioSource", source);
        editor.commit();
    }
}
