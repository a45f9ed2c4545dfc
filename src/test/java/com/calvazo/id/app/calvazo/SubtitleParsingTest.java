package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvazo.id.app.calvazo.custom.subtitle.SrtParser;
import com.calvazo.id.app.calvazo.custom.subtitle.SubtitleTrack;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleParsingTest {

    private static SubtitleTrack parse(String srt) throws Exception {
        return new SrtParser().parse("t.srt", new ByteArrayInputStream(srt.getBytes("UTF-8")));
    }

    @Test
    public void misnumberedBlockIsSkippedAndReported() throws Exception {
        SubtitleTrack track = parse("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
                + "7\n00:00:03,000 --> 00:00:04,000\nLost\n\n"
                + "2\n00:00:05,000 --> 00:00:06,000\nBye\nnow\n\n");
        assertEquals(2, track.captions.size());
        assertEquals("Hello<br />", track.captions.get(1000).text);
        assertEquals("Bye<br />now<br />", track.captions.get(5000).text);
        assertEquals(6000, track.captions.get(5000).endTime.millis);
        assertTrue(track.errors.contains("2 expected at line"));
        assertTrue(track.loaded);
    }
}
