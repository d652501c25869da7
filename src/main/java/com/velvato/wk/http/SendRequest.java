/*
 * Wraps each server call as a static method: it packs the arguments into a URL-encoded form, or a
 * multipart form for files, and posts it asynchronously via OkHttpUtils.MyPost to the matching
 * MyUrl address. Results reach the caller only through the MOkCallBack, which OkHttp invokes after
 * the method has returned.
 */
package com.velvato.wk.http;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 网络请求类
 *
 * */
public class SendRequest {

    /**
     * 上传log日志
     * HttpParams Parameters:
     * appid:应用id
     * ver:平台版本号
     * username:用户名
     * logs:日志
     * errorCode:错误码
     * */
    public static void addlog( String appid, String ver, String username, String logs, String errorCode ,MOkCallBack okCallBack){

        // FormBody URL-encodes each value, so free text such as logs can hold any characters.
        RequestBody requestBody = new FormBody.Builder()
                .add("appid",appid)
                .add("ver",ver)
                .add("username",username)
                .add("logs",logs)
                .add("errorCode",errorCode)
                .build();

        OkHttpUtils.MyPost(requestBody, MyUrl.ADDLOG,okCallBack);
    }

 /**
     * 根据证书序列号获取用户名
     * HttpParams Parameters:
     * certcn:证书序列号
     * timestamp:请求时间
     * channel:渠道
     * */

    public static  void getunitname(String certcn,
                                    String timestamp,
                                    String channel,
                                    MOkCallBack okCallBack){

        // The form keys here and in the other methods are the parameter names the server action
        // reads, so they must not be renamed.
        RequestBody requestBody = new FormBody.Builder()
                .add("certcn",certcn)
                .add("timestamp",timestamp)
                .add("channel", channel)
                .build();

        OkHttpUtils.MyPost(requestBody, MyUrl.GETUNITNAME,okCallBack);
    }


    /****
     * 上传文件
     * */
    public static void upload(List<File> fileList, MOkCallBack okCallBack){


        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data; left unset, the builder would send
        // multipart/mixed.
        multipartBody.setType(MultipartBody.FORM);


        // Every file goes under the same part name, attachment, so the server receives them as
        // repeated values of one field.
        for (File file : fileList) {

            // The file's bytes are read when the request is written, not here, so the file must
            // still exist when the queued call runs.
            RequestBody body= RequestBody.create(MediaType.parse("application/octet-stream"),file);
            // file.getName() becomes the part's filename, without its directory path.
            multipartBody.addFormDataPart("attachment",file.getName(),body);
        }
        // build() throws IllegalStateException when fileList is empty, because a multipart body
        // needs at least one part.
        OkHttpUtils.MyPost(multipartBody.build(), MyUrl.UPLOAD,okCallBack);

    }

    /****
     * 删除证书
     * */
    public static void certDelete(String certcn,
                                  String delreason,
                                  MOkCallBack okCallBack){

        RequestBody requestBody = new FormBody.Builder()
                .add("certcn",certcn)
                .add("delreason",delreason)
                .build();
        // Unlike the other certificate calls, this one posts to ONLINE_URL rather than BaseUrl.
        OkHttpUtils.MyPost(requestBody,MyUrl.CERTDELETE,okCallBack);
    }


    /****
     * 个人证书绑定
     * */
    public static void certBind(String socialno,
                                  String name,
                                  String scertcn,
                                  String phonenum,
                                  String timestamp,
                                  String channel,
                                  MOkCallBack okCallBack){

        // The certificate key here is scertcn, not certcn as in getunitname and certDelete.
        RequestBody requestBody = new FormBody.Builder()
                .add("socialno",socialno)
                .add("name",name)
                .add("scertcn",scertcn)
                .add("phonenum",phonenum)
                .add("timestamp",timestamp)
                .add("channel",channel)
                .build();
        OkHttpUtils.MyPost(requestBody,MyUrl.CERTBIND,okCallBack);
    }



}
