/*
 * Tag type built by both parsers, keeping children in insertion order; each obtain call creates a
 * new instance.
 */
package cn.dradaria.cloud.utils.xml;

import java.util.ArrayList;
import java.util.List;

public class NBXmlTag extends ABaseTag {

    private final List<XmlTag> mSubTags = new ArrayList<XmlTag>();

    private NBXmlTag(String name, String value) {
        super(name, value);
    }

    public static NBXmlTag obtain(String name) {
        return new NBXmlTag(name, null);
    }
    
    public void recycle() {
        // Children are removed from this tag but are not themselves recycled.
        mSubTags.clear();
        super.recycle();
    }

    public static NBXmlTag obtain(String name, String value) {
        return new NBXmlTag(name, value);
    }

    @Override
    public void addSubTag(XmlTag subTag) {
        // A null child is accepted and counts toward hasSubTags.
        mSubTags.add(subTag);
    }

    @Override
    public List<XmlTag> getSubTags() {
        return mSubTags;
    }

    @Override
    public boolean hasSubTags() {
        return mSubTags.size() > 0;
    }
}
