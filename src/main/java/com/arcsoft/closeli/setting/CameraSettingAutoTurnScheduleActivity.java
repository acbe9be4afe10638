/*
 * Shows one camera's schedules of a single kind, taken from the launching intent, and sends every
 * change to the camera as a whole replacement list. Tapping a row or the footer add button opens
 * CameraSettingAddAndEditScheduleActivity. Its result, or a delete of rows picked after a long
 * press starts selection mode, becomes a new list that is handed to sendSchedules. sendSchedules
 * either waits behind a progress dialog for the camera's reply, or applies the list at once
 * through saveSchedules and restores the earlier snapshot if the reply reports failure. The
 * current list is also kept as text in the "GeneralInfo" preferences under a key built from the
 * camera's source id. Leaving the screen returns that list to the caller with an action that names
 * the schedule kind.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class CameraSettingAutoTurnScheduleActivity extends BaseActivity
{
    /**
     * Camera whose schedules are shown. Its getSrcId() goes with every request, prefixes the
     * preference key and is compared against the camera id in each reply.
     */
    CameraInfo cameraInfo = null;
    /**
     * After onCreate this list is changed in place with clear and addAll rather than reassigned,
     * so the same object is passed to the editor, returned in the result intent and snapshotted
     * for rollback.
     */
    ArrayList<ScheduleInfo> scheduleList;
    /**
     * Shallow copy of scheduleList, taken by saveSchedules just before it applies a new list. The
     * apply-first failure path hands it back to saveSchedules to restore the earlier entries. It
     * stays null until saveSchedules first runs with a non-null list.
     */
    ArrayList<ScheduleInfo> previousSchedules;
    /**
     * The initial value is overwritten in onCreate by the intent extra, which may leave it null.
     * Every comparison puts the constant first, so a null value matches no kind instead of
     * throwing.
     */
    String scheduleType = "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff";

    /**
     * Built with this activity when the field is initialised, and refreshed with
     * notifyDataSetChanged after the list or its selection flags change.
     */
    ScheduleAdapter adapter = new ScheduleAdapter(this);
    /**
     * Row index of the schedule being edited, or -1 when the add button was used. onActivityResult
     * uses it to choose between replacing, removing and appending.
     */
    int selectedPosition = -1;
    /**
     * Number of rows flagged as selected in selection mode, shown in the selection bar and in the
     * delete confirmation. It is reset to 0 when a send is applied or answered, when back leaves
     * selection mode, and by unselect-all.
     */
    int selectedCount = 0;
    /**
     * True while the selection bar replaces the top bar. It switches row taps from opening the
     * editor to toggling selection.
     */
    boolean selectionMode = false;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so a later
     * showProgress builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private boolean loading = false;
    View topBar;
    /**
     * Shown in place of topBar while selectionMode is true. Every switch of mode toggles it
     * together with topBar and addButtonLayout.
     */
    View selectionBar;
    TextView selectionCountText;
    View addButtonLayout;

    private DateFormat timeFormat;
    private ImageView selectedIcon;
    /**
     * Rebuilt on each showSelectDialog call. Both option handlers dismiss it.
     */
    AlertDialog selectDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Devices that AppUtils.isPhone does not accept as phones get sensor landscape; phones are
        // locked to portrait.
        if ( !AppUtils.isPhone(this) )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.camera_setting_auto_turn_schedule_on_off_list);

        // Later handlers call cameraInfo.getSrcId() without a check, so a camera has to be found
        // here. For HemuPro, findCamera is tried when getCamera returns nothing.
        cameraInfo = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
        if (cameraInfo==null&&AppConfig.productType ==ProductType.HemuPro)
        {
            cameraInfo = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
        }
        // The list extra must be present, because initViews calls updateTitle, which reads its
        // size straight away.
        scheduleList = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
        scheduleType = getIntent().getStringExtra("com.closeli.cotcloud.aws.ScheduleType");
        timeFormat = AppUtils.getTimeFormat(this);
        initViews();
    }

    private void initViews()
    {
        topBar = findViewById(R.id.schedule_auto_turn_rl_top_bar);
        ((TextView) findViewById(R.id.schedule_auto_turn_tv_back_logo)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back logo returns the list the same way the back key does, by setting the
                // result before finish().
                CameraSettingAutoTurnScheduleActivity.this.setResultIntent();
                finish();
            }
        });

        selectionBar = findViewById(R.id.schedule_auto_turn_rl_delete_state_top_bar);
        selectionCountText = (TextView) findViewById(R.id.schedule_auto_turn_tv_back_delete_state_logo);
        selectedIcon=(ImageView) findViewById(R.id.schedule_auto_turn_iv_selected);
        // Tapping the selection count opens the select-all / unselect-all popup anchored under the
        // top edge.
        selectionCountText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSelectDialog();
            }
        });
        updateTitle(scheduleList);

        findViewById(R.id.schedule_auto_turn_delete_state_rl_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The confirmation shows the current selectedCount. Nothing is sent until the
                // positive button is pressed.
                AlertDialog alertDialog = DialogBuilder.newBuilder(CameraSettingAutoTurnScheduleActivity.this).create();

                alertDialog.setTitle(getString(R.string.delete));
                alertDialog.setMessage(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_confirm), "" + selectedCount));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.delete), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // ArrayList.clone is shallow, so newList holds the same ScheduleInfo
                        // objects, and the selection flags are read from them directly.
                        ArrayList<ScheduleInfo> newList = (ArrayList<ScheduleInfo>) scheduleList.clone();
                        for (int i = 0; i < scheduleList.size(); i++)
                        {
                            // Walking from the end means each removal only shifts entries already
                            // checked. For example, with flags [true, false, true], index 2 and
                            // then index 0 are removed, which leaves the middle entry.
                            for (int j = newList.size() - 1; j >= 0; j--)
                            {
                                if (newList.get(j).isSelected())
                                {
                                    newList.remove(j);
                                }
                            }
                        }
                        // The reduced list goes out whole. In apply-first mode, saveSchedules has
                        // already replaced scheduleList with it before the bars are reset below.
                        sendSchedules(newList);
                        topBar.setVisibility(View.VISIBLE);
                        selectionBar.setVisibility(View.GONE);
                        addButtonLayout.setVisibility(View.VISIBLE);
                        selectionMode = false;
                        // In confirm-before-apply mode, scheduleList still holds the old entries
                        // until the reply arrives, so their flags are cleared here. In the other
                        // mode saveSchedules has already cleared them.
                        for (int i = 0; i < scheduleList.size(); i++)
                        {
                            scheduleList.get(i).setSelected(false);
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        ListView listView = (ListView) findViewById(R.id.schedule_auto_turn_lv_schedule_list);

        // The add button is a list footer, so it scrolls with the rows. It is hidden while
        // selection mode is on.
        View addButton = LayoutInflater.from(this).inflate(R.layout.camera_setting_auto_turn_schedule_btn_add, null);
        listView.addFooterView(addButton);
        listView.setOverScrollMode(listView.OVER_SCROLL_NEVER);

        addButtonLayout = (LinearLayout) addButton.findViewById(R.id.ll_add_time_schedule);
        addButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -1 tells onActivityResult that the result is a new schedule to append.
                selectedPosition = -1;
                Intent it = new Intent(CameraSettingAutoTurnScheduleActivity.this, CameraSettingAddAndEditScheduleActivity.class);
                // The editor gets the camera id, the whole current list and the schedule kind.
                it.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
                it.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
                it.putExtra("com.closeli.cotcloud.aws.ScheduleType", scheduleType);
                startActivityForResult(it, 0);
            }
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (selectionMode)
                {
                    // Toggles the tapped row's flag, keeps selectedCount in step and swaps the row
                    // between its cover and normal layouts. The adapter is then notified.
                    if (!scheduleList.get(position).isSelected())
                    {
                        selectedCount++;
                        selectionCountText.setText(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_title), "" + selectedCount));
                        scheduleList.get(position).setSelected(true);
                        view.findViewById(R.id.auto_turn_schedule_item_rl_cover).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.auto_turn_schedule_item_rl_normal).setVisibility(View.GONE);
                    }
                    else
                    {
                        selectedCount--;
                        selectionCountText.setText(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_title), "" + selectedCount));
                        scheduleList.get(position).setSelected(false);
                        view.findViewById(R.id.auto_turn_schedule_item_rl_cover).setVisibility(View.GONE);
                        view.findViewById(R.id.auto_turn_schedule_item_rl_normal).setVisibility(View.VISIBLE);
                        // Deselecting the last row by tapping leaves selection mode. Unselect-all
                        // in the popup does not, because it skips this check.
                        if (selectedCount == 0)
                        {
                            topBar.setVisibility(View.VISIBLE);
                            selectionBar.setVisibility(View.GONE);
                            addButtonLayout.setVisibility(View.VISIBLE);
                            selectionMode = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // Remembered so that the editor's result can replace or remove this exact row.
                    selectedPosition = position;
                    Intent it = new Intent(CameraSettingAutoTurnScheduleActivity.this, CameraSettingAddAndEditScheduleActivity.class);
                    it.putExtra("com.closeli.cotcloud.aws.ScheduleInfo", (android.os.Parcelable) scheduleList.get(position));
                    it.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
                    it.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
                    it.putExtra("com.closeli.cotcloud.aws.ScheduleType", scheduleType);
                    // Passed 1-based: tapping the first row (position 0) sends 1, and the third
                    // row sends 3.
                    it.putExtra("com.closeli.cotcloud.aws.SchedulePosition", selectedPosition + 1);
                    startActivityForResult(it, 0);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean consumed = false;
                // A long press only starts selection mode. selectedCount is 0 here, so it becomes
                // 1 for the pressed row. True marks the press as handled; once selection mode is
                // on, false is returned and taps do the toggling.
                if (!selectionMode)
                {
                    topBar.setVisibility(View.GONE);
                    selectionBar.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.GONE);
                    selectedCount++;
                    selectionMode = true;
                    selectionCountText.setText(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_title), "" + selectedCount));
                    scheduleList.get(position).setSelected(true);
                    adapter.notifyDataSetChanged();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Sets the header and the tip line from the schedule kind and from whether the list is empty
     * or has at least one enabled entry. Only the alerts and camera on/off kinds are handled; for
     * other kinds both texts stay as they are. The parameter shadows the field, so callers can
     * show a list that is still pending.
     */
    final void updateTitle(ArrayList<ScheduleInfo> scheduleList)
    {
        TextView mTvTitle = (TextView) findViewById(R.id.schedule_auto_turn_tv_tips);
        TextView mTvTopTitle = (TextView) findViewById(R.id.schedule_auto_turn_tv_back_logo);

        boolean enabled = false;
        // Stops at the first enabled entry. A non-empty list with no enabled entry gets the
        // items-disabled tip.
        for (int i = 0; i < scheduleList.size(); i++)
        {
            if (scheduleList.get(i).isEnabled())
            {
                enabled = true;
                break;
            }
        }

        if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(scheduleType))
        {
            mTvTopTitle.setText(getString(R.string.notification_stop_schedule_title));
            if (scheduleList.size() > 0)
            {
                if (enabled)
                {
                    mTvTitle.setText(getString(R.string.setting_schedule_alerts_on_off_list_title_has_items));
                }
                else
                {
                    mTvTitle.setText(getString(R.string.setting_schedule_auto_turn_on_off_list_title_items_disabled));
                }
            }
            else
            {
                mTvTitle.setText(getString(R.string.setting_schedule_alerts_on_off_list_title_without_items));
            }
        }
        else if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(scheduleType))
        {
            mTvTopTitle.setText(getString(R.string.setting_schedule_auto_turn_on_off_schedule));
            if (scheduleList.size() > 0)
            {
                if (enabled)
                {
                    mTvTitle.setText(getString(R.string.setting_schedule_auto_turn_on_off_list_title_has_items));
                }
                else
                {
                    mTvTitle.setText(getString(R.string.setting_schedule_auto_turn_on_off_list_title_items_disabled));
                }
            }
            else
            {
                mTvTitle.setText(getString(R.string.setting_schedule_auto_turn_on_off_list_title_without_items));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result has to be set before super.onBackPressed() closes the screen, so the caller
        // receives the current list.
        setResultIntent();

        super.onBackPressed();
    }

    /**
     * Builds the reply for the launching screen: an action naming the kind, plus the current
     * scheduleList. An unrecognised or null kind leaves the action as an empty string, and the
     * list is still attached.
     */
    final void setResultIntent()
    {
        Intent it = new Intent();
        String action = "";
        if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(scheduleType))
        {
            action = "com.closeli.cotcloud.aws.ResultActionCameraOnSchedule";
        }
        else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(scheduleType))
        {
            action = "com.closeli.cotcloud.aws.ResultActionAlertsSchedule";
        }
        else if ("com.closeli.cotcloud.aws.ScheduleMute".equalsIgnoreCase(scheduleType))
        {
            action = "com.closeli.cotcloud.aws.ResultActionMuteSchedule";
        }
        else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(scheduleType))
        {
            action = "com.closeli.cotcloud.aws.ResultActionCloudRecording";
        }

        it.setAction(action);
        it.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
        this.setResult(RESULT_OK, it);
    }

    // Command sub-type sent to the camera for each schedule kind
    private int getScheduleTypeCode()
    {
        // The value is used as the request sub-type and matched against the reply's sub-type or
        // query type. Kinds not listed give -1.
        return "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(scheduleType) ? 26 :
            ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(scheduleType) ? 35 :
                ("com.closeli.cotcloud.aws.ScheduleMute".equalsIgnoreCase(scheduleType) ? 55 :
                    ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(scheduleType) ? 65 :
                        -1)));
    }

    /**
     * Applies a list locally. It snapshots the current list into previousSchedules, copies the new
     * entries into scheduleList in place and writes the preference string. It then clears every
     * selection flag, resets selectedCount and refreshes the title and rows. A null argument does
     * nothing.
     */
    final void saveSchedules(ArrayList<ScheduleInfo> schedules)
    {
        if (schedules != null)
        {
            // The snapshot is shallow, so it shares ScheduleInfo objects with the other lists.
            // When this method is itself used to roll back, the snapshot it takes is the list that
            // failed, so only one step can be undone.
            previousSchedules = (ArrayList<ScheduleInfo>) scheduleList.clone();
            scheduleList.clear();
            scheduleList.addAll(schedules);
            PreferenceStore pref = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            if (scheduleList.size() > 0)
            {
                // ArrayList.toString joins each entry's toString inside brackets. An empty list is
                // stored as an empty string rather than as "[]".
                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", scheduleList.toString()).commit();
            }
            else
            {
                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "").commit();
            }
            for (int i = 0; i < scheduleList.size(); i++)
            {
                scheduleList.get(i).setSelected(false);
            }
            updateTitle(scheduleList);
            selectedCount = 0;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the full replacement list to the camera, pairing command 1793 with the sub-type from
     * getScheduleTypeCode. A reply is acted on only when the camera id, the command and that
     * sub-type all match, so replies for other cameras or kinds are ignored.
     */
    final void sendSchedules(final ArrayList<ScheduleInfo> list)
    {
        // Either wait for the camera to confirm, or apply locally first and roll back on failure
        if (AppConfig.confirmBeforeApply)
        {
            showProgress();
        }
        else
        {
            saveSchedules(list);
        }

        // Captured as final so the callbacks can compare each reply against the sub-type of this
        // request.
        final int requestId = getScheduleTypeCode();

        // AppConfig.usePurchaseChannel picks the transport. Both callbacks follow the same success
        // and rollback steps and differ in when a toast is shown.
        if (AppConfig.usePurchaseChannel)
        {
            PurchaseManager.send(cameraInfo.getSrcId(), requestId, list, new PurchaseCallback()
            {
                @Override
                public void onResult(String camId, int cmd, int queryType, Object data, int resultCode)
                {
                    // Replies that arrive once the screen is finishing, or once isClosed() reports
                    // true, are dropped before any view or list is touched.
                    if (isFinishing() || isClosed())
                    {
                        return;
                    }

                    if (cameraInfo.getSrcId().equalsIgnoreCase(camId) && cmd == 1793 && queryType == requestId)
                    {
                        dismissProgress();
                        if (resultCode == 0)
                        {
                            // In apply-first mode scheduleList already holds these entries, so
                            // only confirm mode copies them in here.
                            if (AppConfig.confirmBeforeApply)
                            {
                                scheduleList.clear();
                                scheduleList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }

                            // The preference string is rewritten in both modes, so that it matches
                            // the list the camera accepted.
                            PreferenceStore pref = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            if (scheduleList.size() > 0)
                            {
                                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", scheduleList.toString()).commit();
                            }
                            else
                            {
                                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "").commit();
                            }
                        }
                        else
                        {
                            // Confirm mode only reports the failure, because nothing was applied.
                            // Apply-first mode restores previousSchedules through saveSchedules
                            // without a toast.
                            if (AppConfig.confirmBeforeApply)
                            {
                                AppUtils.showToast(CameraSettingAutoTurnScheduleActivity.this, R.string.setting_failed);
                            }
                            else
                            {
                                saveSchedules(previousSchedules);
                            }

                            for (int i = 0; i < scheduleList.size(); i++)
                            {
                                scheduleList.get(i).setSelected(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        updateTitle(scheduleList);
                        // Reset here as well as in saveSchedules, so confirm mode also ends with
                        // no counted selection.
                        selectedCount = 0;
                    }
                }
            });
        }
        else
        {
            // The XMPP path wraps the list in an XmppMessage2 carrying the same command and
            // sub-type.
            XmppClient.send(cameraInfo.getSrcId(), new XmppMessage2(1793, requestId, list), new XmppCallback()
            {
                @Override
                public void onResponse(String camId, XmppMessage request, XmppResponse response)
                {
                    if (cameraInfo.getSrcId().equalsIgnoreCase(camId) && response.getCommand() == 1793 && response.getSubType() == requestId)
                    {
                        dismissProgress();
                        if (response.getResultCode() == 0)
                        {
                            // Copied in both modes. In apply-first mode this writes back the same
                            // entries that saveSchedules already placed.
                            scheduleList.clear();
                            scheduleList.addAll(list);

                            PreferenceStore pref = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            if (scheduleList.size() > 0)
                            {
                                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", scheduleList.toString()).commit();
                            }
                            else
                            {
                                pref.putString(cameraInfo.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "").commit();
                            }
                        }
                        else
                        {
                            // On failure, apply-first mode restores the snapshot that
                            // saveSchedules took. The selection flags are cleared and a toast is
                            // shown.
                            if (!AppConfig.confirmBeforeApply)
                            {
                                saveSchedules(previousSchedules);
                            }
                            for (int i = 0; i < scheduleList.size(); i++)
                            {
                                scheduleList.get(i).setSelected(false);
                            }
                            AppUtils.showToast(CameraSettingAutoTurnScheduleActivity.this, R.string.setting_failed);
                        }

                        updateTitle(scheduleList);
                        selectedCount = 0;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void showProgress()
    {
        if (progressDialog == null)
        {
            // The dialog is created as cancelable, and setCancelable(false) then overrides that,
            // so the back key cannot close it while a reply is awaited.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        }
        else
        {
            progressDialog.show();
        }
    }

    final void dismissProgress()
    {
        // If dismiss() throws, the exception is only printed and the field keeps the old dialog.
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only editor results (request code 0) with RESULT_OK are handled. Each branch builds a
        // new full list and passes it to sendSchedules.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            String action = data.getAction();
            // A remove action deletes the row at selectedPosition. With -1 (the editor was opened
            // from the add button) or an out-of-range index, nothing is sent.
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.closeli.cotcloud.aws.ResultActionScheduleRemove"))
            {
                if (selectedPosition >= 0 && selectedPosition < scheduleList.size())
                {
                    ArrayList<ScheduleInfo> newList = (ArrayList<ScheduleInfo>) scheduleList.clone();
                    newList.remove(selectedPosition);
                    sendSchedules(newList);
                }
            }
            else
            {
                // Otherwise the editor returns either one ScheduleInfo or a whole list. A single
                // entry takes precedence when both are present.
                ScheduleInfo scheduleInfo = data.getParcelableExtra("com.closeli.cotcloud.aws.ScheduleInfo");
                ArrayList<ScheduleInfo> schedules = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");

                if (scheduleInfo != null)
                {
                    ArrayList<ScheduleInfo> newList = (ArrayList<ScheduleInfo>) scheduleList.clone();
                    // Worked case: selectedPosition 1 in a list of three replaces the middle
                    // entry, while -1 appends the new schedule after the last one.
                    if (selectedPosition >= 0 && selectedPosition < scheduleList.size())
                    {
                        newList.remove(selectedPosition);
                        newList.add(selectedPosition, scheduleInfo);
                    }
                    else
                    {
                        newList.add(scheduleInfo);
                    }
                    sendSchedules(newList);
                    // The title follows the new list at once, even while confirm mode is still
                    // waiting for the camera.
                    updateTitle(newList);
                }
                else if (schedules != null)
                {
                    sendSchedules(schedules);
                    updateTitle(schedules);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        // Only the first back event (repeat count 0) is considered. Repeats from a held key go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // In selection mode, back clears every flag, restores the normal bars and consumes the
            // key. The screen stays open and no result is set.
            if (selectionMode)
            {
                for (int i = 0; i < scheduleList.size(); i++)
                {
                    scheduleList.get(i).setSelected(false);
                }
                topBar.setVisibility(View.VISIBLE);
                selectionBar.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);
                selectionMode = false;
                selectedCount = 0;
                adapter.notifyDataSetChanged();
                consumed = true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Shows a popup with select-all and unselect-all options for the rows in selection mode.
     */
    public void showSelectDialog()
    {
        // The AlertDialog.Builder constructor that takes a theme exists only from Honeycomb on, so
        // older systems get the default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            selectDialog = new AlertDialog.Builder(this).create();
        }
        else
        {
            selectDialog = new AlertDialog.Builder(this,R.style.PopupDialog).create();
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.camera_setting_select_unselect_dialog, null);

        // The custom view is set after show(), because an AlertDialog installs its own content
        // when first shown and would replace a view set earlier.
        selectDialog.show();
        selectDialog.setContentView(view);
        selectDialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = new DisplayMetrics();
        selectDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = selectDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        // 48 dp is converted to pixels with rounding. For example, density 2.0 gives 96.5, which
        // is cast to 96. With top-left gravity, the popup sits that many pixels below the window's
        // top edge.
        layoutParams.y = (int) ( dm.density*48+0.5f);
        selectDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        selectDialog.getWindow().setAttributes(layoutParams);

        view.findViewById(R.id.camera_setting_select_unselect_dialog_tv_select).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        for (int i = 0; i < scheduleList.size(); i++)
                        {
                            scheduleList.get(i).setSelected(true);
                        }
                        // Every row is now selected, so the count equals the list size; for
                        // example, 4 schedules show a count of 4.
                        selectedCount = scheduleList.size();
                        selectionCountText.setText(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_title), "" + selectedCount));
                        adapter.notifyDataSetChanged();
                        selectDialog.dismiss();
                    }
                });
        view.findViewById(R.id.camera_setting_select_unselect_dialog_tv_unselect).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        for (int i = 0; i < scheduleList.size(); i++)
                        {
                            scheduleList.get(i).setSelected(false);
                        }
                        // The count drops to 0 but selection mode stays on until back is pressed
                        // or a delete is confirmed.
                        selectedCount=0;
                        selectionCountText.setText(String.format(getString(R.string.setting_schedule_auto_turn_on_off_add_delete_title), "" + selectedCount));
                        adapter.notifyDataSetChanged();
                        selectDialog.dismiss();

                    }
                });
    }

    /**
     * Builds the same delete confirmation as the inline handler in initViews, for a given
     * activity, with its buttons wired to the two nested listeners below. It reads selectedCount
     * and the list through that activity reference.
     */
    static class DeleteClickListener implements View.OnClickListener
    {
        final CameraSettingAutoTurnScheduleActivity activity;

        DeleteClickListener(CameraSettingAutoTurnScheduleActivity settingautoturnschedulelistactivity)
        {
            activity = settingautoturnschedulelistactivity;
        }

        public void onClick(View v)
        {
            AlertDialog alertDialog = DialogBuilder.newBuilder(activity).create();

            alertDialog.setTitle(activity.getString(R.string.delete));
            // The count is turned into text with a StringBuilder before formatting. It is the
            // activity's selectedCount at the moment the button is pressed.
            alertDialog.setMessage(String.format(activity.getString(R.string.setting_schedule_auto_turn_on_off_add_delete_confirm), new StringBuilder("")
                    .append(activity.selectedCount)
                    .toString()));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.delete), new DeleteConfirmedListener(this));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DeleteCancelListener(this));
            alertDialog.show();
        }

        /**
         * Delete on the confirmation: the list without the selected schedules is sent whole, and the
         * screen leaves selection mode.
         */
        static class DeleteConfirmedListener implements DialogInterface.OnClickListener
        {
            final DeleteClickListener listener;

            DeleteConfirmedListener(DeleteClickListener listener)
            {
                this.listener = listener;
            }

            @SuppressWarnings("unchecked")
            public void onClick(DialogInterface dialog, int which)
            {
                CameraSettingAutoTurnScheduleActivity activity = listener.activity;
                dialog.dismiss();
                ArrayList<ScheduleInfo> newList = (ArrayList<ScheduleInfo>) activity.scheduleList.clone();
                // A single backward pass removes every flagged entry, because each removal leaves
                // the indices below j unchanged.
                for (int j = newList.size() - 1; j >= 0; j--)
                {
                    if (newList.get(j).isSelected())
                    {
                        newList.remove(j);
                    }
                }
                activity.sendSchedules(newList);
                activity.topBar.setVisibility(View.VISIBLE);
                activity.selectionBar.setVisibility(View.GONE);
                activity.addButtonLayout.setVisibility(View.VISIBLE);
                activity.selectionMode = false;
                // Flags on the original entries are cleared after the send, so they are also reset
                // when confirm mode has not yet replaced scheduleList.
                for (int i = 0; i < activity.scheduleList.size(); i++)
                {
                    activity.scheduleList.get(i).setSelected(false);
                }
            }
        }

        /**
         * Cancel on the confirmation: nothing is deleted and the selection stays.
         */
        static class DeleteCancelListener implements DialogInterface.OnClickListener
        {
            final DeleteClickListener listener;

            DeleteCancelListener(DeleteClickListener listener)
            {
                this.listener = listener;
            }

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }
    }
}
