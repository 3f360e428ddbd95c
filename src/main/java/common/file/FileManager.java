/*
 * Static helpers that lay out, write, list and delete captured pictures and recorded videos under
 * a per-app root folder, and that buffer frames and time data gaps per position. Media paths are
 * built as root/Image or root/Video, then an optional device folder and channel folder.
 * getRelativePath produces the relative part, and createFile(String) resolves it against
 * getProjectPath, creating any missing folders on every call, so even listing by path leaves empty
 * folders behind. File names are timestamps from getFileNameWithDate, and a video's thumbnail
 * shares its stem with a .nail extension, which is how thumbnails are found and deleted together
 * with their videos. Frame buffers and last-data times live in position-indexed static arrays in
 * FileValues, so positions must stay within those arrays' length.
 */
package common.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jaldezo.monitor.util.ULog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

public class FileManager {

    /**
     * Picks the root folder. When external storage is not mounted it falls back to
     * PROJECT_PATH/PROJECT_NAME; otherwise it uses the external storage root plus PROJECT_NAME.
     * Both values come from FileValues and may be overwritten by initFileValues, so calling this
     * before that initialisation yields the default name and path.
     */
    private static String getProjectPath() {

        File file = null;

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在

            file = new File(FileValues.PROJECT_PATH, FileValues.PROJECT_NAME); // 获取跟目录
            if (!file.exists()) {
                // mkdir creates only the last level, so this branch relies on PROJECT_PATH already
                // existing.
                file.mkdir();
            }
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/",
                    FileValues.PROJECT_NAME); // 获取跟目录
            // mkdirs is called unconditionally; it just returns false when the folder is already
            // there.
            file.mkdirs();
        }
        return file.getPath();
    }

    // 搜索信息保存文件夹的相关方法
    private static String getRelativePath(int saveType, String deviceName,
                                          int channel) {

        // An out-of-range type yields an empty relative path, which makes callers resolve to the
        // root folder itself.
        if (saveType < 0 || saveType >= FileValues.createFileUseFor.length) {
            return "";
        }
        // Example: saveType 0, deviceName cam1 and channel 2 give Image/cam1/2. With channel -1
        // the path stops at Image/cam1, and a null or empty device name stops at Image even when a
        // channel is given.
        String relativePath = "" + FileValues.createFileUseFor[saveType];
        if (null != deviceName && deviceName.length() > 0) {
            relativePath += File.separator + deviceName;
            if (channel >= 0) {
                relativePath += File.separator + channel;
            }
        }
        return relativePath;
    }

    // 建立文件名
    private static File createFile(String path) {
        // Resolves the relative path under the root and creates every missing folder level; each
        // caller treats the returned File as a folder and appends its own file name.
        File saveFile = new File(getProjectPath(), path);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return saveFile;
    }

    /**
     * @param createFileType 创建文件的类型，图片/视频
     * @return 返回创建文件的路径
     */
    public static File createFile(int createFileType) {
        // createFileType indexes createFileUseFor directly, so only CREATE_FILE_USE_FOR_IMAGE (0)
        // and CREATE_FILE_USE_FOR_VIDEO (1) are valid; any other value throws
        // ArrayIndexOutOfBoundsException.
        return createFile(FileValues.createFileUseFor[createFileType]);
    }

    /**
     * 根据设备和通道创建视频文件
     *
     * @param thumbnailBitmap 为缩略图对应的bitmap
     * @param deviceName      保存文件对应设备的名称
     * @param channel         对应的通道
     * @param videoSaveType   视频的类型，目前支持mp4和264
     * @param context         为上下文
     * @return 返回创建的视频文件路径
     */
    public static File createVidoFile(Bitmap thumbnailBitmap, String deviceName,
                                      int channel, int videoSaveType, Context context) {
        String relativePath = getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, deviceName, channel);
        // The thumbnail name is the current timestamp plus .nail. Calls within the same second
        // share that name, so the later thumbnail overwrites the earlier one and the existing
        // video file is returned again.
        String videoThumbnailType = getFileNameWithDate()
                + FileValues.saveVideoThumbnailType;
        String saveThumbnailPath = createFile(relativePath).getPath()
                + File.separator + videoThumbnailType;

        // The thumbnail is written before the video path is derived from its name. A null bitmap
        // skips the write, but the video file is still created.
        savePhoto(thumbnailBitmap, relativePath, videoThumbnailType);
        // Example: .../Video/cam1/2/<stamp>.nail with VIDEO_TYPE_MP4 becomes
        // .../Video/cam1/2/<stamp>.mp4, created empty for the caller to fill.
        return createVideoFile(saveThumbnailPath, videoSaveType);
    }

    /**
     * @return 返回缩略图名称的视频名称
     */
    private static File createVideoFile(String fileName, int videoSaveType) {

        String videoName = thumbnailPathToVideoPath(fileName, videoSaveType);

        File file = new File(videoName);
        // An existing file is returned untouched. A failed createNewFile is only printed, and the
        // File is returned either way, so callers cannot tell from the result whether it exists.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 根据视频缩略图和设置的保存的视频类型，得到视频的保存的路径
     *
     * @param fileName 为缩略图的保存的路径
     */
    private static String thumbnailPathToVideoPath(String fileName,
                                                   int videoSaveType) {
        // String.replace swaps every occurrence of .nail anywhere in the path, not only the
        // suffix. videoSaveType indexes saveVideoTypes, so 0 gives .mp4 and 1 gives .264.
        return fileName.replace(FileValues.saveVideoThumbnailType,
                FileValues.saveVideoTypes[videoSaveType]);
    }

    private static void createFileInSystemFile(String dir, String fileName) {
        // Creates a single folder level under dir; the mkdir result is ignored.
        File file = new File(dir, fileName);
        file.mkdir();
    }

    /**
     * @return 返回当前的时间的字符创得到
     */
    public static String getFileNameWithDate() {
        Date date = new Date(System.currentTimeMillis());
        // A new SimpleDateFormat is built on each call and uses the default time zone. Its
        // fixed-width yyyy_MM_dd_HH_mm_ss pattern makes the names sort chronologically as plain
        // strings, which the path-based sorts below rely on.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                FileValues.formatString);
        String fileName = dateFormat.format(date);
        return fileName;
    }

    /**
     * 得到指定路径下的文件
     *
     * @param path     路径名
     * @param fileType 文件的类型
     */
    private static File[] getFiles(String path, final int fileType) {
        // Keeps every directory whatever fileType is, then filters regular files by extension.
        // With -1 it keeps all files, with 0 it keeps names listed in imgeArray, with 1 it keeps
        // names listed in videoArray, and with any other value it drops every file.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                // The extension is the text after the last dot of the absolute path. Example:
                // /root/Image/cam1/0/x.png gives png. With no dot, lastIndexOf returns -1, so the
                // whole path is compared, and it matches no listed extension.
                String lastName = pathname.getAbsolutePath().substring(
                        pathname.getAbsolutePath().lastIndexOf(".") + 1,
                        pathname.getAbsolutePath().length());
                if (lastName == null) {
                    return false;
                } else {

                    // listFiles is non-null only for readable directories, so folders pass here
                    // before any extension check.
                    if (pathname != null && pathname.listFiles() != null) {
                        return true;
                    }
                    String[] fileTypes = null;
                    switch (fileType) {
                        case -1:
                            break;
                        case 0:
                            fileTypes = FileValues.imgeArray;
                            break;
                        case 1:
                            fileTypes = FileValues.videoArray;
                            break;
                        default:
                            return false;
                    }

                    if (fileTypes != null) {

                        for (String str : fileTypes) {
                            if (lastName.equals(str)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    // Reached only when fileType is -1, because no extension list was chosen.
                    return true;
                }
            }
        };

        // Uses the path-based createFile, so the folder is created if missing, and a new path
        // gives an empty array. listFiles returns null if the folder cannot be read.
        return createFile(path).listFiles(filter);
    }

    /**
     * Same filter as the String overload, but it lists an existing File without creating anything.
     * For a non-directory, listFiles returns null, which callers treat as having no children.
     */
    private static File[] getFiles(File file, final int fileType) {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String lastName = pathname.getAbsolutePath().substring(
                        pathname.getAbsolutePath().lastIndexOf(".") + 1,
                        pathname.getAbsolutePath().length());
                if (lastName == null) {
                    return false;
                } else {

                    if (pathname != null && pathname.listFiles() != null) {
                        return true;
                    }
                    String[] fileTypes = null;
                    switch (fileType) {
                        case -1:
                            break;
                        case 0:
                            fileTypes = FileValues.imgeArray;
                            break;
                        case 1:
                            fileTypes = FileValues.videoArray;
                            break;
                        default:
                            return false;
                    }

                    if (fileTypes != null) {

                        for (String str : fileTypes) {
                            if (lastName.equals(str)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            }
        };

        return file.listFiles(filter);
    }

    /**
     * 得到指定通道的所有图片文件
     *
     * @param deviceName 设备名称
     * @param channel    所在的通道
     * @return 返回某个通道下的图片集合
     */
    public static File[] getPictures(String deviceName, int channel) {
        // Lists Image/device/channel, keeping pictures and subfolders. It returns null only when
        // the listing itself fails.
        File[] files = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_IMAGE, deviceName, channel), 0);
        ArrayList<File> pictureFiles = new ArrayList<File>();
        if (files == null) {
            return null;
        } else {
            for (int i = 0; i < files.length; i++) {
                pictureFiles.add(files[i]);
            }
            // Sorting by absolute path orders the files of one folder by their timestamp names, so
            // the oldest capture comes first.
            Collections.sort(pictureFiles, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
                }
            });
            // The sorted list is copied back into the same array that listFiles returned.
            for (int i = 0; i < files.length; i++) {
                files[i] = pictureFiles.get(i);
            }
            return files;
        }
    }

    /**
     * 得到指定的设备的所有图片文件
     *
     * @param deviceName 设备名称
     * @return 返回这个文件里面所有图片的集合
     */
    public static File[] getPictures(String deviceName) {
        // Collects loose pictures in the device folder itself plus the pictures inside each of its
        // channel folders.
        ArrayList<File> pictures = new ArrayList<File>();
        File[] channels = getFiles(getRelativePath(FileValues.CREATE_FILE_USE_FOR_IMAGE,
                deviceName, -1), -1);
        // The -1 listing returns every entry. A plain file gives null from getFiles(file, 0), so
        // it is kept only if isPicture accepts it.
        for (File file : channels) {
            if (isPicture(file)) {
                pictures.add(file);
            }
            File[] fileArray = getFiles(file, 0);
            if (fileArray != null) {
                for (File tempFile : fileArray) {
                    pictures.add(tempFile);
                }
            }
        }
        // 按路径进行排序
        Collections.sort(pictures, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
            }
        });
        // Copying into a fresh array sized to the list returns an empty array, not null, when no
        // pictures are found.
        File[] fileSort = new File[pictures.size()];
        for (int i = 0; i < fileSort.length; i++) {
            fileSort[i] = pictures.get(i);
        }
        return fileSort;
    }

    /**
     * @return 返回所有的保存的图片的文件
     */
    public static File[] getPictures() {
        ArrayList<File> pictures = new ArrayList<File>();
        // Walks the Image folder. Loose pictures at that level are added, and each subfolder is
        // handed to getPictures(String). The merged result is sorted again because per-device
        // results are concatenated.
        File[] devices = getFiles(getRelativePath(FileValues.CREATE_FILE_USE_FOR_IMAGE, null, -1),
                -1);
        for (File file : devices) {
            if (isPicture(file)) {
                pictures.add(file);
            }
            // Only the folder name is passed on, and getPictures(String) resolves it back under
            // Image.
            File[] fileArray = file.isDirectory() ? getPictures(file.getName()) : null;
            if (fileArray != null) {
                for (File tempFile : fileArray) {
                    pictures.add(tempFile);
                }
            }
        }
        // 按路径进行排序
        Collections.sort(pictures, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
            }
        });
        File[] fileSort = new File[pictures.size()];
        for (int i = 0; i < fileSort.length; i++) {
            fileSort[i] = pictures.get(i);
        }
        return fileSort;
    }

    public static File[] getPictureDirctorFile() {
        // Returns the raw, unsorted listing of the Image folder, loose files included, or null if
        // it cannot be read.
        File[] devices = getFiles(getRelativePath(FileValues.CREATE_FILE_USE_FOR_IMAGE, null, -1),
                -1);
        return devices;
    }

    /**
     * 得到指定设备下的所有图片文件夹
     *
     * @param deviceName 设备名称
     * @return 返回这个设置的所有图片文件夹
     */
    public static File[] getPictureDirctorFile(String deviceName) {
        // Same as the no-argument version but inside Image/deviceName; a null or empty name lists
        // Image itself.
        File[] devices = getFiles(
                getRelativePath(FileValues.CREATE_FILE_USE_FOR_IMAGE,
                        deviceName, -1), -1);
        return devices;
    }

    /**
     * @return 返回视频文件的所有文件夹
     */
    public static File[] getVideoDirctorFile() {
        // Lists the Video folder and, unlike the picture counterpart, sorts the entries by path.
        // It returns null if the listing fails.
        File[] devices = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, null, -1), -1);

        ArrayList<File> videoFiles = new ArrayList<File>();
        if (devices == null) {
            return null;
        } else {
            for (int i = 0; i < devices.length; i++) {
                videoFiles.add(devices[i]);
            }
            Collections.sort(videoFiles, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
                }
            });
            for (int i = 0; i < devices.length; i++) {
                devices[i] = videoFiles.get(i);
            }
            return devices;
        }
    }

    /**
     * @param deviceName 设备名称
     * @return 返回对应设备名称下的所有的子目录名称
     */
    public static File[] getVideoDirctorFile(String deviceName) {
        // Unsorted listing of Video/deviceName, with files and folders of any type.
        File[] files = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, deviceName, -1), -1);
        return files;
    }

    /**
     * @param deviceName 设备名称
     * @param channel    所在的通道
     * @return 得到指定的视频的集合
     */
    public static File[] getVideos(String deviceName, int channel) {
        // Keeps only videos and subfolders of Video/device/channel, in listFiles order without
        // sorting.
        File[] files = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, deviceName, channel),
                1);
        return files;
    }

    /**
     * @param deviceName 设备名称
     * @return 得到所有的视频文件的集合
     */
    public static File[] getVideos(String deviceName) {
        // Mirrors getPictures(String) for videos: loose videos in the device folder plus the
        // videos in each channel folder, sorted by path.
        ArrayList<File> videos = new ArrayList<File>();
        File[] channels = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, deviceName, -1),
                -1);
        for (File file : channels) {
            if (isVideo(file)) {
                videos.add(file);
            }
            File[] fileArray = getFiles(file, 1);
            if (fileArray != null) {
                for (File tempFile : fileArray) {
                    videos.add(tempFile);
                }
            }
        }
        // 按路径进行排序
        Collections.sort(videos, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
            }
        });
        for (int i = 0; i < videos.size(); i++) {

        }
        // A fresh array sized to the list comes back empty rather than null when nothing matched.
        File[] fileSort = new File[videos.size()];
        for (int i = 0; i < fileSort.length; i++) {
            fileSort[i] = videos.get(i);
        }
        return fileSort;
    }

    /**
     * @return 返回所有的视频文件集合
     */
    public static File[] getVideos() {
        ArrayList<File> videos = new ArrayList<File>();
        // Mirrors getPictures(): device subfolders go through getVideos(String) by name, and the
        // merged list is sorted.
        File[] devices = getFiles(getRelativePath(
                FileValues.CREATE_FILE_USE_FOR_VIDEO, null, -1),
                -1);
        for (File file : devices) {
            if (isVideo(file)) {
                videos.add(file);
            }
            File[] fileArray = file.isDirectory() ? getVideos(file.getName()) : null;
            if (fileArray != null) {
                for (File tempFile : fileArray) {
                    videos.add(tempFile);
                }
            }
        }
        // 按路径进行排序
        Collections.sort(videos, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
            }
        });
        File[] fileSort = new File[videos.size()];
        for (int i = 0; i < fileSort.length; i++) {
            fileSort[i] = videos.get(i);
        }
        return fileSort;
    }

    /**
     * @param file 为单个的文件信息
     * @return 如果这个是图片信息则返回true;否则返回false.
     */
    public static boolean isPicture(File file) {
        if (file == null) {
            return false;
        }
        // Matching is case-sensitive against the listed spellings: a.jpg and a.JPG match, a.Jpg
        // does not. Only the name is checked, so a folder named like a picture also counts.
        String lastName = file.getAbsolutePath().substring(
                file.getAbsolutePath().lastIndexOf(".") + 1,
                file.getAbsolutePath().length());
        if (lastName == null) {
            return false;
        } else {
            for (int i = 0; i < FileValues.imgeArray.length; i++) {
                if (lastName.equals(FileValues.imgeArray[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param file 为单个的文件信息
     * @return 如果这个是视频文件信息则返回true;否则返回false.
     */
    public static boolean isVideo(File file) {
        if (file == null) {
            return false;
        }
        // Uses the same extension rule with videoArray: mp4, Mp4, MP4, Mpg and 264 match, while
        // a.mpg or a.h264 do not.
        String lastName = file.getAbsolutePath().substring(
                file.getAbsolutePath().lastIndexOf(".") + 1,
                file.getAbsolutePath().length());
        if (lastName == null) {
            return false;
        } else {
            for (int i = 0; i < FileValues.videoArray.length; i++) {
                if (lastName.equals(FileValues.videoArray[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 保存照片到指定的路径上去
     */
    public static void savePhoto(Bitmap bitmap, String path, String photoName) {

        // A null bitmap returns before any folder or file is created.
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // path is relative to the root, and its folders are created. An existing file with the
            // same name is overwritten.
            fos = new FileOutputStream(createFile(path).getPath()
                    + File.separator + photoName);
            // Encodes as JPEG at quality 100, whatever extension photoName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ULog.d(FileValues.TAG, "Success on savePhoto.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ULog.e(FileValues.TAG, "Error on savePhoto.");
        } finally {
            // Flush and close run in finally, so the stream is released even after a failed
            // compress; errors on close are only printed.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 指定的路径和文件名字保存图像信息
     *
     * @param bitmap     为保存的图片的资源文件
     * @param deviceName 为保存图片对应的设备名称
     * @param channel    为保存图片的通道
     */
    public static void savePhoto(Bitmap bitmap, String deviceName, int channel) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // Builds Image/deviceName/channel directly instead of through getRelativePath, so the
            // device and channel levels are always present. String concatenation turns a null
            // deviceName into the segment null.
            String path = FileValues.createFileUseFor[0] + File.separator
                    + deviceName + File.separator + channel;
            // The name is the current timestamp plus .png. Two saves in the same second target the
            // same file, and the later one overwrites it.
            String fileName = getFileNameWithDate() + ".png";
            fos = new FileOutputStream(createFile(path).getPath()
                    + File.separator + fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            ULog.d(FileValues.TAG, "Success on savePhoto.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ULog.e(FileValues.TAG, "Error on savePhoto.");
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将字节数组追加写入文件
     *
     * @param bytes    字节数组
     * @param path     文件存放路径
     * @param fileName 文件名称
     * @param append   文件名后缀
     */
    public static boolean bytesToFile(final byte[] bytes, String path,
                                      String fileName, String append) {
        try {
            // append is a suffix joined to fileName. For example, fileName log and append .txt
            // give log.txt inside the created path folder.
            File receiveFile = new File(createFile(path), fileName + append);
            // The true flag opens the file in append mode, so repeated calls grow the same file
            // instead of replacing it.
            FileOutputStream byteOutput = new FileOutputStream(receiveFile,
                    true);
            try {
                byteOutput.write(bytes, 0, bytes.length);
            } finally {
                // Closing in finally releases the stream when write fails. The exception then
                // reaches the outer catch, and the method returns false. A null bytes array ends
                // the same way.
                byteOutput.close();
            }
            ULog.d(FileValues.TAG, "Success on bytesToFile.");
            return true;
        } catch (Exception e) {
            ULog.e(FileValues.TAG, "Error on bytesToFile.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将字符串追加写入文件
     *
     * @param str      字符串
     * @param path     文件存放路径
     * @param filename 文件名称
     * @param append   文件名后缀
     */
    public static boolean stringToFile(final String str, String path,
                                       String filename, String append) {
        FileWriter writer;
        try {
            // createFile(path) is turned into its path string, then the separator and suffixed
            // name are added. The true flag appends to an existing file.
            writer = new FileWriter(createFile(path) + File.separator
                    + filename + append, true);
            try {
                writer.write(str);
            } finally {
                // The writer is closed even if write throws; the outer catch then reports false.
                writer.close();
            }
            ULog.d(FileValues.TAG, "Success on stringToFile.");
            return true;
        } catch (Exception e) {
            ULog.e(FileValues.TAG, "Error on stringToFile.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从files内删除索引在index上面的文件
     *
     * @param files 为视频文件列表
     * @param index 为要删除的索引文件位置
     * @return 返回一个数组文件
     */
    public static File[] deleteFiles(File[] files, int index) {

        int length = files.length;
        // An empty array, or an index outside 0..length-1, returns the very same array unchanged.
        if (length <= 0 || index > length - 1 || index < 0) {
            return files;
        }
        if (length == 1) {
            return new File[0];
        }
        // Example: files {a, b, c} with index 1. At i=0, a goes to slot 0; i=1 is skipped; at i=2,
        // c goes to slot 1, giving {a, c}. The input array is never modified.
        File[] resultFiles = new File[length - 1];
        for (int i = 0; i < length; i++) {
            if (i < index) {
                resultFiles[i] = files[i];
            } else if (i > index) {
                resultFiles[i - 1] = files[i];
            }
        }
        return resultFiles;
    }

    /**
     * @param file 为需要删除的文件
     * @return 如果文件存在则返回true, 删除成功.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            // 获取该文件下的所以子文件夹
            File[] fileArray = file.listFiles();
            // A null listing marks a regular file or an unreadable folder. Videos go through
            // deleteMp4File so that their .nail thumbnail is removed too.
            if (fileArray == null) {
                if (isVideo(file)) {
                    deleteMp4File(file);
                } else {
                    file.delete();
                }
            } else {
                // Children are deleted depth-first before the folder itself, because File.delete
                // only removes empty folders.
                for (File f : fileArray) {
                    deleteFile(f);
                }
                file.delete();
            }
            // true only means no exception was thrown; the boolean results of File.delete are not
            // checked.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param file 为视频的文件
     * @return 返回对应的视频的缩略图
     */
    public static File getVideoThumbnail(File file) {
        // Derives the .nail path without checking that it exists. It returns null when the path
        // ends in none of the video extensions, and a null file throws NullPointerException.
        String fileName = videoPathToThumbnailPath(file.getAbsolutePath());
        if (fileName == null) {
            return null;
        } else {
            return new File(fileName);
        }
    }

    /**
     * 删除指定的视频及其缩略图
     */
    private static void deleteMp4File(File file) {
        // Only reached from deleteFile after isVideo matched, so the path ends with a listed
        // extension and the derived thumbnail path is non-null. The thumbnail is removed first,
        // then the video.
        String addressString = videoPathToThumbnailPath(file.getAbsolutePath());
        File thumbnailFile = new File(addressString);
        thumbnailFile.delete();
        file.delete();
    }

    /**
     * 根据视频的路径得到缩略图的路径
     */
    private static String videoPathToThumbnailPath(String path) {

        // Extensions are tried in videoArray order, and the first suffix match wins; replace
        // substitutes every occurrence of .ext in the path. Example:
        // /root/Video/cam1/0/<stamp>.mp4 becomes /root/Video/cam1/0/<stamp>.nail.
        String[] videoTypes = FileValues.videoArray;
        for (String str : videoTypes) {
            if (path.endsWith(str)) {
                String fileName = path.replace(
                        "." + str,
                        FileValues.saveVideoThumbnailType);
                return fileName;
            }
        }
        return null;
    }

    // 更换图片和视频目录下相应的设备文件夹的名称
    public static void changeDeviceFileName(String oldName, String newName) {
        // Null or identical names make the rename a no-op.
        if (oldName == null || newName == null) {
            return;
        }
        if (oldName.equals(newName)) {
            return;
        }
        // Only direct children of the Image and Video roots are compared, so a device folder is
        // renamed in both trees. The renameTo results are ignored.
        File[] imageFiles = createFile(FileValues.createFileUseFor[0])
                .listFiles();
        if (imageFiles != null) {

            for (File file : imageFiles) {
                if (file.getName().equals(oldName)) {
                    String newPath = new File(file.getParentFile(),
                            newName).getAbsolutePath();
                    file.renameTo(new File(newPath));
                }
            }
        }

        File[] videoFiles = createFile(FileValues.createFileUseFor[1])
                .listFiles();
        if (videoFiles != null) {
            for (File file : videoFiles) {
                if (file.getName().equals(oldName)) {
                    String newPath = new File(file.getParentFile(),
                            newName).getAbsolutePath();
                    file.renameTo(new File(newPath));
                }
            }
        }
    }

    /**
     * 判断当前的帧信息是不是I帧信息
     *
     * @param data 为帧的数据
     */
    public static boolean isFrameI(byte[] data) {
        // 去掉 NAL 头中的 forbidden 位和 nal_ref_idc 位
        int mask = ~0xe0;

        int count = 0;
        // val starts as all ones, so no start code can match before four real bytes have been
        // shifted in.
        int val = 0xffffffff;
        int dataLen = data.length;

        while (true) {
            if (count == dataLen) {
                break;
            }
            // Each pass tests the last four bytes shifted in before adding the next one. After the
            // mask, 0x105 is a 00 00 01 start code followed by a NAL header of type 5, and 0x101
            // is one of type 1. Example: bytes 00 00 00 01 65 followed by more data leave val at
            // 0x00000165; masking clears 0x60 to give 0x105, and the next pass returns true.
            int vi = (val & mask);
            if (vi == 0x105) {
                return true;
            } else if (vi == 0x101) {
                // Scanning stops at the first type-1 header, so only a type-5 header found before
                // it makes the frame count as an I-frame.
                break;
            }
            // The shift drops the oldest byte, keeping a four-byte sliding window in val.
            val = (val << 8) | data[count];
            ++count;
        }

        return false;
    }

    /**
     * 本方法目的是将完整的一帧数据直接放入到buffer中，而不进行解码
     *
     * @param data 为的到的视频数据
     */
    public static void saveOneFrameWithoutDecode(byte[] data, int position) {
        // Each position gets its own list, created lazily on first use; position must be a valid
        // index into the four-slot arrays.
        if (FileValues.decodeFramesBuffer[position] == null) {
            FileValues.decodeFramesBuffer[position] = new LinkedList<byte[]>();
        }
        // The array is stored by reference, so its contents must not be reused by the caller for
        // later frames.
        FileValues.decodeFramesBuffer[position].add(data);
        // Stamping the time here keeps isNeed2Reconn returning false while frames keep arriving.
        resetLastSaveVideoDataTime(position);
    }

    /**
     * 判断当前设备是否需要重新连接，如果在一段时间内都没有数据保存，那么就需要重新建立连接；
     */
    public static boolean isNeed2Reconn(int position) {
        long currentTime = System.currentTimeMillis();
        // A zero timestamp means the position has not been seen yet. The first call only starts
        // the clock and never asks for a reconnect.
        if (FileValues.lastSaveVideoDataTimes[position] == 0) {
            FileValues.lastSaveVideoDataTimes[position] = currentTime;
            return false;
        } else {
            // Example: data last arrived at T and the check runs at T+10000 with the default
            // MAX_RECONN_TIME of 10000 ms. It returns true and restarts the window at T+10000, so
            // the next true needs another full period without data.
            if (currentTime
                    - FileValues.lastSaveVideoDataTimes[position] >= FileValues.MAX_RECONN_TIME) {
                FileValues.lastSaveVideoDataTimes[position] = currentTime;
                return true;
            }
        }
        return false;
    }

    /**
     * 重置视频数据最后获取时间
     */
    private static void resetLastSaveVideoDataTime(int position) {
        FileValues.lastSaveVideoDataTimes[position] = System
                .currentTimeMillis();
    }

    /**
     * 清除指定视频通道的视频缓冲区数据
     */
    public static void cleanSaveOneFrameWithouDecodeBuffer(int position) {
        // Clears the list but keeps it allocated; a position that never buffered frames is left
        // alone.
        if (FileValues.decodeFramesBuffer[position] != null) {
            FileValues.decodeFramesBuffer[position].clear();
        }
    }

    public static String getFileSize(File file) {
        // null gives 0Kb. For a missing file, File.length returns 0, which FormetFileSize renders
        // as .00B.
        if (file == null) {
            return "0Kb";
        }
        long size = file.length();
        return FormetFileSize(size);
    }

    public static String FormetFileSize(long filelng) {
        // 将文件大小按照 B、Kb、M、G 转换显示
        long file = filelng;
        String fileSizeString = "";
        // #.00 always prints two decimals with no leading zero, using the default locale's
        // separator. For example, 0 gives .00B, 512 gives 512.00B, 1536 gives 1.50Kb and 1048576
        // gives 1.00M.
        DecimalFormat df = new DecimalFormat("#.00");
        // The thresholds are 1024, 1024² and 1024³ bytes. Each branch divides by the unit of its
        // range, so the shown number stays below 1024 in every branch except G.
        if (file < 1024) {
            fileSizeString = df.format((double) file) + "B";
        } else if (file < 1048576) {
            fileSizeString = df.format((double) file / 1024) + "Kb";
        } else if (file < 1073741824) {
            fileSizeString = df.format((double) file / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) file / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
