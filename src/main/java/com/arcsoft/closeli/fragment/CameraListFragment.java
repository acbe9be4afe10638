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
import com.arcsoft.ipcameratablet.DrawerMainActivity;
import com.arcsoft.ipcameratablet.MainTabletPage;
import com.closeli.cotcloud.aws.R;

/**
 * The drawer screen's default page: the camera list (MainPhonePage) in the main layout, or on the
 * tablet drawer (ipcameratablet.DrawerMainActivity) the camera grid (MainTabletPage) in tbmain. The
 * activity passes its own lifecycle on through the onActivity... methods, so the page runs while
 * the activity does, whichever drawer page is in front.
 */
public class CameraListFragment extends MainFragment {
    private MainPhonePage page;
    private MainTabletPage gridPage;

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
        return inflater.inflate(getActivity() instanceof DrawerMainActivity ? R.layout.tbmain : R.layout.main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (page == null && gridPage == null) {
            int startResult = getActivity().getIntent().getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
            if (getActivity() instanceof DrawerMainActivity) {
                gridPage = new MainTabletPage(getActivity(), getView().findViewById(R.id.main_container), startResult);
                gridPage.init();
                return;
            }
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
        } else if (gridPage != null) {
            gridPage.onStart();
        }
    }

    public void onActivityResume() {
        if (page != null) {
            page.onResume();
        } else if (gridPage != null) {
            gridPage.onResume();
        }
    }

    public void onActivityPause() {
        if (page != null) {
            page.onPause();
        } else if (gridPage != null) {
            gridPage.onPause();
        }
    }

    public void onActivityStop() {
        if (page != null) {
            page.onStop();
        } else if (gridPage != null) {
            gridPage.onStop();
        }
    }

    public void onActivityDestroy() {
        if (page != null) {
            page.release();
        } else if (gridPage != null) {
            gridPage.release();
        }
    }

    public void onNewIntent(Intent intent) {
        if (page != null) {
            page.onNewIntent(intent);
        } else if (gridPage != null) {
            gridPage.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        } else if (gridPage != null) {
            gridPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With false, the next return to the list (from a screen opened from here) keeps the list as
     * it is instead of redrawing every row.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (page != null) {
            page.setGoingToBackground(enabled);
        } else if (gridPage != null) {
            gridPage.setRefreshOnResume(enabled);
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
        return page != null ? page.getCameraCount() : gridPage != null ? gridPage.getCameraCount() : 0;
    }

    /** Shows only the cameras of this group ("" for all cameras) and keeps the choice. */
    public void setGroupId(String groupId) {
        String id = groupId == null ? "" : groupId;
        if (getActivity() != null) {
            PreferenceStore.getInstance(getActivity().getApplicationContext(), "GeneralInfo").putString("GroupId", id).commit();
        }
        if (page != null) {
            page.filterCameraList(id);
        } else if (gridPage != null) {
            gridPage.filterCameras(id);
        }
    }

    /** Back on the list goes to the page, which asks before leaving the app. */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return page != null ? page.onKeyDown(keyCode, event) : gridPage != null && gridPage.onKeyDown(keyCode, event);
    }
}
