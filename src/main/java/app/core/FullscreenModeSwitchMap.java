package app.core;

import tv.melsadex.sdk.adContainer.activity.BaseFullscreenActivity;

/**
 * Ordinal lookup table for switches over {@link BaseFullscreenActivity.if_}
 */
public class FullscreenModeSwitchMap {

	/**
	 * Indexed by enum ordinal; 0 means no case. Each slot is filled in its own try, so a constant
	 * that is missing at runtime (NoSuchFieldError) leaves only its slot at 0.
	 */
	public static final int[] $SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$if_ = new int[BaseFullscreenActivity.if_.values().length];

	static {
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$if_[BaseFullscreenActivity.if_.STATUS_ONLY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$if_[BaseFullscreenActivity.if_.FULL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$tv$melsadex$sdk$adContainer$activity$BaseFullscreenActivity$if_[BaseFullscreenActivity.if_.NONE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}

}
