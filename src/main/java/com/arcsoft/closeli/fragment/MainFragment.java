package com.arcsoft.closeli.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseFragmentActivity;
import com.closeli.cotcloud.aws.R;

/**
 * A page of the drawer screen, shown in its content area in place of the camera list. Each page
 * has the menu key of its drawer entry (getFragmentId, also the tag it is added under) and a
 * title for the top bar. Back on a page returns to the camera list. The base view is a titled
 * column that onBuildPage fills.
 */
public abstract class MainFragment extends Fragment {
    private boolean active = false;

    /** The menu key of the page's drawer entry, for example "about". */
    public abstract String getFragmentId();

    /** The top bar title: a string resource id, or the text itself. */
    public abstract Object getTitleValue();

    /** Fills the page's column with its rows; by default the page's title. */
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        Object title = getTitleValue();
        addText(content, title instanceof Integer ? getString((Integer) title) : String.valueOf(title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        onBuildPage(inflater, (LinearLayout) view.findViewById(R.id.page_ll_content));
        return view;
    }

    /** Shows this page in the activity's content area. */
    public void show(BaseFragmentActivity activity) {
        active = true;
        activity.switchFragment(this);
    }

    /**
     * Marks the page as shown or left. Leaving with active true (the camera list chosen while
     * this page shows) takes the activity back to its default page.
     */
    public void setActive(Activity activity, boolean active) {
        this.active = active;
        if (active && activity instanceof BaseFragmentActivity && isAdded()) {
            this.active = false;
            ((BaseFragmentActivity) activity).restoreDefaultFragment(this);
        }
    }

    public boolean isActive() {
        return active;
    }

    /** Back leaves the page for the camera list; other keys are not used. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getActivity() instanceof BaseFragmentActivity) {
            active = false;
            ((BaseFragmentActivity) getActivity()).restoreDefaultFragment(this);
            return true;
        }
        return false;
    }

    /** Adds a line of text to the page. */
    protected TextView addText(LinearLayout content, CharSequence text) {
        TextView view = (TextView) LayoutInflater.from(content.getContext()).inflate(R.layout.fragment_page_text, content, false);
        view.setText(text);
        content.addView(view);
        return view;
    }

    /** Adds a button to the page. */
    protected Button addButton(LinearLayout content, int textId, View.OnClickListener listener) {
        Button button = (Button) LayoutInflater.from(content.getContext()).inflate(R.layout.fragment_page_button, content, false);
        button.setText(textId);
        button.setOnClickListener(listener);
        content.addView(button);
        return button;
    }
}
