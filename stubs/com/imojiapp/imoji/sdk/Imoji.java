// Stand-in for the Imoji SDK's com.imojiapp.imoji.sdk.Imoji (one sticker as the SDK returns it).
package com.imojiapp.imoji.sdk;

public class Imoji {
    final String[] tags;
    private String thumbUrl;

    Imoji(String[] tags, String thumbUrl) {
        this.tags = tags;
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
