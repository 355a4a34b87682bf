/*
 * Parses login notices from a JSON config once and shows them one at a time as non-cancelable
 * dialogs on the session activity. showNextNotice is the entry point: it parses, takes the notice
 * with the highest index, and removes it from both the notices map and the index list. It then
 * applies the notice's persisted pop rule in a TaskUtils task, and either posts showNotice after
 * one second or moves on to the next notice. The dialog's button either exits the app or calls
 * showNextNotice again, so the notices map, index arrays, currentNotice and dialog are shared
 * across these calls.
 */
package com.brilavan.game.notice.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.core.common.event.EventManager;
import com.brilavan.core.common.utils.HandlerUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PreferenceUtils;
import com.brilavan.core.common.utils.TaskUtils;
import com.brilavan.core.kinetic.screen.ScreenHelper;
import com.brilavan.core.kinetic.session.AppSession;
import com.brilavan.integrate.game.manager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialogManager {

    /**
     * Created lazily in getInstance without locking.
     */
    private static NoticeDialogManager instance;

    private static String TAG = "Notice";
    /**
     * Set after the first parse attempt even when the string is empty or invalid, so later calls
     * never parse again.
     */
    private boolean isParsed;
    /**
     * Keyed by noticeId; each notice is removed once showNextNotice picks it.
     */
    private HashMap<String, Notice> notices = new HashMap<>();
    private Notice currentNotice;
    private List<Integer> indexList = new ArrayList<>();

    /**
     * Pending indexes in descending order, shortened by one on each showNextNotice call.
     */
    private Integer[] sortedIndexes;
    private Object[] indexObjects;
    private Dialog dialog;
    private Button confirm;
    private TextView title;
    private TextView tip;

    public static NoticeDialogManager getInstance() {
        if (instance == null) {
            instance = new NoticeDialogManager();
        }
        return instance;
    }


    public Integer[] toIntegerArray(Object[] intArray) {
        Integer[] temp = new Integer[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            temp[i] = (Integer) intArray[i];
        }
        return temp;
    }


    /**
     *
     * @param initString 公告配置
     * @return 判断是否显示公告
     */
    public boolean hasNotices(String initString) {
        // Returns true only if the string is non-empty valid JSON mentioning "loginNotice" and the
        // map still holds notices. Before parseNotices, or after every notice has been consumed,
        // it returns false.
        if (!TextUtils.isEmpty(initString)) {
            try {
                JSONObject config = new JSONObject(initString);
                // A substring test on the whole serialized object, so "loginNotice" appearing
                // anywhere, even as a value, passes.
                if (config.toString().contains("loginNotice")) {
                    return !notices.isEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Logger.info(TAG, "公告没有配置");
        }
        return false;
    }

    /**
     * 弹出公告弹框
     *
     * @param notice 要弹出的公告
     * @param initString 公告配置
     */

    public void showNotice(final Notice notice, final String initString) {
        final Activity activity = AppSession.getInstance().getActivity();
        // The JELLY_BEAN_MR1 check guards isDestroyed, which needs API 17. If any condition fails,
        // neither the event nor the dialog happens.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isFinishing() && !activity.isDestroyed()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("notice_id", notice.getNoticeId());
            params.put("notice_type", "0");
            trackNoticeEvent(activity, params);

            ScreenHelper.getInstance().updateActivity(activity);
            dialog = new Dialog(activity, R.style.NoticeeDialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            int orientation = ScreenHelper.getInstance().getOrientation();
            // An orientation of 0 selects the landscape layout; anything else selects portrait.
            RelativeLayout parent = (RelativeLayout) activity.getLayoutInflater().inflate(orientation == 0 ? R.layout.dialog_login_notice_landscape : R.layout.dialog_login_notice_portrait, null);
            tip = parent.findViewById(R.id.login_notice_tip);
            title = parent.findViewById(R.id.login_notice_title);
            confirm = parent.findViewById(R.id.login_notice_confirm);
            tip.setText(notice.getContent());
            title.setText(notice.getTitle());
            tip.setMovementMethod(ScrollingMovementMethod.getInstance());
            if (notice.getActionType() == 1) {
                confirm.setText(R.string.login_notice_quit);
            } else if (notice.getActionType() == 2) {
                confirm.setText(R.string.login_notice_close);
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notice.getActionType() == 1) {
                        exitApp();
                    } else if (notice.getActionType() == 2) {
                        showNextNotice(initString);
                    }
                    // showNextNotice has already dismissed this dialog, and the next dialog is
                    // only posted after a delay, so cancel still targets this one.
                    dialog.cancel();
                }
            });


            dialog.setContentView(parent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout layout = parent.findViewById(R.id.ll_container);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            //dialog自适应，宽度match_parent, 高度wrap_content，居中显示
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.setLayoutParams(layoutParams);
            dialog.show();
        }

    }

    /**
     * Finishes and removes every app task on API 21 and above, finishes the activity, then ends
     * the process with System.exit(0).
     */
    private void exitApp() {
        Activity activity = AppSession.getInstance().getActivity();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null) {
                for (ActivityManager.AppTask appTask : appTasks) {
                    Logger.debug(TAG, "appTasks item =" + appTask.getTaskInfo());
                    appTask.finishAndRemoveTask();
                }
            }

        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Expects {"data":{"loginNotice":[...]}}. Fields are read with optString and then parseInt, so
     * a JSON number 5 becomes "5" and then 5. A non-numeric value throws NumberFormatException,
     * which the JSONException catch does not handle.
     */
    private void parseNotices(String initString) {
        if (!isParsed) {
            if (!TextUtils.isEmpty(initString)) {
                try {
                    JSONObject config = new JSONObject(initString);
                    if (config.toString().contains("loginNotice")) {
                        JSONArray loginNoticeArray = config.optJSONObject("data").optJSONArray("loginNotice");
                        Logger.debug(TAG, " loginNoticeArray.length()  = " + loginNoticeArray.length());
                        for (int i = 0; i < loginNoticeArray.length(); i++) {
                            Notice notice = new Notice();
                            JSONObject noticeJson = loginNoticeArray.optJSONObject(i);

                            notice.setNoticeId(noticeJson.optString("noticeId", "0"));
                            notice.setContent(noticeJson.optString("content", ""));
                            // Missing fields default as follows: noticeId "0", title "公告", index
                            // 0, popType 1001, actionType 1.
                            notice.setTitle(noticeJson.optString("title", "公告"));
                            notice.setIndex(Integer.parseInt(noticeJson.optString("index", "0")));
                            int popType = Integer.parseInt(noticeJson.optString("popType", "1001"));
                            notice.setPopType(popType);
                            if (popType == 1003) {
                                notice.setPopTimes(Integer.parseInt(noticeJson.optString("popTimes", "0")));
                            }
                            notice.setActionType(Integer.parseInt(noticeJson.optString("actionType", "1")));

                            // A repeated noticeId overwrites the earlier notice in the map, and
                            // the earlier one's index leaves the list, so each index has a notice.
                            Notice replaced = notices.put(noticeJson.optString("noticeId", "0"), notice);
                            if (replaced != null) {
                                indexList.remove(Integer.valueOf(replaced.getIndex()));
                            }
                            // Two different notices may share an index; the list then holds that
                            // value twice, one entry per notice.
                            indexList.add(Integer.parseInt(noticeJson.optString("index", "0")));
                        }
                        indexObjects = indexList.toArray();
                        //List转成数组，且是Object类型,由于Object不能直接转成int类型，所以转成Integer类型
                        sortedIndexes = toIntegerArray(indexObjects);
                        Logger.debug(TAG, "indexObjects.length +" + indexObjects.length + "--sortedIndexes.length-" + sortedIndexes.length);
                        // A descending exchange sort. For example, [2,5,1] becomes [5,2,1] after
                        // the first pass swaps 2 and 5, and no later comparison swaps.
                        for (int i = 0; i < sortedIndexes.length; i++)
                            for (int j = i + 1; j < sortedIndexes.length; j++) {
                                if (sortedIndexes[i] < sortedIndexes[j]) {
                                    int temp = sortedIndexes[i];
                                    sortedIndexes[i] = sortedIndexes[j];
                                    sortedIndexes[j] = temp;
                                }
                            }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            isParsed = true;
        }
    }

    /**
     * 公告事件
     *
     * @param context 上下文
     * @param params 事件参数
     */
    public static void trackNoticeEvent(Context context, HashMap<String, String> params) {
        // When no reporter is set, the event is silently skipped.
        if (EventManager.reporter != null) {
            EventManager.reporter.reportEvent(context, "notice_pop", params);
        }
    }

    /**
     * Each call consumes one notice whether or not its pop rule lets it show. The chain ends when
     * sortedIndexes is empty.
     */
    public void showNextNotice(final String initString) {

        //移除上一次弹框
        if (dialog != null) {
            dialog.dismiss();
        }
        //解析公告，从配置字符串解析成对象，且放到列表中
        parseNotices(initString);
        // hasNotices is checked first, so sortedIndexes, which stays null when the config had no
        // loginNotice, is never read in that case.
        if (hasNotices(initString) && sortedIndexes.length > 0) {
            // Rebuilt from the sorted array, so the list is in descending order and position 0
            // holds the highest index.
            indexList = new ArrayList<>(Arrays.asList(sortedIndexes));
            //获取最高优先级的公告
            for (Map.Entry<String, Notice> entry : notices.entrySet()) {
                // If several notices share the highest index, the last match in HashMap iteration
                // order wins. The others stay pending with their duplicate index entries.
                if (entry.getValue().getIndex() == indexList.get(0)) {
                    currentNotice = entry.getValue();
                }
            }
            //移除最高优先级的公告
            Logger.debug(TAG, " indexList11 =" + indexList);
            // The notice is removed before its rule is checked, so one that fails its rule is
            // still skipped for the rest of this run.
            indexList.remove(0);
            notices.remove(currentNotice.getNoticeId());

            //剩余公告返回给Integer数组
            sortedIndexes = toIntegerArray(indexList.toArray());
            Logger.debug(TAG, " sortedIndexes =" + sortedIndexes);

            //开始判断弹出条件
            if (currentNotice != null) {
                Logger.debug(TAG, "currentNotice id :" + currentNotice.getNoticeId() + "--currentNotice popType :" + currentNotice.getPopType());
                TaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A popType other than 1001, 1002 or 1003 matches no case. Nothing is
                        // shown and showNextNotice is not called, which ends the chain.
                        switch (currentNotice.getPopType()) {

                            //只弹一次
                            case 1001:
                                if (!PreferenceUtils.getBoolean(TAG, "isNoticeShowed" + currentNotice.getNoticeId(), false)) {
                                    // The flag is written before the dialog is posted, so the
                                    // notice counts as shown even if showNotice later finds the
                                    // activity finishing.
                                    PreferenceUtils.putBoolean(TAG, "isNoticeShowed" + currentNotice.getNoticeId(), true);
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotice(currentNotice, initString);
                                        }
                                    };

                                    HandlerUtils.postDelayed(task, 1000L);
                                } else {

                                    // Already shown once, so the next notice is tried instead.
                                    showNextNotice(initString);
                                }
                                break;

                            //每天弹一次
                            case 1002:
                                int today = PreferenceUtils.getInt(TAG, "today" + currentNotice.getNoticeId(), -1);
                                Calendar calendar = Calendar.getInstance();
                                int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                                // Only the day of the year is compared. A notice stored on day 45
                                // is skipped again on day 45 but shown on day 46, and it is also
                                // skipped on day 45 of the following year.
                                if (today == -1 || today != nowDay) {
                                    PreferenceUtils.putInt(TAG, "today" + currentNotice.getNoticeId(), nowDay);
                                    Logger.debug(TAG, "次數：" + PreferenceUtils.getInt(TAG, "popTimes", 0));

                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotice(currentNotice, initString);
                                        }
                                    };

                                    HandlerUtils.postDelayed(task, 1000L);
                                } else {
                                    showNextNotice(initString);

                                }
                                break;

                            //弹几次
                            case 1003:
                                int times = PreferenceUtils.getInt(TAG, "popTimes" + currentNotice.getNoticeId(), 0);
                                // A per-notice counter. With popTimes 3, the notice shows while
                                // the stored count is 0, 1 or 2 and stops at 3; with the default
                                // 0, it never shows.
                                if (times < currentNotice.getPopTimes()) {
                                    PreferenceUtils.putInt(TAG, "popTimes" + currentNotice.getNoticeId(), times + 1);
                                    Logger.debug(TAG, "次數：" + PreferenceUtils.getInt(TAG, "popTimes" + currentNotice.getNoticeId(), 0));
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotice(currentNotice, initString);
                                        }
                                    };
                                    HandlerUtils.postDelayed(task, 1000L);
                                } else {
                                    showNextNotice(initString);
                                }
                                break;
                        }
                    }
                });


            }

        }
    }

}
