/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package: the
 * answer WeChat sends back to the app's entry activity. It travels in the intent's extras, which
 * fromBundle reads.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
        errStr = bundle.getString(EXTRA_ERR_STR);
        transaction = bundle.getString(EXTRA_TRANSACTION);
    }

    /** The command type an intent's extras carry, or 0 when they hold no answer. */
    public static int typeOf(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(EXTRA_TYPE, 0);
    }
}
