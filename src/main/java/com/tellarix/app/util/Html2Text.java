/*
 * Reduces HTML to plain text through a fixed sequence of regex replacements whose order matters.
 */
package com.tellarix.app.util;

/**
 * HTML 转纯文本：去掉脚本、样式和标签，还原常见字符实体
 */
public class Html2Text {

	/**
	 * Line breaks and paragraph ends become "\n". "&nbsp;" is left as it is: VideoNewsActivity
	 * removes the plain spaces first and only then turns each "&nbsp;" into a space.
	 */
	public static String convert(String html) {
		if (html == null) {
			return "";
		}
		String text = html;
		// Script and style blocks are removed with their content first, so their text doesn't
		// survive the generic tag strip below.
		text = text.replaceAll("(?is)<script[^>]*>.*?</script>", "");
		text = text.replaceAll("(?is)<style[^>]*>.*?</style>", "");
		text = text.replaceAll("(?s)<!--.*?-->", "");
		text = text.replaceAll("(?i)<br\\s*/?>", "\n");
		text = text.replaceAll("(?i)</(p|div|li|h[1-6]|tr)>", "\n");
		// Runs after the break rules; otherwise those tags would vanish without leaving a newline.
		text = text.replaceAll("(?s)<[^>]*>", "");
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("&#39;", "'");
		text = text.replaceAll("&ldquo;", "\u201c");
		text = text.replaceAll("&rdquo;", "\u201d");
		text = text.replaceAll("&hellip;", "\u2026");
		text = text.replaceAll("&mdash;", "\u2014");
		// Decoded last so "&amp;lt;" becomes "&lt;" and not "<".
		text = text.replaceAll("&amp;", "&");
		return text;
	}
}
