/*
 * Holds mutable static fields shared across screens: screen size, the chosen package and frame,
 * sticker pack details, an accent color, a font index, and count limits stored as strings.
 */
package com.fenveno.farmerinstadp;

import android.graphics.Color;
import android.graphics.Shader;

public class AppConfig {

    public static String selectedFrame;
    public static int screenWidth;

    public static String stickerPath;
    public static String stickerPackage;
    public static String stickerPackId, stickerPackName;
    public static Shader gradientShader;

    public static int accentColor = Color.parseColor("#f37735");

    public static int fontIndex = 1;

    /**
     * Kept as a string because it goes straight into a request form parameter;
     * WallpaperSelectionActivity sends it as total_frame.
     */
    public static String totalFrames = "26";
    public static String stickerLimit = "26";

    public static int screenHeight;
    public static String packageName;
    public static String packageTitle;
    public static int packageId;
    public static String frameType;
    public static int stickerCount;

}
