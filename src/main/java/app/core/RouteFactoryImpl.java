/*
 * Route factory that returns a new ChainNode for any configuration, ignoring the argument.
 */
package app.core;

class RouteFactoryImpl implements RouteFactory {

    @Override
    public Chain createChain(ContainerModel.Config config) {
        return new ChainNode();
    }
}
