/*
 * JPA entity for the product row, mapped by field access because @Id sits on a field, so Hibernate
 * fills fields that have no setter or getter.
 */
package com.sysadmin.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Product {

	@Id
	private Integer id;

	private String curentVersion;

	private String serialNo;

	/**
	 * InitServletTest expects the first start to store the same value here and in updateTime, and
	 * a later start to keep it unchanged.
	 */
	private Date setupTime;

	private Date updateTime;

	public String getCurentVersion() {
		return curentVersion;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public Date getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(Date setupTime) {
		this.setupTime = setupTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
