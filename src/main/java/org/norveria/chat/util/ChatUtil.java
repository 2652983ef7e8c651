/*
 * Holds the current chat user and that user's chat token as static state. initUser sets the user
 * and reloads a saved token only if it was saved for that same user. connect also fetches a fresh
 * token and the user's groups and rooms. Each reply is used only if the user has not changed since
 * the request, and the groups and rooms replace the lessonchat tables.
 */
package org.norveria.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.norveria.api.model.RongChatInfoList;
import org.norveria.api.model.RongChatToken;
import org.norveria.api.model.RongGroupChatInfo;
import org.norveria.api.model.RongRoomChatInfo;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.lessonchat.GroupChatInfoDB;
import org.norveria.database.lessonchat.LessonChatDBHelper;
import org.norveria.database.lessonchat.RoomChatInfoDB;
import org.norveria.frame.AideApplication;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

/**
 * 聊天用户: 记住当前的聊天用户及其聊天令牌 (保存在 chat_config 中).
 * initUser 在启动时恢复已登录用户的令牌, connect 在登录后向服务器取该用户的令牌,
 * 并把该用户的讨论组和聊天室存入 lessonchat 数据库
 */
public class ChatUtil {

    public static final String CONFIG_NAME = "chat_config";

    /** 当前的聊天用户 (学号) */
    public static String userId;
    /** 当前用户的聊天令牌, 未取得时为 null */
    public static String token;

    private static SharedPreferences config() {
        return AideApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static void initUser(String stuId) {
        userId = stuId;
        // A saved token belongs to the user_id saved with it, so switching to another student
        // clears token to null until connect gets a new one.
        token = stuId.equals(config().getString("user_id", null)) ? config().getString("token", null) : null;
    }

    public static void connect(final String stuId) {
        // Sets userId first, so both replies below can check that it still matches stuId.
        initUser(stuId);
        HttpManager.getInstance().getApi().getRongYunToken(new AsyncJsonApiResponseHandle(RongChatToken.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                // A late reply after connect was called for another student fails
                // stuId.equals(userId) and is dropped. This keeps one student's token from being
                // stored for the other.
                if (status == Status.SUCCESS && data != null && stuId.equals(userId)) {
                    token = ((RongChatToken) data).getUser_rongchat_token();
                    // user_id and token are written together, so initUser can later match them.
                    config().edit().putString("user_id", stuId).putString("token", token).apply();
                }
            }
        });
        HttpManager.getInstance().getApi().synchronizeUserGroup(new AsyncJsonApiResponseHandle(RongChatInfoList.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                if (status == Status.SUCCESS && data != null && stuId.equals(userId))
                    saveGroups((RongChatInfoList) data);
            }
        });
    }

    /**
     * Both tables are cleared before inserting, so they then hold only the server's latest lists.
     * A SQLException stops the work where it happened, leaving the rows written so far, and is
     * only printed.
     */
    private static void saveGroups(RongChatInfoList lists) {
        try {
            LessonChatDBHelper helper = DBManager.getInstance().getLessonChatHelper();
            TableUtils.clearTable(helper.getConnectionSource(), GroupChatInfoDB.class);
            TableUtils.clearTable(helper.getConnectionSource(), RoomChatInfoDB.class);
            Dao<GroupChatInfoDB, String> groups = helper.getDao(GroupChatInfoDB.class);
            for (RongGroupChatInfo info : lists.getGroup_list()) {
                GroupChatInfoDB group = new GroupChatInfoDB();
                group.groupId = info.getGroup_id();
                group.groupName = info.getGroup_name();
                // isMember is stored as the string "true", not a boolean.
                group.isMember = "true";
                groups.create(group);
            }
            Dao<RoomChatInfoDB, String> rooms = helper.getDao(RoomChatInfoDB.class);
            for (RongRoomChatInfo info : lists.getRoom_list()) {
                RoomChatInfoDB room = new RoomChatInfoDB();
                room.roomId = info.getRoom_id();
                room.roomName = info.getRoom_name();
                rooms.create(room);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
