/*
 * Caches app-wide values in static fields: the package name and the version name, each looked up
 * on first request and then reused. initAllData fills both from an Activity, then calls the
 * user-data hook.
 */
package com.socket.scsfamily.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *  @类描述： APP所有参数都在此新建
 */
public final class GlobalUtil {

    private GlobalUtil() {
    }
    // 静态类也是要进行初始化的，在类第一次被载入的时候，就执行了
    // 软件版本号
    private static String softVersion = null;
    // 应用程序包名
    private static String applicationPackageName = null;

    /* 软件版本名 */
    private static String getSoftVersion(Context context) {
        // The lookup runs only while the cache is null, so a failed lookup leaves it null and is
        // retried on the next call.
        if (softVersion == null) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            softVersion = info == null ? null : info.versionName;
        }
        return softVersion;
    }

    // 初始化应程序包名变量
    public static String getApplicationPackageName(Activity activity) {
        if (applicationPackageName == null) {
            if (activity != null) {
                applicationPackageName = activity.getApplication().getPackageName();
            } else {
                // With a null activity this fixed name is cached, and later calls with a real
                // activity still return it.
                applicationPackageName = "com.socket.scsfamily";
            }

        }
        return applicationPackageName;
    }

    // 初始化有关用户的信息，比如账号密码啊什么的
    private static void initUserData(Context context) {
    }

    /**
     * Once both caches are set, repeat calls do no package lookups.
     */
    public static void initAllData(Activity activity) {
        // 应用程序包名
        GlobalUtil.getApplicationPackageName(activity);
        // 软件版本号
        GlobalUtil.getSoftVersion(activity);

        // 用户账号一些数据初始化
        GlobalUtil.initUserData(activity);

    }

    public static void initAllConnection(Context context) {
    }

    /**
     * These public counters start at zero in each process and are changed directly by callers.
     */
    public static long totalSendFlow = 0;
    public static long totalReceiveFlow = 0;
}
