package app.core;

import android.content.Context;

/**
 * Loads the name of the package that installed the app; "" when the app was not installed by a store.
 */
class InstallerPackageNameLoader extends PackageNameLoader<String> {

    final InstallerPackageFinder finder;

    InstallerPackageNameLoader(InstallerPackageFinder finder) {
        this.finder = finder;
    }

    @Override
    public String load(Context context) throws Exception {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
