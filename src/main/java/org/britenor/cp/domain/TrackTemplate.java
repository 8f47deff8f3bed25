/*
 * JPA entity for one flow template, with field access. TemplateBusinessTest shows its life: save
 * fills it, del marks it, authorize sets relaEmps and update renames it.
 */
package org.britenor.cp.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class TrackTemplate {

	@Id
	private Long templateId;

	private Integer empId;

	private Date createTime;

	private Date modifyTime;

	/**
	 * Comma-separated employee ids: authorize with empstr=7,8 stores "7,8", and save leaves it
	 * empty.
	 */
	private String relaEmps;

	/**
	 * TemplateBusinessTest expects names to be unique only within one templateType.
	 */
	private String templateName;

	private Short templateType;

	private Short flowType;

	private String trackStr;

	/**
	 * 0 after save, 1 after del.
	 */
	private Short useStatus;

	/**
	 * The save request sends P12 and 12 is stored here.
	 */
	private Integer adminEmpId;

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public void setEmpId(Integer empId) {
		this.empId = empId;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setRelaEmps(String relaEmps) {
		this.relaEmps = relaEmps;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Short getTemplateType() {
		return templateType;
	}

	public void setTemplateType(Short templateType) {
		this.templateType = templateType;
	}

	public void setFlowType(Short flowType) {
		this.flowType = flowType;
	}

	public void setTrackStr(String trackStr) {
		this.trackStr = trackStr;
	}

	public void setUseStatus(Short useStatus) {
		this.useStatus = useStatus;
	}

	public void setAdminEmpId(Integer adminEmpId) {
		this.adminEmpId = adminEmpId;
	}
}
