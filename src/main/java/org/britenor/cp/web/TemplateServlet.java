/*
 * Every request gets a fresh TemplateBusiness and is routed by its path info. The finally closes
 * the thread's Hibernate session even when the business method throws, so the next request on that
 * thread opens a new session and reads current data.
 */
package org.britenor.cp.web;

import com.welvitor.dao.hibernate.BaseHibernateDAO;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.britenor.cp.business.TemplateBusiness;

/**
 * Calls the TemplateBusiness method named by the path: /cp/save, /cp/del,
 * /cp/authorize or /cp/update.
 */
public class TemplateServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		TemplateBusiness business = new TemplateBusiness(request, response);
		try {
			// String.valueOf turns a null path info, as for a request with no extra path, into
			// "null", which matches no branch and gets 404 instead of throwing.
			String method = String.valueOf(request.getPathInfo());
			if (method.equals("/save")) {
				business.save();
			} else if (method.equals("/del")) {
				business.del();
			} else if (method.equals("/authorize")) {
				business.authorize();
			} else if (method.equals("/update")) {
				business.update();
			} else {
				// SessionControlFilterTest relies on this: an authorized request for
				// /cc/cp/anything gets 404 here.
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			BaseHibernateDAO.closeSession();
		}
	}
}
