/*
 * Reads SRT subtitle text from a stream into a SubtitleTrack. Each block is expected as a sequence
 * number, a timing line and text lines that end at a blank line; a good block becomes a Caption
 * stored under its start time in milliseconds. Problems are appended as messages to the track's
 * errors text rather than thrown, and the parser then skips to the next blank line. The stream is
 * closed before returning, and the track is marked loaded even when errors were recorded.
 */
package com.calvazo.id.app.calvazo.custom.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SrtParser {

	public SubtitleTrack parse(String fileName, InputStream is) throws IOException {
		
		SubtitleTrack srtFile = new SubtitleTrack();
		
		Caption caption = new Caption();
		// The next sequence number expected; it only moves forward when a block's number matches,
		// so a file whose first block is numbered 2 fails at that block.
		int captionCounter = 1;
		
		InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line;
        int lineCounter = 0;
        int skipLines = 0;
        
        srtFile.fileName = fileName;
		
        try {
        line = br.readLine(); // get first line.
        
        while (line != null) {
        	line = line.trim();
        	lineCounter++; // first line.
        	
            if (line.isEmpty()) {
            	line = br.readLine();
            	continue;
            }
            
            // get caption number
            try {
            	int cNum = Integer.parseInt(line);

            	// Thrown only so that a wrong number shares the catch below with a non-numeric
            	// line.
            	if (cNum != captionCounter){
            		throw new Exception();
            	}else{
            		captionCounter++;
            	}
            	
            }catch (Exception e){
            	// line is expected to be a number
            	srtFile.errors += captionCounter + " expected at line " + lineCounter;
            	srtFile.errors += "\n skipping to next line\n\n";
            	// A value of 1 skips the timing and text steps; the loop at the end of the block
            	// then discards lines up to the next blank one.
            	skipLines = 1;
            }

            if (skipLines == 0){
            	lineCounter++;
            try {
            	line = br.readLine().trim();
            	
            	// Takes the first and last 12 characters, so "00:01:02,500 --> 00:01:05,000" gives
            	// "00:01:02,500" and "00:01:05,000". Anything between them is ignored, and a line
            	// shorter than 12 characters throws and is reported as a bad time format.
            	String start = line.substring(0, 12);
            		
            	String end = line.substring(line.length() - 12, line.length());
            		
            	caption.startTime = new Timestamp("hh:mm:ss,ms", start);
            	caption.endTime = new Timestamp("hh:mm:ss,ms", end);
            		
            }catch (Exception e){
            	srtFile.errors += "incorrect time format at line " + lineCounter;
            	skipLines = 1;
            }
            }
            
            if (skipLines == 0){
            // get text
            line = br.readLine().trim();
            lineCounter++; // starting here until an empty line is found;
            String text = "";
            
            // Each text line gets "<br />" appended, so "Hello" and "World" become "Hello<br
            // />World<br />". At end of input readLine returns null and trim throws, which lands
            // in the outer catch, so a last block with no blank line after it is not stored.
            while (!line.isEmpty()){
            	text += line + "<br />";
            	
            	line = br.readLine().trim();
            	lineCounter++;
            }
            
            caption.text = text;
            
            // add caption to SrtFile
            int key = caption.startTime.millis;
            
            
            // if already exist a caption with the same start time then increase 1 millisecond
            while (srtFile.captions.containsKey(key)){
            	key++;
            }
            // Any bump is reported in errors; for example, a second cue starting at 62,500 is
            // stored at 62,501.
            if (key != caption.startTime.millis){
            	srtFile.errors += "caption with same start time found...\n\n";
            }
            
            srtFile.captions.put(key, caption);
            
            }
            
            // After a stored caption the line is already blank, so this loop only runs after an
            // error, where it discards the rest of the bad block.
            while (!line.isEmpty()){
            	line = br.readLine().trim();
            	lineCounter ++;
            }
            
            caption = new Caption();
            line = br.readLine();

            
            skipLines = 0;
        }
        }catch(NullPointerException npe){
        	srtFile.errors += "unexpected end of file, maybe last caption is not complete.\n\n";
        	
        }finally {
            // The stream is closed even when an IOException propagates, so the caller must not
            // reuse it.
            is.close();
        }
        
        
        // Set after the outer catch, so a track cut short by end of input is still returned as
        // loaded.
        srtFile.loaded = true;
		return srtFile;
		
	}
	
}
