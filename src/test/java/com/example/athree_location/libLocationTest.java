/*
 * Drives the plug-in through Robolectric with a page that keeps only the last url it was handed.
 * pageResult decodes that url back into the JSON object the page's script would receive. setUp
 * builds a fresh activity, page and plug-in for each test. Tests that expect success call initsdk
 * before start or stop. Success is checked as code "0" with an empty msg.
 */
package com.example.athree_location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class libLocationTest {
  private Activity activity;
  /**
   * Each plug-in call overwrites this, so the asserts always read the result of the most recent
   * call.
   */
  private String lastUrl;
  private IWebview page;
  private libLocation plugin;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    page =
        new IWebview() {
          @Override
          public Activity getActivity() {
            return activity;
          }

          @Override
          public void loadUrl(String url) {
            lastUrl = url;
          }
        };
    plugin = new libLocation();
    plugin.init(new AbsMgr(), "libLocation");
  }

  /** The JSON that the page's libLocation_onRet receives, read back from its JS string literal. */
  private JSONObject pageResult() {
    String prefix = "javascript:if(libLocation_onRet){libLocation_onRet('";
    assertEquals(prefix, lastUrl.substring(0, prefix.length()));
    StringBuilder text = new StringBuilder();
    // Copies characters up to the first unescaped quote. A backslash is dropped and the character
    // after it is kept as it is, so \' gives ' and \\ gives \. What is left must be exactly the
    // closing ')}.
    int i = prefix.length();
    for (; lastUrl.charAt(i) != '\''; i++) {
      text.append(lastUrl.charAt(i) == '\\' ? lastUrl.charAt(++i) : lastUrl.charAt(i));
    }
    assertEquals("')}", lastUrl.substring(i));
    return JSON.parseObject(text.toString());
  }

  private void assertResult(String action, String code, String msg) {
    JSONObject ret = pageResult();
    assertEquals(action, ret.getString("action"));
    assertEquals(code, ret.getString("code"));
    assertEquals(msg, ret.getString("msg"));
  }

  /**
   * Joins all numbers into one JSON string and wraps that as the only element. notes("S-1") gives
   * a one-element array holding [{"shippingNoteNumber":"S-1"}].
   */
  private static JSONArray notes(String... numbers) {
    com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
    for (String number : numbers) {
      list.add(new JSONObject().fluentPut("shippingNoteNumber", number));
    }
    return new JSONArray().put(list.toJSONString());
  }

  private void initsdk() throws Exception {
    plugin.initsdk(page, new JSONArray(new String[] {"appId", "secret", "sender", "release"}));
  }

  @Test
  public void initsdkAsksForLocationPermissionsAndReportsInit() throws Exception {
    initsdk();

    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Pins the request code and asks for coarse before fine, in that order.
    assertEquals(33, request.requestCode);
    assertArrayEquals(
        new String[] {
          "android.permission.ACCESS_COARSE_LOCATION",
          "android.permission.ACCESS_FINE_LOCATION"
        },
        request.requestedPermissions);
    assertResult("init", "0", "");
  }

  @Test
  public void startReportsStart() throws Exception {
    initsdk();
    plugin.start(page, notes("S-1", "S-2"));
    assertResult("start", "0", "");
  }

  @Test
  public void stopReportsStopForARunningNote() throws Exception {
    initsdk();
    plugin.start(page, notes("T-1", "T-2"));
    plugin.stop(page, notes("T-2"));
    assertResult("stop", "0", "");
  }

  @Test
  public void failuresReachThePageUnchanged() throws Exception {
    // The second argument is empty, and the message counts arguments from 1.
    plugin.initsdk(page, new JSONArray(new String[] {"appId", "", "sender", "release"}));
    assertResult("init", "100", "init argument 2 is empty");

    // The note number holds a quote and a backslash, so the message must survive escaping into the
    // url and pageResult's unescaping unchanged. Nothing was started, so stop fails with code 300.
    plugin.stop(page, notes("it's a \\ note"));
    assertResult("stop", "300", "shipping note it's a \\ note is not running");
  }
}
