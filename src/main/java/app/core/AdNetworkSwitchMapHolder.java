/*
 * Exposes a public int array with one slot per AdNetwork constant, indexed by ordinal.
 */
package app.core;

public class AdNetworkSwitchMapHolder {
    public static final int[] $SwitchMap$app$core$AdNetwork = new int[AdNetwork.values().length];
}
