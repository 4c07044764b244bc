package model;

import java.util.ArrayList;

/**
 * A media bucket and the paths of the files in it.
 */
public class FolderItem {

    public String folderName;
    public ArrayList<String> paths;
}
