/*
 * Downloads one URL to a cache path and then, for main.js or data.ss, stores a version string
 * under the matching key. doInBackground always calls WebViewUrlProtocol.nextTask in its finally
 * block, whether the download succeeded, failed or threw, so each task's end starts the next
 * queued one. The result is true only once the file is renamed into place. Failures are logged,
 * and any earlier cached file is left as it was.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.Gloable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个游戏资源到缓存
 * Params: the resource URL, then the absolute cache path. The body goes to a temporary file in
 * the same directory first and is renamed to the cache path only when complete, because the
 * WebView serves any non-empty cached file. When it is done the next queued task starts.
 */
public class KDownloadClient extends AsyncTask<String, Void, Boolean> {
    /**
     * Used only to store the version keys through GameUtils.setCodeAndData.
     */
    private Context mContext;

    public KDownloadClient(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs at least two params. With fewer, this throws before any download, but nextTask
            // still runs in finally.
            String url = params[0];
            String path = params[1];
            if (!download(url, path)) {
                return false;
            }
            // The version is recorded only after a successful rename, so the key never names a
            // file that is not in place.
            saveCodeAndData(url);
            return true;
        } finally {
            try {
                WebViewUrlProtocol.nextTask();
            } catch (Exception e) {
                // nextTask keeps a task that a full pool rejects queued; any other failure is only
                // logged, as addAsyncTask does.
                GameUtils.log("next download task exception ", e.toString());
            }
        }
    }

    private boolean download(String urlStr, String path) {
        File target = new File(path);
        File dir = target.getParentFile();
        // Creates the directory chain on first use, because createTempFile below needs it to
        // exist.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        HttpURLConnection connection = null;
        File tmp = null;
        try {
            // The same URL may be queued more than once, so every download has its own file.
            tmp = File.createTempFile(target.getName() + ".dl", ".tmp", dir);

            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            // Allows 5 s to connect and 20 s between reads. A timeout is caught below and counts
            // as a failure.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            // Any status but 200 counts as a failure, and nothing reaches the cache path.
            if (connection.getResponseCode() != 200) {
                GameUtils.log("download fail ", String.valueOf(connection.getResponseCode()), " ", urlStr);
                return false;
            }

            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closing out flushes its buffer into tmp, which must happen before the rename.
                out.close();
                in.close();
            }

            // If the rename fails, tmp is still set and the finally block deletes it.
            if (!tmp.renameTo(target)) {
                GameUtils.log("download rename fail ", path);
                return false;
            }
            // Clearing tmp stops the finally block from deleting what is now the cache file.
            tmp = null;
            return true;
        } catch (Exception e) {
            GameUtils.log("download exception ", urlStr, " ", e.toString());
            return false;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Records the version of a downloaded main.js or data.ss under the key the WebView compares
     * before it serves the cached file: gameVer for main.js, dataVer for the data.ss of the
     * current protoVer, proto2Ver for any other data.ss.
     */
    private void saveCodeAndData(String url) {
        // When getCodeAndData returns null, nothing is stored.
        String file = WebViewUrlProtocol.getCodeAndData(url);
        if (file == null) {
            return;
        }
        // Example: with protoVer "12", a URL ending in /12/data.ss is stored as dataVer, while one
        // ending in /11/data.ss is stored as proto2Ver.
        if (url.contains("/data.ss")) {
            String protoVer = Gloable.appinfo.get("protoVer");
            if (protoVer != null && url.contains(protoVer)) {
                GameUtils.setCodeAndData(mContext, "dataVer", file);
            } else {
                GameUtils.setCodeAndData(mContext, "proto2Ver", file);
            }
        } else if (url.contains("/main.js")) {
            GameUtils.setCodeAndData(mContext, "gameVer", file);
        }
    }
}
