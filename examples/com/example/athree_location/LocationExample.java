/*
 * Runs the plug-in's page calls once in a Robolectric activity: initsdk, then start for notes SN-1
 * and SN-2, then stop for SN-1 alone. The page prints each url it is handed instead of running it.
 */
package com.example.athree_location;

import android.app.Activity;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the script bridge's part: creates the plug-in, hands it the page's calls and prints each url
 * that reaches the page. -DinitArgs=a,b,c,d sets initsdk's four strings.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {
  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    IWebview page =
        new IWebview() {
          @Override
          public Activity getActivity() {
            return activity;
          }

          @Override
          public void loadUrl(String url) {
            System.out.println(url);
          }
        };
    libLocation plugin = new libLocation();
    plugin.init(new AbsMgr(), "libLocation");
    // Without the initArgs property, the four default words are used.
    String initArgs = System.getProperty("initArgs", "appId,appSecurity,senderCode,release");
    // The limit of -1 keeps trailing empty fields, so "a,b,c," gives four strings with the last
    // one empty rather than three, and initsdk still receives four arguments.
    plugin.initsdk(page, new JSONArray(initArgs.split(",", -1)));
    // The single element is a string holding a JSON array of note objects, not a nested JSON
    // array.
    plugin.start(
        page,
        new JSONArray()
            .put("[{\"shippingNoteNumber\":\"SN-1\"},{\"shippingNoteNumber\":\"SN-2\"}]"));
    plugin.stop(page, new JSONArray().put("[{\"shippingNoteNumber\":\"SN-1\"}]"));
  }
}
