package com.arcsoft.closeli.analytics;

/** The steps of a timed operation; Step1 is its start. */
public enum StatsStep {
    Step1,
    Step2,
    Step3,
    Step4,
    Step5,
    Step6
}
