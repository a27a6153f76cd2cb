/*
 * Holds one static string, shared by any code that sets or reads it.
 */
package app.game;

public final class CodeHolder {
	public static String code;
}
