/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the engine's
 * settings.
 */
package com.idcard;

public enum TParam { T_SET_HEADIMG, T_SET_RECMODE, T_SET_CHECKCOPY_MODE }
