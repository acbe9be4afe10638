/*
 * Keeps every person as one JSON array string under a single key of the "PersonInfo" preference
 * store. getPersonInfos parses that string into fresh PersonInfo objects on each call;
 * saveOrUpdate reads the whole list through it, swaps or appends one person, and writes the whole
 * array back. Both methods are synchronized on the one shared instance, so a read-modify-write by
 * one caller cannot interleave with another caller of the same instance.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The persons of face recognition on this phone, kept as one JSON list in the "PersonInfo" store.
 * A person is identified by localId; saving one with a known localId replaces it.
 */
public class PersonInfoManager {
    private static final String STORE = "PersonInfo";
    private static final String KEY = "Persons";
    private static PersonInfoManager instance;

    /**
     * Lazily created once; the static lock keeps two threads from each building their own
     * instance.
     */
    public static synchronized PersonInfoManager getInstance() {
        if (instance == null) {
            instance = new PersonInfoManager();
        }
        return instance;
    }

    public synchronized List<PersonInfo> getPersonInfos(Context context) {
        List<PersonInfo> persons = new ArrayList<PersonInfo>();
        // A missing key yields the default "", which returns an empty list rather than failing to
        // parse.
        String json = PreferenceStore.getInstance(context, STORE).getString(KEY, "");
        if (TextUtils.isEmpty(json)) {
            return persons;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // localId is required: getString throws JSONException when it is absent, while a
                // missing name becomes "".
                PersonInfo person = new PersonInfo(item.getString("localId"), item.optString("name", ""));
                // model stays null when absent, matching saveOrUpdate, which writes the key only
                // for a non-null model.
                person.model = item.has("model") ? item.getString("model") : null;
                person.modelId = item.optLong("modelId", 0L);
                person.restored = item.optBoolean("restored", false);
                persons.add(person);
            }
        } catch (JSONException e) {
            // Persons parsed before the unreadable entry stay in the returned list and later ones
            // are left out, so a following saveOrUpdate rewrites the store from this shorter list.
            Logger.error("PersonInfoManager", "stored persons unreadable: " + e.getMessage());
        }
        return persons;
    }

    public synchronized boolean saveOrUpdate(Context context, PersonInfo person) {
        // A null person or empty localId writes nothing and reports false.
        if (person == null || TextUtils.isEmpty(person.localId)) {
            return false;
        }
        List<PersonInfo> persons = getPersonInfos(context);
        boolean replaced = false;
        for (int i = 0; i < persons.size(); i++) {
            // Only the first entry with the same localId is replaced; the new object takes its
            // place in the list order.
            if (persons.get(i).localId.equals(person.localId)) {
                persons.set(i, person);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            persons.add(person);
        }
        JSONArray array = new JSONArray();
        try {
            for (PersonInfo item : persons) {
                JSONObject object = new JSONObject();
                object.put("localId", item.localId);
                // A null name is stored as "", the same default the reader uses.
                object.put("name", item.name == null ? "" : item.name);
                if (item.model != null) {
                    object.put("model", item.model);
                }
                object.put("modelId", item.modelId);
                object.put("restored", item.restored);
                array.put(object);
            }
        } catch (JSONException e) {
            Logger.error("PersonInfoManager", "person not stored: " + e.getMessage());
            return false;
        }
        // The method's result is whatever commit reports for the new array string.
        return PreferenceStore.getInstance(context, STORE).putString(KEY, array.toString()).commit();
    }
}
