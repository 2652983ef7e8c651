/*
 * Uploads course changes to the remote API. uploadCourses turns each CourseDB row and its action
 * code into a CourseInfo and stores the batch in the courseList field. It then logs in with the
 * first stored user record, and on success sendCourseList posts that batch. The field carries the
 * batch from the upload call into the login callback, so a second uploadCourses before the login
 * answers replaces the batch that is sent.
 */
package org.norveria.dean.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.norveria.api.Api;
import org.norveria.api.model.CourseInfo;
import org.norveria.api.model.CourseList;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.dean.CourseDB;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;

public class SyncCourse {

    static final String TAG = SyncCourse.class.getSimpleName();

    private Api api;

    private CourseList courseList;

    public SyncCourse() {
        api = HttpManager.getInstance().getApi();
    }

    /**
     * The two lists are paired by index; if requestCodeList is shorter than courseDBs, get throws
     * IndexOutOfBoundsException.
     */
    public void uploadCourses(List<CourseDB> courseDBs, List<Integer> requestCodeList) {
        List<CourseInfo> syncCourseList = new ArrayList<CourseInfo>();
        for (int i = 0; i < courseDBs.size(); i++) {
            CourseDB courseDB = courseDBs.get(i);
            int requestCode = requestCodeList.get(i);
            CourseInfo courseInfo = new CourseInfo();
            courseInfo.setCourse_academic_semester(courseDB.term);
            // The action code is narrowed to a byte, so only values from -128 to 127 arrive
            // unchanged.
            courseInfo.setCourse_action((byte) requestCode);
            courseInfo.setCourse_name(courseDB.course_name);
            courseInfo.setCourse_place(courseDB.place);
            courseInfo.setCourse_teacher(courseDB.teacher);
            courseInfo.setCourse_weekday(courseDB.weekday);
            courseInfo.setCourse_section(courseDB.sections);
            courseInfo.setCourse_week(courseDB.weeks);
            courseInfo.setCourse_type(courseDB.type);
            syncCourseList.add(courseInfo);
        }

        courseList = new CourseList();
        // The wrapper's semester is left null; each CourseInfo carries its own term.
        courseList.setCourse_academic_semester(null);
        courseList.setCourse_list(syncCourseList);

        try {
            List<?> userInfoDBList = DBManager
                    .getInstance().getFrameHelper().getDao
                            (UserInfoDB.class).queryForAll();
            // Uses the first UserInfoDB row; an empty table makes get(0) throw
            // IndexOutOfBoundsException, which this catch does not handle.
            UserInfoDB userInfo = (UserInfoDB) userInfoDBList.get(0);
            api.login(userInfo.user_stu_id, userInfo
                            .user_password, userInfo
                            .user_info_version,
                    new AsyncJsonApiResponseHandle(UserInfo.class) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onStatusWithData(Status status, Object
                        data) {
                    Log.i("loginISwust", status.toString());
                    // Any status other than SUCCESS ends the sync after logging, and nothing is
                    // retried.
                    if (status == Status.SUCCESS) {
                        sendCourseList();
                    }

                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the courseList field, so it must run after uploadCourses has set it; the server's
     * reply is only logged.
     */
    final void sendCourseList() {
        api.syncCourseAction(courseList,
                new AsyncJsonApiResponseHandle() {
            @Override
            public void onStatusWithJson(Status status,
                                         JSONObject json) {
                Log.i(TAG, status.toString());
            }
        });
    }
}
