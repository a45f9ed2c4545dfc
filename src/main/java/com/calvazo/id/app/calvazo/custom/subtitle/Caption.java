/*
 * One subtitle cue: public start and end Timestamps, which are null until set, and its text, which
 * starts empty rather than null.
 */
package com.calvazo.id.app.calvazo.custom.subtitle;

public class Caption {

	public Timestamp startTime, endTime;
	public String text = "";
	
}
