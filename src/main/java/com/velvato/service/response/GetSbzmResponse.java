package com.velvato.service.response;

/**
 * 获取社保证明初始信息
 */
public class GetSbzmResponse {
}
