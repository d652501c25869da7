/*
 * Stand-in for the closed face-detection SDK (com.pingan.ai.face), which no registry serves: a
 * detected face frame. Plain: the e-SSC SDK only stores and returns it.
 */
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame {
}
