package com.hikvision.hikconnect.localmgt.about;

import android.content.Intent;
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
  public void onCreate(Bundle paramBundle)
  {
    // Locks the screen to portrait (1) before the superclass sets up the activity.
    setRequestedOrientation(1);
    super.onCreate(paramBundle);
    setContentView(R.layout.hik_service_intro);
    this.guideLayout = ((LinearLayout)findViewById(R.id.guide_layout));
    // Stays GONE until the guide view reports a 180-degree rotation.
    this.guideLayout.setVisibility(8);
    this.guideView = ((HikGuideView)findViewById(R.id.hik_guide_view));
    Intent intent = getIntent();
    // Without a "pos" extra the guide starts at position 1.
    int position = intent.getIntExtra("pos", 1);
    this.guideView.setSelectPosition(position);
    this.completeBtn = ((Button)findViewById(com.mcu.blue.R.id.complete_btn));
    this.closeBtn = ((Button)findViewById(R.id.close_btn));
    this.guideView.setOnRotationClickListener(new HikGuideView.onRotationClickListener()
    {
      public final void onLeftRotat(float paramAnonymousFloat)
      {
        HikServiceIntroActivity.this.guideView.setRotation(paramAnonymousFloat);
        // The guide layout shows only at exactly 180 degrees; any other angle hides it as GONE.
        if (paramAnonymousFloat == 180.0F)
        {
          HikServiceIntroActivity.this.guideLayout.setVisibility(0);
          return;
        }
        HikServiceIntroActivity.this.guideLayout.setVisibility(8);
      }
    });
    this.completeBtn.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        HikServiceIntroActivity.this.finish();
      }
    });
    this.closeBtn.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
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
      HikGuideView localHikGuideView = this.guideView;
      if (localHikGuideView.rotationTask != null)
      {
        // Flags the running task as cancelled before its reference is dropped.
        localHikGuideView.rotationTask.cancelled = true;
        localHikGuideView.rotationTask = null;
      }
      HikGuideView.recycle(localHikGuideView.firstImage);
      HikGuideView.recycle(localHikGuideView.secondImage);
      HikGuideView.recycle(localHikGuideView.thirdImage);
      HikGuideView.recycle(localHikGuideView.fourthImage);
      HikGuideView.recycle(localHikGuideView.fifthImage);
      // Clearing the field makes a later finish() call, such as from the second button, skip this
      // cleanup instead of recycling the images again.
      this.guideView = null;
    }
    super.finish();
  }
}
