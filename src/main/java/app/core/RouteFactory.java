/*
 * Builds a Chain for a given container configuration.
 */
package app.core;

interface RouteFactory {

    Chain createChain(ContainerModel.Config config);
}
