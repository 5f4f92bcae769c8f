/*
 * For a switch over NavigationAction, maps each listed constant's ordinal to a case number: LOGIN
 * 1, CREATE_ACCOUNT 2, ASSIGN_NUMBER 3, WELCOME 4. Each store has its own try, so a missing
 * constant leaves its slot 0 without skipping the rest.
 */
package app.core;

public class AuthFlowSwitchMap {
	/**
	 * Maps a NavigationAction ordinal to case numbers 1 to 4; steps not listed stay 0.
	 */
	public static final int[] $SwitchMap$app$core$RegistrationStep = new int[NavigationAction.values().length];

	static {
		try {
			$SwitchMap$app$core$RegistrationStep[NavigationAction.LOGIN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[NavigationAction.CREATE_ACCOUNT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[NavigationAction.ASSIGN_NUMBER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$app$core$RegistrationStep[NavigationAction.WELCOME.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
