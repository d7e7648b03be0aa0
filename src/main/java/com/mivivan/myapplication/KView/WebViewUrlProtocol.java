/*
 * Keeps a static on-device cache of versioned game resources and the two script files, main.js and
 * data.ss, that a WebView loads, and maps request URLs to paths in that cache. setContext must run
 * before anything else, because _initProperty reads the context to find the cache directory.
 * _initProperty then loads the stored version map and script URL list once. setupNewFileCfg and
 * setupJsFileCfg compare new config against what is held, delete outdated cached files, persist
 * the new config and rebuild the lookup sets that isResFile and urlStr2FilePath consult. Downloads
 * are queued in m_asyncTaskDatas and started one per nextTask call on a shared thread pool.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.MimeTypeMap;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.Gloable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlProtocol {
    private static Set<String> m_ResfilePath;  //添加资源文件列表
    private static Map<String, String> m_fileJsonCfg; //资源文件名 -> 版本号
    private static Context m_context;
    /**
     * Absolute cache root ending in "/lRes/"; every relative path in this class is appended to it,
     * so it must be set by _initProperty before any file call.
     */
    public static String m_cacheDir;
    /**
     * Holds the main.js URL at index 0 and the data.ss URL at index 1, in the order saved to
     * jsFileCfg.txt; setupJsFileCfg relies on that order.
     */
    private static ArrayList<String> m_jsFileUrl;
    /**
     * Cache-relative paths of the script files, derived from m_jsFileUrl by getCodeAndData.
     */
    private static Set<String> m_jsFilePath;
    /**
     * Prefix that urlStr2FilePath strips to get a cache-relative path; setBaseUrl replaces it.
     */
    private static String m_baseUrl = "https://cdn.example/assets/res/";
    public static final int CORE_POOL_SIZE = 4;
    public static final int MAXIMUM_POOL_SIZE = 64;
    public static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Bounded at 32, so the pool stays at 4 threads until 32 tasks wait, grows toward 64 after
     * that, and rejects tasks once both limits are reached.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(32);
    // 最简单的线程池
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, workQueue);
    /**
     * Two cross-origin response headers built once in _initProperty.
     */
    public static Map<String, String> m_header;
    /**
     * FIFO of pending downloads; every access is synchronized on this queue itself, because
     * nextTask can run on more than one thread.
     */
    private static Queue<KAsyncTaskData> m_asyncTaskDatas = new ArrayDeque<KAsyncTaskData>();

    /**
     * Runs its body only while m_fileJsonCfg is null, so repeat calls do nothing; any exception is
     * printed and leaves the fields set so far as they are.
     */
    public static void _initProperty() {
        try {
            if (m_fileJsonCfg == null) {
                m_ResfilePath = new HashSet<>();
                m_cacheDir = StorageHelper.getSDCardPrivateCacheDir(m_context);
                m_cacheDir += "/lRes/";

                // The stored copy in the cache wins; getFileString falls back to the bundled asset
                // only for this file name.
                m_fileJsonCfg = getJsonCfgStr();
                if (m_fileJsonCfg == null) {
                    m_fileJsonCfg = new HashMap<>();
                }

                m_jsFileUrl = new ArrayList<>();
                m_jsFilePath = new HashSet<>();
                // Stored as "mainUrl###dataUrl"; an empty or missing file leaves both script
                // collections empty.
                String str = getFileString("jsFileCfg.txt");
                if (str != null) {
                    String[] strs = str.split("###");
                    for (String s : strs) {
                        m_jsFileUrl.add(s);
                        String file = getCodeAndData(s);
                        if (file != null) {
                            m_jsFilePath.add(file);
                        }
                    }
                }

                m_header = new HashMap<>();
                m_header.put("Access-Control-Allow-Origin", "*");
                m_header.put("Access-Control-Allow-Headers", "Content-Type");
                // Turns off the JDK logger for HttpURLConnection.
                Logger.getLogger(HttpURLConnection.class.getName()).setLevel(Level.OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value with "://" is taken as absolute; otherwise it is appended to the app's base_url. For
     * example "v2/" gives base_url + "v2/res/".
     */
    public static void setBaseUrl(String url) {
        String base = Gloable.appinfo.get("base_url");
        if (url.contains("://")) {
            m_baseUrl = url + "res/";
        } else {
            m_baseUrl = base + url + "res/";
        }
    }

    /**
     * Takes a JSON object of file name to version; invalid or empty input keeps the current map
     * but still rebuilds m_ResfilePath from it.
     */
    public static void setupNewFileCfg(String fileStr) {
        _initProperty();
        Map<String, String> jsonCfg = getMap(fileStr);
        if (jsonCfg == null || jsonCfg.isEmpty()) {
            //invalid new file cfg
        } else {
            boolean cfgChanged = false;
            // Only keys present in the new config are compared. A key dropped from it gets no
            // removal here, but the whole map is still replaced below, also when only keys were
            // dropped.
            for (Map.Entry<String, String> entry : jsonCfg.entrySet()) {
                String key = entry.getKey();
                String oldVersion = m_fileJsonCfg.get(key);
                if (oldVersion == null || oldVersion.length() <= 0) {
                    //将会是新的一个部分
                    cfgChanged = true;
                } else if (oldVersion.equals(entry.getValue())) {
                    //相同版本跳过，版本不同执行更新
                    continue;
                } else {
                    cfgChanged = true;
                    String fn = key;
                    // Versioned names put the version before the first dot: key "img/a.png" at
                    // version "3" is cached as "img/a-3.png". A key with no dot has no cached name
                    // and is skipped.
                    String[] lrpart = fn.split("\\.", 2);
                    if (lrpart.length == 2) {
                        fn = lrpart[0] + '-' + oldVersion + '.' + lrpart[1];
                        // Deletes the cached file of the old version so that it stops matching.
                        _removePath(fn);
                    } else
                        continue;
                }
            }
            if (cfgChanged || jsonCfg.size() != m_fileJsonCfg.size()) {
                m_fileJsonCfg = jsonCfg;
                // The raw JSON text is written, so the next start reads it back through
                // getJsonCfgStr.
                saveData2File("fileJsonCfg.json", fileStr.getBytes());
            }
        }

        // Rebuilt from scratch so that names of replaced versions no longer match in isResFile.
        m_ResfilePath.clear();
        for (Map.Entry<String,String> entry:m_fileJsonCfg.entrySet()) {
            String filePath = entry.getKey();
            String[] lrpart = filePath.split("\\.", 2);
            if (lrpart.length == 2){
                filePath = lrpart[0] + '-' + entry.getValue() + '.' + lrpart[1];
                m_ResfilePath.add(filePath);
            }
        }
    }

    /**
     * Needs _initProperty to have run, since the lists are used without a null check after the
     * first block.
     */
    public static void setupJsFileCfg(String main, String data) {
        // When both URLs are already known nothing changes; otherwise only the cached file for the
        // URL that changed is deleted.
        if (m_jsFileUrl != null && !m_jsFileUrl.isEmpty()) {
            if (m_jsFileUrl.contains(main) == true && m_jsFileUrl.contains(data) == true) {
                return;
            }
            if (m_jsFileUrl.contains(main) != true) {
                String file = getCodeAndData(m_jsFileUrl.get(0));
                _removePath(file);
            }
            if (m_jsFileUrl.contains(data) != true) {
                String file = getCodeAndData(m_jsFileUrl.get(1));
                _removePath(file);
            }
        }

        m_jsFileUrl.clear();
        // Persisted before the in-memory lists are replaced, in the same "###" format that
        // _initProperty splits.
        saveData2File("jsFileCfg.txt", (main + "###" + data).getBytes());
        m_jsFileUrl.add(main);
        m_jsFileUrl.add(data);
        m_jsFilePath.clear();
        String file = getCodeAndData(main);
        if (file != null) {
            m_jsFilePath.add(file);
        }
        file = getCodeAndData(data);
        if (file != null) {
            m_jsFilePath.add(file);
        }
    }

    public static void clearLResCache() {
        GameUtils.clearCodeAndData(m_context);
        // An empty path resolves to the cache root itself, which passes isInCacheDir, so the whole
        // lRes directory is deleted.
        _removePath("");
    }

    /**
     * Starts at most one queued task per call; polling is locked, but the download is started
     * outside the lock.
     */
    public static void nextTask() {
        KAsyncTaskData task = null;
        synchronized (m_asyncTaskDatas) {
            task = m_asyncTaskDatas.poll();
            if (task == null)  //no task
                return;
        }
        KDownloadClient downloadClient = new KDownloadClient(m_context);
        try {
            downloadClient.executeOnExecutor(threadPoolExecutor, task.m_url, task.m_path);
        } catch (RejectedExecutionException e) {
            // A full pool keeps the task queued; the next download to end starts it.
            synchronized (m_asyncTaskDatas) {
                m_asyncTaskDatas.add(task);
            }
        }
    }

    public static void addAsyncTask(String url, String path) {
        try {
            KAsyncTaskData task = new KAsyncTaskData();
            task.m_path = path;
            task.m_url = url;
            synchronized (m_asyncTaskDatas) {
                m_asyncTaskDatas.add(task);
            }
            // Each added task triggers one nextTask, so tasks start in the order they were added
            // while the pool accepts them.
            nextTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setContext(Context context) {
        m_context = context;
        _initProperty();
    }

    // 1: js file, 2: resource file, 3: neither
    public static int isResFile(String filPath) {
        if (filPath == null) return 3;
        // Script paths are checked first, so a path in both sets counts as a script file.
        if (m_jsFilePath.contains(filPath)) return 1;
        if (m_ResfilePath.contains(filPath)) return 2;
        return 3;
    }

    /**
     * For example, with base ".../res/", the URL ".../res/img/a-3.png" gives "img/a-3.png". A URL
     * equal to the base, or one whose rest resolves outside the cache, gives null.
     */
    public static String urlStr2FilePath(String urlfile) {
        int pos = urlfile.indexOf(m_baseUrl);
        if (pos == 0) {   // indexOf返回首次出现的索引位置,没出现为-1
            String path = m_baseUrl;
            int lurl = path.length();
            if (lurl < urlfile.length()) {
                String filePath = urlfile.substring(lurl);
                return isInCacheDir(filePath) ? filePath : null;
            }
            return null;
        } else {
            // URLs outside the base are accepted only if they are one of the two known script
            // URLs.
            if (m_jsFileUrl != null && m_jsFileUrl.contains(urlfile)) {
                String filePath = getCodeAndData(urlfile);
                return (filePath != null && isInCacheDir(filePath)) ? filePath : null;
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; "../x"
     * resolves above the root and gives false. An IOException also gives false.
     */
    private static boolean isInCacheDir(String path) {
        try {
            String base = new File(m_cacheDir).getCanonicalPath();
            String target = new File(m_cacheDir + path).getCanonicalPath();
            // The separator suffix stops a sibling such as "lRes2" from passing as inside "lRes".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Concatenates without any containment check, unlike the save and remove methods.
     */
    public static String getCachePath(String path) {
        return m_cacheDir + path;
    }

    /**
     * Checks the cache first, then the bundled assets, using the same asset layout as
     * getInputStreamFromAssets.
     */
    public static boolean isFileInLocal(String path, String baseurl) {
        String lpath = m_cacheDir + path;
        File file = new File(lpath);
        if (isInCacheDir(path) && file.exists() == true) {
            return true;
        }

        InputStream inputStream = null;
        try {
            AssetManager asset = m_context.getAssets();
            // Script files sit at the asset root; every other resource is under "res/".
            if (path.contains("main.js") || path.contains("data.ss")) {
                inputStream = asset.open(path);
            } else {
                inputStream = asset.open("res/" + path);
            }

            if (inputStream != null) {
                inputStream.close();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads a cache-relative text file with its line breaks removed, since lines are joined
     * directly; this is harmless for the JSON and "###" formats read here.
     */
    private static String getFileString(String path) {
        try {
            // A missing or empty cache file yields null here, so an empty file is treated as
            // absent.
            InputStream inputStream = getInputStreamFromStorage(m_cacheDir + path);
            if (inputStream != null) {
                String result = "";
                String line = "";
                InputStreamReader inputStream2 = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(inputStream2);
                while ((line = bufReader.readLine()) != null) {
                    result += line;
                }
                bufReader.close();
                return result;
            } else if ("fileJsonCfg.json".equals(path)) {
                return getFromAssets(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when no config exists or when it is not valid JSON; _initProperty then starts
     * with an empty map.
     */
    private static Map<String, String> getJsonCfgStr() {
        try {
            String jstr = getFileString("fileJsonCfg.json");
            if (jstr != null) {
                return getMap(jstr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getFileString, it joins lines without separators and returns null if the asset cannot
     * be opened.
     */
    private static String getFromAssets(String fileName) {
        try {
            InputStream inputStream = m_context.getAssets().open(fileName);
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            bufReader.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller owns and must close the returned stream; a missing asset gives null after the
     * stack trace is printed.
     */
    public static InputStream getInputStreamFromAssets(String path){
        InputStream inputStream;
        try {
            AssetManager assetManager = m_context.getAssets();
            if (path.contains("main.js") || path.contains("data.ss")) {
                inputStream = assetManager.open(path);
            } else {
                inputStream = assetManager.open("res/" + path);
            }
            return inputStream;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes an absolute path. The stream is returned only when available() reports bytes,
     * otherwise it is closed and null is returned; the caller must close a returned stream.
     */
    public static InputStream getInputStreamFromStorage(String path){
        InputStream inputStream = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            if (fis != null && fis.available() > 0) {
                inputStream = fis;
            } else {
                fis.close();
            }
        } catch (Exception e) {
        }
        return inputStream;
    }

    /**
     * Null paths and paths that resolve outside the cache are ignored; the rest are deleted
     * whether they are files or directories.
     */
    private static void _removePath(String filePath) {
        if (filePath == null) return;
        if (!isInCacheDir(filePath)) return;
        filePath = m_cacheDir + filePath;
        deleteDir(filePath);
    }

    /**
     * Writes to a cache-relative path, creating missing parent directories and overwriting any
     * existing file. It returns false for paths outside the cache or on any I/O error.
     */
    public static boolean saveData2File(String file, byte[] data) {
        try {
            if (!isInCacheDir(file)) {
                return false;
            }
            file = m_cacheDir + file;
            File myfile = new File(file);
            if (!myfile.exists()) {
                File parent = new File(myfile.getParent());
                if (!parent.exists())
                    parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveInputStream2File(String file, InputStream inputStream) {
        try {
            if (!isInCacheDir(file)) {
                return false;
            }
            file = m_cacheDir + file;
            File myfile = new File(file);
            if (!myfile.exists()) {
                File parent = new File(myfile.getParent());
                if (!parent.exists())
                    parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                // Closing the buffered streams in the finally block also closes the caller's input
                // stream and the file stream.
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    bis.close();
                    bos.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 删除文件夹，或单个文件
     *
     * @param dirPath
     */
    public static void deleteDir(String dirPath) {
        File dirFile = new File(dirPath);
        deleteDirWihtFile(dirFile);
    }

    public static void deleteDirWihtFile(File dir) {
        // Returns without action for a missing path; a plain file is deleted by itself.
        if (dir == null || !dir.exists())
            return;
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        // Files are deleted first and subdirectories recursively, so each directory is empty when
        // its own delete runs.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Returns a flat map of top-level keys to getString values, or null when the text is not a
     * JSON object.
     */
    public static Map<String, String> getMap(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
            Iterator<String> keyIter = jsonObj.keys();
            String key;
            String value;
            Map<String, String> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObj.getString(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCodeAndData(String url) {
        if (url.contains("/data.ss") == true) {
            String[] temp = url.split("/proto/", 2);
            if (temp.length > 1)
                return temp[1];
        }
        if (url.contains("/main.js") == true) {
            String[] temp = url.split("/client/", 2);
            if (temp.length > 1)
                return temp[1];
        }
        return null;
    }

    public static String getMIMEType(String url) {
        String mimeType = null;
        // The extension is taken from the URL text; when no type is known for it, null is
        // returned.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mimeType;
    }
}
