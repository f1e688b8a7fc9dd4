package com.weltaren.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.weltaren.Logger;

/**
 * *
 * ApkUtils - utilities for APK files
 * *
 */
public class ApkUtils {

    /**
     * *
     * Get the APK package name (from manifest).
     * <p>
     * Note: if a file or the package name cannot be retrieved, the method will always return a
     * string that is different than the intended package name that's why it's easier to always
     * return a non-retrieved value instead of a null or 'error' value.
     * </p>
     * *
     *
     * @param context    to use for getting the package manager
     * @param apkFilePath path to the APK file
     * @return APK package name as String. In case apkFilePath is not valid in any way, the
     * method will always return an empty string
     */
    public static String getApkPackageName(Context context, String apkFilePath) {
        // getPackageArchiveInfo parses the manifest inside an APK file on disk. It returns null
        // when the file is missing or unparsable.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath, 0);
        if (pi == null) {
            // some reason the package information (AndroidManifest.xml) couldn't be retrieved
            return "";
        }
        return pi.packageName;
    }

    /**
     * *
     * Get the URI for downloaded APK file
     * *
     *
     * @param context    to use for getting system service
     * @param downloadId given by DownloadManager
     * @return the URI for the downloaded file
     */
    public static Uri getDownloadedApkUri(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Uri downloadedApkUri = null;
        Cursor cursor = dm.query(query);
        // When no download matches the id, the cursor is empty and null is returned.
        if (cursor.moveToFirst()) {
            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            // getColumnIndex returns -1 when the column is absent from the result.
            if (uriIndex == -1) {
                Logger.log("ApkDownload: failed finding download file uri for install", 0);
                downloadedApkUri = null;
            } else {
                String localUri = cursor.getString(uriIndex);
                if (TextUtils.isEmpty(localUri)) {
                    Logger.log("ApkDownload: failed, cursor for download uri is empty.", 0);
                    downloadedApkUri = null;
                } else {
                    // COLUMN_LOCAL_URI holds a URI string, not a plain path. verifyApkPackageName
                    // later takes getPath() of the parsed value.
                    downloadedApkUri = Uri.parse(localUri);
                }
            }
        }
        cursor.close();

        return downloadedApkUri;
    }

    /**
     * Verifies that the installed APK tracked and the APK installed are identical, and if not
     * reports the track
     */
    public static void verifyApkPackageName(final Context context, Uri apkFileUri, String intendedPackageName, int adId) {
        // A mismatch is reported only when both package names are known and they differ. Every
        // unknown case just logs and returns.
        if (TextUtils.isEmpty(intendedPackageName)) {
            Logger.log("verifyApkFilePackageName: intendedPackageName empty.", 0);
            return;
        }
        if (apkFileUri == null) {
            Logger.log("verifyApkFilePackageName: failed finding apk file from download manager.", 0);
            return;
        }
        String fileSystemPath = apkFileUri.getPath();
        String actualPackageName = getApkPackageName(context, fileSystemPath);
        if (TextUtils.isEmpty(actualPackageName)) {
            Logger.log("verifyApkFilePackageName: failed extracting apk package name from file.", 0);
            return;
        }
        // The comparison is exact and case-sensitive.
        if (!actualPackageName.equals(intendedPackageName)) {
            com.weltaren.Tracker.reportPackageMismatch(context, String.valueOf(adId), actualPackageName);
        }
    }

    public static boolean isApkFile(String uri) {
        boolean uriEndsWithApk = uri.endsWith(".apk");
        String purifiedUrl = NetworkUtils.stripQuery(uri);
        boolean purifiedUrlEndsWithApk = purifiedUrl.endsWith(".apk");
        return uriEndsWithApk || purifiedUrlEndsWithApk;
    }
}
