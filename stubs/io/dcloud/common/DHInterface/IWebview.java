package io.dcloud.common.DHInterface;

import android.app.Activity;

/** Stand-in for the script bridge's view of the page that called a plug-in. */
public interface IWebview {
  Activity getActivity();

  void loadUrl(String url);
}
