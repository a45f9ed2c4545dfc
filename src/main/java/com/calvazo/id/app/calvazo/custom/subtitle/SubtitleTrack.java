/*
 * Plain data holder for one subtitle file: its name, error text that starts empty rather than
 * null, a loaded flag and a TreeMap of captions.
 */
package com.calvazo.id.app.calvazo.custom.subtitle;

import java.util.TreeMap;

/**
 * A parsed subtitle file: its captions keyed and sorted by start time in milliseconds.
 */
public class SubtitleTrack {

	public String fileName;
	public String errors = "";
	public TreeMap<Integer, Caption> captions = new TreeMap<>();
	public boolean loaded;

}
