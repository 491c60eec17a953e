package ru.mivimex.Pirates.resources;

public final class R {
    public static final class drawable {
        public static final int app_icon = 0x7f020054;
        public static final int app_icon_small = 0x7f020055;
        public static final int ic_background = 0x7f0200ca;
        public static final int ic_foreground = 0x7f0200cb;
    }
}
