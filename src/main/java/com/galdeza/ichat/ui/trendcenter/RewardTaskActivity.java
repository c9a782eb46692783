/*
 * Shows the reward-task list and its status for the current user. Each onResume re-finds the
 * views, puts the user's key id into apiParams and requests the task list; onSuccess copies the
 * returned TaskInfaceData items into taskInfaceDatas and calls setViews. setViews matches each
 * task's numeric code to one row, then sets that row's reward title and status dot, attaches the
 * click listener and records a finished flag. onClick reads those flags: for a finished task it
 * only shows a toast, and for an open one it starts the task screen. A two-step guide overlay is
 * shown on the first window focus while a stored preference still allows it.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.FirstRechargeActivity;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.TaskInfaceData;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.task.BindQQTaskActivity;
import com.galdeza.ichat.ui.contact.task.BindWbTaskActivity;
import com.galdeza.ichat.ui.contact.task.BindWxTaskActivity;
import com.galdeza.ichat.ui.contact.task.DayTaskBaseActivity;
import com.galdeza.ichat.ui.contact.task.IntroductionTaskActivity;
import com.galdeza.ichat.ui.contact.task.PerfectTaskActivity;
import com.galdeza.ichat.ui.contact.task.ShareTaskActivity;
import com.galdeza.ichat.ui.contact.task.VideoShareTaskActivity;
import com.galdeza.ichat.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardTaskActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

    /**
     * Shared requester from HttpAPIRequester.getInstance(), fetched again on every resume by
     * initView.
     */
    private HttpAPIRequester requester;
    
    private TextView tvTitle;
    
    private Button btnBack;
    
    /**
     * Task rows get their click listener only in setView, so a row stays inert until the response
     * contains its task code. A code missing from the response leaves its row inert.
     */
    private RelativeLayout btnDailTasks;
    private RelativeLayout btnEntryTasks;
    private RelativeLayout btnWeiboShare;
    private RelativeLayout btnVideoShare;
    private RelativeLayout btnWechatShare;
    private RelativeLayout btnQQShare;
    private RelativeLayout btnPerfectInfo;
    private RelativeLayout btnBindingWeibo;
    private RelativeLayout btnBindingWechat;
    private RelativeLayout btnBindingQQ;
    private RelativeLayout btnFirstRecharge;
    
    /**
     * Status dots: setView shows dot_orange for an enabled task and dot_gray for one that is not
     * enabled.
     */
    private ImageView ivDailTasksStatus;
    private ImageView ivEntryTasksStatus;
    private ImageView ivWeiboShareStatus;
    private ImageView ivWechatShareStatus;
    private ImageView ivQQShareStatus;
    private ImageView ivVideoShareStatus;
    private ImageView ivPerfectInfoStatus;
    private ImageView ivBindingWeiboStatus;
    private ImageView ivBindingWechatStatus;
    private ImageView ivBindingQQStatus;
    private ImageView ivFirstRechargeStatus;
    
    /**
     * Each text view receives the reward title of the task matched to its row.
     */
    private TextView tvDailTasks;
    private TextView tvEntryTasks;
    private TextView tvWeiboShare;
    private TextView tvVideoShare;
    private TextView tvWechatShare;
    private TextView tvQQShare;
    private TextView tvPerfectInfo;
    private TextView tvBindingWeibo;
    private TextView tvBindingWechat;
    private TextView tvBindingQQ;
    private TextView tvFirstRecharge;
    
    /**
     * Finished flags start false and are set by setViews to the negation of isEnable(), so false
     * means the task can still be done. onClick reads them to choose between a toast and opening
     * the task screen.
     */
    private boolean isDailTasksFinish = false;
    private boolean isEntryTasksFinish = false;
    private boolean isWeiboShareFinish = false;
    private boolean isVideoShareFinish = false;
    private boolean isWechatShareFinish = false;
    private boolean isQQShareFinish = false;
    private boolean isPerfectInfoFinish = false;
    private boolean isBindingWeiboFinish = false;
    private boolean isBindingWechatFinish = false;
    private boolean isBindingQQFinish = false;
    private boolean isFirstRechargeFinish = false;
    
    /**
     * Replaced as a whole on each successful response (clear then addAll), so items from an
     * earlier resume do not pile up.
     */
    private List<TaskInfaceData> taskInfaceDatas=new ArrayList<TaskInfaceData>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; view lookup and the request happen in initView on every
        // resume.
        setContentView(R.layout.activity_reward_task);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Running initView on each resume re-requests the task list, so statuses refresh after
        // returning from a task screen.
        initView();
    }
    
    private void initView(){

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.reward_task));
        
        // Assumes a current user exists. put overwrites the earlier value, so repeated resumes
        // keep a single userId entry in the map that getRequestParams returns.
        apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getKeyId());
        
        requester = HttpAPIRequester.getInstance();
        
        ivDailTasksStatus = (ImageView) findViewById(R.id.dot_dail_tasks);
        ivEntryTasksStatus = (ImageView) findViewById(R.id.dot_entry_task);
        ivWeiboShareStatus = (ImageView) findViewById(R.id.dot_weibo_share);
        ivWechatShareStatus = (ImageView) findViewById(R.id.dot_wechat_share);
        ivQQShareStatus = (ImageView) findViewById(R.id.dot_qq_share);
        ivVideoShareStatus = (ImageView) findViewById(R.id.dot_video_share);
        ivPerfectInfoStatus = (ImageView) findViewById(R.id.dot_perfect_information);
        ivBindingWeiboStatus = (ImageView) findViewById(R.id.dot_binding_weibo);
        ivBindingWechatStatus = (ImageView) findViewById(R.id.dot_binding_wechat);
        ivBindingQQStatus = (ImageView) findViewById(R.id.dot_binding_qq);
        ivFirstRechargeStatus = (ImageView) findViewById(R.id.dot_first_recharge);
        
        tvDailTasks = (TextView) findViewById(R.id.tv_reward_dail_tasks);
        tvEntryTasks = (TextView) findViewById(R.id.tv_reward_entry_task);
        tvWeiboShare = (TextView) findViewById(R.id.tv_reward_weibo_share);
        tvVideoShare = (TextView) findViewById(R.id.tv_reward_video_share);
        tvWechatShare = (TextView) findViewById(R.id.tv_reward_wechat_share);
        tvQQShare = (TextView) findViewById(R.id.tv_reward_qq_share);
        tvPerfectInfo = (TextView) findViewById(R.id.tv_reward_perfect_information);
        tvBindingWeibo = (TextView) findViewById(R.id.tv_reward_binding_weibo);
        tvBindingWechat = (TextView) findViewById(R.id.tv_reward_binding_wechat);
        tvBindingQQ = (TextView) findViewById(R.id.tv_reward_binding_qq);
        tvFirstRecharge = (TextView) findViewById(R.id.tv_reward_first_recharge);
        
        btnDailTasks = (RelativeLayout) findViewById(R.id.btn_dail_tasks);
        btnEntryTasks = (RelativeLayout) findViewById(R.id.btn_entry_task);
        btnWeiboShare = (RelativeLayout) findViewById(R.id.btn_weibo_share);
        btnVideoShare = (RelativeLayout) findViewById(R.id.btn_video_share);
        btnWechatShare = (RelativeLayout) findViewById(R.id.btn_wechat_share);
        btnQQShare = (RelativeLayout) findViewById(R.id.btn_qq_share);
        btnPerfectInfo = (RelativeLayout) findViewById(R.id.btn_perfect_information);
        btnBindingWeibo = (RelativeLayout) findViewById(R.id.btn_binding_weibo);
        btnBindingWechat = (RelativeLayout) findViewById(R.id.btn_binding_wechat);
        btnBindingQQ = (RelativeLayout) findViewById(R.id.btn_binding_qq);
        btnFirstRecharge = (RelativeLayout) findViewById(R.id.btn_first_recharge);
        
       
                // The anonymous TypeReference subclass keeps the generic type List<TaskInfaceData>
                // at runtime, so the requester is given the full list type rather than a raw List.
                Type listType = new TypeReference<List<TaskInfaceData>>(){}.getType(); 
                requester.execute(null, listType, URLConstant.REWARDTASK_SHOWTASKDATA, this);
        
    }
    
    @Override
    public void onClick(View v) {
        
        // Each row id maps to its task screen together with the finished flag set for that row by
        // setViews.
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.btn_entry_task:
                startActivity(IntroductionTaskActivity.class,isEntryTasksFinish);
                break;
            case R.id.btn_dail_tasks:
                startActivity(DayTaskBaseActivity.class,isDailTasksFinish);
                break;
            case R.id.btn_wechat_share:
                // The wechat, QQ and weibo share rows all open ShareTaskActivity and differ only
                // in the "type" extra, which is taken from OtherContants.TASKS at index 3, 4 or 2.
                startActivity(ShareTaskActivity.class,isWechatShareFinish, OtherContants.TASKS[3]);
                break;
            case R.id.btn_qq_share:
                startActivity(ShareTaskActivity.class,isQQShareFinish, OtherContants.TASKS[4]);
                break;
            case R.id.btn_weibo_share:
                startActivity(ShareTaskActivity.class,isWeiboShareFinish, OtherContants.TASKS[2]);
                break;
            case R.id.btn_video_share:
                startActivity(VideoShareTaskActivity.class,isVideoShareFinish);
                break;
            case R.id.btn_perfect_information:
                startActivity(PerfectTaskActivity.class,isPerfectInfoFinish);
                break;
            case R.id.btn_binding_wechat:
                // Of the three binding rows, only the wechat one passes a "type" extra, TASKS[7].
                startActivity(BindWxTaskActivity.class,isBindingWechatFinish,OtherContants.TASKS[7]);
                break;
            case R.id.btn_binding_qq:
                startActivity(BindQQTaskActivity.class,isBindingQQFinish);
                break;
            case R.id.btn_binding_weibo:
                startActivity(BindWbTaskActivity.class,isBindingWeiboFinish);
                break;
            case R.id.btn_first_recharge:
                startActivity(FirstRechargeActivity.class,isFirstRechargeFinish);
                break;

            default:
                break;
        }
    }
    
    /**
     * For a finished task it shows a short "task completed" toast and opens nothing. Otherwise it
     * stores a new Intent in the inherited intent field and starts the given activity.
     */
    private void startActivity(Class cls,boolean isFinish){
        if (isFinish) {
            Toast.makeText(RewardTaskActivity.this, "该任务已完成", Toast.LENGTH_SHORT).show();
        }else {
            intent = new Intent(RewardTaskActivity.this, cls);
            startActivity(intent);
        }
    }
    
    /**
     * Same rule as the two-argument overload, except the intent also carries the "type" extra that
     * the target screen reads.
     */
    private void startActivity(Class cls,boolean isFinish,String type){
        if (isFinish) {
            Toast.makeText(RewardTaskActivity.this, "该任务已完成", Toast.LENGTH_SHORT).show();
        }else {
            intent = new Intent(RewardTaskActivity.this, cls);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
    
    /**
     * Each task's code string is parsed to an int, which picks the row. For example, "5" updates
     * the weibo share flag and row. A code outside 1–11 matches no case and is ignored, and a
     * later task with the same code overwrites the earlier one. A non-numeric code throws
     * NumberFormatException, which the empty catch drops before the loop moves on to the next
     * task. Any exception thrown inside setView is dropped the same way.
     */
    private void setViews(){
        for (TaskInfaceData task : taskInfaceDatas) {
           try {
            switch (Integer.parseInt(task.getTaskCode())) {
            case 1:
                // A task that is not enabled counts as finished; the same rule is repeated in
                // every case below.
                isEntryTasksFinish=!task.isEnable();
                setView(task,btnEntryTasks,ivEntryTasksStatus,tvEntryTasks);
                break;
            case 2:
                isDailTasksFinish=!task.isEnable();
                setView(task,btnDailTasks,ivDailTasksStatus,tvDailTasks);
                break;
            case 3:
                isWechatShareFinish=!task.isEnable();
                setView(task,btnWechatShare,ivWechatShareStatus,tvWechatShare);
                break;
            case 4:
                isQQShareFinish=!task.isEnable();
                setView(task,btnQQShare,ivQQShareStatus,tvQQShare);
                break;
            case 5:
                isWeiboShareFinish=!task.isEnable();
                setView(task,btnWeiboShare,ivWeiboShareStatus,tvWeiboShare);
                break;
            case 6:
                isVideoShareFinish=!task.isEnable();
                setView(task,btnVideoShare,ivVideoShareStatus,tvVideoShare);
                break;
            case 7:
                isPerfectInfoFinish=!task.isEnable();
                setView(task,btnPerfectInfo,ivPerfectInfoStatus,tvPerfectInfo);
                break;
            case 8:
                isBindingWechatFinish=!task.isEnable();
                setView(task,btnBindingWechat,ivBindingWechatStatus,tvBindingWechat);
                break;
            case 9:
                isBindingQQFinish=!task.isEnable();
                setView(task,btnBindingQQ,ivBindingQQStatus,tvBindingQQ);
                break;
            case 10:
                isBindingWeiboFinish=!task.isEnable();
                setView(task,btnBindingWeibo,ivBindingWeiboStatus,tvBindingWeibo);
                break;
            case 11:
                isFirstRechargeFinish=!task.isEnable();
                setView(task,btnFirstRecharge,ivFirstRechargeStatus,tvFirstRecharge);
                break;
            }
        } catch (Exception e) {
        }
        }
       
    }
    
    /**
     * Fills one row from a task. The listener is attached in both branches, so a row that is not
     * enabled can still be tapped; onClick then sees its finished flag and only shows the toast.
     */
    private void setView(TaskInfaceData task,RelativeLayout button,ImageView imageview, TextView textview){
        textview.setText(task.getRewardTitle());
        
        if (task.isEnable()) {
            button.setOnClickListener(this);
            imageview.setImageResource(R.drawable.dot_orange);
        } else {
            button.setOnClickListener(this);
            imageview.setImageResource(R.drawable.dot_gray);
        }
    }
    
    @Override
    public void onSuccess(Object data, List list, Page page, String code, String url) {
          hideProgressDialog();
            // Only the task-list URL is handled; any other URL reaching this responder is ignored.
            if (URLConstant.REWARDTASK_SHOWTASKDATA.equals(url)) {
                // The status code is compared as the string "200". On any other code a
                // load-failure toast appears and the list and rows are left as they were.
                if ("200".equals(code)) {
                    taskInfaceDatas.clear();
                    // The raw list is added without a check, on the assumption that the requester
                    // built it from the TypeReference type passed in initView.
                    taskInfaceDatas.addAll(list);
                    setViews();
                }else {
                    showToask("加载失败");
                }
            }
        
    }
    
    @Override
    public void onFailed(Exception e, String url) {
        // The progress dialog is hidden on both the failure and the success path.
        hideProgressDialog();
        showToask("加载失败");
    }
    
    @Override
    public void onRequest(String url) {
        
    }
    
    @Override
    public Map<String, Object> getRequestParams() {
        // Returns the same apiParams map that initView fills with userId.
        return apiParams;
    }
    
    
    /**
     * onWindowFocusChanged fires each time focus returns, for example after a dialog closes. This
     * flag limits the tip check to the first focus gain of this activity instance.
     */
    private boolean isFirst = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window has focus the anchor views have been laid out, so the guide
        // dialogs can be positioned against them.
        if (hasFocus&&isFirst) {
            checkAndShowTips();
            isFirst = false;
        }
    }
    
    private void checkAndShowTips() {
        // The preference defaults to true and is written false before the dialogs are built. The
        // guide therefore shows only while the preference is absent or true.
        if (PreferenceUtils.getPrefBoolean(this, "isFirstRewardTask", true)) {
            PreferenceUtils.setPrefBoolean(this, "isFirstRewardTask", false);
            final GuideDialog guideDialog = new GuideDialog(this);
            final GuideDialog guideDialog1 = new GuideDialog(this);
            
            // Chains the two tips: dismissing the first guide shows the second one, anchored to
            // the perfect-information status dot.
            DialogInterface.OnDismissListener disListener = new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    guideDialog1.showTopAndLeft(ivPerfectInfoStatus, R.drawable.tip_reward_task_2);
                }
            };
            // The first tip is anchored to the daily-task icon. Its dismiss listener is set right
            // after the call that shows it.
            guideDialog.showBottomAndRight(findViewById(R.id.icon_dail_tasks), R.drawable.tip_reward_task_1);
            guideDialog.setOnDismissListener(disListener);
        }
    }
}
