// Stand-in for the Imoji SDK's com.imojiapp.imoji.sdk.ImojiCategory (a sticker category as the SDK returns it).
package com.imojiapp.imoji.sdk;

public class ImojiCategory {
    private String title;
    private String searchText;
    private Imoji imoji;

    ImojiCategory(String title, String searchText, Imoji imoji) {
        this.title = title;
        this.searchText = searchText;
        this.imoji = imoji;
    }

    public String getTitle() {
        return title;
    }

    public String getSearchText() {
        return searchText;
    }

    public Imoji getImoji() {
        return imoji;
    }
}
