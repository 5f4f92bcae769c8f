package app.core;

/**
 * Sized by the RegistrationStep count; no step is mapped, so every entry stays 0.
 */
public class ActionSwitchMap {
	public static final int[] $SwitchMap$app$core$RegistrationStep = new int[RegistrationStep.values().length];
}
