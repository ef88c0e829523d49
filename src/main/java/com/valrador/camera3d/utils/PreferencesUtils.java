package com.valrador.camera3d.utils;

/** The app's preferences: the same store as the login SDK's PreferencesUtils. */
public class PreferencesUtils extends com.valrador.loginsdk.utils.PreferencesUtils {
}
