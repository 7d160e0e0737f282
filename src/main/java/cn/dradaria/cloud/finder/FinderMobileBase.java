/*
 * Holds the Context and root View that a finder screen component works with, exposed to subclasses
 * through protected fields.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;
import android.view.View;

public class FinderMobileBase {
    protected Context context;
    protected View view;

    public FinderMobileBase(Context context, View v) {
        this.view = v;
        this.context = context;
    }

    public void setOnClickLinster(View.OnClickListener listener) {

    }
}
