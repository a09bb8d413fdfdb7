// Replaces the maker's common library com.bravotix.android.common (stand-in written for this tree).
package com.bravotix.android.common.view.customshapimageview;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageView for round photos: a CustomShapeImageView of the circle shape. */
public class CircleImageView extends CustomShapeImageView {

    public CircleImageView(Context context) {
        super(context);
        setShape(CIRCLE);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShape(CIRCLE);
    }
}
