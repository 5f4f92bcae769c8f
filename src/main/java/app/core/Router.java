/*
 * Looks up a route factory by name and accepts a container configuration.
 */
package app.core;

interface Router {

    RouteFactory routeFor(String name);

    void setConfig(ContainerModel.Config config);
}
