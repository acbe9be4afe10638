/*
 * Copies FaceManager's faces once in onCreate and shows their names in a multi-choice list, where
 * row i stands for faces[i]. The title and the first ticks depend on recognitionType: 1 ticks
 * faces in the camera's alert list, and any other value ticks faces not recorded on this camera.
 * Save gathers the ticked rows and writes them through FaceManager on a background task.
 * finishWith then closes the dialog and passes the outcome to the listener, if one was given.
 */
package com.arcsoft.closeli.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.data.FaceInfo;
import com.arcsoft.closeli.face.FaceManager;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * The account's known faces as a ticked list for one camera. By default a ticked face is one this
 * camera does not record; with FaceRecognitionType 1 a ticked face is one that sends alerts. Save
 * stores the choice through FaceManager and tells the listener whether it was saved; back tells it
 * nothing changed.
 */
public class FaceRecognitionFragment extends SettingDialog {
	private FaceSettingListener faceListener;
	private String srcId;
	private int recognitionType;
	private ArrayList<FaceInfo> faces = new ArrayList<FaceInfo>();
	private ListView faceList;

	/**
	 * This form leaves faceListener null, so finishWith then only closes the dialog.
	 */
	public FaceRecognitionFragment() {
		super();
	}

	public FaceRecognitionFragment(FaceSettingListener faceListener, FragmentActivity activity) {
		super(null, activity);
		this.faceListener = faceListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			srcId = args.getString("com.closeli.cotcloud.aws.src");
			recognitionType = args.getInt("com.closeli.cotcloud.aws.FaceRecognitionType", 0);
		}
		// This copy fixes the order that ties list rows to faces for the life of the fragment.
		faces.addAll(FaceManager.getInstance().getFaces());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.camera_setting_face_recognition, container, false);
		((TextView) root.findViewById(R.id.face_recognition_tv_title)).setText(recognitionType == 1
				? R.string.setting_face_send_all_face : R.string.setting_face_not_record_person);

		String[] names = new String[faces.size()];
		for (int i = 0; i < faces.size(); i++) {
			names[i] = faces.get(i).getName();
		}
		faceList = (ListView) root.findViewById(R.id.face_recognition_lv_faces);
		faceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		faceList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.setting_option_multiple_item, names));
		faceList.setEmptyView(root.findViewById(R.id.face_recognition_tv_empty));

		// The alert list is fetched only for type 1, where each face's tick comes from whether the
		// list contains it.
		ArrayList<FaceInfo> alertFaces = recognitionType == 1 ? FaceManager.getInstance().getAlertFaces(srcId) : null;
		for (int i = 0; i < faces.size(); i++) {
			FaceInfo face = faces.get(i);
			boolean ticked = recognitionType == 1 ? alertFaces.contains(face) : !face.isRecordedOn(srcId);
			faceList.setItemChecked(i, ticked);
		}

		root.findViewById(R.id.face_recognition_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		return root;
	}

	final void save() {
		// Only the ticked faces are passed on. For type 1 they become the camera's alert faces;
		// otherwise they become the faces not recorded on srcId.
		final ArrayList<FaceInfo> ticked = new ArrayList<FaceInfo>();
		for (int i = 0; i < faces.size(); i++) {
			if (faceList.isItemChecked(i)) {
				ticked.add(faces.get(i));
			}
		}
		// The progress shown here is hidden in onPostExecute before the listener hears the
		// outcome.
		showProgress();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				if (recognitionType == 1) {
					return FaceManager.getInstance().saveAlertFaces(srcId, ticked);
				}
				return FaceManager.getInstance().saveNotRecordedFaces(srcId, ticked);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hideProgress();
				// The flag returned by the FaceManager save call goes straight to the listener.
				finishWith(result.booleanValue());
			}
		}.execute();
	}

	final void finishWith(boolean result) {
		dismissDialog();
		if (faceListener != null) {
			faceListener.onFaceSetting(result);
		}
	}

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the dialog and reports true without calling save.
			finishWith(true);
			return true;
		}
		return super.handleKeyEvent(keyCode, event);
	}
}
