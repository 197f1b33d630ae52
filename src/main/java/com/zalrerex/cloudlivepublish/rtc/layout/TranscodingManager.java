/*
 * Keeps the set of users mixed into one LiveTranscoding: up to nine are laid out, starting with
 * the host as uid 1, and any extra users wait in a FIFO queue. Each change ends in applyLayout,
 * which runs GridLayout over the list and passes the list to the transcoding, so getTranscoding
 * reflects the latest layout. addUser and removeUser are synchronized, but removeAllExceptHost and
 * clearAll are not.
 */
package com.zalrerex.cloudlivepublish.rtc.layout;

import com.zalrerex.cloudlivepublish.rtc.entity.VideoProfile;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 实时关联信息 （画面合流）
 */

public final class TranscodingManager {
    /**
     * These are the laid-out users, with capacity nine to match the 3x3 grid; index 0 takes the
     * centre cell.
     */
    private ArrayList<LiveTranscoding.TranscodingUser> users;
    /**
     * Holds users beyond the ninth in arrival order until a place frees up.
     */
    private ConcurrentLinkedQueue<LiveTranscoding.TranscodingUser> pendingUsers;
    private int width;
    private int height;
    private LiveTranscoding transcoding;
    private LayoutStrategy layoutStrategy;

    public TranscodingManager(VideoProfile videoProfile) {
        this.users = new ArrayList<>(9);
        this.pendingUsers = new ConcurrentLinkedQueue<>();
        this.transcoding = new LiveTranscoding();
        // A missing profile or aspect ratio, or a zero side, falls back per side to 480x360; for
        // example, width 640 with height 0 gives 640x360.
        this.width = (videoProfile == null || videoProfile.getAspectRatio() == null || videoProfile.getAspectRatio().getW() == 0)
                ? 480 : videoProfile.getAspectRatio().getW();
        this.height = (videoProfile == null || videoProfile.getAspectRatio() == null || videoProfile.getAspectRatio().getH() == 0)
                ? 360 : videoProfile.getAspectRatio().getH();
        this.transcoding.width = this.width;
        this.transcoding.height = this.height;
        // The bitrate falls back to 200 when there is no profile or its kbps value is zero.
        this.transcoding.videoBitrate = (videoProfile == null || videoProfile.getKbps() == 0) ? 200 : videoProfile.getKbps();
        // 默认添加主播信息
        users.add(createUser(1));
        this.layoutStrategy = new GridLayout(this.width, this.height);
        // The first layout gives the lone host the whole canvas.
        applyLayout();
    }

    private LiveTranscoding.TranscodingUser createUser(int userId) {
        if (transcoding == null) {
            return null;
        }
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = userId;
        return user;
    }

    private void applyLayout() {
        if (layoutStrategy == null || users == null) {
            return;
        }
        // The layout changes the users in place, so its return value is not needed here.
        layoutStrategy.layout(users);
        transcoding.setUsers(users);
    }

    public LiveTranscoding getTranscoding() {
        return transcoding;
    }


    public synchronized void addUser(int userId) {
        if (transcoding == null) {
            return;
        }
        // Duplicates are checked only against the laid-out users, so adding a uid that is already
        // waiting queues it again.
        if (users != null && !users.isEmpty()) {
            for (LiveTranscoding.TranscodingUser user : users) {
                if (user.uid == userId) {
                    return;
                }
            }
        }

        // With nine users already laid out, the tenth goes to the queue and stays off the canvas
        // until removeUser frees a place.
        if (users.size() >= 9) {
            pendingUsers.add(createUser(userId));
        } else {
            users.add(createUser(userId));
        }
        // This runs even when the user was only queued, which reapplies an unchanged layout.
        applyLayout();
    }

    /**
     * Removes the first match, from the layout or else from the waiting users, then moves the
     * oldest waiting user into a free place of the layout, if there is one.
     */
    public synchronized void removeUser(int userId) {
        if (transcoding == null) {
            return;
        }
        if (users != null && !users.isEmpty()) {
            Iterator<LiveTranscoding.TranscodingUser> iterator = users.iterator();
            while (iterator.hasNext()) {
                LiveTranscoding.TranscodingUser user = iterator.next();
                if (user.uid == userId) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (pendingUsers != null) {
            Iterator<LiveTranscoding.TranscodingUser> waiting = pendingUsers.iterator();
            while (waiting.hasNext()) {
                if (waiting.next().uid == userId) {
                    waiting.remove();
                    break;
                }
            }
        }
        // A single call promotes at most one waiting user, and a removal from the queue alone
        // leaves a full layout unchanged.
        if (users != null && users.size() < 9 && pendingUsers != null && !pendingUsers.isEmpty()) {
            users.add(pendingUsers.poll());
        }
        applyLayout();
    }

    /**
     * 除主播外移除所有参与连麦用户
     */
    public void removeAllExceptHost() {
        // When there is nothing to strip, the layout is still reapplied so the transcoding matches
        // the list.
        if (users == null || users.isEmpty() || users.size() == 1) {
            applyLayout();
            return;
        }
        Iterator<LiveTranscoding.TranscodingUser> iterator = users.iterator();
        while (iterator.hasNext()) {
            LiveTranscoding.TranscodingUser next = iterator.next();
            // uid 1 is the host added by the constructor, and every other uid is removed.
            if (next.uid == 1) {
                continue;
            }
            iterator.remove();
        }
        // Waiting users are dropped rather than promoted.
        pendingUsers.clear();
        applyLayout();
    }

    /**
     * 清除users pendingUsers
     */
    public void clearAll() {
        // Unlike removeAllExceptHost, this also removes the host and does not run applyLayout.
        users.clear();
        pendingUsers.clear();
    }
}
