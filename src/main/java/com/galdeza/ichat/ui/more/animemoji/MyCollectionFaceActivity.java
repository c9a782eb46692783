/*
 * Shows collected faces in a grid, with an extra ADD tile last that starts a gallery pick, and an
 * edit mode for marking faces to delete. initData rebuilds choosedItemList from
 * CollectionFaceDBManager on every resume and after every button action, and GridAdapter draws
 * directly from that list. In edit mode a tap toggles a tile's show flag, which shows its delete
 * mark and adds it to or removes it from deleteItem. A picked image's path is put into
 * GaldezaApplication.cacheMap before TailoringFaceActivity is started.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ChoosedItem;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCollectionFaceActivity extends CommonBaseActivity implements View.OnClickListener{
	
	private List<CollectionFace> collectionFacesList;
	/**
	 * Holds one entry per collected face plus, outside edit mode, the ADD tile at the end; indexes
	 * match grid positions.
	 */
	private List<ChoosedItem> choosedItemList = new ArrayList<ChoosedItem>();
	private TextView myCollectioNumTv,deleteTv;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Edit mode decides whether the ADD tile exists and whether tapping a face toggles its mark.
	 */
	private boolean isEdit;
	private Button rightBtn;
	/**
	 * Request code used when starting TailoringFaceActivity; the gallery pick uses 9.
	 */
	public static final int PHOTORESOULT = 1000;
	
	private LinearLayout myCollectionLin;
	
	/**
	 * Entries here are the same objects held in choosedItemList, added and removed as their marks
	 * toggle.
	 */
	private List<ChoosedItem> deleteItem = new ArrayList<ChoosedItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection_face);
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("我收藏的表情");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		myCollectionLin = (LinearLayout) findViewById(R.id.lin_mycollection);
		myCollectioNumTv = (TextView) findViewById(R.id.tv_collectionNum);
		deleteTv = (TextView) findViewById(R.id.tv_deleteMyCollection);
		deleteTv.setOnClickListener(this);
		rightBtn = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("编辑");
		rightBtn.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gv_collectionFace);
	    adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ADD tile is recognised by its cId of "ADD"; real faces get an empty cId in
				// initData.
				if(choosedItemList.get(position).getcId().equals("ADD")){
					Intent intentFromGallery = new Intent();
					intentFromGallery.setAction(Intent.ACTION_PICK);
					intentFromGallery.setType("image/*");
					startActivityForResult(intentFromGallery, 9);
				}else {
					// Outside edit mode, tapping a face does nothing.
					if(isEdit){
						choosedItemList.get(position).setShow(!choosedItemList.get(position).isShow());
						adapter.notifyDataSetChanged();
						// Tapping one face twice marks it and gives a count of 1, then unmarks it
						// and the count returns to 0.
						if(choosedItemList.get(position).isShow()){
							deleteItem.add(choosedItemList.get(position));
						}else {
							deleteItem.remove(choosedItemList.get(position));
						}
						deleteTv.setText("删除("+deleteItem.size()+")");
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	private void initData(){
		collectionFacesList = CollectionFaceDBManager.getManager().queryAll();
		// Each rebuild makes new items with show false, so earlier marks are dropped and
		// deleteItem is cleared to match.
		choosedItemList.clear();
		deleteItem.clear();
		deleteTv.setText("删除");
		if(collectionFacesList.size()>0){
			for(CollectionFace collectionFace:collectionFacesList){
				ChoosedItem choosedItem = new ChoosedItem();
				choosedItem.setcId("");
				choosedItem.setPath(collectionFace.getPath());
				choosedItem.setAdd(false);
				choosedItem.setShow(false);
				choosedItem.setIcon(collectionFace.getIcon());
				choosedItemList.add(choosedItem);
			}
		}
		// The count covers only stored faces: 3 faces give a grid of 4 tiles outside edit mode,
		// while the text still reports 3.
		myCollectioNumTv.setText("共"+collectionFacesList.size()+"个表情");
		ChoosedItem choosedItem = new ChoosedItem();
		choosedItem.setcId("ADD");
		choosedItem.setAdd(true);
		choosedItem.setShow(false);
		// In edit mode the ADD tile is left out, so every tile is a real face that can be marked.
		if(!isEdit){
			choosedItemList.add(choosedItem);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				if (data != null) {
					Uri originalUri = data.getData();
					// A URI with an authority is resolved through the MediaStore DATA column; a
					// URI without one uses its own path as the file path.
					if(!TextUtils.isEmpty(originalUri.getAuthority())) {
						String[] items = {
								android.provider.MediaStore.Images.Media.DATA
						};
						Cursor cursor = getContentResolver().query(originalUri, items, null, null, null);
						if(cursor == null) {
							Toast.makeText(this.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						String path = null;
						// If the cursor is empty or lacks the column, path stays null and no
						// cropping screen starts.
						if(cursor.moveToFirst()) {
							int dataIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
							if(dataIndex >= 0) {
								path = cursor.getString(dataIndex);
							}
						}
						cursor.close();
						if(path != null) {
							// The cropping screen receives the path through the shared cacheMap,
							// since the intent carries no extras.
							GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, path);
							startPhotoZoom();
						}
					} else {
						GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, originalUri.getPath());
						startPhotoZoom();
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void startPhotoZoom() {
		Intent intent = new Intent(MyCollectionFaceActivity.this,TailoringFaceActivity.class);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.tv_deleteMyCollection:
			// Each marked face's row is looked up and deleted by icon. If the face has a path to
			// an existing file, that file's MD5 is the key used to drop its FileCachedDBManager
			// entry. The event is posted only when something was marked.
			if(deleteItem.size() >0){
				for(ChoosedItem choosedItem:deleteItem){
					CollectionFace collectionFace = CollectionFaceDBManager.getManager().queryByIcon(choosedItem.getIcon());
					if(collectionFace != null){
						CollectionFaceDBManager.getManager().deleteByIcon(choosedItem.getIcon());
						if(StringUtils.isNotEmpty(choosedItem.getPath())){
							File f = new File(choosedItem.getPath());
							if(f.exists()){
								String s = FileUtil.getFileMD5(f);
								FileCachedDBManager.getManager().deleteFaceCached(s);
							}
						}
					}
				}
				EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
			}
			// Whether or not anything was marked, edit mode ends and the grid is rebuilt with the
			// ADD tile.
			rightBtn.setText("编辑");
			isEdit = false;
			myCollectionLin.setVisibility(View.GONE);	
			initData();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Entering edit mode clears old marks and shows the delete bar; either way initData
			// rebuilds the grid so the ADD tile appears or disappears.
			if(isEdit){
				rightBtn.setText("编辑");
				isEdit = false;
				myCollectionLin.setVisibility(View.GONE);
			}else {
				deleteItem.clear();
				myCollectionLin.setVisibility(View.VISIBLE);
				deleteTv.setText("删除");
				rightBtn.setText("取消");
				isEdit = true;
			}
			initData();
			break;
		}
	}
	
	
	/**
	 * A new view is inflated on every call and convertView is ignored, so an ADD tile is never
	 * reused to show a face.
	 */
	private class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return choosedItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(choosedItemList.get(position).getcId().equals("ADD")){
					convertView = getLayoutInflater().inflate(R.layout.collection_item, null);
					WebImageView collectionIconImage = (WebImageView) convertView.findViewById(R.id.iv_collectionIcon);
					collectionIconImage.load("",R.drawable.iconfont_addface);
			}else {
				ViewHolder viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.collection_item, null);
				viewHolder.myColletionImage = (WebImageView) convertView.findViewById(R.id.iv_collectionIcon);
				viewHolder.delImage = (ImageView) convertView.findViewById(R.id.del_icon);
				convertView.setTag(viewHolder);
				viewHolder.myColletionImage.load(Constant.BuildIconUrl.getIconUrl(choosedItemList.get(position).getIcon()),R.drawable.circle_default_bg);
				// The delete mark follows the item's show flag, which is toggled by taps in edit
				// mode.
				if(choosedItemList.get(position).isShow()){
					viewHolder.delImage.setVisibility(View.VISIBLE);
				}else {
					viewHolder.delImage.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		private WebImageView myColletionImage;
		private ImageView delImage;
	}
}
