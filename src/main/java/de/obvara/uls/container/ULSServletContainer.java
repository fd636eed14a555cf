package de.obvara.uls.container;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds servlet contexts and dispatches each request to the context whose path is the longest
 * prefix of the request URI.
 */
public class ULSServletContainer {

	private final String id;

	private final File workingDir;

	private final List<ULSServletContext> contexts = new ArrayList<>();

	/**
	 * @param workingDir
	 *            the directory relative paths of the contexts resolve against
	 */
	public ULSServletContainer(String id, File workingDir) {
		this.id = id;
		this.workingDir = workingDir;
	}

	public synchronized void addServletContext(ULSServletContext context) {
		contexts.add(context);
	}

	/**
	 * Dispatch <code>request</code> to its context.
	 * 
	 * @throws ULSException
	 *             (404) if no context or servlet is mapped to the request
	 */
	public void dispatch(ULSServletRequest request, ULSServletResponse response)
			throws ServletException, IOException, ULSException {
		ULSServletContext context = getServletContext(request.getRequestURI());
		if (context == null) {
			throw new ULSException("No servlet context found for: " + request.getRequestURI(), //$NON-NLS-1$
					HttpServletResponse.SC_NOT_FOUND);
		}
		context.dispatch(request, response);
	}

	public String getId() {
		return id;
	}

	public String getServerInfo() {
		return "ULS/" + getId(); //$NON-NLS-1$
	}

	/**
	 * The context whose path is the longest prefix (at a "/") of <code>uripath</code>, null if
	 * there is none.
	 */
	public synchronized ULSServletContext getServletContext(String uripath) {
		ULSServletContext best = null;
		for (ULSServletContext context : contexts) {
			String path = context.getPath();
			boolean prefix = uripath.equals(path) || uripath.startsWith(path + "/"); //$NON-NLS-1$
			if (prefix && (best == null || path.length() > best.getPath().length())) {
				best = context;
			}
		}
		return best;
	}

	public File getWorkingDir() {
		return workingDir;
	}

}
