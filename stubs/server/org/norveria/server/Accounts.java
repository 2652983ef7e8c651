/*
 * Part of the replacement server (stand-in for the app's own API server): the accounts. Data
 * sections "users" (profile and password by user number), "systemAccounts" (each user's accounts
 * of the campus systems), "systems" (the names of those systems by id) and "messages" (the push
 * messages users sent to others).
 */
package org.norveria.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class Accounts implements ReplacementServer.Part {

    /** What a user may change with SyncUserInfo. */
    static final List<String> OWN_FIELDS = Arrays.asList("user_signature", "nick_name", "user_qq",
            "user_email", "user_tel", "user_bedroom", "user_hometown");
    /** What registration, and the correction from the dean system, set. */
    static final List<String> DEAN_FIELDS = Arrays.asList("user_type", "user_password", "nick_name",
            "user_name", "user_sex", "user_college", "user_professional", "user_class", "user_birthday",
            "user_id_card", "user_email", "user_hometown", "user_qq", "user_bedroom", "user_capacity",
            "user_education");
    /** What anybody may see of another user. */
    static final List<String> PUBLIC_FIELDS = Arrays.asList("user_number", "user_name", "nick_name",
            "user_college", "user_professional", "user_class", "user_sex", "user_type", "user_photo_link",
            "user_signature");

    private ReplacementServer server;

    @Override
    public void register(ReplacementServer server) {
        this.server = server;
        server.action("RegistAction", this::regist);
        server.action("LoginAction", this::login);
        server.action("LogoutAction", (call, params) -> {
            call.logout();
            return ApiSite.status("SUCCESS");
        });
        server.action("GetUserInfo", this::search);
        server.action("SyncUserInfo", (call, params) -> update(call, params, OWN_FIELDS, true));
        server.action("SyncDeanUserInfo", (call, params) -> update(call, params, DEAN_FIELDS, false));
        server.action("ChangePasswdAction", this::changePassword);
        server.action("RetrievePaswdAction", this::retrievePassword);
        server.action("UploadUserPhoto", this::uploadPhoto);
        server.action("SyncSystemAccount", this::syncSystemAccounts);
        server.action("SendMessage", this::sendMessage);
    }

    JSONObject users() {
        return server.data().getJSONObject("users");
    }

    /** The logged-in user's record, or null. */
    JSONObject me(Call call) {
        String number = call.user();
        return number == null ? null : users().getJSONObject(number);
    }

    /** The user as the app's UserInfo reads it: the birthday in ms. */
    static JSONObject profile(JSONObject user) throws Exception {
        JSONObject profile = new JSONObject(true);
        profile.putAll(user);
        profile.put("user_birthday", new SimpleDateFormat("yyyy-MM-dd").parse(user.getString("user_birthday")).getTime());
        return profile;
    }

    /** Copies the given fields that the app sent; a birthday in ms is kept as yyyy-MM-dd. */
    static void copy(JSONObject params, JSONObject user, List<String> fields) {
        for (String field : fields)
            if (params.containsKey(field))
                user.put(field, field.equals("user_birthday")
                        ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(params.getLongValue(field)))
                        : params.get(field));
    }

    JSONObject regist(Call call, JSONObject params) throws Exception {
        String number = params.getString("user_number");
        if (number == null || params.getString("user_password") == null)
            return ApiSite.status("LACK_NECESSARY_PARAMETER");
        if (users().containsKey(number))
            return ApiSite.status("USER_NAME_EXIST");
        JSONObject user = new JSONObject(true);
        user.put("user_number", number);
        copy(params, user, DEAN_FIELDS);
        user.put("user_photo_link", "NULL_USER_PHOTO");
        user.put("user_info_version", 1);
        users().put(number, user);
        server.save();
        return ApiSite.status("SUCCESS");
    }

    JSONObject login(Call call, JSONObject params) throws Exception {
        JSONObject user = users().getJSONObject(params.getString("user_number"));
        if (user == null)
            return ApiSite.status("USER_NAME_NOT_EXIST");
        if (!user.getString("user_password").equals(params.getString("user_password")))
            return ApiSite.status("USER_PASSWD_WRONG");
        call.login(user.getString("user_number"));
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.putAll(profile(user));
        return reply;
    }

    /** Users whose fields equal every given one, 20 a page from curr_page 1. */
    JSONObject search(Call call, JSONObject params) {
        JSONArray found = new JSONArray();
        for (Object value : users().values()) {
            JSONObject user = (JSONObject) value;
            boolean match = true;
            for (String field : PUBLIC_FIELDS)
                if (params.get(field) != null && !String.valueOf(params.get(field)).equals(user.getString(field)))
                    match = false;
            if (match) {
                JSONObject shown = new JSONObject(true);
                for (String field : PUBLIC_FIELDS)
                    shown.put(field, user.get(field));
                found.add(shown);
            }
        }
        int from = Math.max(params.getIntValue("curr_page") - 1, 0) * 20;
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put("user_list", found.subList(Math.min(from, found.size()), Math.min(from + 20, found.size())));
        return reply;
    }

    JSONObject update(Call call, JSONObject params, List<String> fields, boolean withProfile) throws Exception {
        JSONObject user = me(call);
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        copy(params, user, fields);
        user.put("user_info_version", user.getIntValue("user_info_version") + 1);
        server.save();
        JSONObject reply = ApiSite.status("SUCCESS");
        if (withProfile)
            reply.putAll(profile(user));
        return reply;
    }

    JSONObject changePassword(Call call, JSONObject params) throws Exception {
        JSONObject user = me(call);
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        if (!user.getString("user_password").equals(params.getString("user_password")))
            return ApiSite.status("USER_PASSWD_WRONG");
        user.put("user_password", params.getString("user_new_password"));
        server.save();
        return ApiSite.status("SUCCESS");
    }

    /** Name, id card and birthday ("yyyy-MM-dd 00:00:00.0") must be the user's. */
    JSONObject retrievePassword(Call call, JSONObject params) {
        JSONObject user = users().getJSONObject(params.getString("user_number"));
        if (user == null)
            return ApiSite.status("USER_NAME_NOT_EXIST");
        if (!user.getString("user_name").equals(params.getString("user_name"))
                || !user.getString("user_id_card").equalsIgnoreCase(params.getString("user_id_card"))
                || !String.valueOf(params.getString("user_birthday")).startsWith(user.getString("user_birthday")))
            return ApiSite.status("FAIL");
        JSONObject reply = ApiSite.status("SUCCESS");
        for (String field : Arrays.asList("user_number", "user_password", "user_info_version"))
            reply.put(field, user.get(field));
        return reply;
    }

    /** Keeps the photo in the section "files" and links it to the user. */
    JSONObject uploadPhoto(Call call, JSONObject params) throws Exception {
        JSONObject user = me(call);
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        String type = params.getString("file_type");
        if (!"png".equals(type) && !"jpg".equals(type))
            return ApiSite.status("FILE_FORMAT_WRONG");
        byte[] photo = Base64.getMimeDecoder().decode(params.getString("user_photo"));
        if (photo.length == 0)
            return ApiSite.status("NULL_USER_PHOTO");
        String name = "photo_" + user.getString("user_number") + "." + type;
        server.data().getJSONObject("files").put(name, Base64.getEncoder().encodeToString(photo));
        user.put("user_photo_link", ApiSite.fileLink(name));
        user.put("user_info_version", user.getIntValue("user_info_version") + 1);
        server.save();
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put("user_photo_link", user.getString("user_photo_link"));
        return reply;
    }

    /** Stores the accounts the app sent, and answers with all of the user's accounts. */
    JSONObject syncSystemAccounts(Call call, JSONObject params) throws Exception {
        JSONObject user = me(call);
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        JSONObject all = server.data().getJSONObject("systemAccounts");
        JSONArray mine = all.getJSONArray(user.getString("user_number"));
        if (mine == null)
            all.put(user.getString("user_number"), mine = new JSONArray());
        JSONArray sent = params.getJSONArray("user_system_list");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject account = sent.getJSONObject(i);
            JSONObject stored = null;
            for (int j = 0; j < mine.size(); j++)
                if (mine.getJSONObject(j).getString("system_id").equals(account.getString("system_id")))
                    stored = mine.getJSONObject(j);
            if (stored == null) {
                mine.add(stored = new JSONObject(true));
                stored.put("system_id", account.getString("system_id"));
                stored.put("system_name", server.data().getJSONObject("systems").getString(account.getString("system_id")));
            }
            for (String field : Arrays.asList("user_system_account", "user_system_password", "user_system_mark"))
                stored.put(field, account.getString(field));
            stored.put("user_system_version", stored.getIntValue("user_system_version") + 1);
        }
        if (sent != null && !sent.isEmpty())
            server.save();
        JSONObject reply = ApiSite.status("SUCCESS");
        reply.put("user_system_list", mine);
        return reply;
    }

    /** Keeps a push message of the logged-in user to the listed users (a teacher's notice to a class). */
    JSONObject sendMessage(Call call, JSONObject params) throws Exception {
        JSONObject user = me(call);
        if (user == null)
            return ApiSite.status("NOT_LOGIN");
        if (params.getString("push_message") == null || params.getJSONArray("user_list") == null)
            return ApiSite.status("LACK_NECESSARY_PARAMETER");
        JSONObject message = new JSONObject(true);
        message.put("from", user.getString("user_number"));
        message.put("user_list", params.getJSONArray("user_list"));
        message.put("service_number", params.getIntValue("service_number"));
        message.put("push_message", params.getString("push_message"));
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.data().getJSONArray("messages").add(message);
        server.save();
        return ApiSite.status("SUCCESS");
    }
}
