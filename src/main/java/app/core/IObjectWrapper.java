package app.core;

/** An object handed across the ad identifier service's interface in wrapped form. */
public interface IObjectWrapper {
}
