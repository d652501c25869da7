package com.velvato.wk.http;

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
    //ca外网地址
    public static String ONLINE_URL="http://ca-online.example:9001/ca/interface/";

    private static String BaseUrl="http://203.0.113.10:8000/interface/";

    //删除证书的地址
    public static String CERTDELETE=ONLINE_URL+"certDelete2.action";

    public static String GETUNITNAME=BaseUrl+"getunitname.action";


    //上传人脸证件照片地址
    public static String UPLOAD=BaseUrl+"certUpload.action";

    //个人证书绑定接口地址 URL
    public static String CERTBIND=BaseUrl+"certBind.action";



}
