package core;

public final class TextUtil {
	/**
	 * Turns the written escape \n of script text into "/n", the line break the text boxes split on.
	 */
	public static String convert(String text) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		int at;
		while ((at = text.indexOf("\\n", start)) >= 0) {
			out.append(text.substring(start, at)).append("/n");
			start = at + 2;
		}
		return out.append(text.substring(start)).toString();
	}
}
