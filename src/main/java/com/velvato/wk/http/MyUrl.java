/*
 * Holds the endpoint addresses that SendRequest posts to, built once when the class is first
 * loaded. The log address is fixed, while the certificate addresses join action names onto two
 * base addresses read from the app's properties.
 */
package com.velvato.wk.http;

import com.velvato.App;

/**
 * Url
 *
 * */
public class MyUrl {

    /**************** 日志服务  *********************/
    // 写日志的总服务器地址
    private static String RENRENMAIL_IP = "http://api.log-service.example:88/";

    public static String ADDLOG = RENRENMAIL_IP
            + "appsLogsController/public/add.do";




    /**************** CA  *********************/
    //ca外网地址（assets/kuaiban365.properties 的 online_url）
    public static String ONLINE_URL=App.getInstance().getProperty(App.ONLINE_URL).replaceFirst("/?$", "/");

    //服务地址（assets/kuaiban365.properties 的 server_base_url）
    private static String BaseUrl=App.getInstance().getProperty(App.SERVER_BASE_URL)+"/";

    //删除证书的地址
    public static String CERTDELETE=ONLINE_URL+"certDelete2.action";

    /**
     * Built on BaseUrl, which always appends "/", unlike ONLINE_URL, where "/?$" leaves exactly
     * one trailing slash.
     */
    public static String GETUNITNAME=BaseUrl+"getunitname.action";


    //上传人脸证件照片地址
    public static String UPLOAD=BaseUrl+"certUpload.action";

    //个人证书绑定接口地址 URL
    public static String CERTBIND=BaseUrl+"certBind.action";



}
