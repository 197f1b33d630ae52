// Stand-in for the Agora RTC SDK class io.agora.rtc.live.LiveTranscoding, which no Maven
// registry serves. A plain data holder describing a mixed (transcoded) CDN stream: the output
// size and bitrate and where each user's video sits in it.
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {

    /** Output width and height in pixels and video bitrate in Kbps (the SDK's defaults). */
    public int width = 360;
    public int height = 640;
    public int videoBitrate = 400;

    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public LiveTranscoding() {
    }

    /**
     * Keeps the given list itself (not a copy), so later in-place layout changes to it are seen
     * by whoever reads the transcoding. Null means no users.
     */
    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users == null ? new ArrayList<TranscodingUser>() : users;
    }

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }

    /** One user's video region in the mixed picture, in output pixels. */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;

        public TranscodingUser() {
        }
    }
}
