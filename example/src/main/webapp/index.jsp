<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ajax" uri="com.cj.ajax" %>
<html>
<head>
<title>com.cj.ajax example</title>
<script type="text/javascript" src="cjajax.js"></script>
<script type="text/javascript">
function showText(txt,xmlDoc)
{
  document.getElementById('shown').innerHTML='showText got: '+txt;
}
function showError(status,statusText)
{
  document.getElementById('errors').innerHTML='showError got: '+status+' '+statusText;
}
</script>
</head>
<body>
<h3>ajaxDiv: the button replaces the content</h3>
<ajax:ajaxDiv id="news" url="fragment.jsp">First content</ajax:ajaxDiv>
<button onclick="update_news('name','a value','flag')">update_news('name','a value','flag')</button>

<h3>ajaxDiv, empty, on the same pooled handler</h3>
<ajax:ajaxDiv id="again" url="fragment.jsp"/>
<button onclick="update_again()">update_again()</button>

<h3>ajaxDiv with timeout="1"</h3>
<ajax:ajaxDiv id="timed-div" url="fragment.jsp?tick" timeout="1" className="box" style="color:green"/>
<button onclick="update_timed_div()">update_timed_div(), still one fetch a second</button>

<h3>ajaxDiv with handler="showText"</h3>
<ajax:ajaxDiv id="custom" url="fragment.jsp" handler="showText">Left to showText</ajax:ajaxDiv>
<div id="shown"></div>
<button onclick="update_custom()">update_custom()</button>

<h3>ajaxDiv of a missing page, with error="showError", and without</h3>
<ajax:ajaxDiv id="broken" url="missing.jsp" error="showError"/>
<div id="errors"></div>
<button onclick="update_broken()">update_broken()</button>
<ajax:ajaxDiv id="silent" url="missing.jsp">Stays</ajax:ajaxDiv>
<button onclick="update_silent()">update_silent()</button>

<h3>ajaxScrollArea, added after; and with direction="up", before</h3>
<ajax:ajaxScrollArea id="scroll-down" url="fragment.jsp">Start<br></ajax:ajaxScrollArea>
<button onclick="update_scroll_down()">update_scroll_down()</button>
<ajax:ajaxScrollArea id="up" url="fragment.jsp" direction="up" style="height:4em;overflow:auto">Start</ajax:ajaxScrollArea>
<button onclick="update_up()">update_up()</button>

<h3>ajaxScrollArea with timeout="1"</h3>
<ajax:ajaxScrollArea id="scroll-timed" url="fragment.jsp?tick" timeout="1" style="height:4em;overflow:auto"/>
<button onclick="update_scroll_timed()">update_scroll_timed(), still one fetch a second</button>
</body>
</html>
