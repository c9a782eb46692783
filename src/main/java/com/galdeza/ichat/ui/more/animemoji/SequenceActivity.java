/*
 * Lets the user reorder local face groups by drag and drop, using SequenceList rows in
 * SequenceDBManager as a working copy of each group's insertNum. At creation the working table is
 * rebuilt from the local groups. Each drop updates both the adapter rows and the working table.
 * The done button copies the working numbers back into LocalFaceDBManager, posts
 * ChatDynamicFaceEvent and finishes, while back finishes without touching the local groups.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SequenceActivity extends CommonBaseActivity implements View.OnClickListener{

    private LocalFaceAdapter adapter;
    private DragSortListView listView;
    /**
     * Loaded when the activity object is constructed, before onCreate; this same list backs the
     * adapter.
     */
    private List<LocalFaceGroup> infos = LocalFaceDBManager.getManager().queryList();
    private List<SequenceList> sequenList = new ArrayList<SequenceList>();
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sequence);
		
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("表情排序");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		Button rightBtn = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(this);
		
		listView = (DragSortListView) findViewById(R.id.listview_motion);
		adapter = new LocalFaceAdapter(this,infos);
		listView.setAdapter(adapter);
		
		// With no local groups, saveList is not called and the working table is left as it was.
		if(infos.size()>0){
			for(LocalFaceGroup localFace:infos){
				SequenceList sequenceList = new SequenceList();
				sequenceList.setGroupId(localFace.getGroupId());
				sequenceList.setIcon(localFace.getIcon());
				sequenceList.setInsertNum(localFace.getInsertNum());
				sequenceList.setName(localFace.getName());
				sequenList.add(sequenceList);
			}
			SequenceDBManager.getManager().saveList(sequenList);
			// The list is read back from the table ordered by insertNum.
			sequenList = SequenceDBManager.getManager().queryList();
		}
		
		listView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// The item is read before it is moved. After remove and insert, the rows it passed
				// sit at positions from up to just before to, so the loop's getItem(i) reads
				// exactly those rows. For example, a drop from 0 to 2 on A,B,C gives B,C,A, and i
				// runs 0 then 1, reading B and C.
				LocalFaceGroup item = (LocalFaceGroup) adapter.getItem(from);
			    adapter.notifyDataSetChanged();
			    adapter.remove(from);
			    adapter.insert(item, to); 
			    
			    // the dragged item swaps sort numbers with each row it passed, which keeps the order
			    // shown: 2,3,1 with the first dropped third saves 3,1,2
			    for (int i = from; i != to; i += from < to ? 1 : -1) {
					LocalFaceGroup target_item = (LocalFaceGroup) adapter.getItem(i);
					int formNum = target_item.getInsertNum();
					int toNum = item.getInsertNum();
					item.setInsertNum(formNum);
					target_item.setInsertNum(toNum);

					// both rows are written back, looked up by group id
					SequenceList sequenceList = SequenceDBManager.getManager().queryById(item.getGroupId()+"");
					SequenceList target_sequenceList = SequenceDBManager.getManager().queryById(target_item.getGroupId()+"");
					// A group with no row in the working table changes only in memory.
					if(sequenceList != null){
						sequenceList.setInsertNum(item.getInsertNum());
						SequenceDBManager.getManager().updateSequence(sequenceList);
					}

					if(target_sequenceList != null){
						target_sequenceList.setInsertNum(target_item.getInsertNum());
						SequenceDBManager.getManager().updateSequence(target_sequenceList);
					}
			    }
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Reads the working table in insertNum order and writes each number to the local group
			// with the same id; ids with no local group are skipped.
			sequenList = SequenceDBManager.getManager().queryList();
			for(SequenceList sequenceList:sequenList){
				LocalFaceGroup localFaceGroup = LocalFaceDBManager.getManager().queryById(sequenceList.getGroupId()+"");
				if(localFaceGroup != null){
					localFaceGroup.setInsertNum(sequenceList.getInsertNum());
					LocalFaceDBManager.getManager().updateLocalFace(localFaceGroup);
				}
			}
			EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
			showToask("排序完成!");
			finish();
			break;
		}
	}
}
