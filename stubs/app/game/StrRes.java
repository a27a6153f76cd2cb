package app.game;

/**
 * Stand-in for the phone's SMS payment service: it sends nothing and always answers unpaid
 * (result is never equal to the content sent).
 */
public final class StrRes {
	public String result;
	public boolean finished = true;

	public StrRes(String number, String content) {
		this.result = content + "#UNPAID";
	}
}
