/*
 * Binds six views of AddWirelessDeviceActivity from a given root view into the activity's fields,
 * and unbind clears them. The constructor must run before unbind, and unbind may run only once.
 * Each lookup names its field in a text that the library uses for its error message if a view is
 * missing.
 */
package com.hikvision.hikconnect.pre.alarmhost.axiom.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mcu.blue.R;
import com.videogo.widget.TitleBar;

public class AddWirelessDeviceActivity_ViewBinding implements Unbinder {
  private AddWirelessDeviceActivity target;

  /**
   * Throws during binding if any required id is absent or has an incompatible view type, so a
   * layout change that drops one of these views fails here rather than later with a null field.
   */
  public AddWirelessDeviceActivity_ViewBinding(AddWirelessDeviceActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitle'", TitleBar.class);
    target.mEtSerial = Utils.findRequiredViewAsType(source, com.hikvision.hikconnect.R.id.serial_num_tv, "field 'mEtSerial'", EditText.class);
    target.mIvDelete = Utils.findRequiredViewAsType(source, com.hikvision.hikconnect.R.id.clear_iv, "field 'mIvDelete'", ImageView.class);
    target.mLyType = Utils.findRequiredViewAsType(source, com.hikvision.hikconnect.R.id.select_type_layout, "field 'mLyType'", LinearLayout.class);
    target.mTvType = Utils.findRequiredViewAsType(source, com.hikvision.hikconnect.R.id.device_type_tv, "field 'mTvType'", TextView.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, com.hikvision.hikconnect.R.id.submit_btn, "field 'mBtnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    AddWirelessDeviceActivity target = this.target;
    // A second unbind call reaches this throw, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the activity no longer holds the views after unbinding.
    target.mTitle = null;
    target.mEtSerial = null;
    target.mIvDelete = null;
    target.mLyType = null;
    target.mTvType = null;
    target.mBtnSubmit = null;
  }
}
