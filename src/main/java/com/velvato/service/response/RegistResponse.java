package com.velvato.service.response;

/**
 * 注册返回的服务端结果信息
 */
public class RegistResponse {
}
