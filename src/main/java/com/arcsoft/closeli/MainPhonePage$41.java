/*
 * Click handler that removes the experience video row: it logs an analytics event, stores and
 * commits false for the experience recorded video flag in the given preferences, and hides the row
 * inside the page footer.
 */
package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

//体验Demo录制的视频点击删除体验视频
class MainPhonePage$41 implements View.OnClickListener{
	final MainPhonePage mainPhonePage;
	final PreferenceStore preferenceStore;
	MainPhonePage$41(MainPhonePage mainPhonePage,PreferenceStore preferenceStore){
		this.mainPhonePage = mainPhonePage;
		this.preferenceStore = preferenceStore;
	}
	public void onClick(View view) {
        IPCamApplication.getInstance().trackEvent("1_Main_List_RemoveExperienceVideo");
        preferenceStore.putBoolean("com.closeli.cotcloud.aws.ExperienceHemuRecordedVideo",false).commit();
        mainPhonePage.footerView.findViewById(R.id.iv_footer_experience_hemu_recorded_video_rl).setVisibility(View.GONE);
    }
}
