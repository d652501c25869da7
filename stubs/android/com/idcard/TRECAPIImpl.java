/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the engine. A
 * plain engine: it starts, takes the picture it is given, saves it as a JPEG when asked, and
 * recognises nothing: TR_RECOCR answers TR_FAIL, PrintfStatus says that nothing was recognised,
 * and every field comes back empty. As with the native engine, its state lives outside the
 * instance, so a copy passed through an Intent is the same engine.
 */
package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.EnumMap;

public class TRECAPIImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    private static boolean started;
    private static TengineID engine = TengineID.TUNCERTAIN;
    private static final EnumMap<TParam, Integer> params = new EnumMap<>(TParam.class);
    private static String logPath;
    private static CBInterface callback;
    private static Bitmap image;

    public TRECAPIImpl() {
    }

    /** This engine carries no time-limited licence, so its key is empty. */
    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context ctx, String timeKey) {
        started = true;
        return TStatus.TR_OK;
    }

    public TStatus TR_SetSupportEngine(TengineID id) {
        if (!started) {
            return TStatus.TR_FAIL;
        }
        if (id == null || id == TengineID.TUNCERTAIN) {
            return TStatus.TR_NO_SUPPOR;
        }
        engine = id;
        return TStatus.TR_OK;
    }

    public TStatus TR_SetParam(TParam p, int v) {
        params.put(p, v);
        return TStatus.TR_OK;
    }

    public int TR_GetParam(TParam p) {
        Integer v = params.get(p);
        return v == null ? 0 : v;
    }

    public TStatus TR_SetLOGPath(String dir) {
        logPath = dir;
        return TStatus.TR_OK;
    }

    public TStatus TR_SetSendMsgCB(CBInterface cb) {
        callback = cb;
        return TStatus.TR_OK;
    }

    public TStatus TR_LoadMemBitMap(Bitmap bm) {
        image = bm;
        return bm == null ? TStatus.TR_FAIL : TStatus.TR_OK;
    }

    /** Writes the loaded picture to the path as a JPEG. */
    public TStatus TR_SaveImage(String path) {
        if (image == null) {
            return TStatus.TR_FAIL;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return image.compress(Bitmap.CompressFormat.JPEG, 90, out) ? TStatus.TR_OK : TStatus.TR_FAIL;
        } catch (IOException e) {
            return TStatus.TR_FAIL;
        }
    }

    /** Looks at the loaded picture and recognises nothing in it. */
    public TStatus TR_RECOCR() {
        if (callback != null) {
            callback.UserProcess(0);
            callback.UserProcess(100);
        }
        return TStatus.TR_FAIL;
    }

    public String PrintfStatus(Object handle, String prefix, TStatus s) {
        String text;
        if (s == TStatus.TR_OK) {
            text = "识别成功";
        } else if (!started) {
            text = "引擎未启动";
        } else if (s == TStatus.TR_NO_SUPPOR) {
            text = "不支持的识别类型";
        } else {
            text = "未识别出任何内容：此处没有识别引擎";
        }
        return prefix == null ? text : prefix + text;
    }

    public TStatus TR_FreeImage() {
        image = null;
        return TStatus.TR_OK;
    }

    public String TR_GetOCRFieldStringBuf(TFieldID id) {
        return "";
    }

    public String TR_GetOCRStringBuf() {
        return "";
    }

    public byte[] TR_GetHeadImgBuf() {
        return new byte[0];
    }

    public int TR_GetHeadImgBufSize() {
        return 0;
    }
}
