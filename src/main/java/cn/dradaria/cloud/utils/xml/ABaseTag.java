/*
 * Holds a tag's fixed name and text value plus a Bundle of attributes, which may mix string values
 * and int resource ids; subclasses supply the child handling.
 */
package cn.dradaria.cloud.utils.xml;

import android.os.Bundle;

abstract class ABaseTag implements XmlTag {

    private final String mName;

    private final String mValue;

    private final Bundle mAttributes = new Bundle();

    protected ABaseTag(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public String getAttribute(String name, String defaultValue) {
        if (mAttributes.containsKey(name)) {
            // A key stored through addAttributeResource holds an int, so Bundle.getString gives
            // null here, not defaultValue.
            return mAttributes.getString(name);
        } else {
            return defaultValue;
        }
    }

    @Override
    public int getAttributeResourceValue(String name, int defaultValue) {
        if (mAttributes.containsKey(name)) {
            // Bundle.getInt gives 0 when the key holds a string, so a plain-text attribute yields
            // 0, not defaultValue.
            return mAttributes.getInt(name);
        } else {
            return defaultValue;
        }
    }

    @Override
    public void addAttribute(String name, String value) {
        mAttributes.putString(name, value);
    }

    @Override
    public void addAttributeResource(String attribute, int resource) {
        mAttributes.putInt(attribute, resource);

    }

    @Override
    public void addAttributes(Bundle attrs) {
        mAttributes.putAll(attrs);
    }

    @Override
    public Bundle getAttributes() {
        // The live Bundle is returned, so callers that change it change this tag.
        return mAttributes;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public void recycle() {
        // Name and value are final and survive this call.
        mAttributes.clear();
    }
}
