/*
 * Supplies hard-coded sample data for the app's screens: arrays of drawable resource ids and
 * labels, a serializable chat row type, and builder methods that return new lists of chat rows,
 * contact group names and contacts per group. The icon and label arrays are read by index, so
 * paired arrays must keep the same order and length. getChatList draws avatars from PHOTO and
 * HEADSHOW by fixed index. getContactGroup and getContacts each return five entries in matching
 * order, so the contacts at index i of getContacts belong to the group name at index i of
 * getContactGroup.
 */
package com.rallato.srig.utils;

import com.rallato.srig.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FakeData {
    /**
     * Seven avatar drawables, valid indices 0 to 6; getChatList uses indices 0, 3, 4 and 6, so
     * removing entries can cause an ArrayIndexOutOfBoundsException there.
     */
    public static final int[] PHOTO = new int[] {
            R.drawable.photo1, R.drawable.photo2, R.drawable.photo3, R.drawable.photo4,
            R.drawable.photo5, R.drawable.photo6, R.drawable.photo7
    };
    /**
     * Six avatar drawables, valid indices 0 to 5; getChatList uses indices 1, 2, 3 and 5.
     */
    public static final int[] HEADSHOW = new int[] {
            R.drawable.headshow1, R.drawable.headshow2, R.drawable.headshow3,
            R.drawable.headshow4, R.drawable.headshow5, R.drawable.headshow6
    };

    /**
     * Fifteen application labels; no icon array is paired with this one.
     */
    public static String[] APPNAMES = new String[] {
        "发文",
        "收文",
        "签报",
        "会议纪要",
        "工作联系单",
        "内部情况通报",
        "明传电报",
        "简报",
        "合同",
        "制度",
        "办公用品管理",
        "IT用品管理",
        "会议管理",
        "餐饮管理",
        "车辆管理"
    };

    /**
     * Labels read in parallel with FIND_DRAWABLES: both hold six entries, so label i is shown with
     * icon i, and adding to one without the other breaks the pairing.
     */
    public static String[] FINDS = new String[] {
            "添加应用",
            "添加联系人",
            "搜索",
            "考勤",
            "扫一扫",
            "应用",
    };
    public static int[] FIND_DRAWABLES = new int[] {
            R.drawable.addfriend_icon_rada,
            R.drawable.addfriend_icon_contact,
            R.drawable.searchbar_icon,
            R.drawable.addfriend_icon_official,
            R.drawable.addfriend_icon_qrscan,
            R.drawable.app_attach_file_icon_epub,
    };


    /**
     * Plain data holder with public fields and no constructor, so until a field is assigned, type
     * and the strings are null and the counts are 0.
     */
    public static class ChatItem implements Serializable{

        /**
         * Java serialization compares this id when reading an object back, so changing it makes
         * previously serialized ChatItem instances unreadable.
         */
        private static final long serialVersionUID = -7683459244754876992L;

        /**
         * Person rows use avatars from PHOTO or HEADSHOW, while App rows in getChatList use other
         * drawables directly.
         */
        public static enum Type {Person,App};

        public Type type;
        public int unreadCount;
        public String name;
        public String content;
        /**
         * Display text only, never parsed: it mixes clock times such as "10:10" with relative day
         * labels, so it cannot be used to sort the rows.
         */
        public String time;
        /**
         * A drawable resource id, not an index into PHOTO or HEADSHOW.
         */
        public int imageResId;
    }

    /**
     * Returns ten rows in insertion order, which is not sorted by time; each call builds new
     * objects, so callers may change them without affecting later calls.
     */
    public static List<ChatItem> getChatList() {
        List<ChatItem> list = new ArrayList<FakeData.ChatItem>();
        ChatItem item = new ChatItem();
        item.name = "成员甲";
        item.content = "别忘记带上装备~";
        item.time = "10:10";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.PHOTO[0];
        list.add(item);

        // A new ChatItem is needed before each entry because the list stores references; reusing
        // the previous object would overwrite the row already added.
        item = new ChatItem();
        item.name = "成员乙";
        item.content = "晚安，明天见。";
        item.time = "8:10";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 1;
        item.imageResId = FakeData.HEADSHOW[1];
        list.add(item);

        item = new ChatItem();
        item.name = "发文应用";
        item.content = "您收到一条待办消息，文件标题：《关于印发十一放假的通知》.";
        item.time = "昨天16:08";
        item.type = ChatItem.Type.App;
        item.unreadCount = 0;
        // App rows take their icon straight from R.drawable instead of the avatar arrays.
        item.imageResId = R.drawable.albumshareurl_icon;
        list.add(item);

        item = new ChatItem();
        item.name = "成员丙";
        item.content = "别忘记带上装备~";
        item.time = "昨天16:10";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 2;
        item.imageResId = FakeData.HEADSHOW[3];
        list.add(item);

        item = new ChatItem();
        item.name = "成员丁";
        item.content = "别忘记带上装备~";
        item.time = "昨天16:10";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.PHOTO[3];
        list.add(item);

        item = new ChatItem();
        item.name = "收文应用";
        item.content = "您收到一条催办消息，催办人：张三，催办内容：请尽快办理此文！";
        item.time = "今天16:10";
        item.type = ChatItem.Type.App;
        item.unreadCount = 0;
        item.imageResId = R.drawable.albumsharelocation_icon;
        list.add(item);

        item = new ChatItem();
        item.name = "成员戊";
        item.content = "别忘记带上装备~";
        item.time = "昨天16:10";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.PHOTO[4];
        list.add(item);

        item = new ChatItem();
        item.name = "成员己";
        item.content = "最近在干啥";
        item.time = "昨天6:40";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.HEADSHOW[2];
        list.add(item);

        item = new ChatItem();
        item.name = "成员庚";
        item.content = "别忘记带上装备~";
        item.time = "前天";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.HEADSHOW[5];
        list.add(item);

        item = new ChatItem();
        item.name = "成员辛";
        item.content = "什么时候把书还给你。";
        item.time = "上周";
        item.type = ChatItem.Type.Person;
        item.unreadCount = 0;
        item.imageResId = FakeData.PHOTO[6];
        list.add(item);

        return list;
    }


    /**
     * Five group names whose order must match the sublists built by getContacts.
     */
    public static List<String> getContactGroup() {
        List<String> list = new ArrayList<String>();
        list.add("示例单位 - 局办公室");
        list.add("示例单位 - 企业管理部");
        list.add("示例单位 - 计划发展部");
        list.add("示例单位 - 人力资源部");
        list.add("示例单位 - 财务部");
        return list;
    }

    /**
     * Builds five sublists of five names each, numbered 01 to 25 in order; for example, index 1
     * holds 06 to 10 and pairs with the second group name.
     */
    public static List<List<String>> getContacts() {
        List<List<String>> list = new ArrayList<List<String>>();
        List<String> listSub = new ArrayList<String>();
        listSub.add("联系人01");
        listSub.add("联系人02");
        listSub.add("联系人03");
        listSub.add("联系人04");
        listSub.add("联系人05");
        list.add(listSub);
        // A new list is needed for each group, because the outer list keeps a reference to the
        // previous one.
        listSub = new ArrayList<String>();
        listSub.add("联系人06");
        listSub.add("联系人07");
        listSub.add("联系人08");
        listSub.add("联系人09");
        listSub.add("联系人10");
        list.add(listSub);
        listSub = new ArrayList<String>();
        listSub.add("联系人11");
        listSub.add("联系人12");
        listSub.add("联系人13");
        listSub.add("联系人14");
        listSub.add("联系人15");
        list.add(listSub);
        listSub = new ArrayList<String>();
        listSub.add("联系人16");
        listSub.add("联系人17");
        listSub.add("联系人18");
        listSub.add("联系人19");
        listSub.add("联系人20");
        list.add(listSub);
        listSub = new ArrayList<String>();
        listSub.add("联系人21");
        listSub.add("联系人22");
        listSub.add("联系人23");
        listSub.add("联系人24");
        listSub.add("联系人25");
        list.add(listSub);
        return list;
    }
}
