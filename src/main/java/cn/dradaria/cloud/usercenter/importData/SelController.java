/*
 * Holds file-item selections in a map keyed by string. Callers read the map through getSelections
 * and replace or drop entries through setSelection.
 */
package cn.dradaria.cloud.usercenter.importData;

import com.braranor.weshare.activity.select.CPFileItem;

import java.util.HashMap;
import java.util.List;

public class SelController {
    private HashMap<Integer, List<CPFileItem>> itemsByPage = new HashMap<Integer, List<CPFileItem>>();
    private String tag;

    private HashMap<String, List<CPFileItem>> selections = new HashMap<String, List<CPFileItem>>();

    public void clearSelection() {
        if (selections != null)
            selections.clear();
    }

    /**
     * With clear set, every existing entry is dropped so items becomes the only selection under
     * key; without it, key's entry is removed and items is ignored.
     */
    public void setSelection(String key, List<CPFileItem> items, boolean clear) {
        if (clear) {
            selections.clear();
            selections.put(key, items);
        } else {
            selections.remove(key);
        }
    }

    public void release() {
    }

    public HashMap<String, List<CPFileItem>> getSelections() {
        return selections;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
