package com.arcsoft.closeli.discovery;

/**
 * The kind of camera a setup is for, as its index travels in the AddHeMuCameraType extra: 0 the
 * standard camera, 1 the C12 model with its own pictures and voice prompts.
 */
public enum SetupCameraType {
    Standard(0),
    HemuC12(1);

    private final int index;

    SetupCameraType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** The type with this index; an unknown index is the standard camera. */
    public static SetupCameraType fromIndex(int index) {
        for (SetupCameraType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return Standard;
    }
}
