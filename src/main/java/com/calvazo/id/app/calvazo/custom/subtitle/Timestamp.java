/*
 * Converts a time string in one of three named layouts into total milliseconds in millis. The
 * layout name is matched ignoring case, and any other name leaves millis at 0.
 */
package com.calvazo.id.app.calvazo.custom.subtitle;

public class Timestamp {

	public int millis;
	
	protected Timestamp (String format, String time){
		if (format.equalsIgnoreCase("hh:mm:ss,ms")){
			
			// Reads fixed positions, so "01:02:03,456" gives 3,600,000 + 120,000 + 3,000 + 456 =
			// 3,723,456.
			this.millis = Integer.parseInt(time.substring(0, 2)) * 3600000 + 
					Integer.parseInt(time.substring(3, 5)) * 60000 + 
					Integer.parseInt(time.substring(6, 8)) * 1000 +
					Integer.parseInt(time.substring(9, 12));
			
		}else if (format.equalsIgnoreCase("h:mm:ss.cs")){
			
			// Uses a one-digit hour and hundredths of a second, so "1:02:03.45" gives 3,723,450.
			this.millis = Integer.parseInt(time.substring(0, 1)) * 3600000 + 
					Integer.parseInt(time.substring(2, 4)) * 60000 + 
					Integer.parseInt(time.substring(5, 7)) * 1000 + 
					Integer.parseInt(time.substring(8, 10)) * 10;
			
		}else if (format.equalsIgnoreCase("h:m:s:f/fps")){
			
			String[] s = time.split("/"); // s[0] -> timestamp; s[1] -> fps
			float fps = Float.parseFloat(s[1]);
			
			String[] timestamp = s[0].split(":");
			int h = Integer.parseInt(timestamp[0]);
			int m = Integer.parseInt(timestamp[1]);
			int sec = Integer.parseInt(timestamp[2]);
			int f = Integer.parseInt(timestamp[3]);
			
			// Frames become milliseconds as frames × 1000 / fps, truncated; "0:0:1:12/24" gives
			// 12,000 / 24 = 500 plus 1,000, for 1,500.
			this.millis = (int)(f * 1000 / fps) + sec * 1000 + m * 60000 + h * 3600000;
			
		}
		
	}
	
}
