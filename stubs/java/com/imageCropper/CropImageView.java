/*
 * Stand-in for the image cropper library's CropImageView (the library is not served here): only
 * the guidelines option that the app passes.
 */
package com.imageCropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
