/*
 * Catches uncaught exceptions for the whole process and uploads a crash report. init stores the
 * context and installs the single instance as the default handler, so it must be called before any
 * crash for this handler to take effect. On a crash, uncaughtException fills mInfoMap with package
 * and Build fields. It then joins that map and the stack trace into one text, and postService
 * sends that text on a new thread, which then ends the process.
 */
package com.callaren.sdk.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.callaren.sdk.entity.request.RequestUploadCrashInfoData;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.NetworkUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能描述:  简单的奔溃收集处理类
 *
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashCatchHandler";

    /**
     * CrashHandler实例
     */
    private static CrashCatchHandler INSTANCE = new CrashCatchHandler();
    /**
     * 程序的Context对象
     */
    private Context mContext;
    /**
     * 用来存储设备信息和异常信息
     */
    private Map<String, String> mInfoMap = new LinkedHashMap<>();
    /**
     * 用于格式化日期
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashCatchHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashCatchHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // mContext is read later by collectDeviceInfo and by the upload request in postService.
        this.mContext = context;
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //收集机器信息
        collectDeviceInfo(mContext);
        //将打印的异常堆栈信息保存
        String errorStr = getCrashLog(ex);
        //上传到服务器
        postService(errorStr);

    }

    /**
     * The crashing thread returns right after starting the upload thread. It is that new thread,
     * not the crashing one, that ends the process once doRequest returns.
     */
    private void postService(String crashInfo) {
        if (crashInfo != null) {
            final RequestUploadCrashInfoData requestUploadCrashInfoData = new RequestUploadCrashInfoData(mContext, crashInfo);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MrLogger.d("call doRequest uploadCrashInfoData");
                    NetworkUtil.doRequest(requestUploadCrashInfoData);
                    // killProcess ends this process, and System.exit(1) follows as a second way to
                    // stop it with status 1.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }).start();

        }
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            //获取包名,版本等信息
            PackageManager mPm = ctx.getPackageManager();
            PackageInfo mPi = mPm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (mPi != null) {
                String mName = mPi.applicationInfo.packageName;
                // Concatenating with an empty string turns a null versionName into the text "null"
                // instead of storing null.
                String mVerName = "" + mPi.versionName;
                String mVerCode = "" + mPi.versionCode;
                mInfoMap.put("包名", mName);
                mInfoMap.put("版本名", mVerName);
                mInfoMap.put("版本号", mVerCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "收集设备信息出错", e);
        }

        // Build's static fields are read by reflection with a null receiver. A field whose value
        // is null throws on toString; that exception is caught and logged, so only that field is
        // skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                //暴力反射，获取私有的信息
                field.setAccessible(true);
                mInfoMap.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(TAG, "收集奔溃日志出错", e);
            }
        }

    }

    /**
     * 保存获取的 所有异常 信息
     *
     * @param ex
     * @return
     */
    private String getCrashLog(Throwable ex) {
        // Each map entry becomes one "key = value" line ahead of the stack traces.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + " = " + value + "\n");
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        ex.printStackTrace(pw);

        //把异常原因信息写入writer中
        Throwable cause = ex.getCause();
        if (cause != null) {
            // The cause's trace is written after the main trace into the same writer.
            cause.printStackTrace(pw);
        }
        // Closing flushes the PrintWriter into sw, so toString sees the full text.
        pw.close();// 记得关闭
        String result = sw.toString();  // 存放错误日志
        sb.append(result);
        String infos = sb.toString();
        MrLogger.d(infos);
        return infos;
    }

}
