/*
 * Holds a serializable entry of four ints and one long, all final and set once in the constructor;
 * RecordWrapper carries lists of these.
 */
package nl.zaltevo.timestables3.model;

import java.io.Serializable;

public class LogRecord implements Serializable {
	private static final long serialVersionUID = -7411897652017488999L;
	protected final int f;
	protected final int m;
	protected final int c;
	protected final int i;
	protected final long t;
	
	public LogRecord(int f, int m, int c, int i, long t) {
		this.f = f;
		this.m = m;
		this.c = c;
		this.i = i;
		this.t = t;
	} 
}
