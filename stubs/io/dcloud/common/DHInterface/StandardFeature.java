package io.dcloud.common.DHInterface;

/**
 * Stand-in for the script bridge's plug-in base class: the bridge creates the plug-in, calls init,
 * then hands each page call to the method of the same name.
 */
public class StandardFeature {
  public void init(AbsMgr mgr, String name) {}
}
