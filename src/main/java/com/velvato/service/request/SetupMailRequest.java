package com.velvato.service.request;

/**
 * 设置邮箱
 */
public class SetupMailRequest {
}
