package io.dcloud.common.DHInterface;

/** Stand-in for the script bridge's feature manager, which the bridge hands to each plug-in. */
public class AbsMgr {}
