/*
 * Starts asynchronous generation of a group's head image: an empty group id does nothing,
 * otherwise a new GroupHeadGenerateAsyncTask runs with that id.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import com.galdeza.ichat.loader.GroupHeadGenerateAsyncTask;
import com.galdeza.ichat.util.StringUtils;

public class GroupHeadUtil {

    private GroupHeadUtil(){}

    public static void generate(String groupId){
        if (StringUtils.isEmpty(groupId)){
            return;
        }
        GroupHeadGenerateAsyncTask task=new GroupHeadGenerateAsyncTask(groupId);
        task.execute(groupId);
    }
}
