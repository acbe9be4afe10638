/*
 * Builds a page with one intro line and one button that starts FeedBackActivity from the hosting
 * activity, so the form opens as its own screen above the drawer screen.
 */
package com.arcsoft.closeli.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.closeli.FeedBackActivity;
import com.closeli.cotcloud.aws.R;

/** The feedback page: opens the feedback form. */
public class FeedbackFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "feedback";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_feedback;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, getString(R.string.feedback_intro));
        addButton(content, R.string.feedback_write, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read at click time, when the page is attached and showing its
                // button.
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
            }
        });
    }
}
