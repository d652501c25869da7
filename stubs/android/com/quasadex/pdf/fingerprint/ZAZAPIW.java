/*
 * Stand-in for the fingerprint reader's vendor driver (ZAZAPIW), which no registry serves. No
 * reader is attached here: Init_Fp answers false, no image is ever captured (UpFpimage answers 0),
 * and every other call reports failure.
 */
package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.graphics.Bitmap;

public class ZAZAPIW {

    public byte[] G_binImage;
    public int[] G_nWidth = new int[1];
    public int[] G_nHeight = new int[1];
    public byte[] G_TemplateA;

    public ZAZAPIW(Activity activity, int deviceType, int port) {
    }

    public boolean Init_Fp() {
        return false;
    }

    public void UnInit_Fp() {
    }

    public void finger_power_off() {
    }

    public void card_power_off() {
    }

    public int UpFpimage(byte[] image, int[] width, int[] height) {
        return 0;
    }

    public void showimg(byte[] image, int[] width, int[] height, Bitmap[] out) {
    }

    public int ImageQuality(byte[] image, int[] width, int[] height) {
        return 0;
    }

    public int CreateTemplate(byte[] image, int width, int height, byte[] template) {
        return 0;
    }

    public int ImgMatch(byte[] image, byte[] template, int[] score) {
        return 0;
    }
}
