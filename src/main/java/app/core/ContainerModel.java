package app.core;

/**
 * The rule container's model; its configuration is handed to schemas, routers and route factories.
 */
public final class ContainerModel {

    private ContainerModel() {
    }

    /**
     * Configuration given to a schema, router or route factory. None of them reads a value from it.
     */
    public static final class Config {
    }
}
