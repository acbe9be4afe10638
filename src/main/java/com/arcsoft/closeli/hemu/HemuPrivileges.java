package com.arcsoft.closeli.hemu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The privilege codes a store login grants.
 */
public class HemuPrivileges {
    private final Set<String> codes;

    public HemuPrivileges(HashSet<String> codes) {
        this.codes = Collections.unmodifiableSet(new HashSet<String>(codes));
    }

    /** Whether the login grants the privilege with this code. */
    public boolean has(String code) {
        return codes.contains(code);
    }
}
