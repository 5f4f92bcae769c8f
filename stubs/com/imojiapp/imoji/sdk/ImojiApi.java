// Stand-in for the Imoji SDK's com.imojiapp.imoji.sdk.ImojiApi (the sticker service: its categories and its search).
package com.imojiapp.imoji.sdk;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A small sticker service: a few stickers, each with its tags and a plain placeholder picture (a square of its own
 * colour, made as PNG) served over http on this machine's loopback at an ephemeral port; the categories, each with
 * the search text of its tag and its first sticker as representative; and a search over the stickers' tags.
 */
public class ImojiApi {
    private static final String[][] STICKERS = {
            {"cats", "kitten"}, {"cats", "meow"}, {"dogs", "puppy"}, {"dogs", "woof"},
            {"love", "heart"}, {"love", "cats", "hug"}, {"happy", "smile"}, {"happy", "dogs", "party"}};
    private static final String[] CATEGORIES = {"cats", "dogs", "love", "happy"};
    private static ImojiApi instance;

    private final List<Imoji> imojis = new ArrayList<Imoji>();
    private final ConcurrentHashMap<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    private ImojiApi() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "imoji-media");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/media/", exchange -> {
                byte[] picture = pictures.get(exchange.getRequestURI().getPath().substring("/media/".length()));
                exchange.getResponseHeaders().set("Content-Type", picture == null ? "text/plain" : "image/png");
                exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
                OutputStream out = exchange.getResponseBody();
                out.write(picture == null ? new byte[0] : picture);
                out.close();
            });
            server.start();
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/media/";
            for (int i = 0; i < STICKERS.length; i++) {
                Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                square.eraseColor(0xff000000 | (i * 0x3d5a7f + 0x40a0c0) & 0xffffff);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                square.compress(Bitmap.CompressFormat.PNG, 100, png);
                pictures.put("sticker" + i + ".png", png.toByteArray());
                imojis.add(new Imoji(STICKERS[i], base + "sticker" + i + ".png"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ImojiApi getInstance() {
        if (instance == null) {
            instance = new ImojiApi();
        }
        return instance;
    }

    /** The categories, each searched by its tag and shown with the first sticker of it. */
    public List<ImojiCategory> getImojiCategories() {
        List<ImojiCategory> categories = new ArrayList<ImojiCategory>();
        for (String tag : CATEGORIES) {
            List<Imoji> found = searchImojis(tag, 0, 1);
            categories.add(new ImojiCategory(Character.toUpperCase(tag.charAt(0)) + tag.substring(1), tag, found.get(0)));
        }
        return categories;
    }

    /** The stickers each word of the query begins a tag of, from offset on, at most numResults of them. */
    public List<Imoji> searchImojis(String query, int offset, int numResults) {
        List<Imoji> found = new ArrayList<Imoji>();
        for (Imoji imoji : imojis) {
            boolean matches = true;
            for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
                boolean tagged = false;
                for (String tag : imoji.tags) {
                    tagged |= tag.startsWith(word);
                }
                matches &= tagged;
            }
            if (matches) {
                found.add(imoji);
            }
        }
        return new ArrayList<Imoji>(found.subList(Math.min(offset, found.size()), Math.min(offset + numResults, found.size())));
    }
}
