package com.velvato.service.request;

import com.velvato.setting.activities.services.MobileVerifyRequest;

/**
 * 绑定手机号（/checkMessage.action）：参数与校验短信验证码相同
 */
public class BindPhoneNumRequest extends MobileVerifyRequest {
}
