/*
 * Fills the table once at class load, sized to the enum's constant count: STATUS_ONLY maps to 1,
 * FULL to 2 and NONE to 3, and any other constant stays 0. Each assignment sits in its own try, so
 * a constant missing from the enum at runtime (NoSuchFieldError) skips only its own entry.
 */
package app.core;

import tv.melsadex.sdk.adContainer.activity.BaseFullscreenActivity;

/**
 * Ordinal lookup table for switches over {@link BaseFullscreenActivity.FullscreenMode}
 */
public class FullscreenModeSwitchMap {

	public static final int[] $SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$FullscreenMode = new int[BaseFullscreenActivity.FullscreenMode.values().length];

	static {
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$FullscreenMode[BaseFullscreenActivity.FullscreenMode.STATUS_ONLY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$FullscreenMode[BaseFullscreenActivity.FullscreenMode.FULL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$FullscreenMode[BaseFullscreenActivity.FullscreenMode.NONE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
