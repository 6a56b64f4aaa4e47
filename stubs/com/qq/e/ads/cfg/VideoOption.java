// Stand-in for GDT's VideoOption (com.qq.e.ads.cfg, not served by any registry reached here): how
// a mediated GDT video plays. The stand-in ad service plays no GDT video, so it keeps nothing.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
