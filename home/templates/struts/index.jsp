<% response.sendRedirect( "Welcome.do" ); %>
