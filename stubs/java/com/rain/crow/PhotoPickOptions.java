// Stand-in for the photo picker library: the app-wide picker settings given to PhotoPick.init.
package com.rain.crow;

public class PhotoPickOptions {

    public String imagePath;
    public String filePath;
    public String photoPickAuthority;
    public int backIcon;
    public int photoPickThemeColor;
}
