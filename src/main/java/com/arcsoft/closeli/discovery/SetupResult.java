package com.arcsoft.closeli.discovery;

/**
 * The panels the setup shows over its pages: none (Init), the preparation tips (Check), the QR
 * scanning tips (Scan), the tips for a camera that made no sound (NoSound), a failed connection
 * (Failed), a camera that timed out (Timeout), the added camera (Successed) and a camera that must
 * be upgraded first (Upgrade).
 */
enum SetupResult {
    Init,
    Check,
    Scan,
    NoSound,
    Failed,
    Timeout,
    Successed,
    Upgrade
}
