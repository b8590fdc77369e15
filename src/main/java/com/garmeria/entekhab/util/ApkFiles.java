package com.garmeria.entekhab.util;

import android.os.Environment;

import java.io.File;

/**
 * This class provides some static methods to locate downloaded .apk files.
 */
public class ApkFiles {
    /**
     * Creates a File object for the downloaded apk file.
     *
     * @param version The newer version name.
     * @return A file object for the downloaded apk file.
     */
    public static File apkFile(String version) {
        // Only builds the File object; it does not check that the apk exists.
        return new File(downloadDir(), apkFileName(version));
    }

    /**
     * Creates the apk file name with the new version name.
     *
     * @param version The newer version name.
     * @return A formatted string as version with the .apk extension.
     */
    public static String apkFileName(String version) {
        // For example, version "2.1" gives "acmenews-2.1.apk".
        return "acmenews" + "-" + version +".apk";
    }

    /**
     * <p>This method checks for the external storage availability. If the external storage is
     * mounted it returns the folder on the external storage, if not it returns the
     * folder in the public downloads directory.</p>
     * <p>If the folder does not exist, the method creates it.</p>
     *
     * @return The directory where .apk file is stored.
     */
    public static File downloadDir() {
        File folder;
        // The "acme" folder goes under the external storage root when storage is mounted,
        // otherwise under the public Downloads directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory(), "acme");
        } else {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "acme");
        }
        // mkdir creates only the final "acme" folder, so its parent must already exist.
        if (!folder.exists())
            folder.mkdir();
        return folder;
    }

    /**
     * Gets the file path of the downloaded .apk file.
     *
     * @param version The newer version name.
     * @return A file path to the downloaded .apk file.
     */
    public static File apkPath(String version) {
        // Points to the same location as apkFile; both call downloadDir, so both may create the
        // folder.
        return new File(downloadDir() + "/" + apkFileName(version));
    }
}
