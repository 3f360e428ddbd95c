/*
 * Holds the shared settings and mutable static state behind FileManager: folder names, extension
 * lists, the timestamp pattern, the project root, and per-position buffers and timers. The
 * position-indexed arrays all have four slots, so positions 0 to 3 are the valid range.
 * PROJECT_NAME and PROJECT_PATH start with defaults and are replaced by initFileValues, which
 * should run before any path is built.
 */
package common.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaldezo.monitor.util.ULog;

import java.io.FileOutputStream;
import java.util.LinkedList;

public class FileValues {

    public static Object saveVideoDataLock = null;
    protected static final String TAG = "FileUtil";
    protected static final int CREATE_FILE_USE_FOR_IMAGE = 0;
    protected static final int CREATE_FILE_USE_FOR_VIDEO = 1;

    public static final int VIDEO_TYPE_MP4 = 0;        // 开放给外部使用的，保存为mp4类型的视频
    public static final int VIDEO_TYPE_264 = 1;            // 开放给外部使用的

    public static final boolean isTest = false;

    public final static int MAX_FRAME_COUNT = 30;
    /**
     * Indexed by CREATE_FILE_USE_FOR_IMAGE and CREATE_FILE_USE_FOR_VIDEO, so the order must match
     * those constants.
     */
    public static final String[] createFileUseFor = new String[]{"Image",
            "Video",};

    /**
     * 保存视频类型
     */
    public static final String[] saveVideoTypes = new String[]{".mp4",
            ".264",};
    /**
     * saveVideoTypes is indexed by VIDEO_TYPE_MP4 and VIDEO_TYPE_264. This suffix must differ from
     * every entry there, because video and thumbnail paths are converted by swapping one suffix
     * for the other.
     */
    public static final String saveVideoThumbnailType = ".nail";
    public static String PROJECT_NAME = "STipmob"; // 保存项目名称
    public static String PROJECT_PATH = "/data/data/com.common.stipmob"; // 保存项目路径
    public final static int MAX_TRY_TIME = 150;
    /**
     * Milliseconds without saved data after which isNeed2Reconn reports true.
     */
    public static long MAX_RECONN_TIME = 10000; // 无数据保存多久后需要重新连接（毫秒）
    // 保存Mp4的视频的数据
    public static LinkedList<byte[]>[] mMp4Buffer = new LinkedList[4];

    // 保存视频数据的宽度
    public static int[] mStreamWidth = new int[]{0, 0, 0, 0};

    // 保存视频数据的高度
    public static int[] mStreamHeight = new int[]{0, 0, 0, 0};

    // 保存视频数据的帧率
    public static int[] mStreamFrameRate = new int[]{0, 0, 0, 0};

    public static FileOutputStream fos = null;

    // 保存对应的视频路径
    public static String[] videosSavePaths = new String[4];

    /**
     * 数组保存对应通道里面最后一次获取视频的时间信息
     */
    public static long[] lastSaveVideoDataTimes = new long[] {0, 0, 0, 0,};

    /**
     * Extensions are stored without the dot and compared case-sensitively, so every accepted
     * spelling must be listed.
     */
    protected static String[] videoArray = new String[]{"mp4", "Mp4",
            "MP4", "Mpg", "264",};
    protected static String[] imgeArray = new String[]{"jpg", "JPG", "png",
            "PNG", "ico", "ICO", "gif", "GIF", "bmp", "BMP",};
    /**
     * 分别代表4种位置对应保存的帧文件的信息
     */
    protected static LinkedList<byte[]>[] decodeFramesBuffer = new LinkedList[4];
    /**
     * Fixed-width, zero-padded fields make timestamp names sort chronologically as strings.
     */
    public static final String formatString = "yyyy_MM_dd_HH_mm_ss";

    public static final String BASE_PATH = "";


    /**
     * 初始化工程的信息
     */
    public static void initFileValues(Context context) {
        // Sets PROJECT_NAME to the app label and PROJECT_PATH to the app's data folder. On any
        // failure the defaults stay, and only a stack trace is printed.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String appName = info.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
            String packageName = info.packageName;
            FileValues.PROJECT_NAME = appName;
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info2 = manager.getApplicationInfo(
                    packageName,
                    0);
            FileValues.PROJECT_PATH = info2.dataDir;

            ULog.i("", "PROJECT_NAME:" + FileValues.PROJECT_NAME);
            ULog.i("", "PROJECT_PATH:" + FileValues.PROJECT_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
