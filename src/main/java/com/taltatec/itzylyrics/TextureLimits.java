/*
 * Plain static fields read by ImageLoader's decode, which scales nothing while either field is 0.
 */
package com.taltatec.itzylyrics;

/**
 * The largest bitmap the hardware canvas draws, recorded by MaxTextureSizeLinearLayout; 0 until
 * then.
 */
public class TextureLimits {
    public static int maxWidth;
    public static int maxHeight;
}
