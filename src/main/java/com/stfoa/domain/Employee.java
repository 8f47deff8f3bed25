/*
 * Serializable holder of one employee id, which OnlineUserManager uses as the key of its session
 * map.
 */
package com.stfoa.domain;

import java.io.Serializable;

public class Employee implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer empId;

	public Integer getEmpId() {
		return empId;
	}

	public void setEmpId(Integer empId) {
		this.empId = empId;
	}
}
