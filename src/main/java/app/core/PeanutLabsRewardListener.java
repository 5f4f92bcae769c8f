/*
 * Receives open and close notices from the reward center and only logs each one.
 */
package app.core;

final class PeanutLabsRewardListener implements RewardCenterListener
{
	@Override
	public void onOpened()
	{
		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "PeanutLabsSurvey: Reward center opened");
	}

	@Override
	public void onClosed()
	{
		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "PeanutLabsSurvey: Reward center closed");
	}
}
