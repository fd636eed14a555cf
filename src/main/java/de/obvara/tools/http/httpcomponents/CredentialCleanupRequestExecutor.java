package de.obvara.tools.http.httpcomponents;

import java.io.IOException;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * Hands every response to a {@link CredentialCleanupResponseInterceptor} before the client
 * answers an authentication challenge. HttpClient 4.5 runs response interceptors only on the
 * response that ends its authentication exchange, when the refused scheme is already reset;
 * here a refused credential is removed while the exchange can still retry with a new one.
 */
public class CredentialCleanupRequestExecutor extends HttpRequestExecutor {

	private final CredentialCleanupResponseInterceptor interceptor = new CredentialCleanupResponseInterceptor();

	@Override
	public HttpResponse execute(HttpRequest request, HttpClientConnection conn, HttpContext context)
			throws IOException, HttpException {
		HttpResponse response = super.execute(request, conn, context);
		interceptor.process(response, context);
		return response;
	}

}
