package app.core;

public class AuthFlowSwitchMap {
	/**
	 * Maps a RegistrationStep ordinal to case numbers 1 to 4; steps not listed stay 0.
	 */
	public static final int[] $SwitchMap$app$core$RegistrationStep = new int[RegistrationStep.values().length];

	static {
		// A missing enum constant is skipped and does not stop class initialization.
		try {
			$SwitchMap$app$core$RegistrationStep[RegistrationStep.LOGIN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[RegistrationStep.CREATE_ACCOUNT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[RegistrationStep.ASSIGN_NUMBER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[RegistrationStep.WELCOME.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
