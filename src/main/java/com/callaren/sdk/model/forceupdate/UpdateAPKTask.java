/*
 * Downloads a file over HTTP into downloadPath with resume support and reports to a
 * DownloadListener. onPreExecute calls before. doInBackground first probes the total length on a
 * separate connection, then compares it with any existing file to pick a byte offset. It then asks
 * for the remaining bytes with a Range header and writes them at that offset, publishing a
 * percentage as it goes. onPostExecute reports finish with the full path, or an error unless the
 * download was paused.
 */
package com.callaren.sdk.model.forceupdate;

import android.os.AsyncTask;

import com.callaren.sdk.callback.DownloadListener;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.utils.IoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPKTask extends AsyncTask<String, Integer, Boolean> {

    private DownloadListener downloadListener;
    private File downloadPath;
    /**
     * Volatile because it is set from outside the worker thread and read in the copy loop. Setting
     * it true stops the download after the chunk being read, and the result is reported as a pause
     * instead of an error.
     */
    public volatile boolean isPause = false;
    /**
     * Assigned in doInBackground and read in onPostExecute to build the path passed to finish.
     */
    private String fileName;

    public UpdateAPKTask(DownloadListener downloadListener, File downloadPath) {
        this.downloadListener = downloadListener;
        this.downloadPath = downloadPath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        downloadListener.before();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection connection = null;
        try {
            //Get download url
            String downloadUrl = params[0];
            //Get file name
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            // fileName keeps the leading slash: a URL ending in /app.apk gives "/app.apk".
            // File(parent, child) still places it inside downloadPath.
            File file = new File(downloadPath, fileName);
            long downloadedLength = 0;
            long contentLength = getContentLength(downloadUrl);
            // A file whose size equals the total counts as already downloaded. Otherwise its size
            // becomes the resume offset. For example, 1000 bytes present out of 4000 leads to a
            // request for "bytes=1000-".
            if (file.exists()) {
                if(file.length() == contentLength){
                    return true;
                } else {
                    downloadedLength =  file.length();
                }
            }

            // A length of 0 means the server sent none. It is treated as failure, and it is also
            // the divisor used in the progress percentage.
            if (contentLength == 0) {
                return false;
            } else if (contentLength == downloadedLength) {
                return true;
            }
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(MrConstants.TIME_OUT);
            connection.setReadTimeout(MrConstants.TIME_OUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range","bytes=" + downloadedLength + "-");
            inputStream = connection.getInputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                //服务器忽略 Range 时返回整个文件，从头写
                downloadedLength = 0;
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // setLength to the same offset cuts off any bytes past it. With offset 0, after a
            // server ignored Range, this empties the old file before the full body is written.
            randomAccessFile.seek(downloadedLength);
            randomAccessFile.setLength(downloadedLength);
            byte[] b = new byte[1024];
            int len;
            long downloadCount = 0;
            // Progress counts the offset plus the bytes written. With offset 1000, 1000 bytes read
            // and a total of 4000, it is 50. The pause check runs once per 1024-byte read; the
            // chunk just read is not written, and pause is called on this worker thread.
            while ((len = inputStream.read(b)) != -1) {
                if(!isPause) {
                    downloadCount += len;
                    randomAccessFile.write(b, 0, len);
                    publishProgress((int) ((downloadCount + downloadedLength) * 100 / contentLength));
                } else {
                    downloadListener.pause((int) ((downloadCount + downloadedLength) * 100 / contentLength));
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed only if it was opened, since an earlier failure can leave
            // any of them null.
            try {
                if (inputStream != null) {
                    IoUtil.closeStream(inputStream);
                }
                if (randomAccessFile != null) {
                    IoUtil.closeStream(randomAccessFile);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses its own connection for the length only. HttpURLConnection.getContentLength returns an
     * int, -1 when unknown, and any value of zero or below is turned into 0.
     */
    private long getContentLength(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        long length = connection.getContentLength();
        connection.disconnect();
        if (length > 0) {
            return length;
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        downloadListener.progress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if (b) {
            downloadListener.finish(downloadPath.getPath() + File.separator + fileName);
        } else if (!isPause) {
            downloadListener.error("下载失败，请检查网络后重试");
        }
    }
}
