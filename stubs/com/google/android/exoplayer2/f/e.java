// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// MappingTrackSelector: maps the tracks of the current window to the player's renderers. Nested
// a_2 is the mapping: a renderers, a(renderer) its track groups, c(type) the support of that track
// type (0 no tracks, 3 playable: the stand-in decodes nothing, so it refuses none).
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.source.n;

public abstract class e {

    private a_2 mappedTrackInfo;

    public a_2 a() {
        return mappedTrackInfo;
    }

    public void setTracks(int[] rendererTypes, int[] trackTypes) {
        mappedTrackInfo = trackTypes == null ? null : new a_2(rendererTypes, trackTypes);
    }

    public static class a_2 {
        public final int a;
        private final int[] rendererTypes;
        private final int[] trackTypes;

        a_2(int[] rendererTypes, int[] trackTypes) {
            this.a = rendererTypes.length;
            this.rendererTypes = rendererTypes;
            this.trackTypes = trackTypes;
        }

        public n a(int renderer) {
            return new n(count(rendererTypes[renderer]));
        }

        public int c(int trackType) {
            return count(trackType) == 0 ? 0 : 3;
        }

        private int count(int type) {
            int count = 0;
            for (int trackType : trackTypes) {
                if (trackType == type) {
                    count++;
                }
            }
            return count;
        }
    }
}
