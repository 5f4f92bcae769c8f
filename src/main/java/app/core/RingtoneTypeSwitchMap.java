/*
 * Maps each RingtoneChoice.ToneType ordinal to a case number from 1 to 3, and ordinals without an
 * entry stay 0. Each entry is guarded, so a constant missing at run time leaves its slot at 0
 * instead of failing class initialization.
 */
package app.core;

public class RingtoneTypeSwitchMap {
  // Maps each ringtone type ordinal to its switch case index.
  public static final int[] SWITCH_MAP_RINGTONE_TYPE = new int[RingtoneChoice.ToneType.values().length];

  static {
    try {
      SWITCH_MAP_RINGTONE_TYPE[RingtoneChoice.ToneType.RINGTONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      SWITCH_MAP_RINGTONE_TYPE[RingtoneChoice.ToneType.TEXTONE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      SWITCH_MAP_RINGTONE_TYPE[RingtoneChoice.ToneType.UNKNOWN.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
