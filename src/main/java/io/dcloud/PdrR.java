/*
 * Exposes the privacy dialog layout id as a constant.
 */
package io.dcloud;

import io.dcloud.base.R;

public class PdrR {
    public static final int UNI_CUSTOM_PRIVACY_DIALOG_LAYOUT = R.layout.dcloud_custom_privacy_dialog;
}
