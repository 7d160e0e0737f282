/*
 * Walks XML the same way as the file-based parser, but over a supplied XmlResourceParser, such as
 * one for a compiled XML resource. There is no setup or teardown: startParser only moves the given
 * parser, and closing it is left to the caller. Attributes that resolve to a resource id are kept
 * as ints and all others as strings in each tag's Bundle.
 */
package cn.dradaria.cloud.utils.xml;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceParserCtrl implements IXmlCtrl {

    private final String mHomeTag;

    private final XmlResourceParser mXmlParser;

    /**
     * The parser is stored as given, so it must not be null and its position is shared with
     * whoever else holds it.
     */
    public XmlResourceParserCtrl(XmlResourceParser parser, final String homeTag)
            throws IOException {
        mXmlParser = parser;
        mHomeTag = homeTag;
    }

    private void nextTag() throws XmlPullParserException, IOException {
        int event = mXmlParser.next();
        if (event == XmlPullParser.TEXT) {
            event = mXmlParser.next();
        }

    }

    /**
     * 轮询至下一个开始标签
     * @param tagName 下一个标签
     * @return result
     * @throws XmlPullParserException za
     * @throws IOException za
     */
    public boolean moveToNextStartTag(String tagName) throws XmlPullParserException, IOException {
        // Advances at least once; an empty tagName accepts any element.
        int eventType = mXmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = mXmlParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (TextUtils.isEmpty(tagName) || mXmlParser.getName().equals(tagName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public XmlTag parseTagAndMoveToNext() throws IOException, XmlPullParserException {
        int eventType = mXmlParser.getEventType();
        if (eventType != XmlPullParser.START_TAG && !moveToNextStartTag(null)) {
            return null;
        }
        final String tagName = mXmlParser.getName();
        // 获取所有的属性
        final int attributeCount = mXmlParser.getAttributeCount();
        final Bundle attrs = new Bundle();
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = mXmlParser.getAttributeName(i);
            // An attribute that is not a resource reference yields the default -1, which selects
            // the string branch.
            int attributeId = mXmlParser.getAttributeResourceValue(i, -1);
            if (attributeId == -1) {
                attrs.putString(attributeName, mXmlParser.getAttributeValue(i));
            } else {
                attrs.putInt(attributeName, attributeId);
            }
        }
        XmlTag tag;
        int tempEvent = mXmlParser.next();
        String tagValue = null;
        if (tempEvent == XmlPullParser.END_TAG) {
            tag = NBXmlTag.obtain(tagName, null);;
        } else {
            // Text seen before a first child is read but dropped when children follow.
            if (tempEvent == XmlPullParser.TEXT) {
                tagValue = mXmlParser.getText();
                tempEvent = mXmlParser.next();
            }
            if (tempEvent == XmlPullParser.START_TAG) {
                tag = NBXmlTag.obtain(tagName);
                // 说明此tag下面有新的tag段，递归将所有的subtag判断
                while (tempEvent != XmlPullParser.END_TAG) {
                    // 解析所有的subtag，去掉某一级 container 综合解析至 begin/end 之间
                    final XmlTag subTag = parseTagAndMoveToNext();
                    tag.addSubTag(subTag);
                    tempEvent = mXmlParser.getEventType();
                }
            } else {
                tag = NBXmlTag.obtain(tagName, tagValue);
            }
        }
        // The Bundle filled while on the start tag is merged now; putAll keeps both the string and
        // the int entries.
        tag.addAttributes(attrs);
        nextTag();
        return tag;
    }

    /**
     * 跳过此级内所有tag，移动至 end 处
     * @param endTag ed
     * @return success
     * @throws XmlPullParserException za
     * @throws IOException za
     */
    public boolean skipNearEndTag(final String endTag) throws XmlPullParserException, IOException {
        int eventType = mXmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = mXmlParser.next();
            // An empty endTag matches any end tag; the result tells whether a start tag follows.
            if (eventType == XmlPullParser.END_TAG && (TextUtils.isEmpty(endTag) || mXmlParser.getName().equals(endTag))) {
                return moveToNextStartTag(null);
            }
        }
        return false;
    }

    public synchronized boolean startParser() {
        try {
            // Each call moves the given parser on from wherever it currently stands.
            if (mXmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (!TextUtils.isEmpty(mHomeTag)) {
                    moveToNextStartTag(mHomeTag);
                }
                moveToNextStartTag(null);
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }
}
