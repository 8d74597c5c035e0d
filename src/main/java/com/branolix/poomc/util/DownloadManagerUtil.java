/*
 * Hands downloads to the system DownloadManager, which runs them outside the app and shows their
 * progress. The id that download() returns is what clearCurrentTask() later uses to find the job.
 * The manager and the context are fetched once in the constructor and used by both methods.
 */
package com.branolix.poomc.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/** Downloads a file through the system DownloadManager into the app's download folder. */
public class DownloadManagerUtil {
    private final Context mContext;
    private final DownloadManager mManager;

    public DownloadManagerUtil(Context context) {
        mContext = context;
        mManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Starts the download of url, shown as title, saved as fileName; returns its id. */
    public long download(String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The notification shows while the download runs and stays after it completes, so the user
        // can open the file.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved as fileName in the Download subfolder of the app's own external files
        // directory.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        return mManager.enqueue(request);
    }

    /** Cancels the download while it is still under way; a file already saved stays. */
    public void clearCurrentTask(long downloadId) {
        // An unknown id yields an empty cursor, so moveToFirst fails and nothing is removed.
        Cursor c = mManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // A finished download is skipped because remove() would also delete the file it saved.
        if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
            mManager.remove(downloadId);
        }
        c.close();
    }
}
