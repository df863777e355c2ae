package com.fenveno.farmerinstadp;

import android.graphics.Color;
import android.graphics.Shader;

public class AppConfig {

    public static String selectedFrame;
    public static int screenWidth;

    public static String mediaPath;
    public static String rootPath;
    public static String fileSuffix, downloadPath;
    public static Shader gradientShader;

    /**
     * Default accent color, parsed once when the class loads.
     */
    public static int accentColor = Color.parseColor("#f37735");

    public static int gridColumns = 1;

    /**
     * Sent to the server as "total_frame" in requestFrames, so it is kept as a string.
     */
    public static String totalFrames = "26";
    public static String frameLimit = "26";

    public static int themeIndex;
    public static String packageName;
    public static String packageTitle;
    public static int packageId;
    public static String appLabel;
    public static int frameCount;

}
