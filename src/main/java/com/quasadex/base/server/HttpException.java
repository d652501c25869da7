package com.quasadex.base.server;

/**
 * 与签章服务器通信失败
 */
public class HttpException extends Exception {
}
