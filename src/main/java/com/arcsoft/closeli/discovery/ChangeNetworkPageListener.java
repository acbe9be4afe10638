package com.arcsoft.closeli.discovery;

/**
 * Follows the setup pages when only a camera's network changes: the first page (power) is left
 * out, so pager page 0 is the press-the-button step.
 */
class ChangeNetworkPageListener extends AddCameraPageListener {

    ChangeNetworkPageListener(SetUpHorizontalPage page) {
        super(page, SetupStep.Step_Prepare1);
    }
}
