package app.core;

/**
 * Fixed, ordered table of symbol emojis; an entry's position is its array index, so inserting or
 * reordering entries moves every later index. Entries that are a single char in the Basic
 * Multilingual Plane use fromChar with a (char) cast. Any value above 0xFFFF must use
 * fromCodePoint, because the cast would keep only the low 16 bits and yield a different character.
 * Keycap entries are strings of more than one char, so they go through fromChars rather than a
 * single code point. The regional indicator letters a to z close the table as 26 consecutive code
 * points, 0x1F1E6 through 0x1F1FF, in alphabetical order. The array is public, static and mutable,
 * so any caller that writes into it changes the table for every other user.
 */
public class EmojiTable {

    /**
     * Table of symbol emojis
     */
    public static final Emoji[] emojis = {
            Emoji.fromChars("1⃣"), // keycap 1
            Emoji.fromChars("2⃣"), // keycap 2
            Emoji.fromChars("3⃣"), // keycap 3
            Emoji.fromChars("4⃣"), // keycap 4
            Emoji.fromChars("5⃣"), // keycap 5
            Emoji.fromChars("6⃣"), // keycap 6
            Emoji.fromChars("7⃣"), // keycap 7
            Emoji.fromChars("8⃣"), // keycap 8
            Emoji.fromChars("9⃣"), // keycap 9
            Emoji.fromChars("0⃣"), // keycap 0
            Emoji.fromCodePoint(0x1F51F), // keycap ten
            Emoji.fromCodePoint(0x1F522), // input symbol for numbers
            Emoji.fromChars("#⃣"), // keycap #
            Emoji.fromCodePoint(0x1F523), // input symbol for symbols
            Emoji.fromChar((char) 0x2B06), // upwards black arrow
            Emoji.fromChar((char) 0x2B07), // downwards black arrow
            Emoji.fromChar((char) 0x2B05), // leftwards black arrow
            Emoji.fromChar((char) 0x27A1), // black rightwards arrow
            Emoji.fromCodePoint(0x1F520), // input symbol for latin capital letters
            Emoji.fromCodePoint(0x1F521), // input symbol for latin small letters
            Emoji.fromCodePoint(0x1F524), // input symbol for latin letters
            Emoji.fromChar((char) 0x2197), // north east arrow
            Emoji.fromChar((char) 0x2196), // north west arrow
            Emoji.fromChar((char) 0x2198), // south east arrow
            Emoji.fromChar((char) 0x2199), // south west arrow
            Emoji.fromChar((char) 0x2194), // left right arrow
            Emoji.fromChar((char) 0x2195), // up down arrow
            Emoji.fromCodePoint(0x1F504), // counter clock wise
            Emoji.fromChar((char) 0x25C0), // black left pointing triangle
            Emoji.fromChar((char) 0x25B6), // black right pointing triangle
            Emoji.fromCodePoint(0x1F53C), // up pointing small red triangle
            Emoji.fromCodePoint(0x1F53D), // down pointing small red triangle
            Emoji.fromChar((char) 0x21A9), // leftwards arrow with hook
            Emoji.fromChar((char) 0x21AA), // rightwards arrow with hook
            Emoji.fromChar((char) 0x2139), // information source
            Emoji.fromChar((char) 0x23EA), // black left pointing double triangle
            Emoji.fromChar((char) 0x23E9), // black right pointing double triangle
            Emoji.fromChar((char) 0x23EB), // black up pointing double triangle
            Emoji.fromChar((char) 0x23EC), // black down pointing double triangle
            Emoji.fromChar((char) 0x2935), // arrow pointing rightwards then curving downwards
            Emoji.fromChar((char) 0x2934), // arrow pointing rightwards then curving upwards
            Emoji.fromCodePoint(0x1F197), // sq ok
            Emoji.fromCodePoint(0x1F500), // shuffle tracks button
            Emoji.fromCodePoint(0x1F501), // repeat button
            Emoji.fromCodePoint(0x1F502), // repeat single button
            Emoji.fromCodePoint(0x1F195), // sq new
            Emoji.fromCodePoint(0x1F199), // sq up with exclamation mark
            Emoji.fromCodePoint(0x1F192), // sq cool
            Emoji.fromCodePoint(0x1F193), // sq free
            Emoji.fromCodePoint(0x1F196), // sq ng
            Emoji.fromCodePoint(0x1F4F6), // antenna with bars
            Emoji.fromCodePoint(0x1F3A6), // cinema
            Emoji.fromCodePoint(0x1F201), // sq katakana koko
            Emoji.fromCodePoint(0x1F22F), // sq cjk unified ideograph-6307
            Emoji.fromCodePoint(0x1F233), // sq cjk unified ideograph-7a7a
            Emoji.fromCodePoint(0x1F235), // sq cjk unified ideograph-6e80
            Emoji.fromCodePoint(0x1F234), // sq cjk unified ideograph-5408
            Emoji.fromCodePoint(0x1F232), // sq cjk unified ideograph-7981
            Emoji.fromCodePoint(0x1F250), // circled ideograph advantage
            Emoji.fromCodePoint(0x1F239), // sq cjk unified ideograph-5272
            Emoji.fromCodePoint(0x1F23A), // sq cjk unified ideograph-55b6
            Emoji.fromCodePoint(0x1F236), // sq cjk unified ideograph-6709
            Emoji.fromCodePoint(0x1F21A), // sq cjk unified ideograph-7121
            Emoji.fromCodePoint(0x1F6BB), // restroom
            Emoji.fromCodePoint(0x1F6B9), // mens
            Emoji.fromCodePoint(0x1F6BA), // womens
            Emoji.fromCodePoint(0x1F6BC), // baby symbol
            Emoji.fromCodePoint(0x1F6BE), // water closet
            Emoji.fromCodePoint(0x1F6B0), // potable water symbol
            Emoji.fromCodePoint(0x1F6AE), // put litter in its place symbol
            Emoji.fromCodePoint(0x1F17F), // negative squared latin capital letter p
            Emoji.fromChar((char) 0x267F), // wheelchair symbol
            Emoji.fromCodePoint(0x1F6AD), // no smoking symbol
            Emoji.fromCodePoint(0x1F237), // sq cjk unified ideograph-6708
            Emoji.fromCodePoint(0x1F238), // sq cjk unified ideograph-7533
            Emoji.fromCodePoint(0x1F202), // sq katakana sa
            Emoji.fromChar((char) 0x24C2), // circled latin capital letter m
            Emoji.fromCodePoint(0x1F6C2), // passport control
            Emoji.fromCodePoint(0x1F6C4), // baggage claim
            Emoji.fromCodePoint(0x1F6C5), // left luggage
            Emoji.fromCodePoint(0x1F6C3), // customs
            Emoji.fromCodePoint(0x1F251), // circled ideograph accept
            Emoji.fromChar((char) 0x3299), // circled ideograph secret
            Emoji.fromChar((char) 0x3297), // circled ideograph congratulation
            Emoji.fromCodePoint(0x1F191), // sq cl
            Emoji.fromCodePoint(0x1F198), // sos button
            Emoji.fromCodePoint(0x1F194), // sq id
            Emoji.fromCodePoint(0x1F6AB), // no entry sign
            Emoji.fromCodePoint(0x1F51E), // no one under eighteen symbol
            Emoji.fromCodePoint(0x1F4F5), // no mobile phones
            Emoji.fromCodePoint(0x1F6AF), // do not litter symbol
            Emoji.fromCodePoint(0x1F6B1), // non-potable water symbol
            Emoji.fromCodePoint(0x1F6B3), // no bicycles
            Emoji.fromCodePoint(0x1F6B7), // no pedestrians
            Emoji.fromCodePoint(0x1F6B8), // children crossing
            Emoji.fromChar((char) 0x26D4), // no entry
            Emoji.fromChar((char) 0x2733), // eight spoked asterisk
            Emoji.fromChar((char) 0x2747), // sparkle
            Emoji.fromChar((char) 0x274E), // negative squared cross mark
            Emoji.fromChar((char) 0x2705), // white heavy check mark
            Emoji.fromChar((char) 0x2734), // eight pointed black star
            Emoji.fromCodePoint(0x1F49F), // heart decoration
            Emoji.fromCodePoint(0x1F19A), // sq vs
            Emoji.fromCodePoint(0x1F4F3), // vibration mode
            Emoji.fromCodePoint(0x1F4F4), // mobile phone off
            Emoji.fromCodePoint(0x1F170), // negative squared latin capital letter a
            Emoji.fromCodePoint(0x1F171), // negative squared latin capital letter b
            Emoji.fromCodePoint(0x1F18E), // negative squared ab
            Emoji.fromCodePoint(0x1F17E), // negative squared latin capital letter o
            Emoji.fromCodePoint(0x1F4A0), // diamond shape with a dot inside
            Emoji.fromChar((char) 0x27BF), // double curly loop
            Emoji.fromChar((char) 0x267B), // black universal recycling symbol
            Emoji.fromChar((char) 0x2648), // aries
            Emoji.fromChar((char) 0x2649), // taurus
            Emoji.fromChar((char) 0x264A), // gemini
            Emoji.fromChar((char) 0x264B), // cancer
            Emoji.fromChar((char) 0x264C), // leo
            Emoji.fromChar((char) 0x264D), // virgo
            Emoji.fromChar((char) 0x264E), // libra
            Emoji.fromChar((char) 0x264F), // scorpius
            Emoji.fromChar((char) 0x2650), // sagittarius
            Emoji.fromChar((char) 0x2651), // capricorn
            Emoji.fromChar((char) 0x2652), // aquarius
            Emoji.fromChar((char) 0x2653), // pisces
            Emoji.fromChar((char) 0x26CE), // ophiuchus
            Emoji.fromCodePoint(0x1F52F), // six pointed star with middle dot
            Emoji.fromCodePoint(0x1F3E7), // automated teller machine
            Emoji.fromCodePoint(0x1F4B9), // chart with upwards trend and yen sign
            Emoji.fromCodePoint(0x1F4B2), // heavy dollar sign
            Emoji.fromCodePoint(0x1F4B1), // currency exchange
            Emoji.fromChar((char) 0x00A9), // copyright sign
            Emoji.fromChar((char) 0x00AE), // registered sign
            Emoji.fromChar((char) 0x2122), // trade mark sign
            Emoji.fromChar((char) 0x274C), // cross mark
            Emoji.fromChar((char) 0x203C), // double exclamation mark
            Emoji.fromChar((char) 0x2049), // exclamation question mark
            Emoji.fromChar((char) 0x2757), // heavy exclamation mark symbol
            Emoji.fromChar((char) 0x2753), // black question mark ornament
            Emoji.fromChar((char) 0x2755), // white exclamation mark ornament
            Emoji.fromChar((char) 0x2754), // white question mark ornament
            Emoji.fromChar((char) 0x2B55), // heavy large circle
            Emoji.fromCodePoint(0x1F51D), // top with upwards arrow above
            Emoji.fromCodePoint(0x1F51A), // end with leftwards arrow above
            Emoji.fromCodePoint(0x1F519), // back with leftwards arrow above
            Emoji.fromCodePoint(0x1F51B), // on with exclamation mark with left right arrow above
            Emoji.fromCodePoint(0x1F51C), // soon with rightwards arrow above
            Emoji.fromCodePoint(0x1F503), // clockwise downwards and upwards open circle arrows
            Emoji.fromCodePoint(0x1F55B), // clock face twelve oclock
            Emoji.fromCodePoint(0x1F567), // clock face twelve-thirty
            Emoji.fromCodePoint(0x1F550), // clock face one oclock
            Emoji.fromCodePoint(0x1F55C), // clock face one-thirty
            Emoji.fromCodePoint(0x1F551), // clock face two oclock
            Emoji.fromCodePoint(0x1F55D), // clock face two-thirty
            Emoji.fromCodePoint(0x1F552), // clock face three oclock
            Emoji.fromCodePoint(0x1F55E), // clock face three-thirty
            Emoji.fromCodePoint(0x1F553), // clock face four oclock
            Emoji.fromCodePoint(0x1F55F), // clock face four-thirty
            Emoji.fromCodePoint(0x1F554), // clock face five oclock
            Emoji.fromCodePoint(0x1F560), // clock face five-thirty
            Emoji.fromCodePoint(0x1F555), // clock face six oclock
            Emoji.fromCodePoint(0x1F556), // clock face seven oclock
            Emoji.fromCodePoint(0x1F557), // clock face eight oclock
            Emoji.fromCodePoint(0x1F558), // clock face nine oclock
            Emoji.fromCodePoint(0x1F559), // clock face ten oclock
            Emoji.fromCodePoint(0x1F55A), // clock face eleven oclock
            Emoji.fromCodePoint(0x1F561), // clock face six-thirty
            Emoji.fromCodePoint(0x1F562), // clock face seven-thirty
            Emoji.fromCodePoint(0x1F563), // clock face eight-thirty
            Emoji.fromCodePoint(0x1F564), // clock face nine-thirty
            Emoji.fromCodePoint(0x1F565), // clock face ten-thirty
            Emoji.fromCodePoint(0x1F566), // clock face eleven-thirty
            Emoji.fromChar((char) 0x2716), // heavy multiplication x
            Emoji.fromChar((char) 0x2795), // heavy plus sign
            Emoji.fromChar((char) 0x2796), // heavy minus sign
            Emoji.fromChar((char) 0x2797), // heavy division sign
            Emoji.fromChar((char) 0x2660), // black spade suit
            Emoji.fromChar((char) 0x2665), // black heart suit
            Emoji.fromChar((char) 0x2663), // black club suit
            Emoji.fromChar((char) 0x2666), // black diamond suit
            Emoji.fromCodePoint(0x1F4AE), // white flower
            Emoji.fromCodePoint(0x1F4AF), // hundred points symbol
            Emoji.fromChar((char) 0x2714), // heavy check mark
            Emoji.fromChar((char) 0x2611), // ballot box with check
            Emoji.fromCodePoint(0x1F518), // radio button
            Emoji.fromCodePoint(0x1F517), // link symbol
            Emoji.fromChar((char) 0x27B0), // curly loop
            Emoji.fromChar((char) 0x3030), // wavy dash
            Emoji.fromChar((char) 0x303D), // part alternation mark
            Emoji.fromCodePoint(0x1F531), // trident emblem
            Emoji.fromChar((char) 0x25FC), // black medium square
            Emoji.fromChar((char) 0x25FB), // white medium square
            Emoji.fromChar((char) 0x25FE), // black medium small square
            Emoji.fromChar((char) 0x25FD), // white medium small square
            Emoji.fromChar((char) 0x25AA), // black small square
            Emoji.fromChar((char) 0x25AB), // white small square
            Emoji.fromCodePoint(0x1F53A), // up pointing red triangle
            Emoji.fromCodePoint(0x1F532), // black square button
            Emoji.fromCodePoint(0x1F533), // white square button
            Emoji.fromChar((char) 0x26AB), // medium black circle
            Emoji.fromChar((char) 0x26AA), // medium white circle
            Emoji.fromCodePoint(0x1F534), // large red circle
            Emoji.fromCodePoint(0x1F535), // large blue circle
            Emoji.fromCodePoint(0x1F53B), // down pointing red triangle
            Emoji.fromChar((char) 0x2B1C), // white large square
            Emoji.fromChar((char) 0x2B1B), // black large square
            Emoji.fromCodePoint(0x1F536), // large orange diamond
            Emoji.fromCodePoint(0x1F537), // large blue diamond
            Emoji.fromCodePoint(0x1F538), // small orange diamond
            Emoji.fromCodePoint(0x1F539), // small blue diamond
            Emoji.fromCodePoint(0x1F1E6), // regional indicator symbol letter a
            Emoji.fromCodePoint(0x1F1E7), // regional indicator symbol letter b
            Emoji.fromCodePoint(0x1F1E8), // regional indicator symbol letter c
            Emoji.fromCodePoint(0x1F1E9), // regional indicator symbol letter d
            Emoji.fromCodePoint(0x1F1EA), // regional indicator symbol letter e
            Emoji.fromCodePoint(0x1F1EB), // regional indicator symbol letter f
            Emoji.fromCodePoint(0x1F1EC), // regional indicator symbol letter g
            Emoji.fromCodePoint(0x1F1ED), // regional indicator symbol letter h
            Emoji.fromCodePoint(0x1F1EE), // regional indicator symbol letter i
            Emoji.fromCodePoint(0x1F1EF), // regional indicator symbol letter j
            Emoji.fromCodePoint(0x1F1F0), // regional indicator symbol letter k
            Emoji.fromCodePoint(0x1F1F1), // regional indicator symbol letter l
            Emoji.fromCodePoint(0x1F1F2), // regional indicator symbol letter m
            Emoji.fromCodePoint(0x1F1F3), // regional indicator symbol letter n
            Emoji.fromCodePoint(0x1F1F4), // regional indicator symbol letter o
            Emoji.fromCodePoint(0x1F1F5), // regional indicator symbol letter p
            Emoji.fromCodePoint(0x1F1F6), // regional indicator symbol letter q
            Emoji.fromCodePoint(0x1F1F7), // regional indicator symbol letter r
            Emoji.fromCodePoint(0x1F1F8), // regional indicator symbol letter s
            Emoji.fromCodePoint(0x1F1F9), // regional indicator symbol letter t
            Emoji.fromCodePoint(0x1F1FA), // regional indicator symbol letter u
            Emoji.fromCodePoint(0x1F1FB), // regional indicator symbol letter v
            Emoji.fromCodePoint(0x1F1FC), // regional indicator symbol letter w
            Emoji.fromCodePoint(0x1F1FD), // regional indicator symbol letter x
            Emoji.fromCodePoint(0x1F1FE), // regional indicator symbol letter y
            Emoji.fromCodePoint(0x1F1FF), // regional indicator symbol letter z
    };
}
