/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the kinds of
 * document the engine can be set to read.
 */
package com.idcard;

public enum TengineID { TUNCERTAIN, TIDCARD2, TIDLPR, TIDJSZCARD, TIDXSZCARD, TIDTICKET, TIDSSCCARD, TIDPASSPORT, TIDBIZLIC }
