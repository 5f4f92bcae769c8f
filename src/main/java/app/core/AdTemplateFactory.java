/*
 * Factory whose views are DefaultTemplateAdView instances built from the inherited network list
 * and custom tokens, with the socket host chosen on each call.
 */
package app.core;

import java.util.List;
import java.util.Map;

public class AdTemplateFactory extends TemplateFactoryBase<TemplateAd> {
  AdTemplateFactory(List<AdNetwork> networks, String placementId, Map<String, String> customTokens) {
    super(networks, placementId, customTokens);
  }

  @Override
  public TemplateAdView<TemplateAd> createAdView(String socketHost) {
    return new DefaultTemplateAdView(networks, socketHost, customTokens);
  }
}
