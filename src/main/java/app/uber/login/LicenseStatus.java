package app.uber.login;

/**
 * Licence states; LicenseEventHandler reads TRIAL_ENDING as the end warning, TRIAL_OVER and
 * BLOCKED as "pay now".
 */
public enum LicenseStatus {
    CHECKING, ACTIVE, TRIAL, TRIAL_ENDING, TRIAL_OVER, OFFLINE, BLOCKED
}
