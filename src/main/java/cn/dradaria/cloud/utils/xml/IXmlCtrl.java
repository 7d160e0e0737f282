/*
 * Shared settings: no XML namespace, and UTF-8 for reading and writing.
 */
package cn.dradaria.cloud.utils.xml;

public interface IXmlCtrl {

    public static final String NAME_SPACE = null;

    public static final String ENCODING = "UTF-8";
}
