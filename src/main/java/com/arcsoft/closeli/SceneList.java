package com.arcsoft.closeli;

import java.util.ArrayList;
import java.util.List;

/** The scenes of a place (named sets of device settings), in their order. */
public class SceneList {
    private final List<String> names = new ArrayList<String>();

    public void add(String name) {
        names.add(name);
    }

    public List<String> getNames() {
        return names;
    }

    public int size() {
        return names.size();
    }
}
