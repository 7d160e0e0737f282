package com.braranor.backup.importdata;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;

import cn.dradaria.cloud.usercenter.importData.activity.ImportDataSelectActivity;

import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportDataSelectActivityTest {
    @Before
    public void setUp() {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.f_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void storageListsFoldersAndContactFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File exports = new File(root, "Exports");
        exports.mkdirs();
        new File(exports, "phone.zip").createNewFile();
        new File(exports, "people.vcf").createNewFile();
        new File(exports, "photo.jpg").createNewFile();

        ImportDataSelectActivity activity = Robolectric.buildActivity(ImportDataSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sel_list);
        RestoreContentActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && shown(list).contains("Exports"));
        int folder = shown(list).indexOf("Exports");
        list.performItemClick(null, folder, folder);
        RestoreContentActivityTest.waitFor(() -> shown(list).contains("people.vcf"));
        assertEquals(true, shown(list).contains("phone.zip"));
        // pictures and other files are left out of the list
        assertEquals(false, shown(list).contains("photo.jpg"));
    }
}
