package de.obvara.service.servlet.sif;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * The default protocol servlet: a GET or POST to <code>&lt;service path&gt;/&lt;operation&gt;</code>
 * calls the operation of the service with the request parameters as named arguments (the first
 * value of each) and answers the result as text (UTF-8). A failing call answers 500 with the
 * message, a service without {@link IService} 404.
 */
public class ServiceServlet extends HttpServlet implements IServiceContainerServiceServlet {

	private static final long serialVersionUID = 1L;

	private transient IServiceContainerService serviceContainerService;

	public ServiceServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		IService service = serviceContainerService.getService();
		if (service == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String operation = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1); //$NON-NLS-1$
		IArgs args = Args.create();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			args.put(entry.getKey(), entry.getValue()[0]);
		}
		Object result;
		try {
			result = service.call(operation, args);
		} catch (ServiceException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		response.setContentType("text/plain;charset=UTF-8"); //$NON-NLS-1$
		if (result != null) {
			response.getWriter().write(String.valueOf(result));
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	@Override
	public void setServiceContainerService(IServiceContainerService service) {
		this.serviceContainerService = service;
	}

}
