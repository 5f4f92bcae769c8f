package app.core;

/**
 * The network sets of the Chat Me Up platform, a messenger like the others of the app family:
 * only banners, from the same networks.
 */
public class ChatMeUpNetworkSets extends BannerNetworkSetProvider {
}
