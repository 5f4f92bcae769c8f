package app.core;

/**
 * A deep link action of the app's flavour: matched by its action text, with its own login requirement.
 */
public interface SharedActionTarget extends DeepLinks.LinkAction, EnumLookup.TextMatchable {
}
