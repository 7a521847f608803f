<html>
<head>
<title>Data Access Objects</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/styles.css">
</head>
<body>
<table>
<tr>
<td valign="top"><%@ include file="Nav.jsp" %></td>
<td valign="top">
$CONTENT$
</td>
</tr>
</table>
</body>
</html>
