package app.core;

import java.util.Map;

/**
 * Custom Parameter providers for Melsadex AdServer calls.
 */
public interface AdParamsProvider
{

	/**
	 * Populate optional values for melsadex ad request.
	 * @param params the map which contains [parameter, value]
	 */
	void fillParams(Map<String, String> params);
}
