/*
 * Describes each stored app setting by three values: the string resource holding its preference
 * key, the resource holding its default, and the kind of value it stores. Preferences reads these
 * through the protected getters to resolve the real key and default and to reject a get or set of
 * the wrong type.
 */
package com.bradebex.vcemobileandroid.lite.util.preference;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Each constant's default id must name a resource of the kind its type states (bool, integer or
 * string), because Preferences resolves it with the matching Resources call.
 */
public enum PreferenceOption {
    VolumeButtonFirstTimePressed(
            R.string.preferenceKey_volumeButtonFirstTimePressed,
            R.bool.preferenceDefaultValue_volumeButtonFirstTimePressed,
            PreferenceOptionType.Boolean),
    ShuffleQuestions(
            R.string.preferenceKey_shuffleQuestions,
            R.bool.preferenceDefaultValue_shuffleQuestions,
            PreferenceOptionType.Boolean),
    ShuffleAnswers(
            R.string.preferenceKey_shuffleAnswers,
            R.bool.preferenceDefaultValue_shuffleAnswers,
            PreferenceOptionType.Boolean),
    /**
     * The only Integer option; its default is the same integer resource FontSizePreference uses as
     * its own default.
     */
    FontSize(
            R.string.preferenceKey_fontSize,
            R.integer.preference_fontSizeDefaultValue,
            PreferenceOptionType.Integer),
    /**
     * The only String option, so its default id is a string resource rather than a bool.
     */
    ScreenOrientation(
            R.string.preferenceKey_screenOrientation,
            R.string.preferenceDefaultValue_screenOrientation,
            PreferenceOptionType.String),
    PreventSleepMode(
            R.string.preferenceKey_preventSleepMode,
            R.bool.preferenceDefaultValue_preventSleepMode,
            PreferenceOptionType.Boolean),
    DisplayPopupNotificationsDuringExam(
            R.string.preferenceKey_displayPopupNotificationsDuringExam,
            R.bool.preferenceDefaultValue_displayPopupNotificationsDuringExam,
            PreferenceOptionType.Boolean),
    NavigationBetweenQuestionsByVolumeButtons(
            R.string.preferenceKey_navigateBetweenQuestionsViaVolumeButtons,
            R.bool.preferenceDefaultValue_navigateBetweenQuestionsViaVolumeButtons,
            PreferenceOptionType.Boolean),
    NavigationButtonsVisible(
            R.string.preferenceKey_showNavigationButtons,
            R.bool.preferenceDefaultValue_showNavigationButtons,
            PreferenceOptionType.Boolean);

    /**
     * These hold resource ids, not the key text or the value, so a Context is needed to turn them
     * into usable values.
     */
    private final int key;
    private final int defaultValue;
    private final PreferenceOptionType type;

    PreferenceOption(int key, int defaultValue, PreferenceOptionType type) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    protected int getKey() {
        return key;
    }

    protected int getDefault() {
        return defaultValue;
    }

    protected PreferenceOptionType getType() {
        return type;
    }

}
