/*
 * Tagged debug logging: getLogger uses the class's simple name as the tag, method returns a new
 * Logger carrying a method label, and debug writes the label and the messages to Log.d.
 */
package cn.sellevel.log;

import android.util.Log;

import java.util.Arrays;

/**
 * 日志：Logger.getLogger(Foo.class).method("bar").debug(...)
 */
public class Logger {
	private final String tag;
	private final String method;

	private Logger(String tag, String method) {
		this.tag = tag;
		this.method = method;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName(), "");
	}

	public Logger method(String name) {
		return new Logger(tag, name);
	}

	public void debug(Object... messages) {
		// For example, method("load").debug(1, "x") logs "load [1, x]". Without method, the line
		// starts with a space.
		Log.d(tag, method + " " + Arrays.toString(messages));
	}
}
