/*
 * GET request with no parameters, so getParam returns an empty string.
 */
package com.quasadex.base.server.request;

public class GetSealConfigRequest extends UrlParam {
}
