package org.norveria.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.norveria.api.model.RongChatToken;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.AideApplication;
import org.norveria.util.HttpManager;

/**
 * 聊天用户: 记住当前的聊天用户及其聊天令牌 (保存在 chat_config 中).
 * initUser 在启动时恢复已登录用户的令牌, connect 在登录后向服务器取该用户的令牌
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
        token = stuId.equals(config().getString("user_id", null)) ? config().getString("token", null) : null;
    }

    public static void connect(final String stuId) {
        initUser(stuId);
        HttpManager.getInstance().getApi().getRongYunToken(new AsyncJsonApiResponseHandle(RongChatToken.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                if (status == Status.SUCCESS && data != null && stuId.equals(userId)) {
                    token = ((RongChatToken) data).getUser_rongchat_token();
                    config().edit().putString("user_id", stuId).putString("token", token).apply();
                }
            }
        });
    }
}
