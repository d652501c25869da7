/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the host's handler for opening the cashier desk at a URL.
 */
package hc.mhis.paic.com.essclibrary.listener;

public interface PayCallBack {
    void onpulldesk(String url);
}
