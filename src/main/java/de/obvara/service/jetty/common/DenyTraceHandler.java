/*
 * Answers every request whose method is TRACE with status 405 (Method Not Allowed) and completes
 * it there. For any other method, handle returns false, so the next handler in the enclosing
 * sequence gets the request. The comparison is case-sensitive, so only the upper-case token
 * matches.
 */
package de.obvara.service.jetty.common;

import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * A special handler which denies all TRACE requests going through it (in any context).
 */
public class DenyTraceHandler extends Handler.Abstract {

    private static final String METHOD_TRACE = "TRACE";

    public DenyTraceHandler() {
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String method = request.getMethod();
        if (method.equals(METHOD_TRACE)) {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            callback.succeeded();
            return true;
        }
        return false;
    }
}
