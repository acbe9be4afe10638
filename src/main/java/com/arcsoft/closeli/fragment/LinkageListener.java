package com.arcsoft.closeli.fragment;

/** Told by the linkage page how many more linkages the account may add (0: none left). */
public interface LinkageListener {
    void onLimitCountChanged(int count);
}
