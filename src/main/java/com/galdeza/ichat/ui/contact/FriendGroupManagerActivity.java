/*
 * Lets the user list, add, rename and delete friend groups, keeping the local group table, the
 * on-screen list and the server in step. Add and rename share one edit dialog, and its tag picks
 * the request: a null tag creates a group and a group tag renames that group. Delete uses a
 * separate confirm dialog that carries the chosen group as its tag. Each request clears and
 * refills the inherited apiParams map, which getRequestParams returns, and every reply reaches
 * onSuccess or onFailed, which dispatch on the URL. A successful change updates the database,
 * refreshes the list and sends a contact-changed broadcast.
 */
package com.galdeza.ichat.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.FriendGroupManagerAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.FriendGroup;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomEditDialog;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BroadcastUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendGroupManagerActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomDialog.OnOperationListener, HttpAPIResponser, AdapterView.OnItemLongClickListener
{
    private TextView tvTitle;
    private Button btnBack;
    private ImageView btnRight;
    private FriendGroupManagerAdapter adapter;
    private ListView listview;

    private CustomEditDialog customEditDialog;
    private CustomDialog deleteDialog;

    /**
     * Passed to the adapter when it is built, and refilled in place with clear and addAll before
     * the adapter is notified.
     */
    private ArrayList<FriendGroup> data = new ArrayList<FriendGroup>();
    
    private HttpAPIRequester requester;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group_manager);

        // The views must exist first, because initData notifies the adapter created in initViews.
        initViews();
        initData();
    }

  
    private void initViews()
    {
        tvTitle = (TextView)findViewById(R.id.TITLE_TEXT);
        tvTitle.setText(getString(R.string.friend_group_manager));

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
        
        btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        btnRight = (ImageView)findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
        btnRight.setImageResource(R.drawable.header_btn_add_nor);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        adapter = new FriendGroupManagerAdapter(this, data);
        listview = (ListView)findViewById(R.id.list_friend_group);
        listview.setAdapter(adapter);
       
        customEditDialog = new CustomEditDialog(this);
        customEditDialog.setButtonsText("取消", "确定");
        // This activity receives the edit dialog's button clicks through its own onLeftClick and
        // onRightClick, for both adding and renaming.
        customEditDialog.setOperationListener(this);
         
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        
        // One shared requester serves every call, and each call passes this activity as the
        // responder.
        this.requester = HttpAPIRequester.getInstance();
    }

   
    private void initData()
    {
        // Reloads from the group table, so after a create or rename the list shows what the
        // database holds.
        data.clear();
        data.addAll(FriendGroupDBManager.getManager().queryFriendGroupList());
        adapter.notifyDataSetChanged();
    }
    
    
    
    private void showAddGroupDialog()
    {
        // The two dialogs never open together: add and rename need the delete dialog hidden, and
        // delete needs the edit dialog hidden.
        if(deleteDialog == null || !deleteDialog.isShowing())
        {
            customEditDialog.setTitle("添加分组");
            customEditDialog.setMessage("请输入新的分组名称");
            customEditDialog.setEditHint("请输入分组名");
            // A null tag marks the dialog as creating, and onRightClick reads it back to choose
            // createFriendGroup.
            customEditDialog.setTag(null);
            customEditDialog.setEditText(null);
            customEditDialog.showAndClearEdit();
        }
    }
    
    public void showDeleteDialog(FriendGroup group)
    {
        if(customEditDialog == null || !customEditDialog.isShowing())
        {
            // Built once and reused; its listener reads the tag at click time, so it deletes the
            // group set by the latest call.
            if(deleteDialog == null)
            {
                deleteDialog = new CustomDialog(this);
                deleteDialog.setOperationListener(new CustomDialog.OnOperationListener()
                {
                    @Override
                    public void onRightClick()
                    {
                        FriendGroup friendGroup = (FriendGroup)deleteDialog.getTag();
                        // The shared map is cleared so values from an earlier request, such as
                        // friendGroupName, are not sent with the delete.
                        apiParams.clear();
                        apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
                        apiParams.put("groupId", friendGroup.keyId);
                        
                        // onSuccess handles the reply and reads the group from this dialog's tag
                        // again, so the tag must stay set until the reply arrives.
                        requester.execute(new TypeReference<JSONObject>(){}.getType(), null, URLConstant.FRIEND_GROUP_DELETE_URL, FriendGroupManagerActivity.this);
                        
                        deleteDialog.cancel();
                    }
                    
                    @Override
                    public void onLeftClick()
                    {
                        deleteDialog.cancel();
                    }
                });
                
                deleteDialog.setTitle("删除分组");
                deleteDialog.setMessage("删除分组后，原本分组下的成员将会移到我的好友分组下，确定删除？");
                deleteDialog.setButtonsText("取消", "确定");
            }
            
            deleteDialog.setTag(group);
            deleteDialog.show();
        }
    }
    
    private void showChangeGroupNameDialog(FriendGroup group)
    {
        if(deleteDialog == null || !deleteDialog.isShowing())
        {
            customEditDialog.setTitle("编辑分组");
            customEditDialog.setMessage("请输入新的分组名称");
            customEditDialog.setEditHint("请输入分组名");
            customEditDialog.setEditText(group.friendGroupName);
            // A non-null tag sends onRightClick down the rename path, and onSuccess later reads it
            // to update this same object.
            customEditDialog.setTag(group);
            customEditDialog.show();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.TOP_BACK_BUTTON:
            finish();
            break;
            
        case R.id.TOP_RIGHT_IMAGEVIEW:
            showAddGroupDialog();
            break;
        }
    }
    
    private void createFriendGroup()
    {
        // An empty name only shows a toast and sends nothing, and the dialog has already been
        // dismissed by this point.
        if(StringUtils.isEmpty(customEditDialog.getEditText()))
        {
            super.showToask("分组名不能为空，请输入分组名！");
        }
        else
        {
            apiParams.clear();
            apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
            apiParams.put("friendGroupName", customEditDialog.getEditText());
            
            // The reply is parsed as a FriendGroup, which onSuccess saves straight into the local
            // table.
            requester.execute(new TypeReference<FriendGroup>(){}.getType(), null, URLConstant.FRIEND_GROUP_CREATE_URL, FriendGroupManagerActivity.this);
        }
    }

    private void changeFriendGroupName(FriendGroup group)
    {
        if(StringUtils.isEmpty(customEditDialog.getEditText()))
        {
            super.showToask("分组名不能为空，请输入分组名！");
        }
        else if(customEditDialog.getEditText().trim().equals(group.friendGroupName))
        {
            // The old name is compared with the trimmed input, but the untrimmed text is sent; for
            // example, "Work " against "Work" is rejected as unchanged.
            super.showToask("分组名不能与之前的一样！");
        }
        else
        {
            // The in-memory group takes the new name only in onSuccess, which writes this same
            // object, read back from the dialog tag, to the database.
            apiParams.clear();
            apiParams.put("userId", GaldezaApplication.getInstance().getCurrentUser().keyId);
            apiParams.put("keyId", group.keyId);
            apiParams.put("friendGroupName", customEditDialog.getEditText());
           
            customEditDialog.setTag(group);
            requester.execute(new TypeReference<JSONObject>(){}.getType(), null, URLConstant.FRIEND_GROUP_MODIFY_URL, FriendGroupManagerActivity.this);
        }
    }

 
    @Override
    public void onLeftClick()
    {
        customEditDialog.dismiss();
    }


    @Override
    public void onRightClick()
    {
        // The dialog closes before its tag is read here, and its tag and text are read again when
        // the server replies.
        customEditDialog.dismiss();
        FriendGroup group = (FriendGroup) customEditDialog.getTag();
        
        if(group == null)
        {
            createFriendGroup();
        }
        else
        {
            changeFriendGroupName(group);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only groups whose isSysGroup is "1" are blocked from renaming, and a null or empty flag
        // counts as an ordinary group.
        if(StringUtils.isNotEmpty(adapter.getItem(position).isSysGroup) && adapter.getItem(position).isSysGroup.equals("1"))
        {
         // 系统分组不能修改
            super.showToask("系统默认分组不支持修改！");
        }
        else
        {
            showChangeGroupNameDialog(adapter.getItem(position));
        }
    }

    @Override
    public void onSuccess(Object object, List<?> list, Page page, String resultCode, String url)
    {
        hideProgressDialog();
        // Replies are routed by URL: the create check stands alone, while modify and delete form
        // one if-else chain. Non-200 results for create and modify show no message.
        if(url.equals(URLConstant.FRIEND_GROUP_CREATE_URL))
        {
            if("200".equals(resultCode))
            {
                FriendGroupDBManager.getManager().saveFriendGroup((FriendGroup)object);
                super.showToask("添加分组成功！");
                initData();
                BroadcastUtil.sendContactChanged(this);
            }
        }
        
        if(url.equals(URLConstant.FRIEND_GROUP_MODIFY_URL))
        {
            if("200".equals(resultCode))
            {
                // The new name is read from the edit field when the reply arrives, so it is
                // whatever text the dialog holds then.
                FriendGroup group = (FriendGroup) customEditDialog.getTag();
                group.friendGroupName = customEditDialog.getEditText();
                FriendGroupDBManager.getManager().updateFriendGroup(group);
                super.showToask("修改分组名称成功！");
                initData();
                BroadcastUtil.sendContactChanged(this);
            }
        }
        else if(url.equals(URLConstant.FRIEND_GROUP_DELETE_URL))
        {
            if("200".equals(resultCode))
            {
                super.showToask("删除成功！");
                // The tagged object is removed from the list directly instead of reloading the
                // table.
                data.remove((FriendGroup)deleteDialog.getTag());
                adapter.notifyDataSetChanged();
                // The deleted group's friends are moved to the default group in the local table
                // before the group row itself is removed.
                FriendDBManager.getManager().moveGroupFriendToDefault(((FriendGroup)deleteDialog.getTag()).keyId);
                FriendGroupDBManager.getManager().deleteFriendGroup(((FriendGroup)deleteDialog.getTag()).keyId);
                BroadcastUtil.sendContactChanged(this);
            }
            else
            {
                super.showToask("删除失败！");
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url)
    {
        // Any failure, for every URL, closes the progress dialog and shows one generic message.
        hideProgressDialog();
        super.showToask("处理失败，请重试！");
    }

    @Override
    public Map<String, Object> getRequestParams()
    {
        // Returns the live map that the request path has just cleared and filled.
        return this.apiParams;
    }

    @Override
    public void onRequest(String url)
    {
        // Paired with hideProgressDialog in both onSuccess and onFailed.
        super.showProgressDialog("正在处理,请稍后......");
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(StringUtils.isNotEmpty(adapter.getItem(position).isSysGroup) && adapter.getItem(position).isSysGroup.equals("1"))
        {
         // 系统分组不能删除
            super.showToask("系统默认分组不支持删除！");
        }
        else
        {
            showDeleteDialog(adapter.getItem(position));
        }
        
        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // rename dialog.
        return true;
    }
}
