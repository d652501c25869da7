/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * a query string built from parameters in the order they are added ("?k=v&k2=v2", UTF-8 URL
 * encoded; a null value is sent empty).
 */
package com.hebca.crypto.enroll.server.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BasicUrlParam implements UrlParam {

    private final List<String[]> params = new ArrayList<String[]>();

    public void addParam(String key, Object value) {
        params.add(new String[] {key, value == null ? "" : String.valueOf(value)});
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1], "UTF-8"));
        }
        return query.toString();
    }
}
