package com.arcsoft.closeli;

/**
 * A person the face recognition knows: localId names the person on this phone, model is the
 * entry "localId:...:modelId" of the cloud's face model once the person has one (modelId its
 * number), and restored marks a person taken back from an earlier install.
 */
public class PersonInfo {
    public String localId;
    public String name;
    public String model;
    public long modelId;
    public boolean restored;

    public PersonInfo(String localId, String name) {
        this.localId = localId;
        this.name = name;
    }
}
