/*
 * Helpers for building and reading vCard-style text lines. The append methods add a name and value
 * line ending in CRLF to a StringBuffer, either raw or quoted-printable encoded through
 * encodeQuotedPrintableProperty and buildEncodedValue. The take methods search a mutable list of
 * lines, remove the first match and return its value. takeQuotedPrintableValue also rejoins
 * continuation lines and decodes the result with decodeQuotedPrintable.
 */
package com.braranor.backup.format.vxx;

import com.braranor.log.ASlog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class Vxx {

	/**
	 * The name is written directly before the value with no separator, so it must carry its own
	 * delimiter: name TITLE: with value Boss appends TITLE:Boss followed by CRLF. A null or empty
	 * value appends nothing and returns false.
	 */
	public static boolean appendProperty(StringBuffer sb, String vcardName, String vcardValue) {
		if (null == sb || null == vcardName)
			return false;

		boolean isDone = false;

		if (isNotEmpty(vcardValue)) {
			sb.append(vcardName);
			sb.append(vcardValue);
			sb.append("\r\n");
			isDone = true;
		}

		return isDone;
	}

	public static boolean appendEncodedProperty(StringBuffer sb, String propertyName, String value) {
		if (null == sb || null == propertyName)
			return false;

		boolean appended = false;
		if (isNotEmpty(value)) {
			String line = encodeQuotedPrintableProperty(propertyName, value) + "\r\n";
			sb.append(line);
			appended = true;
		}
		return appended;
	}

	public static final String decodeQuotedPrintable(final String value) {
		if (null == value)
			return null;

		byte[] bytes = value.getBytes(Charset.defaultCharset());
		if (null == bytes)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; ++i) {
			byte b = bytes[i];

			// Each '=' must be followed by two hex digits, so an '=' followed by CR fails the
			// digit check below; continuation lines must be joined before calling this.
			if (b == '=') {
				try {
					int u = Character.digit((char) bytes[++i], 16);
					int l = Character.digit((char) bytes[++i], 16);

					if (u == -1 || l == -1) {
						ASlog.e("Invalid quoted-printable encoding");
						return null;
					}

					// Combines the two nibbles into one byte; for example, =4A gives 4*16+10 = 74.
					out.write((char) ((u << 4) + l));
				}
				catch (ArrayIndexOutOfBoundsException e) {
					ASlog.e("Invalid quoted-printable encoding");
					return null;
				}
			}
			else {
				out.write(b);
			}
		}

		// The decoded bytes become text through the platform default charset, the same one used to
		// read the input bytes.
		return out.toString();
	}

	/**
	 * Encodes every byte, ASCII included, as '=' plus two lowercase hex digits from the UTF-8
	 * bytes, so A becomes =41. Null or empty input gives an empty string.
	 */
	public static String encodeQuotedPrintable(final String str) {
		if (null == str || 0 == str.length())
			return "";

		final int MAX_LENGTH = 67;
		final char SPLITTER = '=';
		int cursor = 0;
		int lineLength = 0;
		byte[] src;
		StringBuilder sb = new StringBuilder(64);

		try {
			src = str.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			src = str.getBytes(Charset.defaultCharset());
		}

		while (cursor < src.length) {
			sb.append(SPLITTER);
			sb.append(Character.forDigit((src[cursor] & 0xF0) >> 4, 16));
			sb.append(Character.forDigit((src[cursor] & 0x0F), 16));
			++cursor;
			lineLength += 3;

			// A soft break is added once a line reaches 67 characters and bytes remain. Twenty-two
			// bytes make 66 characters, so the break follows the 23rd byte at 69, and no break
			// follows the last byte.
			if (lineLength >= MAX_LENGTH && cursor < src.length) {
				sb.append("=\r\n");
				lineLength = 0;
			}
		}

		return sb.toString();
	}

	/**
	 * Encodes like encodeQuotedPrintable, but the first line also holds the header and the
	 * 40-character quoted-printable prefix, so it wraps sooner. A null or empty value returns the
	 * header alone without the prefix, and a null header is skipped.
	 */
	private static String buildEncodedValue(String header, String value) {
		if (null == value)
			return header;

		final int MAX_LENGTH = 67;
		final String QUOTED_PRINTABLE_HEADER = "ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:";
		byte[] src;
		final char SPLITTER = '=';
		StringBuilder sb = new StringBuilder(256);
		int cursor = 0;
		int index = 0;

		if (0 == value.length())
			return header;

		if (null != header) {
			sb.append(header);
			cursor += header.length();
		}

		sb.append(QUOTED_PRINTABLE_HEADER);
		// With the header NOTE; the cursor starts at 5 + 40 = 45, so the first break comes after
		// the 8th byte, at 69.
		cursor += QUOTED_PRINTABLE_HEADER.length();

		try {
			src = value.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			src = value.getBytes(Charset.defaultCharset());
		}

		while (index < src.length) {
			sb.append(SPLITTER);
			sb.append(Character.forDigit((src[index] & 0xF0) >> 4, 16));
			sb.append(Character.forDigit((src[index] & 0x0F), 16));
			++index;
			cursor += 3;

			if (cursor >= MAX_LENGTH && index < src.length) {
				sb.append("=\r\n");
				cursor = 0;
			}
		}

		return sb.toString();
	}

	/**
	 * Removes the first line starting with the prefix and returns the rest of that line, or null
	 * if no line matches. The list must support remove, because it is changed in place.
	 */
	static public String takePrefixedValue(List<String> vcardLines, String prefixedValue) {
		for (int i = 0; i < vcardLines.size(); ++i) {
			String vCardLine = vcardLines.get(i);
			if (vCardLine.startsWith(prefixedValue)) {
				String szVCardPropertyValue = vCardLine.substring(prefixedValue.length());
				vcardLines.remove(i);
				return szVCardPropertyValue;
			}
		}

		return null;
	}

	/**
	 * Like takePrefixedValue but matches anywhere in the line and returns the text after the first
	 * occurrence; for example, X;TEL:123 with TEL: gives 123.
	 */
	static public String takeContainingValue(List<String> vcardLines, String containingValue) {
		for (int i = 0; i < vcardLines.size(); ++i) {
			String vCardLine = vcardLines.get(i);
			int index = vCardLine.indexOf(containingValue);
			if (-1 != index) {
				String szVCardPropertyValue = vCardLine.substring(index + containingValue.length());
				vcardLines.remove(i);
				return szVCardPropertyValue;
			}
		}

		return null;
	}

	/**
	 * Finds the first line holding the key and either header order, removes it and any
	 * continuation lines, then decodes the joined value. A line with the key but no header stays
	 * in place and the search moves on. Returns null when no line matches.
	 */
	static public String takeQuotedPrintableValue(List<String> vcardLines, String containingValue) {
		String szVCardPropertyValue = null;
		final String QUOTED_PRINTABLE_HEADER = "ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:";
		final String QUOTED_PRINTABLE_HEADER_WRONG = "CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:";
		boolean findFlag = false;

		int i = 0;
		while (i < vcardLines.size()) {
			String vCardLine = vcardLines.get(i);
			int index;

			if (!findFlag) {
				index = vCardLine.indexOf(containingValue);
				if (-1 != index) {
					index = vCardLine.indexOf(QUOTED_PRINTABLE_HEADER);
					if (index < 0)
						index = vCardLine.indexOf(QUOTED_PRINTABLE_HEADER_WRONG);

					if (-1 != index) {
						// Both header orders are 40 characters long, so this offset is correct for
						// either one.
						szVCardPropertyValue = vCardLine.substring(index + QUOTED_PRINTABLE_HEADER.length());
						vcardLines.remove(i);
						// Steps back so the ++i below revisits the index that the next line has
						// shifted into.
						--i;
						findFlag = true;
					}
				}
			} else {
				// Soft line break: join the continuation line.
				if (szVCardPropertyValue.endsWith("=")) {
					// The trailing '=' is dropped before joining, so =C3= followed by =A9 becomes
					// =C3=A9.
					szVCardPropertyValue = szVCardPropertyValue.substring(0, szVCardPropertyValue.length() - 1)
							+ vCardLine;
					vcardLines.remove(i);
					--i;
				} else if (vCardLine.startsWith("=")) {
					szVCardPropertyValue += vCardLine;
					vcardLines.remove(i);
					--i;
				} else {
					// The first line that is not a continuation ends the value and stays in the
					// list.
					break;
				}

			}
			++i;
		}

		// A matched but empty value is returned as it is, without decoding.
		if (findFlag && null != szVCardPropertyValue && szVCardPropertyValue.length() > 0) {
			szVCardPropertyValue = decodeQuotedPrintable(szVCardPropertyValue);
		}

		return szVCardPropertyValue;
	}

	public static boolean isNotEmpty(String str) {
		return null != str && str.length() > 0;
	}

	public static String encodeQuotedPrintableProperty(String propertyName, String value) {
		return buildEncodedValue(propertyName + ";", value);
	}

}
