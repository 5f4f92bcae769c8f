package app.core;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for VAST XML strings. It parses given strings, looks for redirect VAST documents and
 * follows them until the last wrapper suggests no further redirection. An internally defined maximum
 * number of redirects is enforced to prevent loops and hence performance issues.
 */
public final class VastParser {

    /**
     * The internal parsed ad tag. May be null.
     */
    private VastAdTag adTag;

    /**
     * The media file selector given via constructor.
     */
    private MediaFileSelector mediaFileSelector;
    /**
     * Set to depth + 1 after each redirect that was fetched successfully.
     */
    private int redirectDepth;

    private AdType config;

    /**
     * Internal representation of a VAST XML string.
     */
    private StringBuilder xmlBuilder = new StringBuilder();

    /**
     * Instantiates a new parser instance.
     *
     * @param selector
     *            The media file selector.
     */
    public VastParser(MediaFileSelector selector, AdType config) {
        mediaFileSelector = selector;
        this.config = config;
    }

    /**
     * Returns the parsed VAST ad model.
     *
     * @return The VAST ad model. May be null as parsing is not always guaranteed to succeed.
     */
    public VastAdTag getAdTag() {
        return adTag;
    }

    public int getRedirectDepth() {
        return redirectDepth;
    }

    /**
     * Parses the given VAST XML string and holds reference to optionally resulting VAST ad model as
     * well as redirect URL. Thus, requesting the VAST ad model returns this result if the parsing
     * succeeds. If the VAST XML string provides a redirect URL this URL can be requested and further
     * parsing be added to the VAST ad model.
     *
     * @param xmlString
     *            The VAST XML string.
     * @return An {@link VastError} which represents the state of execution.
     *         {@link VastError#ERROR_NONE} indicates successful parsing.
     */
    public VastError parse(String xmlString) {
        adTag = null;
        VastError result = VastError.ERROR_NONE;
        // Any exception while following redirects, not only an XML error, is reported as
        // ERROR_XML_PARSE.
        try {
            result = parseRecursive(xmlString, 0);
        }
        catch (Exception e) {
            result = VastError.ERROR_XML_PARSE;
        }

        if (result != VastError.ERROR_NONE) {
            return result;
        }

        // Inflate XML string to build model
        Document document = buildDocument();
        adTag = new VastAdTag(document);
        if (document == null) {
            return VastError.ERROR_XML_PARSE;
        }

        // Validate inflaed VAST ad tag model
        result = VastValidator.validate(adTag, mediaFileSelector);
        if (result != VastError.ERROR_NONE) {
            return result;
        }

        return VastError.ERROR_NONE;
    }

    /**
     * Helper method that builds a XML document from the internal string representation.
     *
     * @return The XML document representing the VAST tag given to the parser.
     */
    private Document buildDocument() {
        // Wrap string
        xmlBuilder.insert(0, "<VASTS>");
        // The appended VAST fragments have no single root, so wrapping them in VASTS makes one
        // parseable document.
        xmlBuilder.append("</VASTS>");
        String vastXmlWrapper = xmlBuilder.toString();

        return XmlDomUtils.parseXml(vastXmlWrapper);
    }

    /**
     * Helper method for recursive parsing
     *
     * @param xmlString
     *            The current XML string for parsing.
     * @param depth
     *            The current depth of wrapper.
     * @return An {@link VastError} which represents the state of execution.
     *         {@link VastError#ERROR_NONE} indicates successful parsing.
     */
    private VastError parseRecursive(String xmlString, int depth) {
        // Only depths 0 to 4 are parsed, so at most five documents. A depth-4 wrapper that still
        // redirects fetches once more and then ends in ERROR_EXCEEDED_WRAPPER_LIMIT.
        if (depth >= 5) {
            return VastError.ERROR_EXCEEDED_WRAPPER_LIMIT;
        }

        Document document = parseDocument(xmlString);
        if (document == null) {
            return VastError.ERROR_XML_PARSE;
        }

        // Appended before the redirect check, so every wrapper's content is kept, outermost first,
        // followed by the final document.
        appendVastRoot(document);

        NodeList adTagUriElements = document.getElementsByTagName(VastTags.vastAdTagURI.getValue());
        if (adTagUriElements == null || adTagUriElements.getLength() == 0) {
            return VastError.ERROR_NONE;
        }

        // Only the first AdTagURI is followed, and any others are ignored.
        String redirectUrl = XmlDomUtils.getText(adTagUriElements.item(0));

        try {
            xmlString = (String) new ImmediateTextRequest(redirectUrl, config).runTask().obj;

            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "VAST redirect [depth:"+ depth +"] [url:" + redirectUrl + "]");
            // Set only after the fetch succeeded. A failed fetch returns ERROR_REDIRECT_URL and
            // leaves the previous depth.
            redirectDepth = depth + 1;
        }
        catch (Exception e) {
            AdlibLogger.getInstance().logThrowable(config, e);
            return VastError.ERROR_REDIRECT_URL;
        }

        return parseRecursive(xmlString, depth + 1);
    }

    /**
     * Tries to parse the given string to a XML document.
     *
     * @param xmlString
     *            The XML string to be parsed.
     * @return A XML document which represents the given string if {@code xmlString} could be parsed
     *         successfully, otherwise {@code null}.
     */
    private Document parseDocument(String xmlString) {
        try {
            Document document = XmlDomUtils.parseXml(xmlString);
            // Any exception from parsing or normalizing yields null, which callers report as
            // ERROR_XML_PARSE.
            document.getDocumentElement().normalize();
            return document;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Appends the XML of the first {@code VAST} element of the given document to the internal
     * string representation.
     *
     * @param document
     *            The VAST document to be parsed.
     */
    private void appendVastRoot(Document document) {
        NodeList vasts = document.getElementsByTagName("VAST");
        // Only the first VAST element contributes. Its inner XML is appended without the VAST tag
        // itself.
        Node vastRoot = vasts.item(0);
        String vastRootString = XmlDomUtils.innerXml(vastRoot);
        xmlBuilder.append(vastRootString);
    }
}
