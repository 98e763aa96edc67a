package com.talterel.android.facecameraapp.languagelocalization;

/**
 * Callbacks invoked before and after the locale changes.
 */

public interface OnLocaleChangedListener {
    /**
     * Paired with onAfterLocaleChanged; a single locale change triggers both callbacks.
     */
    void onBeforeLocaleChanged();

    void onAfterLocaleChanged();
}
