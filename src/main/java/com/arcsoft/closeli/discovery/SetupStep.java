package com.arcsoft.closeli.discovery;

/**
 * The pages of the guided setup, in their order: power the camera, press its button, enter the
 * Wi-Fi network, show the QR code, wait for the camera. In change-network mode the first page is
 * left out.
 */
enum SetupStep {
    Step_Prepare0,
    Step_Prepare1,
    Step_SetWifi,
    Step_ShowQrCode,
    Step_Waiting;

    /** The step shown on a pager page; firstPage is the step of page 0. */
    static SetupStep atPage(int page, SetupStep firstPage) {
        SetupStep[] steps = values();
        int index = firstPage.ordinal() + page;
        return steps[Math.max(0, Math.min(index, steps.length - 1))];
    }
}
