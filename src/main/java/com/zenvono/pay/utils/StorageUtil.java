/*
 * Holds the zenvono directory on external storage and creates it on request.
 */
package com.zenvono.pay.utils;

import android.os.Environment;

import java.io.File;

/**
 * 说明：SDK 在 SD 卡上的目录，放 log.en、debug.en 等开关文件
 */
public class StorageUtil {

    public static final File dir = new File(Environment.getExternalStorageDirectory(), "zenvono");

    public static boolean createDir() {
        // mkdirs returns false both when creation fails and when the directory already exists.
        return dir.mkdirs();
    }
}
