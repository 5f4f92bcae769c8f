/*
 * The constructor walks the whole document once per tag name with getElementsByTagName, so
 * matching elements nested anywhere, wrappers included, are collected in document order.
 * Impression and error texts become string lists, and each MediaFile element with text becomes a
 * MediaFile whose absent attributes stay null. No media URL is chosen here; one is set later
 * through setPickedMediaFileURL. The getters hand out the internal lists themselves, so changes
 * made through them change this object.
 */
package app.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The VAST ad model read from a parsed document: its Ad elements, the impression and error pixels
 * of every wrapper and of the final ad, its media files, and the media file URL picked to play.
 * A null document gives an empty model.
 */
public class VastAdTag {

    private final List<Node> adTagContents = new ArrayList<Node>();
    private final List<String> impressions = new ArrayList<String>();
    private final List<String> errorUrls = new ArrayList<String>();
    private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    private String pickedMediaFileURL;

    public VastAdTag(Document document) {
        if (document == null) {
            return;
        }
        // Ad elements are kept as raw DOM nodes, without any filtering or reading of their
        // children.
        NodeList ads = document.getElementsByTagName(VastTags.ad.getValue());
        for (int i = 0; i < ads.getLength(); i++) {
            adTagContents.add(ads.item(i));
        }
        texts(document.getElementsByTagName(VastTags.impression.getValue()), impressions);
        texts(document.getElementsByTagName(VastTags.error.getValue()), errorUrls);
        NodeList files = document.getElementsByTagName(VastTags.mediaFile.getValue());
        for (int i = 0; i < files.getLength(); i++) {
            Element element = (Element) files.item(i);
            String url = XmlDomUtils.getText(element);
            // A MediaFile element with empty text is skipped, so every entry in mediaFiles has a
            // URL value.
            if (url.isEmpty()) {
                continue;
            }
            MediaFile file = new MediaFile();
            file.setValue(url);
            file.setId(attribute(element, "id"));
            file.setDelivery(attribute(element, "delivery"));
            file.setType(attribute(element, "type"));
            file.setBitrate(number(element, "bitrate"));
            file.setWidth(number(element, "width"));
            file.setHeight(number(element, "height"));
            // Boolean.valueOf gives true only for "true" in any case; a present value such as "1"
            // or "yes" gives false, and an absent attribute gives null.
            file.setScalable(element.hasAttribute("scalable") ? Boolean.valueOf(element.getAttribute("scalable")) : null);
            file.setMaintainAspectRatio(element.hasAttribute("maintainAspectRatio")
                    ? Boolean.valueOf(element.getAttribute("maintainAspectRatio")) : null);
            file.setApiFramework(attribute(element, "apiFramework"));
            mediaFiles.add(file);
        }
    }

    /**
     * Appends each node's text in document order, dropping empty ones and keeping duplicates.
     */
    private static void texts(NodeList nodes, List<String> into) {
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = XmlDomUtils.getText(nodes.item(i));
            if (!text.isEmpty()) {
                into.add(text);
            }
        }
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Trims before parsing, so " 300 " gives 300, while "300kbps" or a blank value throws
     * NumberFormatException and yields null, the same as an absent attribute; BigInteger keeps
     * very large values from overflowing.
     */
    private static BigInteger number(Element element, String name) {
        try {
            return element.hasAttribute(name) ? new BigInteger(element.getAttribute(name).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<Node> getAdTagContents() {
        return adTagContents;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public void setPickedMediaFileURL(String url) {
        pickedMediaFileURL = url;
    }

    /**
     * The media file picked to play, or null before one is picked.
     */
    public String getVideoUrl() {
        return pickedMediaFileURL;
    }

    /**
     * The first error pixel, or null when the ad has none.
     */
    public String getErrorUrl() {
        return errorUrls.isEmpty() ? null : errorUrls.get(0);
    }
}
