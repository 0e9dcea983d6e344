/*
 * Integration tests that load the page served at localhost:8080 in HtmlUnit, call its update
 * functions through executeJavaScript, and poll element text until the fetched content arrives.
 * Each test gets a new client and page from open, and close runs after it to shut the client and
 * check the script errors the listener collected.
 */
package com.cj.ajax;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.htmlunit.ScriptException;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives index.jsp, as jetty:start serves it with the library jar, in HtmlUnit. Every test also
 * fails on any script error.
 */
public class ExampleIT
{
  /**
   * JUnit 4 makes a new instance for each test, so this list starts empty every time.
   */
  private final List<String> errors=new ArrayList<String>();
  private WebClient client;
  private HtmlPage page;

  @Before
  public void open() throws Exception
  {
    client=new WebClient();
    client.setJavaScriptErrorListener(new SilentJavaScriptErrorListener()
    {
      // Only scriptException is overridden; the listener records its message, and every other
      // error callback stays silent.
      public void scriptException(HtmlPage p, ScriptException e) { errors.add(e.getMessage()); }
    });
    page=client.getPage("http://localhost:8080/");
  }

  @After
  public void close()
  {
    // The client is closed before the assertion, so it is shut even when script errors fail the
    // test.
    client.close();
    assertEquals("[]", errors.toString());
  }

  private String text(String id)
  {
    return page.getElementById(id).asNormalizedText();
  }

  /**
   * Waits up to five seconds for the text of id to contain want, and returns the text.
   */
  private String waitFor(String id, String want) throws InterruptedException
  {
    // This makes at most 50 checks 100 ms apart, which is about 5 s, and then stops even if the
    // text never matched.
    for (int i=0;i<50 && !text(id).contains(want);i++) Thread.sleep(100);
    // The text is returned even after a timeout, so the caller's assertEquals reports what was
    // actually there.
    return text(id);
  }

  @Test
  public void divReplacesItsContentWithEachFetch() throws Exception
  {
    assertEquals("First content", text("news"));
    page.executeJavaScript("update_news('name','a value','flag')");
    // The space in 'a value' arrives encoded as %20, and 'flag' has no value, so it appears
    // without an equals sign.
    assertEquals("fetched ajaxcount=1&name=a%20value&flag", waitFor("news", "fetched"));
    page.executeJavaScript("update_news()");
    assertEquals("fetched ajaxcount=2", waitFor("news", "=2"));
  }

  @Test
  public void divWithTimeoutFetchesByItself() throws Exception
  {
    assertEquals("", text("timed-div"));
    assertEquals("fetched tick&ajaxcount=2", waitFor("timed-div", "=2"));
    // A call by page script restarts the wait, and still only one fetch follows each second.
    page.executeJavaScript("update_timed_div()");
    waitFor("timed-div", "=4");
    // The pause gives any extra timed fetch a chance to land before the count is checked.
    Thread.sleep(300);
    assertEquals("fetched tick&ajaxcount=4", text("timed-div"));
  }

  @Test
  public void divWithHandlerLeavesTheResponseToIt() throws Exception
  {
    page.executeJavaScript("update_custom()");
    assertEquals("showText got: fetched ajaxcount=1", waitFor("shown", "fetched"));
    assertEquals("Left to showText", text("custom"));
  }

  @Test
  public void failedFetchCallsOnlyTheErrorFunction() throws Exception
  {
    page.executeJavaScript("update_silent()");
    page.executeJavaScript("update_broken()");
    assertEquals("showError got: 404 Not Found", waitFor("errors", "404"));
    // Background script is allowed to finish so that the untouched divs are checked after both
    // fetches have ended.
    client.waitForBackgroundJavaScript(1000);
    assertEquals("", text("broken"));
    assertEquals("Stays", text("silent"));
  }

  @Test
  public void scrollAreaAddsAfterOrBefore() throws Exception
  {
    page.executeJavaScript("update_scroll_down()");
    waitFor("scroll-down", "=1");
    page.executeJavaScript("update_scroll_down()");
    assertEquals("Start\nfetched ajaxcount=1\nfetched ajaxcount=2", waitFor("scroll-down", "=2"));
    page.executeJavaScript("update_up()");
    waitFor("up", "=1");
    page.executeJavaScript("update_up()");
    assertEquals("fetched ajaxcount=2\nfetched ajaxcount=1\nStart", waitFor("up", "=2"));
    assertEquals("overflow:auto", page.getElementById("scroll-down").getAttribute("style"));
  }

  @Test
  public void scrollAreaWithTimeoutAddsOneFetchEachSecond() throws Exception
  {
    // No call starts this fetch; the area's own timer makes the first one.
    waitFor("scroll-timed", "=1");
    page.executeJavaScript("update_scroll_timed()");
    waitFor("scroll-timed", "=3");
    Thread.sleep(300);
    assertEquals("fetched tick&ajaxcount=1\nfetched tick&ajaxcount=2\nfetched tick&ajaxcount=3",
        text("scroll-timed"));
  }

  @Test
  public void reusedTagStartsFromTheDefaults() throws Exception
  {
    assertEquals("", text("again"));
    page.executeJavaScript("update_again()");
    assertEquals("fetched ajaxcount=1", waitFor("again", "fetched"));
    // A second use of the tag leaves the earlier news div untouched.
    assertEquals("First content", text("news"));
  }
}
