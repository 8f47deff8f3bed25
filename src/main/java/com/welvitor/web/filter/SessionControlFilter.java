/*
 * Lets a request through only if the session holds a user that the online-user registry accepts
 * and whose permission list covers the requested URI; anything else is redirected. `init` reads
 * the session attribute key and the redirect page from filter parameters. It also reads a
 * ';'-separated list of exempt suffixes and appends the built-in static-resource suffixes to it.
 * `doFilter` checks that exemption list first, then the session user, then the session's
 * "authlist" prefixes, and stops at the first decision.
 */
package com.welvitor.web.filter;

import com.welvitor.common.components.onlineuser.OnlineUserManager;
import com.stfoa.domain.Employee;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionControlFilter implements Filter {

	private String strSessionKey;

	private String strOtherPage;

	/**
	 * Entries are compared with `endsWith`, so each one acts as a path suffix, not a full page
	 * name.
	 */
	private List<String> exceptionPages = new ArrayList<String>();
	protected FilterConfig filterConfig;

	private String[] exceptions = { ".gif", ".jpg", ".css", ".js", ".bmp",
			"image.jsp", "abboutus.html", "britenor.jsp", "showImage.jsp" };

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		this.strSessionKey = filterConfig.getInitParameter("SessionKey");
		this.strOtherPage = filterConfig.getInitParameter("OtherPage");
		String exceptionPagesString = filterConfig
				.getInitParameter("ExceptionPages");
		// Consecutive delimiters are skipped, so "login.jsp;;logout.do" yields exactly two
		// entries.
		StringTokenizer stringTokenizer = new StringTokenizer(
				exceptionPagesString, ";");

		while (stringTokenizer.hasMoreTokens()) {
			exceptionPages.add(stringTokenizer.nextToken());
		}
		for (int i = 0; i < exceptions.length; i++) {
			exceptionPages.add(exceptions[i]);
		}
	}

	public void doFilter(ServletRequest srequest, ServletResponse sresponse,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) srequest;
		HttpServletResponse response = (HttpServletResponse) sresponse;
		String requestURI = request.getRequestURI();
		String requestPath = getRequestPath(request);
		Iterator<String> iter = exceptionPages.iterator();
		// The exemption list is consulted only when the request has no extra path info. A request
		// such as "/app/servlet/x.css" with path info is never exempted.
		while (request.getPathInfo() == null && iter.hasNext()) {
			// Example: context "/app" with servlet path "/styles/main.css" gives
			// "/app/styles/main.css", which ends with ".css" and passes without any session check.
			if (requestPath.endsWith(iter.next())) {
				chain.doFilter(request, response);
				return;
			}
		}
		Object sessionValue = request.getSession().getAttribute(strSessionKey);

		// The attribute is cast to `Employee` only after the null check. The registry must still
		// accept it for this session.
		if (sessionValue != null
				&& OnlineUserManager.getInstance().isValidUser(
						request.getSession(), (Employee) sessionValue)) {
			boolean hasauth = false;
			List<String> authlist = (List<String>) request.getSession()
					.getAttribute("authlist");
			// Each authlist entry is a URI prefix (`indexOf == 0`), and the request URI includes
			// the context path. So "/app/admin" matches "/app/admin/users.do" but not
			// "/other/app/admin".
			for (String auth : authlist) {
				if (requestURI.indexOf(auth) == 0) {
					hasauth = true;
					break;
				}
			}
			if (hasauth) {
				chain.doFilter(request, response);
			} else {
				response.sendRedirect(request.getContextPath()
						+ "/autherror.jsp");
			}
		} else {
			// `strOtherPage` is appended directly to the context path, so the configured value
			// needs a leading "/".
			response.sendRedirect(request.getContextPath() + strOtherPage);
		}

	}

	/**
	 * Example: context "/app", servlet path "/x.jsp" and no path info give "/app/x.jsp"; null
	 * parts contribute nothing.
	 */
	private String getRequestPath(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		return request.getContextPath()
				+ (servletPath == null ? "" : servletPath)
				+ (pathInfo == null ? "" : pathInfo);
	}

	public void destroy() {
		this.filterConfig = null;
		this.strOtherPage = null;
		this.strSessionKey = null;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}
}
