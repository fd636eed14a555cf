/*
 * A servlet that receives, through a setter, the container service it should expose.
 */
package de.obvara.service.servlet.common;

import de.obvara.service.container.IServiceContainerService;

import jakarta.servlet.Servlet;

public interface IServiceContainerServiceServlet extends Servlet {

	void setServiceContainerService(IServiceContainerService service);

}
