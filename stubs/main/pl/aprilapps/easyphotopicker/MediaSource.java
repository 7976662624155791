// Stand-in for the EasyImage gallery picker library (pl.aprilapps.easyphotopicker, not served
// here): where a picked file came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY
}
