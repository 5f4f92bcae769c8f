/*
 * Exposes primary and secondary list writers, separate name writers, primary and secondary routers
 * and a configuration setter.
 */
package app.core;

interface Schema {

    RuleWriter primaryListWriter();

    RuleWriter primaryNameWriter();

    void setConfig(ContainerModel.Config config);

    Router primaryRouter();

    RuleWriter secondaryListWriter();

    Router secondaryRouter();

    RuleWriter secondaryNameWriter();
}
