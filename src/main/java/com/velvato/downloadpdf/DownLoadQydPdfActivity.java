/*
 * Declares an activity with no members of its own, so it behaves exactly as BaseActivity does.
 */
package com.velvato.downloadpdf;

import com.velvato.BaseActivity;

public class DownLoadQydPdfActivity extends BaseActivity {
}
