/*
 * Wraps a StringBuilder: each append delegates to it and returns this so calls chain, and toString
 * yields the text built so far.
 */
package cn.dradaria.cloud.utils;

public class NBStringBuilder {
    private final StringBuilder mBuilder;

    public NBStringBuilder() {
        mBuilder = new StringBuilder();
    }

    /**
     * Capacity only presizes storage; the text still starts empty.
     */
    public NBStringBuilder(int capacity) {
        mBuilder = new StringBuilder(capacity);
    }

    public NBStringBuilder append(int i) {
        mBuilder.append(i);
        return this;
    }

    public NBStringBuilder append(long lng) {
        mBuilder.append(lng);
        return this;
    }

    public NBStringBuilder append(double d) {
        mBuilder.append(d);
        return this;
    }

    public NBStringBuilder append(String str) {
        // A null String appends the four characters null, as StringBuilder does.
        mBuilder.append(str);
        return this;
    }

    public NBStringBuilder append(char c) {
        mBuilder.append(c);
        return this;
    }

    public NBStringBuilder append(CharSequence sequence) {
        mBuilder.append(sequence);
        return this;
    }

    public NBStringBuilder append(Object o) {
        mBuilder.append(o);
        return this;
    }

    public NBStringBuilder append(StringBuilder sb) {
        mBuilder.append(sb);
        return this;
    }

    public NBStringBuilder append(NBStringBuilder sb) {
        // Copies the other builder's current characters; later appends to either do not affect the
        // other.
        mBuilder.append(sb.mBuilder);
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
