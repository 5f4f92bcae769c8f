package app.core;

/**
 * Sized by the NavigationAction count (the registration steps); no step is mapped, so every entry stays 0.
 */
public class ActionSwitchMap {
	public static final int[] $SwitchMap$app$core$RegistrationStep = new int[NavigationAction.values().length];
}
