package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ToggleButton;

import com.closeli.cotcloud.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void chosenTypeBecomesTheToggleTextAndBackFinishes() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.feedback_tb_feedback_type);

        toggle.performClick();
        assertTrue(activity.typeDialog.isShowing());

        ListView list = activity.typeDialog.findViewById(R.id.feedback_lv_choose_type);
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.feedback_type_question), toggle.getText().toString());
        assertFalse(toggle.isChecked());
        assertFalse(activity.typeDialog.isShowing());

        activity.findViewById(R.id.feedback_rl_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
