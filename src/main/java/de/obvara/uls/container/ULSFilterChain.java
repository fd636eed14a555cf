package de.obvara.uls.container;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * A node of the chain a request runs through: its filter is called with the rest of the chain.
 */
public class ULSFilterChain implements FilterChain {

	private final ULSFilterConfig filterConfig;

	private ULSFilterChain next;

	public ULSFilterChain(ULSFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		filterConfig.getFilter().doFilter(request, response, next);
	}

	public void setNext(ULSFilterChain next) {
		this.next = next;
	}

}
