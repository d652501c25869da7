/*
 * Declares an empty service-package class with no members.
 */
package com.velvato.service;

public class HttpHandler{
}
