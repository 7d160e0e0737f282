/*
 * Reads an XML file or stream into trees of NBXmlTag with Android's pull parser. startParser must
 * run first: it builds the parser and places it on the first element to read. Each
 * parseTagAndMoveToNext call then returns one element with its whole subtree and leaves the parser
 * just past it. moveToNextStartTag and skipNearEndTag move the cursor without building tags, and
 * finishParser closes the stream and ends the instance for good.
 */
package cn.dradaria.cloud.utils.xml;

import android.text.TextUtils;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserCtrl implements IXmlCtrl {

    private final String mHomeTag;

    /**
     * Null after finishParser, which makes startParser refuse to run again.
     */
    private InputStream mInStream;

    /**
     * Set only between startParser and finishParser; every cursor method needs it.
     */
    private XmlPullParser mXmlPullParser;

    /**
     * Constructor of Parser
     * @param inStream inStream
     * @param homeTag home tag
     */
    public XmlParserCtrl(InputStream inStream, final String homeTag) {
        mInStream = Objects.requireNonNull(inStream);
        mHomeTag = homeTag;
    }

    /**
     * Constructor of Parser
     * @param xmlFilePath xml file path
     * @param homeTag home tag
     * @throws IOException IOException
     */
    public XmlParserCtrl(String xmlFilePath, final String homeTag) throws IOException {
        mInStream = new FileInputStream(xmlFilePath);
        mHomeTag = homeTag;
    }

    /**
     * Steps past the current event, plus one text event after it such as whitespace, so callers
     * usually land on the next start or end tag.
     */
    private void nextTag() throws XmlPullParserException, IOException {
        int event = mXmlPullParser.next();
        if (event == XmlPullParser.TEXT) {
            event = mXmlPullParser.next();
        }
    }

    public synchronized void finishParser() {
        try {
            // If close throws, the fields below are not cleared.
            if (mInStream != null) {
                mInStream.close();
            }
            mInStream = null;
            mXmlPullParser = null;
        } catch (IOException e) {
            e.printStackTrace();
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
        // Always advances at least once, so a call made while on a matching start tag moves on to
        // the next one; an empty tagName accepts any element. Returns false once the document end
        // is reached.
        int eventType = mXmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = mXmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (TextUtils.isEmpty(tagName) || mXmlPullParser.getName().equals(tagName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public XmlTag parseTagAndMoveToNext() throws IOException, XmlPullParserException {
        int eventType = mXmlPullParser.getEventType();
        // 如果当前不是开始标签，则移除到下一个开始标签
        if (eventType != XmlPullParser.START_TAG && !moveToNextStartTag(null)) {
            // 如果没有找到下一个开始标签则返回null
            return null;
        }
        final String tagName = mXmlPullParser.getName();
        // 获取所有的属性
        final int attributeCount = mXmlPullParser.getAttributeCount();
        // Attributes are copied now because the parser only exposes them while it stands on this
        // start tag.
        final String[] attributeKeys = new String[attributeCount];
        final String[] attributeValues = new String[attributeCount];
        for (int i = 0; i < attributeCount; i++) {
            attributeKeys[i] = mXmlPullParser.getAttributeName(i);
            attributeValues[i] = mXmlPullParser.getAttributeValue(i);
        }
        XmlTag tag;
        // An if element comes back with no value and no children; its inner content is left for
        // the caller to walk.
        if ("if".equals(tagName)) {
            // if 标签不在此处解析其内容
            tag = NBXmlTag.obtain(tagName);
        } else {
            int tempEvent = mXmlPullParser.next();
            String tagValue = null;
            // Trace for <a x="1"><b>hi</b></a>: after <a> comes <b>, so a becomes a container; the
            // child call reads "hi" as b's value and returns standing on </a>, which ends the loop
            // below.
            if (tempEvent == XmlPullParser.END_TAG) {
                // 场景<tag></tag>，value为null
                tag = NBXmlTag.obtain(tagName, null);
            } else {
                if (tempEvent == XmlPullParser.TEXT) {
                    tagValue = mXmlPullParser.getText();
                    tempEvent = mXmlPullParser.next();
                }
                // Text read before the first child is dropped; containers carry only children.
                if (tempEvent == XmlPullParser.START_TAG) {
                    tag = NBXmlTag.obtain(tagName);
                    // Depth of this tag: with root <a> at depth 1 and child <b> at depth 2 this
                    // gives 1, so the loop stops at </a>, not at </b>.
                    final int tagDepth = mXmlPullParser.getDepth() - 1;
                    // 说明此tag下面有新的tag段，递归将所有的subtag判断
                    while (mXmlPullParser.getEventType() != XmlPullParser.END_TAG
                            || mXmlPullParser.getDepth() != tagDepth) {
                        // 解析所有的subtag，去掉某一级 container 综合解析至 begin/end 之间
                        final XmlTag subTag = parseTagAndMoveToNext();
                        // Each recursive call returns with the parser past that child's end tag.
                        // The loop stops once the parser rests on this tag's own end tag.
                        tag.addSubTag(subTag);
                    }
                } else {
                    tag = NBXmlTag.obtain(tagName, tagValue);
                }
            }
        }
        // 1. 添加所有的attribute
        for (int i = 0; i < attributeCount; i++) {
            // todo 检查属性的合法性
            tag.addAttribute(attributeKeys[i], attributeValues[i]);
        }
        // 3. tag 解析完毕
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
        int eventType = mXmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = mXmlPullParser.next();
            // An empty endTag stops at the first end tag of any name; the result tells whether a
            // start tag follows it.
            if (eventType == XmlPullParser.END_TAG && (TextUtils.isEmpty(endTag) || mXmlPullParser.getName().equals(endTag))) {
                return moveToNextStartTag(null);
            }
        }
        return false;
    }

    public synchronized boolean startParser() {
        if (mXmlPullParser != null) {
            throw new IllegalArgumentException("有正在进行的操作未finish");
        }
        if (mInStream == null) {
            throw new IllegalArgumentException("解析操作已停止，不能再执行");
        }
        try {
            mXmlPullParser = Xml.newPullParser();
            mXmlPullParser.setInput(mInStream, ENCODING);
            if (mXmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // With a home tag the cursor goes to it and then to the next start tag, its first
                // child; without one it stops on the root element itself.
                if (!TextUtils.isEmpty(mHomeTag)) {
                    moveToNextStartTag(mHomeTag);
                }
                moveToNextStartTag(null);
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            // A failed start releases the stream, so this instance cannot be started again.
            finishParser();
        }
        return false;
    }
}
