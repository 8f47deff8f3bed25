/*
 * JPA entity with field access; InitServletTest expects start to give six rows a startDate and row
 * 1000 a systemUrl built from the host's address, port 8080 and /cc.
 */
package com.sysadmin.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class System {

	@Id
	private Integer id;

	private String systemUrl;

	private Date startDate;

	public String getSystemUrl() {
		return systemUrl;
	}

	public void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
