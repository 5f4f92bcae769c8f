// Stand-in for Braze/Appboy's com.appboy.configuration.XmlAppConfigurationProvider (the SDK's settings; a type only).
package com.appboy.configuration;

public class XmlAppConfigurationProvider {
}
