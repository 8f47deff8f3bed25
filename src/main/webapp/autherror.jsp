<%@ page contentType="text/html;charset=UTF-8"%>
<html><body>您没有访问该页面的权限！</body></html>
