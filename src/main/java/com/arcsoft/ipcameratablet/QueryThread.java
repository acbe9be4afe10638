package com.arcsoft.ipcameratablet;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.PersonInfo;
import com.arcsoft.closeli.PersonInfoManager;
import com.arcsoft.closeli.api.ApiManager;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Work the tablet drawer runs off the main thread. loadPersonInfo brings the face recognition
 * persons stored on the device in line with the account's face model, which lists the persons
 * the cloud knows as "localId:name:modelId" entries separated by ';'.
 */
public class QueryThread {
    private static final String TAG = "QueryThread";

    /**
     * Blocks until the face model has been fetched. A stored person found in the model takes its
     * model entry and modelId when it has none yet; a restored person missing from the model has
     * its model cleared. Only changed persons are saved.
     */
    public void loadPersonInfo(Context context) {
        List<PersonInfo> persons = PersonInfoManager.getInstance().getPersonInfos(context);
        List<PersonInfo> changed = new ArrayList<PersonInfo>();
        try {
            String model = ApiManager.getFaceRecModel(context.getResources().getBoolean(R.bool.is_dial_cotcloud)).get();
            if (!TextUtils.isEmpty(model) && persons.size() > 0) {
                String[] entries = model.split(";");
                for (PersonInfo person : persons) {
                    boolean found = false;
                    for (String entry : entries) {
                        String[] fields = entry.split(":");
                        if (person.localId.equals(fields[0])) {
                            found = true;
                            if (TextUtils.isEmpty(person.model) && fields.length > 2) {
                                person.modelId = Long.parseLong(fields[2]);
                                person.model = entry;
                                changed.add(person);
                            }
                            break;
                        }
                    }
                    if (!found && person.restored) {
                        person.model = null;
                        changed.add(person);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "face model not loaded: " + e);
        }

        for (PersonInfo person : changed) {
            PersonInfoManager.getInstance().saveOrUpdate(context, person);
        }
    }
}
