package com.callaren.sdk.utils;

import java.util.HashMap;

/**
 * 请求参数表，值可以为null
 */
public class MrRequestMap extends HashMap<String, String> {
}
