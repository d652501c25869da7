/*
 * Starts WXEntryActivity with the extras a WeChat share answer carries, then checks the toast it
 * shows and that it finishes. The extras are built by hand under the SDK's bundle keys, so no
 * WeChat app is involved.
 */
package com.velvato.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share callback, as WeChat starts it with the answer to a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aDoneShareIsToldAndTheScreenCloses() {
        Activity entry = answer(BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledShareSaysNothingAndAFailedOneIsTold() {
        // A cancelled share finishes with no toast at all; -1 then serves as an error code other
        // than OK or cancel.
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        answer(-1);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    private static Activity answer(int errCode) {
        Bundle extras = new Bundle();
        // COMMAND_TYPE marks the answer as belonging to a send-message request, which is what the
        // activity reports as a share result.
        extras.putInt("_wxapi_command_type", SendMessageToWX.COMMAND_TYPE);
        extras.putInt("_wxapi_baseresp_errcode", errCode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}
