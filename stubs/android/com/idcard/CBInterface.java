/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the callback
 * through which the engine reports messages and recognition progress (0 to 100).
 */
package com.idcard;

public interface CBInterface {
    void output(String output);

    int UserProcess(int processPercent);
}
