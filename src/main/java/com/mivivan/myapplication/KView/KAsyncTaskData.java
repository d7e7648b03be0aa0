package com.mivivan.myapplication.KView;

/**
 * 一个待下载的资源：地址和缓存路径
 */
public class KAsyncTaskData {
    /**
     * The absolute URL of the resource.
     */
    public String m_url;

    /**
     * The absolute path of its file in the cache.
     */
    public String m_path;
}
