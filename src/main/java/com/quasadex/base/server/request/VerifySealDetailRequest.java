/*
 * POST request with no fields of its own, so getJson gives "{}".
 */
package com.quasadex.base.server.request;

public class VerifySealDetailRequest extends JsonParam {
}
