package app.core;

/**
 * The tag container's model, as the schema, routers and route factories take it.
 */
public final class ContainerModel {

    private ContainerModel() {
    }

    /**
     * A container's configuration, handed to a schema or router and to the route factory building a chain.
     */
    public static final class Config {
    }
}
