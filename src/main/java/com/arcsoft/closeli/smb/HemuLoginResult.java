package com.arcsoft.closeli.smb;

import com.arcsoft.esd.Ret_CourseInfo;

/**
 * The result of a store login: the cloud's answer (ret, and the session as JSON in sData) and the
 * encoded password that was sent.
 */
public class HemuLoginResult {
    private final Ret_CourseInfo courseInfo;
    private final String password;

    public HemuLoginResult(Ret_CourseInfo courseInfo, String password) {
        this.courseInfo = courseInfo;
        this.password = password;
    }

    public Ret_CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "HemuLoginResult[ret=" + (courseInfo == null ? "none" : String.valueOf(courseInfo.ret)) + "]";
    }
}
