/*
 * Stand-in for the bank-card scanner screen of the OCR SDK (com.turui.bank.ocr), which no registry
 * serves. Only its cancel result code is used here; it is the one the ID-card scan screen
 * (TRCardScanImpl) returns when the user backs out.
 */
package com.turui.bank.ocr;

import android.app.Activity;

public class CaptureActivity extends Activity {
    public static int RESULT_SCAN_CANCLE = 5;
}
