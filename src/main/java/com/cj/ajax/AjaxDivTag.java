/*
 * Renders a JSP body tag as a div whose starting HTML is the tag's trimmed body, followed by an
 * inline script that reloads the div's content from a URL. The container calls the setters, then
 * doAfterBody stores the body, then doEndTag builds the markup and script and writes them to the
 * page. The script has a request counter, a timer, a handler that replaces the div's content, and
 * an update function that builds the request URI and passes it to cjAjaxEngine. After writing,
 * every field is reset so a reused instance starts from its defaults.
 */
package com.cj.ajax;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AjaxDivTag extends BodyTagSupport {

  private String id=null;
  private String style=null;
  private String className=null;
  private String url=null;
  /**
   * Set in seconds; doEndTag multiplies it by 1000 for setTimeout, and zero or a negative value
   * turns polling off.
   */
  private int timeout=0;
  /**
   * Name of a JavaScript function written into the script as it stands; when null, doEndTag
   * generates handler_<name>.
   */
  private String handler=null;
  /**
   * JavaScript expression passed unchanged as the third argument to cjAjaxEngine; null writes the
   * literal null.
   */
  private String error=null;

  /**
   * Trimmed body text, written into the div without escaping so it acts as markup.
   */
  private String sBody=null;

  /**
   * Establish id
   */
  public void setId(String val)
  {
    id=val;
  }

  /**
   * Get id
   */
  public String getId() { return id; }

  /**
   * Establish style
   */
  public void setStyle(String val)
  {
    style=val;
  }

  /**
   * Get style
   */
  public String getStyle() { return style; }

  /**
   * Establish className
   */
  public void setClassName(String val)
  {
    className=val;
  }

  /**
   * Get className
   */
  public String getClassName() { return className; }

  /**
   * Establish url
   */
  public void setUrl(String val)
  {
    url=val;
  }

  /**
   * Get url
   */
  public String getUrl() { return url; }

  /**
   * Establish timeout
   */
  public void setTimeout(int val)
  {
    timeout=val;
  }

  /**
   * Get timeout
   */
  public int getTimeout() { return timeout; }

  /**
   * Establish handler
   */
  public void setHandler(String val)
  {
    handler=val;
  }

  /**
   * Get handler
   */
  public String getHandler() { return handler; }

  /**
   * Establish error
   */
  public void setError(String val)
  {
    error=val;
  }

  /**
   * Get error
   */
  public String getError() { return error; }

  /**
   * Work with data
   */
  public int doAfterBody() throws JspException {
  // Returning SKIP_BODY evaluates the body once; a null body content is stored as an empty string.
  BodyContent bc=getBodyContent();

    if(bc==null)
    {
      sBody="";
    }
    else
    {
      sBody=bc.getString();
    }
    sBody=sBody.trim();
    return SKIP_BODY;
  }

  /**
   * Process end of tag
   */
  public int doEndTag() throws JspException
  {
  StringBuffer sb=new StringBuffer("");

    // For example, 5 becomes 5000 milliseconds; dropData resets the field after output, so each
    // use multiplies only once.
    timeout*=1000;
    // doAfterBody may not run, for example when the tag has no body, which leaves sBody null.
    if (sBody==null) sBody="";
    // The script's names use the id with each character that can't be in a JavaScript name, such
    // as '-', turned into '_': id "my-div" gives update_my_div().
    String name=id.replaceAll("(?U)[^\\w$]","_");

    // Attribute values go through escapeHtml so a quote or ampersand can't end the attribute, and
    // a null class or style leaves that attribute out.
    sb.append("<div id=\""); sb.append(escapeHtml(id)); sb.append("\"");
    if (className!=null) { sb.append(" class=\""); sb.append(escapeHtml(className)); sb.append("\""); }
    if (style!=null) { sb.append(" style=\""); sb.append(escapeHtml(style)); sb.append("\""); }
    sb.append(">"); sb.append(sBody); sb.append("</div>\n");

    sb.append("<script language=\"JavaScript\" type=\"text/javascript\">\n");
    // cnt_ numbers the requests from 1; timer_ holds the pending timeout id so update can clear
    // it.
    sb.append("var cnt_"+name+"=1;");
    sb.append("var timer_"+name+"=null;");

    if (handler==null)
    {
      handler="handler_"+name;
      // The generated handler empties the div and then sets its HTML to the response text; xmlDoc
      // is not used.
      sb.append("function "+handler+"(txt,xmlDoc){");
        sb.append("document.getElementById('"+escapeJs(id)+"').innerHTML='';");
        sb.append("document.getElementById('"+escapeJs(id)+"').innerHTML=txt;");
      sb.append("}\n");
    }

    sb.append("function update_"+name+"(){");
      // escapeJs keeps the URL inside the single-quoted literal.
      sb.append("var uri='"+escapeJs(url)+"';");

      // The counter is added with '?' or '&' so each URI differs: url "/x" gives "/x?ajaxcount=1"
      // and then "/x?ajaxcount=2".
      sb.append("if (uri.indexOf('?')<0) uri+='?';");
      sb.append("else uri+='&';");
      sb.append("uri+='ajaxcount=';");
      sb.append("uri+=cnt_"+name+";");
      sb.append("cnt_"+name+"++;");

      // Extra arguments are read as name/value pairs, with escape() applied only to values:
      // update_d('a','1','b') turns "/x?ajaxcount=1" into "/x?ajaxcount=1&a=1&b".
      sb.append("if (update_"+name+".arguments.length>0)");
      sb.append("{");
        sb.append("if (uri.indexOf('?')<0) uri+='?';");
        sb.append("else uri+='&';");
        sb.append("cnt=0; while (cnt<update_"+name+".arguments.length) {");
          sb.append("if (cnt!=0) uri+='&';");
          sb.append("uri+=update_"+name+".arguments[cnt];");
          sb.append("cnt++;");
          sb.append("if (cnt<update_"+name+".arguments.length) {");
            sb.append("uri+='=';");
            sb.append("uri+=escape(update_"+name+".arguments[cnt]);");
            sb.append("cnt++;");
          sb.append("}");
        sb.append("}");
      sb.append("}");

      sb.append("cjAjaxEngine(uri,"+handler+",");
        if (error==null) sb.append("null");
        else sb.append(error);
      sb.append(");");

      if (timeout>0)
      {
        // Rescheduling after each request keeps the polling going. Clearing the pending timer
        // first keeps a single chain when page script calls update too.
        sb.append("clearTimeout(timer_"+name+");timer_"+name+"=setTimeout('update_"+name+"()',"+timeout+");");
      }
    sb.append("}");

    // Starts the first request after one timeout; no request is sent on load, so the body shows
    // until then.
    if (timeout>0)
    {
      sb.append("timer_"+name+"=setTimeout('update_"+name+"()',"+timeout+");");
    }

    sb.append("\n</script>\n");

    /**
     * Do write result
     */
    try
    {
      JspWriter jout=pageContext.getOut();
        jout.write(sb.toString());
    }
    catch(Exception err)
    {
      throw new JspException("AjaxDiv: could not write data");
    }
    // Clears the attributes so a pooled instance does not carry them into its next use; EVAL_PAGE
    // lets the rest of the page render.
    dropData();
    return EVAL_PAGE;
  }

  /**
   * Drop my data
   */
  public void release()
  {
    dropData();
  }

  /**
   * Replaces &, <, >, " and ' with entities, for example a"b becomes a&quot;b; null input returns
   * null.
   */
  private static String escapeHtml(String s)
  {
    if (s==null) return null;
    StringBuffer r=new StringBuffer();
    for (int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      switch (c)
      {
        case '&': r.append("&amp;"); break;
        case '<': r.append("&lt;"); break;
        case '>': r.append("&gt;"); break;
        case '"': r.append("&quot;"); break;
        case '\'': r.append("&#39;"); break;
        default: r.append(c);
      }
    }
    return r.toString();
  }

  private static String escapeJs(String s)
  {
    if (s==null) return null;
    StringBuffer r=new StringBuffer();
    for (int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      if (c=='\\' || c=='\'' || c=='"' || c=='<' || c=='>' || c=='&' || c<0x20 || c=='\u2028' || c=='\u2029')
      {
        String hex=Integer.toHexString(c);
        r.append("\\u");
        for (int j=hex.length();j<4;j++) r.append('0');
        r.append(hex);
      }
      else r.append(c);
    }
    return r.toString();
  }

  private void dropData()
  {
    id=null;
    style=null;
    className=null;
    url=null;
      timeout=0;
      handler=null;
      error=null;
    sBody=null;
  }
}
