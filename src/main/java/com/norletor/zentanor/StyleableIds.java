/*
 * Holds arrays of attribute resource ids, each filled once by the static initializer when the
 * class is first used. An array is passed to obtainStyledAttributes, and the resulting TypedArray
 * is indexed by position within that array. Reordering or removing entries therefore changes what
 * every later index reads.
 */
package com.norletor.zentanor;

public final class StyleableIds {
    public static final int[] backgroundAttr;
    public static final int[] buttonAttrs;
    public static final int[] colorAttrs;
    public static final int[] dimensionAttrs;
    public static final int[] gravityAttrs;
    public static final int[] layoutAttrs;
    public static final int[] paddingAttrs;
    public static final int[] sizeAttrs;
    /**
     * ImageGalleryAdapter reads index 0 of the TypedArray built from this array, so its single
     * entry must stay first.
     */
    public static final int[] styleAttrs;
    public static final int[] textAttrs;
    public static final int[] themeAttrs;
    public static final int[] viewAttrs;

    static {
        // These entries are raw ids in a fixed order; any caller that reads the resulting
        // TypedArray by index depends on that order.
        themeAttrs = new int[]{0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054};
        backgroundAttr = new int[]{0x0101013f};
        buttonAttrs = new int[]{0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004};
        sizeAttrs = new int[]{0x010100d4, 0x7f01005d, 0x7f01005e};
        textAttrs = new int[]{0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0};
        viewAttrs = new int[]{0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x010102d9, 0x010102fb, 0x010102fc, 0x01010389};
        paddingAttrs = new int[]{0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c};
        colorAttrs = new int[]{0x0101011f, 0x01010220, 0x01010264, 0x7f01005f, 0x7f010060};
        dimensionAttrs = new int[]{0x010100af, 0x01010175, 0x01010176, 0x0101017b, 0x01010262, 0x010102ac, 0x010102ad, 0x01010411};
        layoutAttrs = new int[]{0x01010057, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047};
        gravityAttrs = new int[]{0x010100da};
        // Only this array names its attribute through the platform constant; the adapter uses the
        // value it resolves to as each gallery item's background.
        styleAttrs = new int[]{android.R.attr.galleryItemBackground};
    }
}
