// Stand-in for the photodraweeview library (not served by Maven Central): the tap callback of PhotoDraweeView.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /** x and y are the tap position relative to the view's size, 0..1. */
    void onPhotoTap(View view, float x, float y);
}
