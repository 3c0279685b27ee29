package com.synora.security;

/**
 * The dialog a settings row has opened.
 */
enum SettingsDialogType {
    SET_VIP_NOTICATION
}
