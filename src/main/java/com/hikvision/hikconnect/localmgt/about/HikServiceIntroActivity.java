/*
 * Shows a portrait guide screen whose guide view opens at the position given by the "pos" extra,
 * and reveals a hidden layout only while that view is rotated to exactly 180 degrees. Both buttons
 * end the screen through finish, which stops the view's rotation task and recycles its five images
 * before the normal finish.
 */
package com.hikvision.hikconnect.localmgt.about;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hikvision.hikconnect.R;
import com.hikvision.hikconnect.widget.HikGuideView;
import com.videogo.main.RootActivity;

public class HikServiceIntroActivity extends RootActivity
{
  LinearLayout guideLayout;
  HikGuideView guideView;
  private Button completeBtn;
  Button closeBtn;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Locks the screen to portrait before the superclass sets up the activity.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hik_service_intro);
    this.guideLayout = findViewById(R.id.guide_layout);
    // Starts hidden; only the rotation listener below makes it visible.
    this.guideLayout.setVisibility(View.GONE);
    this.guideView = findViewById(R.id.hik_guide_view);
    Intent intent = getIntent();
    // Falls back to position 1 when the intent carries no "pos" extra.
    int position = intent.getIntExtra("pos", 1);
    this.guideView.setSelectPosition(position);
    // This id comes from a different resource class than the other views.
    this.completeBtn = findViewById(com.mcu.blue.R.id.complete_btn);
    this.closeBtn = findViewById(R.id.close_btn);
    this.guideView.setOnRotationClickListener(new HikGuideView.onRotationClickListener()
    {
      public final void onLeftRotat(float angle)
      {
        HikServiceIntroActivity.this.guideView.setRotation(angle);
        // Exact float comparison, so an angle of 179.9 still hides the layout; any angle other
        // than 180 hides it.
        if (angle == 180.0F)
        {
          HikServiceIntroActivity.this.guideLayout.setVisibility(View.VISIBLE);
          return;
        }
        HikServiceIntroActivity.this.guideLayout.setVisibility(View.GONE);
      }
    });
    this.completeBtn.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        HikServiceIntroActivity.this.finish();
      }
    });
    this.closeBtn.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        HikServiceIntroActivity.this.finish();
      }
    });
  }
  
  @Override
  public void finish()
  {
    if (this.guideView != null)
    {
      // Stop the guide view's running task and release its images
      if (this.guideView.rotationTask != null)
      {
        // Marks the task as cancelled before dropping the reference, instead of only letting go of
        // it.
        this.guideView.rotationTask.cancelled = true;
        this.guideView.rotationTask = null;
      }
      HikGuideView.recycle(this.guideView.firstImage);
      HikGuideView.recycle(this.guideView.secondImage);
      HikGuideView.recycle(this.guideView.thirdImage);
      HikGuideView.recycle(this.guideView.fourthImage);
      HikGuideView.recycle(this.guideView.fifthImage);
      // Nulling the view makes any later call to finish skip this cleanup and go straight to the
      // superclass.
      this.guideView = null;
    }
    super.finish();
  }
}
