package com.arcsoft.ipcameratablet.record;

import android.app.Activity;

import com.arcsoft.closeli.ui.CalendarPopup;
import com.arcsoft.closeli.ui.DvrCallback;
import com.arcsoft.closeli.ui.RecordedVideosPage;

/**
 * A tab of the tablet favorites screen: the recordings page of the phone screens, which also
 * follows the purchase type the screen found (setType: 3 a paid plan, 1 none, 0 asked to
 * subscribe, -1 not known yet). Without a plan the page offers one; tapping the offer asks the
 * screen to load the purchase state and the plans again (DvrCallback.onReload).
 */
public class RecordPage extends RecordedVideosPage {
    private final DvrCallback callback;

    public RecordPage(Activity activity, int type, CalendarPopup calendarPopup, DvrCallback dvrCallback) {
        super(activity, type, calendarPopup, dvrCallback);
        this.callback = dvrCallback;
    }

    /** Applies the purchase type: the plan offer shows while there is no paid plan (0 or 1). */
    public void setType(int purchaseType) {
        setDvrServiceId(purchaseType == 0 || purchaseType == 1 ? 0 : -1);
    }

    @Override
    public void openDvrPlan() {
        if (callback != null) {
            callback.onReload();
        }
    }
}
