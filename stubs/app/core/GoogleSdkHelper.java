// Stand-in for Google Mobile Ads' native ad options, under the name the app uses: whether image assets come back as URLs only.
package app.core;

public class GoogleSdkHelper {

    public static class SdkHelperImpl {
        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getHelperKey() {
            return enabled;
        }
    }
}
