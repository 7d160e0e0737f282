/*
 * Contract for an element being read or written: a name, an optional text value, a Bundle of
 * string or int attributes, and ordered child tags.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;

import java.util.List;

public interface XmlTag {

    String getName();

    void recycle();

    String getValue();

    // attribute
    String getAttribute(String key, String defaultVal);

    /**
     * Returns an attribute stored as an int resource id, or defaultVal.
     */
    int getAttributeResourceValue(String key, int defaultVal);

    void addAttribute(String key, String value);

    void addAttributeResource(String key, int resId);

    void addAttributes(Bundle attrs);

    Bundle getAttributes();

    // subtag(s)
    /**
     * 添加子标签
     *
     * @param subTag tag
     */
    void addSubTag(XmlTag subTag);

    List<XmlTag> getSubTags();

    boolean hasSubTags();

}
