/*
 * Declares a contract for supplying the view shown at a given tab position.
 */
package com.zenmelia.yinghuochong.adapter;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
