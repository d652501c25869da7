/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the host's callback for what happens in the SDK's screens. Plain: the screens here report
 * nothing through it.
 */
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
}
