/*
 * Static fields shared across screens: chosen paths, list flags, folder name, and mediaType (1
 * photos, 2 videos).
 */
package belriza.privacycalculator.Utility;

import java.util.List;

public final class AppState {

    public static List<String> selectedPaths;
    public static Boolean listChanged = false;
    public static Boolean editExisting = false;
    public static String folderName = "Privacy Calculator";
    public static int mediaType = 1;

}
