/*
 * Lists the persons PersonInfoManager returns for this activity, one text row each, giving the
 * person's name and whether a model is stored. An empty list gives a single placeholder row
 * instead.
 */
package com.arcsoft.closeli.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.arcsoft.closeli.PersonInfo;
import com.arcsoft.closeli.PersonInfoManager;
import com.closeli.cotcloud.aws.R;

import java.util.List;

/** The face recognition page: the persons known on this phone, each with its model state. */
public class FaceManagerFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "facerecognitionmanager";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_face_recognition;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        List<PersonInfo> persons = PersonInfoManager.getInstance().getPersonInfos(getActivity());
        if (persons.isEmpty()) {
            addText(content, getString(R.string.face_persons_none));
            return;
        }
        for (PersonInfo person : persons) {
            // Falls back to localId when name is null or empty; a person with name "" and localId
            // "p1" shows as "p1".
            String name = TextUtils.isEmpty(person.name) ? person.localId : person.name;
            // A null or empty model picks the no-model string, and the chosen name fills its
            // format argument.
            addText(content, getString(TextUtils.isEmpty(person.model) ? R.string.face_person_no_model
                    : R.string.face_person_with_model, name));
        }
    }
}
