<%-- Stand-in for the suite's sign-in page (not part of cc): signs empId in, with the ';'-separated URI prefixes in auth as the session's authlist. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,com.stfoa.domain.Employee,com.welvitor.common.components.onlineuser.OnlineUserManager"%>
<%
	String empId = request.getParameter("empId");
	if (empId == null) {
%><form>empId <input name="empId"> URI prefixes <input name="auth"> <input type="submit"></form><%
	} else {
		Employee employee = new Employee();
		employee.setEmpId(Integer.valueOf(empId));
		List<String> authlist = new ArrayList<String>();
		for (String auth : String.valueOf(request.getParameter("auth")).split(";")) {
			if (auth.startsWith("/")) {
				authlist.add(auth);
			}
		}
		session.setAttribute("session_employee", employee);
		session.setAttribute("authlist", authlist);
		OnlineUserManager.getInstance().login(session, employee);
		out.print("signed in: " + empId);
	}
%>
