/*
 * Collects the fields of the photo upload form through setters. getForm then copies them into a
 * new request form on each call.
 */
package com.velvato.login.services;

import com.hebca.crypto.enroll.server.request.RequestForm;

/**
 * 上传证件照片（/uploadPic.action），以表单提交，attachment 为图片文件
 */
public class UploadPicRequest {
    private String userid;
    private String key;
    private String attachment;
    private String description;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param attachment 图片文件的路径
     */
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RequestForm getForm() {
        RequestForm form = new RequestForm();
        form.SetStringItem("userid", userid);
        form.SetStringItem("key", key);
        form.SetStringItem("description", description);
        // Only attachment goes in as a file item, by its path. The other three are plain string
        // items and stay null if their setters were never called.
        form.SetFileItem("attachment", attachment);
        return form;
    }
}
