/*
 * Draws a bordered box with an optional portrait cell, wraps the text into a cached line list and
 * shows pageSize lines at a time. setText and setPortrait drop the cache because both change the
 * wrap, and update or paint rebuild it lazily. Only update closes the box, and on close the choice
 * event is sent before the script is resumed.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The dialogue box: pages the text, resumes the stored script on close and, with options, reports
 * the choice as onScreenEvent(10, choice, 1, 0) first. FIRE or the OK key turns a page; on the last
 * page up/down pick an option. "/n" breaks a line in the text and separates the options. The
 * layout comes from key=value lines: x, y, width, height, color, back, border (RRGGBB), face (a
 * strip of portraits, portrait n is cell n-1), faceWidth, faceHeight.
 */
public final class DialogueBox {
	/**
	 * This is an upper bound on lines per page, and pageSize takes the smaller of it and what fits
	 * the height.
	 */
	private int rows;
	private KGame.ScreenListener listener;
	private boolean closed;
	private String text;
	/**
	 * A value of 0 or less hides the face, and a value n > 0 shows strip cell n-1.
	 */
	private int portrait;
	private scripting.Script script;
	private int x = 4;
	private int y = 216;
	private int width = 232;
	private int height = 100;
	private int textColor = 0xFFFFFF;
	private int backColor = 0x20305A;
	private int borderColor = 0xC0C0FF;
	private KGame.Image face;
	private int faceWidth;
	private int faceHeight;
	private final Font font = Font.getFont(0, 0, 8);
	private Vector lines;
	private String[] choices;
	private int page;
	private int choice;

	public DialogueBox() {
	}

	public final void setEventManager(core.EventManager eventManager) {
	}

	public final void loadConfig(String path) {
		String all = KGame.GameData.loadText(path);
		// If the file is missing, every field keeps its default.
		if (all == null) {
			return;
		}
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			String line = all.substring(start, end).trim();
			start = end + 1;
			int equals = line.indexOf('=');
			// Lines starting with # or lacking '=' are skipped. A malformed number throws
			// NumberFormatException, so keys after it in the file are not applied.
			if (line.startsWith("#") || equals < 0) {
				continue;
			}
			String key = line.substring(0, equals).trim();
			String value = line.substring(equals + 1).trim();
			if (key.equals("x")) {
				this.x = Integer.parseInt(value);
			} else if (key.equals("y")) {
				this.y = Integer.parseInt(value);
			} else if (key.equals("width")) {
				this.width = Integer.parseInt(value);
			} else if (key.equals("height")) {
				this.height = Integer.parseInt(value);
			} else if (key.equals("color")) {
				// Colours are hex without a prefix: "FF0000" gives 0xFF0000.
				this.textColor = Integer.parseInt(value, 16);
			} else if (key.equals("back")) {
				this.backColor = Integer.parseInt(value, 16);
			} else if (key.equals("border")) {
				this.borderColor = Integer.parseInt(value, 16);
			} else if (key.equals("face")) {
				this.face = KGame.Resources.loadImage(value);
			} else if (key.equals("faceWidth")) {
				this.faceWidth = Integer.parseInt(value);
			} else if (key.equals("faceHeight")) {
				this.faceHeight = Integer.parseInt(value);
			}
		}
	}

	public final void setRows(int rows) {
		this.rows = rows;
	}

	public final void setListener(KGame.ScreenListener listener) {
		this.listener = listener;
	}

	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	public final void setText(String text) {
		this.text = text;
		// Setting lines to null makes the next update or paint run layout again.
		this.lines = null;
	}

	/**
	 * Starts a new dialogue at its first page, without options until setOptions.
	 */
	public final void open() {
		this.page = 0;
		this.choice = 0;
		this.choices = null;
		// closed is left unchanged, so a box closed by an earlier dialogue stays hidden until
		// setClosed(false).
		this.lines = null;
	}

	public final void setPortrait(int portrait) {
		this.portrait = portrait;
		this.lines = null;
	}

	public final void setScript(scripting.Script script) {
		this.script = script;
	}

	public final void setOptions(String options) {
		// For example, "Yes/nNo" gives {"Yes","No"}. The lines are not invalidated, because
		// options do not affect the wrap.
		this.choices = split(options);
	}

	private static String[] split(String text) {
		Vector parts = new Vector();
		int start = 0;
		int at;
		// A trailing "/n" yields an empty last part, and an empty string yields one empty part:
		// "a/nb/n" gives {"a","b",""}.
		while ((at = text.indexOf("/n", start)) >= 0) {
			parts.addElement(text.substring(start, at));
			start = at + 2;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	private int textLeft() {
		// With a portrait, text starts after a 4 px margin, the face cell and a 4 px gap.
		return this.portrait > 0 && this.face != null ? this.x + 8 + this.faceWidth : this.x + 6;
	}

	private int lineHeight() {
		return this.font.getHeight() + 2;
	}

	private int pageSize() {
		// For example, with a height of 100 and a font height of 12, lineHeight is 14 and
		// (100-8)/14 = 6; with rows 3, each page holds 3 lines. The result is never below 1, even
		// when rows is 0.
		return Math.max(1, Math.min(this.rows, (this.height - 8) / this.lineHeight()));
	}

	private int pageCount() {
		// This is ceiling division: 7 lines at 3 per page gives (7+2)/3 = 3 pages. layout adds at
		// least one line per part, so the result is at least 1.
		return (this.lines.size() + this.pageSize() - 1) / this.pageSize();
	}

	/**
	 * Breaks the text into lines that fit the box, at "/n" and where a line would overflow.
	 */
	private void layout() {
		this.lines = new Vector();
		String[] parts = split(this.text == null ? "" : this.text);
		// The usable width runs from textLeft to 6 px before the box's right edge.
		int width = this.x + this.width - 6 - this.textLeft();
		for (int i = 0; i < parts.length; ++i) {
			String part = parts[i];
			int start = 0;
			for (int end = 1; end <= part.length(); ++end) {
				// Once the prefix overflows, the line ends before the last character. The end-1 >
				// start test keeps at least one character per line, so a character wider than the
				// box still advances.
				if (this.font.substringWidth(part, start, end - start) > width && end - 1 > start) {
					this.lines.addElement(part.substring(start, end - 1));
					start = end - 1;
				}
			}
			// The remainder is always added, so an empty part such as the middle of "a/n/nb"
			// becomes a blank line.
			this.lines.addElement(part.substring(start));
		}
	}

	public final void update() {
		if (this.closed) {
			return;
		}
		if (this.lines == null) {
			this.layout();
		}
		// This is computed before keys are read, so the press that closes the box uses the choice
		// shown on this frame.
		boolean lastPage = this.page >= this.pageCount() - 1;
		if (lastPage && this.choices != null) {
			if (KGame.Input.isPressed(8200)) {
				// Adding length-1 instead of subtracting 1 keeps the modulo non-negative: with 3
				// options, choice 0 becomes (0+2)%3 = 2, wrapping to the bottom.
				this.choice = (this.choice + this.choices.length - 1) % this.choices.length;
			} else if (KGame.Input.isPressed(16896)) {
				this.choice = (this.choice + 1) % this.choices.length;
			}
		}
		if (KGame.Input.isPressed(131136 | 262144)) {
			// On an earlier page, the press only turns the page and returns.
			if (!lastPage) {
				++this.page;
				return;
			}
			// closed is set before the listener runs, so the box stays closed even if the listener
			// reopens the flow through other calls.
			this.closed = true;
			if (this.choices != null) {
				this.listener.onScreenEvent(10, this.choice, 1, 0);
			}
			if (this.script != null) {
				scripting.Script resumed = this.script;
				// The field is cleared before resuming, so the stored script is resumed at most
				// once.
				this.script = null;
				resumed.setRunning(true);
			}
		}
	}

	public final void paint(KGame.Canvas canvas) {
		if (this.closed) {
			return;
		}
		if (this.lines == null) {
			this.layout();
		}
		// Resetting the clip first keeps a clip left by other drawing from cutting the box.
		canvas.resetClip();
		this.drawBox(canvas, this.x, this.y, this.width, this.height);
		if (this.portrait > 0 && this.face != null) {
			canvas.setClip(this.x + 4, this.y + 4, this.faceWidth, this.faceHeight);
			// The strip is shifted left by whole cells and clipped to one cell: portrait 3 with
			// faceWidth 40 draws at x + 4 - 80. Anchor 20 is TOP|LEFT.
			canvas.drawImage(this.face, this.x + 4 - (this.portrait - 1) * this.faceWidth, this.y + 4, 20);
			canvas.resetClip();
		}
		canvas.setColor(this.textColor);
		int first = this.page * this.pageSize();
		int last = Math.min(this.lines.size(), first + this.pageSize());
		for (int i = first; i < last; ++i) {
			canvas.drawString((String) this.lines.elementAt(i), this.textLeft(), this.y + 4 + (i - first) * this.lineHeight(), 20);
		}
		if (this.page < this.pageCount() - 1) {
			// Anchor 40 is BOTTOM|RIGHT, which puts the more-pages arrow in the box's bottom-right
			// corner.
			canvas.drawString("\u25bc", this.x + this.width - 4, this.y + this.height - 2, 40);
		} else if (this.choices != null) {
			int boxWidth = 0;
			for (int i = 0; i < this.choices.length; ++i) {
				boxWidth = Math.max(boxWidth, this.font.stringWidth(this.choices[i]));
			}
			// The extra width is the 18 px marker column before the text plus a 6 px right margin.
			boxWidth += 24;
			int boxHeight = this.choices.length * this.lineHeight() + 8;
			int boxX = this.x + this.width - boxWidth;
			// The option box sits right-aligned, 2 px above the dialogue box.
			int boxY = this.y - boxHeight - 2;
			this.drawBox(canvas, boxX, boxY, boxWidth, boxHeight);
			for (int i = 0; i < this.choices.length; ++i) {
				canvas.setColor(this.textColor);
				if (i == this.choice) {
					canvas.drawString("\u25b6", boxX + 4, boxY + 4 + i * this.lineHeight(), 20);
				}
				canvas.drawString(this.choices[i], boxX + 18, boxY + 4 + i * this.lineHeight(), 20);
			}
		}
	}

	/**
	 * Fills the background, then draws a one-pixel border on all four sides.
	 */
	private void drawBox(KGame.Canvas canvas, int x, int y, int width, int height) {
		canvas.setColor(this.backColor);
		canvas.fillRect(x, y, width, height);
		canvas.setColor(this.borderColor);
		canvas.fillRect(x, y, width, 1);
		canvas.fillRect(x, y + height - 1, width, 1);
		canvas.fillRect(x, y, 1, height);
		canvas.fillRect(x + width - 1, y, 1, height);
	}
}
