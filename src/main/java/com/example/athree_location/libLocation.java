/*
 * Bridges a location-reporting library to page script in a hybrid web view: initsdk, start and
 * stop each take a JSON argument array from the page, call the matching LocationOpenApi method and
 * report the outcome through sendjs. Each entry method stores its web view in the static
 * MainpWebview, which sendjs loads the callback into, so sendjs works only after one of them has
 * run. Every callback posts a JSON object with action, code and msg to the page function
 * libLocation_onRet. Call initsdk or start before stop, because stop reuses the activity saved
 * earlier.
 */
package com.example.athree_location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class libLocation extends StandardFeature {
  private static String BACKGROUND_LOCATION_PERMISSION =
      Manifest.permission.ACCESS_BACKGROUND_LOCATION;
  private static final String TAG = "##########";
  private long mLastClickPubTS = 0;
  Context mainContext;
  Activity mActivity;
  /**
   * Static, so all instances share it and the most recent caller's web view receives every later
   * callback, including callbacks for calls started through another web view.
   */
  static IWebview MainpWebview;
  public libLocation() {}

  @Override
  public void init(AbsMgr mgr, String name) {
    super.init(mgr, name);
  }

  /**
   * Asks for location permissions, then initialises the library with four string arguments read by
   * position; a missing position throws JSONException to the caller.
   */
  public void initsdk(IWebview pWebview, JSONArray array) throws JSONException {
    MainpWebview = pWebview;
    mActivity = pWebview.getActivity();
    //动态请求位置权限
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The request is asynchronous, so init below runs before the user answers. From Android 11
      // the system ignores a request that adds background location to the foreground pair, so
      // there the pair is asked for alone.
      ActivityCompat.requestPermissions(
          mActivity,
          Arrays.copyOf(new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            BACKGROUND_LOCATION_PERMISSION
          }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 2 : 3),
          33);
    }
    // Positions 0 to 3 hold err, key, port and ip, passed to init in that order; an element that
    // is not a string fails the cast.
    String err = (String) array.get(0);
    String key = (String) array.get(1);
    String port = (String) array.get(2);
    String ip = (String) array.get(3);
    LocationOpenApi.init(
        mActivity,
        err,
        key,
        port,
        ip,
        new OnResultListener() {
          @Override
          public void onSuccess() {
            // Success reports code as the string "0", the same type as errorCode on failure, so
            // the page can test code the same way in both cases.
            JSONObject ret = new JSONObject();
            ret.put("action", "init");
            ret.put("code", "0");
            ret.put("msg", "");
            sendjs("libLocation_onRet", ret.toJSONString());
          }

          @Override
          public void onFailure(String errorCode, String errorMsg) {
            Log.e("ssss", "dfsdf");
            JSONObject ret = new JSONObject();
            ret.put("action", "init");
            ret.put("code", errorCode);
            ret.put("msg", errorMsg);
            sendjs("libLocation_onRet", ret.toJSONString());
          }
        });
  }

  public void start(IWebview pWebview, JSONArray array) {
    MainpWebview = pWebview;
    mActivity = pWebview.getActivity();
    String param = null;
    try {
      // If reading fails the stack trace is printed and param stays null.
      param = (String) array.get(0); // 接收h5穿过来的参数
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // fastjson turns the JSON array text into ShippingNoteInfo objects; for example text holding
    // two objects yields a list of two, copied into an array of length 2 because the library takes
    // an array.
    List<ShippingNoteInfo> infolist = JSONObject.parseArray(param, ShippingNoteInfo.class);
    ShippingNoteInfo[] infoArray = new ShippingNoteInfo[infolist.size()];
    for (int i = 0; i < infolist.size(); i++) {
      infoArray[i] = infolist.get(i);
    }
    // 开启定位
    LocationOpenApi.start(
        mActivity,
        infoArray,
        new OnResultListener() {
          @Override
          public void onSuccess() {
            Log.e("ssss", "dfsdf");
            JSONObject ret = new JSONObject();
            ret.put("action", "start");
            ret.put("code", "0");
            ret.put("msg", "");
            sendjs("libLocation_onRet", ret.toJSONString());
          }

          @Override
          public void onFailure(String errorCode, String errorMsg) {
            JSONObject ret = new JSONObject();
            ret.put("action", "start");
            ret.put("code", errorCode);
            ret.put("msg", errorMsg);
            sendjs("libLocation_onRet", ret.toJSONString());
          }
        });
  }

  /**
   * Unlike start, this does not refresh mActivity, so it passes whichever activity initsdk or
   * start saved last.
   */
  public void stop(IWebview pWebview, JSONArray array) {
    MainpWebview = pWebview;
    String param = null;
    try {
      param = (String) array.get(0); // 接收h5穿过来的参数
    } catch (JSONException e) {
      e.printStackTrace();
    }
    List<ShippingNoteInfo> infolist = JSONObject.parseArray(param, ShippingNoteInfo.class);
    ShippingNoteInfo[] infoArray = new ShippingNoteInfo[infolist.size()];
    for (int i = 0; i < infolist.size(); i++) {
      infoArray[i] = infolist.get(i);
    }

    LocationOpenApi.stop(
        mActivity,
        infoArray,
        new OnResultListener() {

          @Override
          public void onSuccess() {
            Log.e("ssss", "dfsdf");
            JSONObject ret = new JSONObject();
            ret.put("action", "stop");
            ret.put("code", "0");
            ret.put("msg", "");
            sendjs("libLocation_onRet", ret.toJSONString());
          }

          @Override
          public void onFailure(String errorCode, String errorMsg) {
            JSONObject ret = new JSONObject();
            ret.put("action", "stop");
            ret.put("code", errorCode);
            ret.put("msg", errorMsg);
            sendjs("libLocation_onRet", ret.toJSONString());
          }
        });
  }

  public static void sendjs(String meth_name, String args) {
    // escape so the argument stays inside the single-quoted JS string literal
    String escaped = args == null ? null : args.replace("\\", "\\\\").replace("'", "\\'");
    // For meth_name libLocation_onRet and args {"code":"0"} this builds
    // javascript:if(libLocation_onRet){libLocation_onRet('{"code":"0"}')}, so the call runs only
    // when the function name evaluates as truthy.
    String newstr = "javascript:" + "if(" + meth_name + "){" + meth_name + "('" + escaped + "')}";
    MainpWebview.loadUrl(newstr);
  }
}
