/*
 * Builds the default dialog, stores the context, and sets a fresh ListView as the content.
 * createDefault returns this with the subclass type, so chained calls keep that type.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.widget.ListView;

public class SingleChoiceCDialog extends CustomDialog {

    private Context context;
    private ListView listView;

    @Override
    public SingleChoiceCDialog createDefault(Context context) {
        super.createDefault(context);
        this.context = context;
        listView = new ListView(context);
        this.setContentView(listView);
        return this;
    }

}
