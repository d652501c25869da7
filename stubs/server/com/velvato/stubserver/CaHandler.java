/*
 * Placeholder for the stand-in CA under /ca/interface/ (written with the com.hebca enrolment
 * client stand-in); until then every CA path answers 404.
 */
package com.velvato.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class CaHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }
}
