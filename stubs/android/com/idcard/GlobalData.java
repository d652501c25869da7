/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the folders
 * for the engine's log and saved images. Each ends in '/', as file names are appended to it.
 */
package com.idcard;

import android.os.Environment;

public class GlobalData {
    public static String saveRootPath = Environment.getExternalStorageDirectory().getPath() + "/TRCardScan/";
    public static String saveLogPath = saveRootPath + "log/";
    public static String saveImgPath = saveRootPath + "img/";
}
