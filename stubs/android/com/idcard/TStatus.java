/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the engine's
 * status codes.
 */
package com.idcard;

public enum TStatus { TR_OK, TR_FAIL, TR_TIME_OUT, TR_NO_SUPPOR, TR_BUILD_ERR }
