/*
 * Base for log sinks: write drops calls while disabled or when level bit 0x10 is clear, and passes
 * the rest to the subclass's emit. The formatter is kept for subclasses that use it.
 */
package com.fentenix.logging;

/**
 * Abstract Log implement
 * 
 *
 */
public abstract class LogWriter {

	/**
	 * Bit mask of accepted levels; the default 0x3F has bit 0x10 set, so writes pass.
	 */
	private volatile int level = 0x3F;

	private volatile boolean enabled = true;

	private LogFormatter formatter = LogFormatter.DEFAULT;

	public LogWriter() {
		this(LogFormatter.DEFAULT);
	}

	public LogWriter(LogFormatter formatter) {
		this.formatter = formatter;
	}

	public final void write(Thread thread, long timestamp, String source, String data) {
		if (this.enabled) {
			// only written while bit 0x10 of the level mask is set
			boolean accept = (0x10 & this.level) == 0x10;
			if (accept) {
				this.emit(thread, timestamp, source, data);
			}
		}
	}

	protected abstract void emit(Thread thread, long timestamp, String tag, String data);

	public final LogFormatter getFormatter() {
		return formatter;
	}
}
