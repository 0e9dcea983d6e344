<%-- What the tags fetch: shows the query string it received, ajaxcount and the other arguments.
--%><%@ page contentType="text/html; charset=UTF-8" %>fetched <%= request.getQueryString() %><br>