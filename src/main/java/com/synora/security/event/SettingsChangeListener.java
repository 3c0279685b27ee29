package com.synora.security.event;

import com.synora.security.Function.Common;

/**
 * Told when a settings row's checkbox changes; item.value holds the new state (1 checked).
 */
public interface SettingsChangeListener {

    void onSettingChanged(Common.TData item);
}
