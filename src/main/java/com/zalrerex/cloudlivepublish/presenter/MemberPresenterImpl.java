/*
 * Keeps a local list of online members, rebuilt from the member:list reply and then patched by
 * join and leave events. Socket events are parsed on the calling thread and posted to the main
 * looper, where list changes and listener calls happen. After each change the update listener gets
 * the count and a copy of the list. The member listener also gets each join or leave and the total
 * the event carries. destroy unregisters the event and connection listeners from SocketManager and
 * drops pending posts.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.cloudlivepublish.interfaces.IMember;
import com.zalrerex.cloudlivepublish.interfaces.OnSocketConnectListener;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The room's online members over the room connection. Each instance listens on its own, so
 * several can live at once and each is told of every change. The list is fetched whenever the
 * connection comes up (member:list, acknowledged with the members) and kept from the joins and
 * leaves (member:join, member:leave) since; setFilterZhubo(true) leaves the host out of it.
 */
public class MemberPresenterImpl implements IMember.MemberPresenter, OnSocketConnectListener {
    /**
     * List mutation and listener calls for events go through posts to this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MemberInfoBean> memberList = new ArrayList<>();
    private boolean filterZhubo = false;
    private IMember.UpdateMemberListener updateMemberListener;
    private IMember.MemberListener memberListener;

    /**
     * Held in fields so that destroy can pass the same instances to off.
     */
    private final Emitter.Listener joinListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            onMemberEvent(args, true);
        }
    };
    private final Emitter.Listener leaveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            onMemberEvent(args, false);
        }
    };

    public MemberPresenterImpl() {
        SocketManager socketManager = SocketManager.getInstance();
        socketManager.on("member:join", joinListener);
        socketManager.on("member:leave", leaveListener);
        socketManager.addOnConnectionListener(this);
        // When already connected, the list is fetched now rather than waiting for a later
        // onConnect.
        if (socketManager.isConnected()) {
            getMemberList(null);
        }
    }

    public void setFilterZhubo(boolean filterZhubo) {
        this.filterZhubo = filterZhubo;
    }

    public void setMemberListener(IMember.MemberListener listener) {
        memberListener = listener;
    }

    @Override
    public void setUpdateMemberListener(IMember.UpdateMemberListener listener) {
        updateMemberListener = listener;
    }

    /**
     * Fetches the list from the room; the callback, if any, gets it on the main thread.
     */
    @Override
    public void getMemberList(final IMember.GetMemberListCallback callback) {
        SocketManager.getInstance().request("member:list", new JSONObject(), mainHandler, new SocketManager.Reply() {
            @Override
            public void onReply(JSONObject reply) {
                JSONArray data = reply.optJSONArray("data");
                // A nonzero or missing code (read as -1), or a missing data array, counts as
                // failure. The cached list is then left as it was and the update listener is not
                // told.
                if (reply.optInt("code", -1) != 0 || data == null) {
                    if (callback != null) {
                        callback.fail(reply.optString("msg", "获取在线成员失败"));
                    }
                    return;
                }
                // The whole list is replaced rather than merged, so anything built from join and
                // leave events since the last fetch is discarded.
                List<MemberInfoBean> list = new Gson().fromJson(data.toString(), new TypeToken<List<MemberInfoBean>>() {
                }.getType());
                memberList.clear();
                for (MemberInfoBean member : list) {
                    if (!isFiltered(member)) {
                        memberList.add(member);
                    }
                }
                if (callback != null) {
                    // Callers get a copy, so they can keep it while later events change
                    // memberList.
                    callback.success(new ArrayList<>(memberList));
                }
                notifyUpdate();
            }
        });
    }

    private void onMemberEvent(Object[] args, final boolean join) {
        if (args.length == 0 || args[0] == null) {
            return;
        }
        // Parsing happens before the post; only the list work runs on the main thread. total is -1
        // when the event carries none, and then no total is reported.
        final MemberInfoBean member = MemberInfoBean.objectFromData(args[0].toString());
        final int total = ((JSONObject) args[0]).optInt("total", -1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Filtered members skip every listener, so the host's joins and leaves go unseen
                // while filtering is on.
                if (isFiltered(member)) {
                    return;
                }
                // Removing by xid first makes a repeated join replace the entry instead of
                // duplicating it; for a leave it is the whole change. Example: list [A with xid
                // 5], a join for xid 5 gives a single updated entry.
                removeMember(member.xid);
                if (join) {
                    memberList.add(member);
                }
                if (memberListener != null) {
                    if (join) {
                        memberListener.onMemberJoin(member);
                    } else {
                        memberListener.onMemberLeave(member);
                    }
                    if (total >= 0) {
                        memberListener.onMemerTotal(total);
                    }
                }
                notifyUpdate();
            }
        });
    }

    private boolean isFiltered(MemberInfoBean member) {
        // The flag is read at each check, so setFilterZhubo affects only later fetches and events,
        // not members already in the list.
        return filterZhubo && "zhubo".equals(member.role);
    }

    private void removeMember(int xid) {
        for (Iterator<MemberInfoBean> it = memberList.iterator(); it.hasNext(); ) {
            // Removes every entry with that xid, not just the first.
            if (it.next().xid == xid) {
                it.remove();
            }
        }
    }

    private void notifyUpdate() {
        if (updateMemberListener != null) {
            updateMemberListener.onUpdateMemberNum(memberList.size());
            updateMemberListener.onUpdateMemberList(new ArrayList<>(memberList));
        }
    }

    @Override
    public void onConnect() {
        getMemberList(null);
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void destroy() {
        SocketManager socketManager = SocketManager.getInstance();
        socketManager.off("member:join", joinListener);
        socketManager.off("member:leave", leaveListener);
        socketManager.removeOnConnectionListener(this);
        updateMemberListener = null;
        memberListener = null;
        // Drops posted work not yet run, so queued events reach no listener after destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
