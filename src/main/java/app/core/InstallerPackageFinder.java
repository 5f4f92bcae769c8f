/*
 * Asks the resolver for the installer package name through the loader and turns an empty string
 * into null; any exception is logged and also yields null.
 */
package app.core;

import android.content.Context;

public class InstallerPackageFinder
{
	private final PackageNameLoader<String>	installerCache	= new InstallerPackageNameLoader(this);
	private final PackageResolver<String>	packageResolver	= new PackageResolver<>();

	public String getInstallerPackageName(Context context)
	{
		String result = null;
		try
		{
			result = packageResolver.resolve(context, installerCache);
			if ("".equals(result))
			{
				result = null;
			}
		}
		catch (Exception e)
		{
			Logging.getLogger().error("Fabric", "Failed to determine installer package name", e);
		}
		return result;
	}
}
