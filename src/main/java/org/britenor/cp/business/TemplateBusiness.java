/*
 * Handles template requests: each method reads request parameters, creates or loads a
 * TrackTemplate through a new TrackTemplateDAO, saves it, and replies with plain text through
 * renderText. The reply is "success", "fail", or a duplicate-name message. save inserts a
 * template, del marks one deleted, authorize sets its authorized employees, and update renames it.
 * The session employee is read from the "session_employee" attribute.
 */
package org.britenor.cp.business;

import com.welvitor.business.AbstractBusiness;
import com.welvitor.common.util.UUIDUtil;
import com.stfoa.domain.Employee;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.britenor.cp.dao.hibernate.TrackTemplateDAO;
import org.britenor.cp.domain.TrackTemplate;

public class TemplateBusiness extends AbstractBusiness {

	public TemplateBusiness(HttpServletRequest request,
			HttpServletResponse response) {
		super(request, response);
	}

	/**
	 * A template name must be unique within its templateType. A count query on the trimmed name
	 * and the numeric type rejects a repeat before anything is built.
	 */
	public void save() {
		try {
			Employee self = (Employee) request.getSession().getAttribute(
					"session_employee");
			Date now = new Date();

			String flowType = request.getParameter("flowType");
			String templateType = request.getParameter("templateType");
			String templateName = request.getParameter("templateName");
			String trackStr = request.getParameter("trackStr");
			String adminEmpId = request.getParameter("adminEmpId");
			TrackTemplate template = new TrackTemplate();
			TrackTemplateDAO templatedao = new TrackTemplateDAO();
			// quotes are doubled so the name stays inside the HQL string literal
			String repeatHQL = new StringBuilder(
					"select count(*) from org.britenor.cp.domain.TrackTemplate where templateName='")
					.append(templateName.trim().replace("'", "''")).append(
							"' and templateType=").append(Short.valueOf(templateType))
					.toString();
			// A nonzero count means the same name already exists for the same type, so the method
			// returns before saving.
			if (templatedao.queryCountByHQL(repeatHQL) > 0) {
				this.renderText("已存在同样名称的流程，流程名称不可以重复！");
				return;
			}
			template.setTemplateId(UUIDUtil.getLongId());// 流程模板id（主键id）
			template.setEmpId(self.getEmpId());// 创建人员员工id
			template.setCreateTime(now);// 创建时间
			template.setModifyTime(now);// 修改时间
			template.setRelaEmps("");// 授权人员(员工)ids
			template.setTemplateName(templateName.trim());// 模板名称
			template.setTemplateType(Short.valueOf(templateType));// 模板类型
			template.setFlowType(Short.valueOf(flowType));// 流程类型
			template.setTrackStr(trackStr);
			// New templates always start with useStatus 0. del is the only method here that
			// changes it.
			template.setUseStatus((short) 0);// 删除标志（启用状态）：0-启用；1-删除
			// The "P" prefix is removed before parsing, so "P12" is stored as 12. Any other
			// non-digit makes the parse throw, and the request ends in "fail".
			template.setAdminEmpId(Integer.valueOf(adminEmpId.replace("P", "")));
			templatedao.save(template);
			this.renderText("success");
		} catch (Exception e) {
			this.renderText("fail");
			e.printStackTrace();
		}
	}

	/**
	 * The delete is soft: the row is kept, useStatus becomes 1, and empId is overwritten with the
	 * current session employee.
	 */
	public void del() {
		try {
			Employee self = (Employee) request.getSession().getAttribute(
					"session_employee");
			Date now = new Date();
			String templateId = request.getParameter("templateId");
			TrackTemplateDAO templatedao = new TrackTemplateDAO();
			TrackTemplate template = templatedao.findById(Long
					.valueOf(templateId));
			template.setEmpId(self.getEmpId());// 创建人员员工id
			template.setModifyTime(now);// 修改时间
			template.setUseStatus((short) 1);
			templatedao.save(template);
			this.renderText("success");
		} catch (Exception e) {
			this.renderText("fail");
			e.printStackTrace();
		}
	}

	public void authorize() {
		try {
			Date now = new Date();
			String empstr = request.getParameter("empstr");
			String templateId = request.getParameter("templateId");
			TrackTemplateDAO templatedao = new TrackTemplateDAO();
			TrackTemplate template = templatedao.findById(Long
					.valueOf(templateId));
			// empstr replaces relaEmps wholesale, as sent, with no merging or validation.
			template.setRelaEmps(empstr);
			template.setModifyTime(now);
			templatedao.save(template);
			this.renderText("success");
		} catch (Exception ex) {
			this.renderText("fail");
			ex.printStackTrace();
		}
	}

	public void update() {
		try {
			Date now = new Date();
			String templateName = request.getParameter("templateName");
			String templateId = request.getParameter("templateId");
			TrackTemplateDAO templatedao = new TrackTemplateDAO();
			TrackTemplate template = templatedao.findById(Long
					.valueOf(templateId));
			// The uniqueness check runs only when the name differs from the stored one. It uses
			// the stored templateType, since update does not read a type parameter.
			if (!templateName.equals(template.getTemplateName())) {
				String repeatHQL = new StringBuilder(
						"select count(*) from org.britenor.cp.domain.TrackTemplate where templateName='")
						.append(templateName.trim().replace("'", "''")).append(
								"' and templateType=").append(
								template.getTemplateType()).toString();
				if (templatedao.queryCountByHQL(repeatHQL) > 0) {
					this.renderText("已存在同样名称的流程，流程名称不可以重复！");
					return;
				}
			}
			// Only the name and the modify time change. The type, track string and status stay as
			// loaded.
			template.setTemplateName(templateName.trim());
			template.setModifyTime(now);
			templatedao.save(template);
			this.renderText("success");
		} catch (Exception ex) {
			this.renderText("fail");
			ex.printStackTrace();
		}
	}
}
