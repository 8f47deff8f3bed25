/*
 * Base of per-request business objects: the servlet builds one with the current request and
 * response, and subclasses answer through renderText.
 */
package com.welvitor.business;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractBusiness {

	protected HttpServletRequest request;

	protected HttpServletResponse response;

	public AbstractBusiness(HttpServletRequest request,
			HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * The content type is set before getWriter so the writer encodes in UTF-8; an IOException is
	 * only printed, so the caller sees no error.
	 */
	protected void renderText(String text) {
		try {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
