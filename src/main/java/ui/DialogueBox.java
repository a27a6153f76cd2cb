package ui;

/**
 * The dialogue box: pages the text, resumes the stored script on close and, with options, reports
 * the choice as onScreenEvent(10, choice, 1, 0) first.
 */
public final class DialogueBox {
	private core.EventManager eventManager;
	private int rows;
	private KGame.ScreenListener listener;
	private boolean closed;
	private String text;
	private int portrait;
	private scripting.Script script;
	private String options;

	public DialogueBox() {
	}

	public final void setEventManager(core.EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public final void loadConfig(String path) {
		// TODO(map)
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
	}

	public final void open() {
		// TODO(map)
	}

	public final void setPortrait(int portrait) {
		this.portrait = portrait;
	}

	public final void setScript(scripting.Script script) {
		this.script = script;
	}

	public final void setOptions(String options) {
		this.options = options;
	}

	public final void update() {
		// TODO(map)
	}

	public final void paint(KGame.Canvas canvas) {
		// TODO(map)
	}
}
