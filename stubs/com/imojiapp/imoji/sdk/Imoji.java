// Stand-in for the Imoji SDK's com.imojiapp.imoji.sdk.Imoji (one sticker as the SDK returns it).
package com.imojiapp.imoji.sdk;

public class Imoji {
    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }
}
