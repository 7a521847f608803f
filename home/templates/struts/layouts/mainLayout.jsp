<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head>
<title><tiles:getAsString name="title" /></title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/styles.css">
</head>
<body>
<table>
<tr>
<td valign="top"><tiles:insert attribute="nav" /></td>
<td valign="top">
<html:errors />
<tiles:insert attribute="body" />
</td>
</tr>
</table>
</body>
</html>
