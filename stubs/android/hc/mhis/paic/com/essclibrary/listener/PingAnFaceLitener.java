/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the listener of face detection. Plain: there is no face detection here.
 */
package hc.mhis.paic.com.essclibrary.listener;

public interface PingAnFaceLitener {
}
