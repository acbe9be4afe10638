/*
 * Robolectric tests of the feedback screen. The first test drives the type toggle, its choice
 * dialog and the back row. The second test checks two things. An empty submit only raises a toast.
 * A filled form leaves the chosen type and the text in the signed-in demo account's feedback list.
 * It resets and signs in through AppTestSupport before the activity is built, so the stored list
 * can be counted.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void chosenTypeBecomesTheToggleTextAndBackFinishes() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ToggleButton toggle = activity.findViewById(R.id.feedback_tb_feedback_type);

        toggle.performClick();
        assertTrue(activity.typeDialog.isShowing());

        ListView list = activity.typeDialog.findViewById(R.id.feedback_lv_choose_type);
        // Position 2 is the third entry of the type list; the test expects its label to be the
        // question string, stored later as "Question".
        list.performItemClick(null, 2, 2);
        // Runs the work posted to the main looper, so the toggle text, its unchecked state and the
        // dialog dismissal are applied before the asserts read them.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.feedback_type_question), toggle.getText().toString());
        assertFalse(toggle.isChecked());
        assertFalse(activity.typeDialog.isShowing());

        activity.findViewById(R.id.feedback_rl_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitNeedsTextAndSendsTheTypeAndTextToTheCloud() {
        // Starts from AppTestSupport's fresh state before signing in, since the assert below
        // expects exactly one stored entry.
        AppTestSupport.freshStart();
        AppTestSupport.signInDemo(RuntimeEnvironment.getApplication());
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Pressed with the content field still empty, so only the empty-text toast is expected.
        activity.findViewById(R.id.feedback_tv_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.feedback_tb_feedback_type).performClick();
        ((ListView) activity.typeDialog.findViewById(R.id.feedback_lv_choose_type)).performItemClick(null, 2, 2);
        ((EditText) activity.findViewById(R.id.feedback_et_content)).setText("The night view is too dark");
        activity.findViewById(R.id.feedback_tv_submit).performClick();
        // Sending finishes off the calling thread; waitFor polls until the screen finishes, which
        // happens only after the cloud call.
        AppTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        List<String[]> kept = LeCam.getAccount(AppTestSupport.DEMO_USER).feedback;
        assertEquals(1, kept.size());
        // Each kept entry is a two-element array: the type label first, then the typed text.
        assertArrayEquals(new String[] {"Question", "The night view is too dark"}, kept.get(0));
    }
}
