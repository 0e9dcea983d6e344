/*
 * cjAjaxEngine(uri,handler,error), called by the update_<id>() functions that the ajaxDiv and
 * ajaxScrollArea tags write. Fetches uri with an asynchronous GET; on a 2xx status it calls
 * handler(responseText,responseXML), otherwise error(status,statusText) when error is not null.
 */
function cjAjaxEngine(uri,handler,error)
{
  var req=new XMLHttpRequest();
  req.onreadystatechange=function()
  {
    if (req.readyState!=4) return;
    if (req.status>=200 && req.status<300) handler(req.responseText,req.responseXML);
    else if (error!=null) error(req.status,req.statusText);
  };
  req.open('GET',uri,true);
  req.send(null);
}
