package com.arcsoft.closeli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.arcsoft.closeli.MainPhonePage;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The drawer screen's default page: the camera list (MainPhonePage) in the main layout. The
 * activity passes its own lifecycle on through the onActivity... methods, so the page runs while
 * the activity does, whichever drawer page is in front.
 */
public class CameraListFragment extends MainFragment {
    private MainPhonePage page;

    @Override
    public String getFragmentId() {
        return "mycameras";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_my_cameras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (page == null) {
            int startResult = getActivity().getIntent().getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
            page = new MainPhonePage(getActivity(), getView().findViewById(R.id.main_container), startResult);
            page.init();
        }
    }

    public MainPhonePage getPage() {
        return page;
    }

    public void onActivityStart() {
        if (page != null) {
            page.onStart();
        }
    }

    public void onActivityResume() {
        if (page != null) {
            page.onResume();
        }
    }

    public void onActivityPause() {
        if (page != null) {
            page.onPause();
        }
    }

    public void onActivityStop() {
        if (page != null) {
            page.onStop();
        }
    }

    public void onActivityDestroy() {
        if (page != null) {
            page.release();
        }
    }

    public void onNewIntent(Intent intent) {
        if (page != null) {
            page.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With false, the next return to the list (from a screen opened from here) keeps the list as
     * it is instead of redrawing every row.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (page != null) {
            page.setGoingToBackground(enabled);
        }
    }

    /** The list position shown at the top, or -1 while the list is not up. */
    public int getSelectedPosition() {
        View view = getView();
        if (page == null || view == null) {
            return -1;
        }
        ListView listView = (ListView) view.findViewById(R.id.main_dslv_camera_list);
        return listView == null ? -1 : listView.getFirstVisiblePosition();
    }

    public int getCameraCount() {
        return page == null ? 0 : page.getCameraCount();
    }

    /** Shows only the cameras of this group ("" for all cameras) and keeps the choice. */
    public void setGroupId(String groupId) {
        String id = groupId == null ? "" : groupId;
        if (getActivity() != null) {
            PreferenceStore.getInstance(getActivity().getApplicationContext(), "GeneralInfo").putString("GroupId", id).commit();
        }
        if (page != null) {
            page.filterCameraList(id);
        }
    }

    /** Back on the list goes to the page, which asks before leaving the app. */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return page != null && page.onKeyDown(keyCode, event);
    }
}
