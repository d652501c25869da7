/*
 * Carries fourteen String fields for a face-check request as a Serializable bean with a getter and
 * setter for each field; every field starts null and is filled only through its setter. EsscSDK
 * passes an instance from startPaFace to ESSCFaceDetectActivity.toNextActivity after permissions
 * are granted. Being Serializable lets the whole bean be stored as one object, for example in an
 * Intent extra. No field is validated or defaulted here, so the consumer sees exactly what the
 * caller set.
 */
package zalvalin.pingan.ai.request.biap.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a field changes it, and objects serialized by the older shape then fail to deserialize.
 */
public class CheckPhotoBean implements Serializable {
    private String aab301;
    private String aac002;
    private String aac003;
    private String aac201;
    private String aae586;
    /**
     * busiType and businessType are separate fields; setting one leaves the other null.
     */
    private String busiType;
    private String businessType;
    /**
     * Holds a String, not a listener object; the face result listener travels separately as
     * PingAnFaceLitener.
     */
    private String callBack;
    private String channelNo;
    private String faceTitle;
    private String faceType;
    private String signNo;
    private String signSeq;
    private String token;

    /**
     * The no-argument constructor leaves every field null, so callers fill the bean through the
     * setters.
     */
    public CheckPhotoBean() {
    }

    public String getAab301() {
        return this.aab301;
    }

    public String getAac002() {
        return this.aac002;
    }

    public String getAac003() {
        return this.aac003;
    }

    public String getAac201() {
        return this.aac201;
    }

    public String getAae586() {
        return this.aae586;
    }

    public String getBusiType() {
        return this.busiType;
    }

    public String getBusinessType() {
        return this.businessType;
    }

    public String getCallBack() {
        return this.callBack;
    }

    public String getChannelNo() {
        return this.channelNo;
    }

    public String getFaceTitle() {
        return this.faceTitle;
    }

    public String getFaceType() {
        return this.faceType;
    }

    public String getSignNo() {
        return this.signNo;
    }

    public String getSignSeq() {
        return this.signSeq;
    }

    public String getToken() {
        return this.token;
    }

    public void setAab301(String aab301) {
        this.aab301 = aab301;
    }

    public void setAac002(String aac002) {
        this.aac002 = aac002;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public void setAae586(String aae586) {
        this.aae586 = aae586;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setFaceTitle(String faceTitle) {
        this.faceTitle = faceTitle;
    }

    public void setFaceType(String faceType) {
        this.faceType = faceType;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
