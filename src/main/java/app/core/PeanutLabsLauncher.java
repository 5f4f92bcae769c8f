/*
 * Configures the PeanutLabs client with the user's profile and app credentials, then opens its
 * reward center. With user info present it sets the birth date and gender when known, builds the
 * end-user id and the signed user id, and records a tracking event. Without user info, only the
 * listener is set before showing.
 */
package app.core;

import android.app.Activity;

import java.util.HashMap;

public class PeanutLabsLauncher
{
	public static void openRewardCenter(Activity activity)
	{
		PeanutLabsClient pnlC = PeanutLabsClient.getInstance();
		Info userInfo = AdlibManager.getInstance().getConfig().getUserInfo();

		String DOB = "";
		String gender = "";

		AppCredentials credentials = CredentialsProvider.getCredentials(AdlibManager.getInstance().getAdType());

		HashMap<String, String> credentialParams = new HashMap<String, String>();

		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "PeanutLabsSurvey: Opening reward center with appId:" + credentials.getAppId());

		if (userInfo != null)
		{
			// A value of -1 marks it as unknown, so neither the client nor the event gets that
			// field.
			if (userInfo.getCount() != -1)
			{
				DOB = AdUtils.formatBirthDate(userInfo.getCount());
				pnlC.setDateOfBirth(DOB);
				credentialParams.put("dateOfBirth", DOB);
			}

			if (userInfo.getCode() != -1)
			{
				gender = String.valueOf(userInfo.getCode());
				pnlC.setGender(gender);
				credentialParams.put("gender", gender);
			}

			// Joins the user info value and the app user id with a double underscore.
			String endUserId = userInfo.getValue() + "__" + AdlibManager.getInstance().getConfig().getAppUserId();
			pnlC.setEndUserId(endUserId);

			String hash = pnlC.computeHash(endUserId + credentials.getAppId() + credentials.getAppKey());
			// The hash covers the end-user id, app id and app key, and only its first 10
			// characters are kept.
			hash = hash.substring(0, 10);

			// For example, end user "u__42", app "A" and hash "abcdefghij" give
			// "u__42-A-abcdefghij".
			String userIdString = String.format("%s-%s-%s", endUserId, credentials.getAppId(), hash);
			pnlC.setUserId(userIdString);

			String paramsLoggingString = "PeanutLabsSurvey: " + "Parameters: " + "endUserId: " + endUserId +
			" applicationId: " + credentials.getAppId() +
			" " + "userId: " + userIdString +
			" dob: " + DOB +
			" gender: " + gender;

			credentialParams.put("applicationId", credentials.getAppId());
			credentialParams.put("applicationKey", credentials.getAppKey());
			// The tracking event carries the credential params, including the app key.
			AdUtils.trackEvent(AdType.SURVEY_REWARD, "peanutlabs", 0, credentialParams);
			AdlibLogger.getInstance().debug(AdlibLogger.LogArea.VIDEOREWARD, paramsLoggingString);
		}

		pnlC.setListener(new PeanutLabsRewardListener());
		pnlC.show((activity));
	}
}
