/*
 * Formats records by scanning the pattern with a regular expression. format copies the text
 * between conversions as it stands. For each conversion, convert turns the word into text, then
 * truncation and padding are applied. Unknown words yield empty text.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.Level;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats records by a conversion pattern such as
 * "[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c][%t] %msg%n%rEx".
 * 
 * Conversions: d (date, with a SimpleDateFormat pattern), p (level), c
 * (logger), t (thread), X (context, empty here), m/msg (message), n (line
 * break), ex/rEx (the exception's stack trace). A modifier "-a.b" pads to a
 * (left aligned with "-") and truncates to b characters (from the end with
 * ".-b").
 */
public class PatternFormatter extends Formatter {

	/**
	 * Groups: 1 is "-" for left alignment, 2 is the minimum width, 3 is the "-" after the dot, 4
	 * is the maximum width, 5 is the word and 6 is the option in braces.
	 */
	private static final Pattern CONVERSION = Pattern
			.compile("%(-)?(\\d+)?(?:\\.(-)?(\\d+))?([a-zA-Z]+)(?:\\{([^}]*)\\})?");

	private final String pattern;

	public PatternFormatter(String pattern) {
		super();
		this.pattern = pattern;
	}

	protected String convert(LogRecord record, String word, String option) {
		switch (word) {
		case "d":
		case "date":
			// A new SimpleDateFormat is made on each call, so no instance is shared between
			// threads; an invalid option pattern throws IllegalArgumentException.
			return new SimpleDateFormat(option == null ? "yyyy-MM-dd HH:mm:ss.SSS" : option)
					.format(new Date(record.getMillis()));
		case "p":
		case "level":
			return levelName(record.getLevel());
		case "c":
		case "logger":
			return String.valueOf(record.getLoggerName());
		case "t":
		case "thread":
			// This is the thread running format, not one stored in the record, so records replayed
			// through a memory handler show the replaying thread.
			return Thread.currentThread().getName();
		case "m":
		case "msg":
		case "message":
			return formatMessage(record);
		case "n":
			return System.lineSeparator();
		case "ex":
		case "rEx":
		case "throwable":
			if (record.getThrown() == null) {
				return "";
			}
			StringWriter writer = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(writer));
			return writer.toString();
		default:
			return "";
		}
	}

	@Override
	public String format(LogRecord record) {
		StringBuilder result = new StringBuilder();
		Matcher matcher = CONVERSION.matcher(pattern);
		int from = 0;
		while (matcher.find()) {
			result.append(pattern, from, matcher.start());
			String value = convert(record, matcher.group(5), matcher.group(6));
			if (matcher.group(4) != null) {
				int max = Integer.parseInt(matcher.group(4));
				if (value.length() > max) {
					// With "-" after the dot, the first max characters are kept, otherwise the
					// last: "%.-1p" on "INFO" gives "I", and "%.3c" on "a.b.Logger" gives "ger".
					value = matcher.group(3) != null ? value.substring(0, max)
							: value.substring(value.length() - max);
				}
			}
			if (matcher.group(2) != null) {
				int min = Integer.parseInt(matcher.group(2));
				StringBuilder padded = new StringBuilder(value);
				// With "-", spaces go to the right, otherwise to the left: "%-5p" on "WARN" gives
				// "WARN ", and "%5p" gives " WARN".
				while (padded.length() < min) {
					if (matcher.group(1) != null) {
						padded.append(' ');
					} else {
						padded.insert(0, ' ');
					}
				}
				value = padded.toString();
			}
			result.append(value);
			from = matcher.end();
		}
		result.append(pattern.substring(from));
		return result.toString();
	}

	/**
	 * Maps the JUL level back to the name of the first API Level with the same JUL level, falling
	 * back to the JUL name when there is none.
	 */
	protected String levelName(java.util.logging.Level julLevel) {
		for (Level level : Level.values()) {
			if (level.toJulLevel().equals(julLevel)) {
				return level.name();
			}
		}
		return julLevel.getName();
	}
}
