/*
 * Plays voice messages one after another. A chat screen loads its messages and registers its voice
 * views, and when one message finishes playing, playCompletion asks the views to play the next
 * message in list order. Both lists are static, so all callers share the same state.
 */
package com.galdeza.ichat.util;

import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.component.ChatVoiceViewOther;

import java.util.ArrayList;
import java.util.List;

public class VoiceAutoPlayListener {
	private static VoiceAutoPlayListener instance;
	private static ArrayList<ChatVoiceViewOther> data = new ArrayList<ChatVoiceViewOther>();
	private static ArrayList<BaseMessage> msgList=new ArrayList<BaseMessage>();
	
	public static VoiceAutoPlayListener getInstance(){
		if(instance == null){
			instance = new VoiceAutoPlayListener();
		}
		return instance;
	}
	
	public void addListener(ChatVoiceViewOther view){
		data.add(view);
	}
	
	public void playCompletion(BaseMessage message){
		if(msgList.contains(message)){
			int index=msgList.indexOf(message);
			// The last message has no successor, so finishing it plays nothing; the search stops
			// at the first view whose playVoice returns true.
			if(index>=0&&index<=msgList.size()-2){
				BaseMessage nextMessage=msgList.get(index+1);
				for (ChatVoiceViewOther view : data) {
					if(view != null){
						if(view.playVoice(nextMessage)){
							break;
						}
					}
				}
			}
		}
	}
	public void clearAll(){
		msgList.clear();
		data.clear();
	}
	public void addMessage(List<Message> msgs){
		// Clearing also drops the registered views, so views must call addListener after the
		// messages are loaded; messages with status "2" are skipped.
		clearAll();
		for(BaseMessage msg:msgs){
			if(!"2".equals(msg.getStatus()))
			msgList.add(msg);
		}
	}
	public void addGroupMessage(List<GroupChatBean> msgs){
		clearAll();
		for(BaseMessage msg:msgs){
			if(!"2".equals(msg.getStatus()))
			msgList.add(msg);
		}
	}
}
