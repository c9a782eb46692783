/*
 * Lists locally installed face groups as rows with an icon and a name, in one of two modes fixed
 * by the constructor's model value. In model 0 each row has a delete button and opens
 * EmojiDetailActivity with its group id when tapped. The delete handler removes the group's local
 * record and its items' cached gif files, resets the group's download flag, drops the row from the
 * shared list and posts a ChatDynamicFaceEvent. In model 1 the row shows only a drag handle and no
 * click handlers are set.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.component.WebImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class MotionListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	
	private Context mContext;
	
	/**
	 * This is the caller's own list, not a copy, so a removal in the delete handler also changes
	 * the owner's list.
	 */
	private List<LocalFaceGroup> mList;
	
	/**
	 * 0 shows delete and detail handling, 1 shows the drag handle; any other value leaves both
	 * controls as inflated.
	 */
	private int Model;
	
	public  MotionListAdapter(Context context,List<LocalFaceGroup> list,int model){
		this.mContext = context;
		this.mList = list;
		this.Model = model;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A row view is inflated only when none is recycled; its holder is kept in the view tag so
		// later binds skip the findViewById lookups.
		if (convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.downloaditem, null);
			viewHolder.motionIcon = (WebImageView) convertView.findViewById(R.id.iv_app_ico);
			viewHolder.motionTitle = (TextView) convertView.findViewById(R.id.tv_app_name);
			viewHolder.delBtn = (Button) convertView.findViewById(R.id.btn_delete);
			viewHolder.dragImage = (ImageView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (Model == 0){
			viewHolder.dragImage.setVisibility(View.GONE);
			viewHolder.delBtn.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, so a recycled row always acts on the
			// position it is currently showing.
			viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LocalFaceDBManager.getManager().deleteLocalFace(mList.get(position).getGroupId());
					
					// The group id is turned into a string key for both the face group lookup and
					// the face item lookup.
					FaceGroup faceGroup = FaceGroupDBManager.getManager().queryById(mList.get(position).getGroupId()+"");
					List<FaceItem> faceItems = FaceItemDBManager.getManager().queryList(mList.get(position).getGroupId()+"");
					for(FaceItem faceItem:faceItems){
						// Each item's disc-cache key is the icon URL built from its icon plus
						// "_gif", the form under which the animated image was cached.
						File file= ImageLoader.getInstance().getDiscCache().get(Constant.BuildIconUrl.getIconUrl(faceItem.getIcon()+"_gif"));
						if(file.exists()){
							file.delete();
						}
					}
					
					// If no face group record exists, only the local record and the cached files
					// are removed.
					if(faceGroup != null){
						faceGroup.setDownload(0);
						FaceGroupDBManager.getManager().updateFaceGroup(faceGroup);
					}
					// Removing the row and then notifying shifts the later rows up one position
					// before the list redraws.
					mList.remove(mList.get(position));
					notifyDataSetChanged();
					EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,EmojiDetailActivity.class);
					intent.putExtra("groupId",mList.get(position).getGroupId()+"");
					mContext.startActivity(intent);
				}
			});
			
		}else if(Model == 1){
			viewHolder.dragImage.setVisibility(View.VISIBLE);
			viewHolder.delBtn.setVisibility(View.GONE);
		}
		viewHolder.motionIcon.load(Constant.BuildIconUrl.getIconUrl(mList.get(position).getIcon()),R.drawable.circle_default_bg);
		viewHolder.motionTitle.setText(mList.get(position).getName());
		return convertView;
	}

	static class ViewHolder{
		private WebImageView motionIcon;
		private TextView motionTitle;
		private Button delBtn;
		private ImageView dragImage;
	}

}
