package scripting;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A loaded .s script. One statement per line: "name:" is a label, "cmd arg ..." a command sent to
 * the script's listener, "scene.cmd arg ..." a command sent to a registered scene, "if cmd arg ...
 * == value goto label" a command whose result is tested, "goto label" and "end". Arguments are
 * strings in double quotes, decimal ints, true/false, or other bare words (read as strings). Lines
 * starting with # or // are comments.
 */
public final class Script {
	private static final int COMMAND = 0;
	private static final int IF = 1;
	private static final int GOTO = 2;
	private static final int END = 3;
	public int mainSlot = -1;
	int subSlot = -1;
	boolean running;
	private final ScriptListener listener;
	private final Vector statements = new Vector();
	private final Hashtable labels = new Hashtable();
	private int pc;
	private Object[] args;
	private int argIndex;
	private Object result;

	private static final class Statement {
		int kind;
		String scene;
		String command;
		Object[] args;
		Object value;
		String label;
	}

	Script(String text, ScriptListener listener) {
		this.listener = listener;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			this.parseLine(text.substring(start, end).trim());
			start = end + 1;
		}
	}

	private void parseLine(String line) {
		if (line.length() == 0 || line.startsWith("#") || line.startsWith("//")) {
			return;
		}
		if (line.endsWith(":") && line.indexOf(' ') < 0 && line.indexOf('"') < 0) {
			this.labels.put(line.substring(0, line.length() - 1), new Integer(this.statements.size()));
			return;
		}
		Vector tokens = tokenize(line);
		int count = tokens.size();
		Statement statement = new Statement();
		String first = (String) tokens.elementAt(0);
		int argsEnd = count;
		if (first.equals("end") && count == 1) {
			statement.kind = END;
		} else if (first.equals("goto") && count == 2) {
			statement.kind = GOTO;
			statement.label = (String) tokens.elementAt(1);
		} else {
			int commandAt = 0;
			if (first.equals("if")) {
				// if cmd arg ... == value goto label
				statement.kind = IF;
				commandAt = 1;
				argsEnd = count - 4;
				statement.value = tokens.elementAt(count - 3);
				statement.label = (String) tokens.elementAt(count - 1);
			} else {
				statement.kind = COMMAND;
			}
			String command = (String) tokens.elementAt(commandAt);
			int dot = command.indexOf('.');
			if (dot >= 0) {
				statement.scene = command.substring(0, dot);
				command = command.substring(dot + 1);
			}
			statement.command = command;
			statement.args = new Object[argsEnd - commandAt - 1];
			for (int i = 0; i < statement.args.length; ++i) {
				statement.args[i] = tokens.elementAt(commandAt + 1 + i);
			}
		}
		this.statements.addElement(statement);
	}

	private static Vector tokenize(String line) {
		Vector tokens = new Vector();
		int length = line.length();
		int i = 0;
		while (i < length) {
			char c = line.charAt(i);
			if (c == ' ' || c == '\t') {
				++i;
			} else if (c == '"') {
				int close = line.indexOf('"', i + 1);
				tokens.addElement(line.substring(i + 1, close));
				i = close + 1;
			} else {
				int end = i;
				while (end < length && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
					++end;
				}
				tokens.addElement(toValue(line.substring(i, end)));
				i = end;
			}
		}
		return tokens;
	}

	private static Object toValue(String word) {
		if (word.equals("true")) {
			return new Boolean(true);
		}
		if (word.equals("false")) {
			return new Boolean(false);
		}
		try {
			return new Integer(Integer.parseInt(word));
		} catch (NumberFormatException e) {
			return word;
		}
	}

	/**
	 * Positions the script at a label and lets it run; SceneManager.update executes it. The flag is
	 * false at every caller and has no effect.
	 */
	public void start(String label, boolean flag) {
		this.jump(label);
		this.running = true;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getSubSlot() {
		return this.subSlot;
	}

	public int readInt() {
		return ((Integer) this.args[this.argIndex++]).intValue();
	}

	public String readString() {
		return String.valueOf(this.args[this.argIndex++]);
	}

	public boolean popBoolean() {
		return ((Boolean) this.args[this.argIndex++]).booleanValue();
	}

	public void setIntResult(int value) {
		this.result = new Integer(value);
	}

	public void setBoolResult(boolean value) {
		this.result = new Boolean(value);
	}

	public void setStringResult(String value) {
		this.result = value;
	}

	private void jump(String label) {
		Integer target = (Integer) this.labels.get(label);
		if (target == null) {
			throw new RuntimeException("no label " + label);
		}
		this.pc = target.intValue();
	}

	/**
	 * Executes one statement; false when the script has ended.
	 */
	boolean step() {
		if (this.pc >= this.statements.size()) {
			this.running = false;
			return false;
		}
		Statement statement = (Statement) this.statements.elementAt(this.pc++);
		switch (statement.kind) {
			case END:
				this.running = false;
				return false;
			case GOTO:
				this.jump(statement.label);
				return true;
			default:
				this.result = null;
				this.args = statement.args;
				this.argIndex = 0;
				ScriptListener target = this.listener;
				if (statement.scene != null) {
					target = SceneManager.getInstance().getScene(statement.scene);
				}
				target.onCommand(this, statement.command);
				if (statement.kind == IF && statement.value.equals(this.result)) {
					this.jump(statement.label);
				}
				return true;
		}
	}
}
