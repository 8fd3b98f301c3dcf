/*
 * Splits a string into tokens separated by any character of a delimiter set, and hands them out
 * one at a time, also through Enumeration. hasMoreTokens skips delimiters from the current
 * position and caches where the next token starts. nextToken uses that cached start once, or skips
 * delimiters itself, then reads up to the next delimiter and moves position past the token. Runs
 * of delimiters produce no empty tokens, and after the last token nextToken returns null.
 * Delimiters are never returned as tokens, because returnDelimiters stays false.
 */
package unnamed;

import java.util.Enumeration;

public final class Tokenizer implements Enumeration {
	private String source;
	private String delimiters;
	private int position = 0;
	private int length;
	private int nextStart = -1;
	private boolean returnDelimiters;
	private boolean started = false;
	/**
	 * Highest delimiter character. Any source character above it is known not to be a delimiter
	 * without an indexOf search.
	 */
	private char maxDelimiter;

	/**
	 * Scans the set once for its largest character, giving 0 when there are no delimiters.
	 */
	private void computeMaxDelimiter() {
		if (this.delimiters == null) {
			this.maxDelimiter = 0;
			return;
		}
		char m = 0;
		int i = 0;
		while (i < this.delimiters.length()) {
			char c = this.delimiters.charAt(i);
			if (m < c) {
				m = c;
			}
			++i;
		}
		this.maxDelimiter = m;
	}

	private Tokenizer(String str, String delim, boolean returnDelims) {
		this.source = str;
		this.length = str.length();
		this.delimiters = delim;
		// Stores false regardless of the argument passed.
		this.returnDelimiters = false;
		this.computeMaxDelimiter();
	}

	public Tokenizer(String str, String delim) {
		this(str, delim, false);
	}

	/**
	 * Returns the first index at or after startPos that is not a delimiter, or length if none. A
	 * null delimiter set throws NullPointerException.
	 */
	private int skipDelimiters(int startPos) {
		int i = startPos;
		if (this.delimiters == null) {
			throw new NullPointerException();
		}
		while (!this.returnDelimiters && i < this.length) {
			char c = this.source.charAt(i);
			if (c <= this.maxDelimiter && this.delimiters.indexOf(c) >= 0) {
				++i;
				continue;
			}
			break;
		}
		return i;
	}

	/**
	 * Caches the skip result in nextStart, so a following nextToken reuses it instead of
	 * rescanning.
	 */
	public final boolean hasMoreTokens() {
		this.nextStart = this.skipDelimiters(this.position);
		if (this.nextStart < this.length) {
			return true;
		}
		return false;
	}

	/**
	 * For source ",a,,bc" and delimiters ",": the first call skips to 1 and returns "a", leaving
	 * position 2. The second skips to 4 and returns "bc". The third finds position 6 at the end
	 * and returns null.
	 */
	public final String nextToken() {
		if (this.nextStart < 0) {
			this.position = this.skipDelimiters(this.position);
		} else {
			this.position = this.nextStart;
		}
		this.started = false;
		// Clears the cache so a later call without hasMoreTokens skips delimiters itself.
		this.nextStart = -1;
		if (this.position >= this.length) {
			return null;
		}
		int start = this.position;
		int end = this.position;
		while (end < this.length) {
			char c = this.source.charAt(end);
			if (c <= this.maxDelimiter && this.delimiters.indexOf(c) >= 0) break;
			++end;
		}
		if (this.returnDelimiters && start == end) {
			char c = this.source.charAt(end);
			if (c <= this.maxDelimiter && this.delimiters.indexOf(c) >= 0) {
				++end;
			}
		}
		this.position = end;
		return this.source.substring(start, this.position);
	}

	public final boolean hasMoreElements() {
		return this.hasMoreTokens();
	}

	public final Object nextElement() {
		return this.nextToken();
	}
}
