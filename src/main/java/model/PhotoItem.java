package model;

/**
 * One file of a list; selected is toggled by a tap.
 */
public class PhotoItem {

    public String path;
    public boolean selected;
}
