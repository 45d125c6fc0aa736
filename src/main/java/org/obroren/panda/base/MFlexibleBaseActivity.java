/*
 * Base activity for screens with a flexible header, giving subclasses the current theme's action
 * bar height.
 */
package org.obroren.panda.base;

import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;

import org.obroren.panda.R;

/**
 * Base of the screens with a flexible space header under the action bar.
 */
public class MFlexibleBaseActivity extends AppCompatActivity {

    /**
     * @return the theme's action bar height in pixels
     */
    protected int getActionBarSize() {
        // Reads actionBarSize from the current theme; if the theme does not define it, the default
        // 0 is returned.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int actionBarSize = a.getDimensionPixelSize(0, 0);
        // The TypedArray must be recycled once read so the framework can reuse it.
        a.recycle();
        return actionBarSize;
    }
}
