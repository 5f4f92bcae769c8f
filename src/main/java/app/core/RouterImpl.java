/*
 * Router that hands back a new RouteFactoryImpl for every name and ignores the configuration it is
 * given.
 */
package app.core;

class RouterImpl implements Router {

    @Override
    public RouteFactory routeFor(String name) {
        return new RouteFactoryImpl();
    }

    @Override
    public void setConfig(ContainerModel.Config config) {

    }
}
