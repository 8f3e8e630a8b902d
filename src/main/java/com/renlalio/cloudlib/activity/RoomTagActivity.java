/*
 * Lets the user tag a room. It builds checkbox and radio-button groups from string-array
 * resources, pre-checks them from the room's saved tag XML, and writes the current choices back to
 * that XML when the header's right button is pressed. onCreate must call init first: init resolves
 * the tag file path from the intent extras and fills the data map, and initData then reads both to
 * add the buttons to the groups that initViews looked up. Checkbox choices are stored as their
 * label text. Radio choices are stored as ids, which getTagID maps from the label through the
 * parallel *_id arrays. A successful write returns RESULT_OK and finishes the activity.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.FlowRadioGroup;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class RoomTagActivity extends BaseActivity {
    public final String TAG = RoomTagActivity.class.getSimpleName();

    private EditText commentEditText;

    private FlowRadioGroup tag_container_r;
    private FlowRadioGroup tag_container_p;
    private FlowRadioGroup tag_container_s;
    private FlowRadioGroup tag_container_m;

    private String cid;
    private String roomId;
    /**
     * Full path of the room's tag XML, built in init. initData reads it and saveTag overwrites it.
     */
    private String tag_xml;
    /**
     * Parsed from the roomType extra; it selects which tag_NN array fills the basic (r) group.
     */
    private int roomType;

    /**
     * Maps a group key to a resource array. r, p, s and m hold display labels, and p_id, s_id and
     * m_id hold the ids at the same indices.
     */
    private HashMap<String, String[]> data = new HashMap<String, String[]>();

    // 楼盘房间标签 分组名
    public static String TAG_R = "基本";
    // 楼盘房间标签 分组名
    public static String TAG_P = "价格";
    // 楼盘房间标签 分组名
    public static String TAG_S = "风格";
    // 楼盘房间标签 分组名
    public static String TAG_M = "材质";

    // 楼盘房间标签 保存cb的选中情况
    Map<String, List<String>> cbSelect = new HashMap<String, List<String>>();
    // 楼盘房间标签 保存rb的选中情况
    Map<String, String> rbSelect = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
        initViews();
        initData();

        // Runs after initData so the listeners reach the buttons that initData has just added
        // to the four groups.
        setOnTouch();
    }

    private void initViews() {
        Header header = (Header) findViewById(R.id.header);
        header.setRightVisible(View.VISIBLE);
        header.setRightText(getString(R.string.RoomTagActivity_4));
        header.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is recorded with cid before saving, so it is logged even when the save
                // then fails.
                StatService.onEvent(RoomTagActivity.this, "roomTag", cid, 1);
                saveTag();
            }
        });
        // The roomName extra is appended to the title string; a missing extra appends the text
        // "null".
        header.setTitle(getString(R.string.RoomTagActivity_5)+ getIntent().getStringExtra("roomName"));
        commentEditText = (EditText) findViewById(R.id.et_comment);

        tag_container_r = (FlowRadioGroup) findViewById(R.id.tag_container_r);
        tag_container_p = (FlowRadioGroup) findViewById(R.id.tag_container_p);
        tag_container_s = (FlowRadioGroup) findViewById(R.id.tag_container_s);
        tag_container_m = (FlowRadioGroup) findViewById(R.id.tag_container_m);
    }

    // 设置触碰事件
    private void setOnTouch() {
        // This flag splits two modes. When it is set, the comment box and its label are hidden and
        // no touch listeners are attached. Otherwise, touching the layout_p area or a tag button
        // moves focus away from the comment box and hides the keyboard.
        boolean isFromCloudPlanActivity = getIntent().getBooleanExtra("isFromCloudPlanActivity", false);
        if (!isFromCloudPlanActivity) {
            final LinearLayout layout_focus = (LinearLayout) findViewById(R.id.layout_focus);
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Touches on an EditText are left alone so typing still works. Any other touch
                    // moves focus to layout_focus, which takes it off the comment box, and then
                    // closes the soft keyboard.
                    if (!(v instanceof EditText)) {
                        layout_focus.setFocusable(true);
                        layout_focus.setFocusableInTouchMode(true);
                        layout_focus.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    // Returning false leaves the event unconsumed, so checkboxes and radio buttons
                    // still toggle on the same tap.
                    return false;
                }
            };
            ((LinearLayout) findViewById(R.id.layout_p)).setOnTouchListener(onTouchListener);
            for (int i = 0; i < tag_container_r.getChildCount(); i++) {
                if (!(tag_container_r.getChildAt(i) instanceof EditText)) {
                    tag_container_r.getChildAt(i).setOnTouchListener(onTouchListener);
                }
            }

            for (int i = 0; i < tag_container_p.getChildCount(); i++) {
                if (!(tag_container_r.getChildAt(i) instanceof EditText)) {
                    tag_container_p.getChildAt(i).setOnTouchListener(onTouchListener);
                }
            }

            for (int i = 0; i < tag_container_s.getChildCount(); i++) {
                if (!(tag_container_r.getChildAt(i) instanceof EditText)) {
                    tag_container_s.getChildAt(i).setOnTouchListener(onTouchListener);
                }
            }

            for (int i = 0; i < tag_container_m.getChildCount(); i++) {
                if (!(tag_container_r.getChildAt(i) instanceof EditText)) {
                    tag_container_m.getChildAt(i).setOnTouchListener(onTouchListener);
                }
            }
        } else {
            // Only the views are hidden. saveTag still reads commentEditText, so a comment loaded
            // by initData is written back unchanged.
            commentEditText.setVisibility(View.GONE);
            findViewById(R.id.tv_comment).setVisibility(View.GONE);
        }
    }

    protected void saveTag() {
        RoomLabel rl = new RoomLabel();
        // Falls back to an empty string so the comment element always gets text.
        rl.setTag_comment(commentEditText.getText() == null ? "" : commentEditText.getText().toString());

        if (tag_container_r.getChildCount() > 0) {
            // 获取多选框
            for (int i = 0; i < tag_container_r.getChildCount(); i++) {
                // Every child is cast to CheckBox, so any other view type in this group would
                // throw here.
                CheckBox cb = (CheckBox) tag_container_r.getChildAt(i);
                // Checked boxes are collected by label text in child order. The r group therefore
                // saves names, while p, s and m save ids.
                if (cb.isChecked()) {
                    l(TAG, getString(R.string.RoomTagActivity_6) + cb.getText());
                    rl.getTag_r().add(cb.getText().toString());
                }
            }
        }

        // 获取群房间标签 价格 选中状态
        if (tag_container_p.getChildCount() > 0) {
            for (int i = 0; i < tag_container_p.getChildCount(); i++) {
                RadioButton rb = (RadioButton) tag_container_p.getChildAt(i);
                // Only the first checked button counts, because the break stops the scan. Its
                // label becomes an id through getTagID; for example, the label at index 2 of the p
                // array saves p_id[2].
                if (rb.isChecked()) {
                    l(TAG, getString(R.string.RoomTagActivity_7) + rb.getText());
                    rl.setTag_p(getTagID("p", rb.getText().toString()));
                    break;
                }
            }
        }
        // 获取群房间标签 风格 选中状态
        if (tag_container_s.getChildCount() > 0) {
            for (int i = 0; i < tag_container_s.getChildCount(); i++) {
                RadioButton rb = (RadioButton) tag_container_s.getChildAt(i);
                // Same single-choice lookup as the price group, against the s and s_id arrays.
                if (rb.isChecked()) {
                    l(TAG, getString(R.string.RoomTagActivity_8) + rb.getText());
                    rl.setTag_s(getTagID("s", rb.getText().toString()));
                    break;
                }
            }
        }
        // 获取群房间标签 材质 选中状态
        if (tag_container_m.getChildCount() > 0) {
            for (int i = 0; i < tag_container_m.getChildCount(); i++) {
                RadioButton rb = (RadioButton) tag_container_m.getChildAt(i);
                // Same lookup against the m and m_id arrays, whichever material pair init loaded.
                if (rb.isChecked()) {
                    l(TAG, getString(R.string.RoomTagActivity_9) + rb.getText());
                    rl.setTag_m(getTagID("m", rb.getText().toString()));
                    break;
                }
            }
        }

        // On any failure while opening or writing the file, the catch returns before setResult and
        // finish, so the activity stays open.
        try {
            // 存储数据成xml
            File tagFile = new File(this.tag_xml);
            // Opening the stream truncates the file, so each save rewrites the whole document. The
            // directory was created in init.
            FileOutputStream fOS = new FileOutputStream(tagFile);
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(fOS, "UTF-8");
            BufferedWriter writer = new BufferedWriter(outStreamWriter);
            // 创建序列化器
            XmlSerializer serializer = Xml.newSerializer();
            // 设置输出作用对象
            serializer.setOutput(writer);
            // 创建一个xml头
            serializer.startDocument("utf-8", true);
            // 创建根元素
            serializer.startTag(null, "query");
            // customer_id
            serializer.startTag(null, "customer_id");
            // 文本
            serializer.text(this.cid);
            // 元素结束
            serializer.endTag(null, "customer_id");

            // room_id
            serializer.startTag(null, "room_id");
            // 文本
            serializer.text(this.roomId);
            // 元素结束
            serializer.endTag(null, "room_id");

            // comment
            serializer.startTag(null, "comment");
            // 文本
            serializer.text(rl.getTag_comment());
            // 元素结束
            serializer.endTag(null, "comment");
            // 创建标签元素
            serializer.startTag(null, "label");

            // save_r
            if (rl.getTag_r().size() > 0) {
                // A group element is written only when it has a selection, so unselected groups
                // are omitted entirely rather than written empty.
                serializer.startTag(null, "group");
                serializer.attribute(null, "name", TAG_R);
                for (String tag : rl.getTag_r()) {
                    serializer.startTag(null, "item");
                    // 文本
                    serializer.text(tag);
                    // 元素结束
                    serializer.endTag(null, "item");
                }
                serializer.endTag(null, "group");
            }
            // TextUtils.isEmpty skips both a null id and the empty string that getTagID returns
            // when no label matches.
            if (!TextUtils.isEmpty(rl.getTag_p())) {
                // save_p
                serializer.startTag(null, "group");
                serializer.attribute(null, "name", TAG_P);
                serializer.startTag(null, "item");
                // 文本
                serializer.text(rl.getTag_p());
                // 元素结束
                serializer.endTag(null, "item");
                serializer.endTag(null, "group");
            }

            if (!TextUtils.isEmpty(rl.getTag_s())) {
                // save_s
                serializer.startTag(null, "group");
                serializer.attribute(null, "name", TAG_S);
                serializer.startTag(null, "item");
                // 文本
                serializer.text(rl.getTag_s());
                // 元素结束
                serializer.endTag(null, "item");
                serializer.endTag(null, "group");
            }

            if (!TextUtils.isEmpty(rl.getTag_m())) {
                // save_m
                serializer.startTag(null, "group");
                serializer.attribute(null, "name", TAG_M);
                serializer.startTag(null, "item");
                // 文本
                serializer.text(rl.getTag_m());
                // 元素结束
                serializer.endTag(null, "item");
                serializer.endTag(null, "group");
            }

            // 跟元素结束
            serializer.endTag(null, "label");
            // Resulting shape: query holds customer_id, room_id, comment and label, and label
            // holds one group element per selected group, named TAG_R, TAG_P, TAG_S or TAG_M, each
            // with its item elements.
            serializer.endTag(null, "query");
            // 文档结束
            serializer.endDocument();
            writer.flush();
            // Closing the BufferedWriter also closes the wrapped OutputStreamWriter and file
            // stream.
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
            t(getString(R.string.RoomTagActivity_10));
            return;
        }

        // Reached only after the whole document was written, so RESULT_OK tells the caller the tag
        // file was updated.
        t(getString(R.string.RoomTagActivity_11));
        // 设置返回值
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Maps a displayed label to its id by position. It finds selectedText in data[tagtyle] and
     * returns data[tagtyle + "_id"] at the same index; for example, the label at index 1 of s
     * gives s_id[1]. With duplicate labels the first match wins. It returns an empty string when
     * nothing matches.
     */
    private String getTagID(String tagtyle, String selectedText) {
        String[] priceArr = data.get(tagtyle);
        String[] priceIDArr = data.get(tagtyle + "_id");
        for (int j = 0; j < priceArr.length; j++) {
            if (priceArr[j].equals(selectedText))
                return priceIDArr[j];
        }
        return "";
    }

    private void initData() {
        // Restores saved state from tag_xml. When getTag returns null, every button starts
        // unchecked and the comment stays empty.
        RoomLabel rl = CloudLibUtil.getTag(this.tag_xml);
        if (data == null || data.isEmpty()) {
            return;
        }

        if (rl != null) {
            commentEditText.setText(rl.getTag_comment());
        }

        // 添加多选子控件 设计厅房间标签
        String[] r = data.get("r");
        // r is null when roomType matched no case in init, and the basic group is then left with
        // no buttons.
        if (r != null && r.length > 0) {
            for (String item : r) {
                CheckBox cb = new CheckBox(this);
                cb.setTextColor(Color.BLACK);
                cb.setText(item);
                tag_container_r.addView(cb);
                // Saved r tags are label texts, so they are matched by text through isSelect.
                if (rl != null && rl.getTag_r() != null)
                    cb.setChecked(isSelect(item, rl.getTag_r()));

            }
        }

        // 添加单选子控件 群房间标签 价格
        String[] priceArr = data.get("p");
        String[] priceIDArr = data.get("p_id");
        if (priceArr != null && priceArr.length > 0) {
            for (int i = 0; i < priceArr.length; i++) {
                String item = priceArr[i];
                RadioButton rb = new RadioButton(this);
                rb.setTextColor(Color.BLACK);
                rb.setText(item);
                tag_container_p.addView(rb);
                // The saved price is an id, so each button is checked only when its parallel p_id
                // entry equals that id.
                if (rl != null && rl.getTag_p() != null)
                    rb.setChecked(priceIDArr[i].equals(rl.getTag_p()));
            }
        }
        // 添加单选子控件 群房间标签 风格
        String[] styleArr = data.get("s");
        String[] styleIDArr = data.get("s_id");
        if (styleArr != null && styleArr.length > 0) {
            for (int i = 0; i < styleArr.length; i++) {
                String item = styleArr[i];
                RadioButton rb = new RadioButton(this);
                rb.setTextColor(Color.BLACK);
                rb.setText(item);
                tag_container_s.addView(rb);
                // Same id comparison against s_id for the style group.
                if (rl != null && rl.getTag_s() != null)
                    rb.setChecked(styleIDArr[i].equals(rl.getTag_s()));
            }
        }

        // 添加单选子控件 群房间标签 材质
        String[] materialArr = data.get("m");
        String[] materialIDArr = data.get("m_id");
        if (materialArr != null && materialArr.length > 0) {
            for (int i = 0; i < materialArr.length; i++) {
                String item = materialArr[i];
                RadioButton rb = new RadioButton(this);
                rb.setTextColor(Color.BLACK);
                rb.setText(item);
                tag_container_m.addView(rb);
                // Same id comparison against m_id. The saved id must come from the same material
                // pair that init picked for the current userBrand.
                if (rl != null && rl.getTag_m() != null)
                    rb.setChecked(materialIDArr[i].equals(rl.getTag_m()));
            }
        }
    }

    /**
     * Linear search by equals. A null or empty list gives false without looping.
     */
    private boolean isSelect(String s, List<String> rs) {
        if (rs == null || rs.size() <= 0)
            return false;
        for (String st : rs) {
            if (st.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * roomType must be a numeric string, because a missing or non-numeric extra makes parseInt
     * throw before any path is built.
     */
    private void init() {
        Intent inte = getIntent();
        cid = inte.getStringExtra("cid");
        roomId = inte.getStringExtra("roomId");
        boolean bIsTemp = inte.getBooleanExtra("isTemp", false);
        roomType = Integer.parseInt(getIntent().getStringExtra("roomType"));
        StringBuffer sb = new StringBuffer(FileUtil.getCuurentUserRoomPath());
        // isTemp switches the root from the current user's room path to the temp root path.
        if (bIsTemp) {
            sb = new StringBuffer(FileUtil.getTempRootPath());
        }
        // sb now holds root/cid/roomId. mkdirs creates the whole chain so that saveTag can open a
        // file there.
        String roomDir = sb.append("/").append(this.cid).append("/").append(this.roomId).toString();
        File file = new File(roomDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Appends to the same buffer. For example, root "/r", cid "c1" and roomId "9" give the
        // directory "/r/c1/9" and the file "/r/c1/9/9tag.xml".
        this.tag_xml = sb.append("/").append(this.roomId).append("tag.xml").toString();
        l(TAG, getString(R.string.RoomTagActivity_12) + this.tag_xml);

        String[] tag = null;
        // Only the listed room types have a basic-tag array. Any other value leaves tag null, and
        // null is stored under r.
        switch (roomType) {
        case 65:
            tag = getResources().getStringArray(R.array.tag_65);
            break;
        case 66:
            tag = getResources().getStringArray(R.array.tag_66);
            break;
        case 67:
            tag = getResources().getStringArray(R.array.tag_67);
            break;
        case 68:
            tag = getResources().getStringArray(R.array.tag_68);
            break;
        case 69:
            tag = getResources().getStringArray(R.array.tag_69);
            break;
        case 70:
            tag = getResources().getStringArray(R.array.tag_70);
            break;
        case 73:
            tag = getResources().getStringArray(R.array.tag_73);
            break;
        }
        data.put("r", tag);

        tag = getResources().getStringArray(R.array.price);
        data.put("p", tag);
        tag = getResources().getStringArray(R.array.price_id);
        data.put("p_id", tag);

        tag = getResources().getStringArray(R.array.style);
        data.put("s", tag);
        tag = getResources().getStringArray(R.array.style_id);
        data.put("s_id", tag);

        // When userBrand equals "sp" in any letter case, or is unset (the default is "sp"), the
        // material_sp pair is used. Any other value selects the material_wy pair.
        if (YFConfig.instance().getString("userBrand", "sp").equalsIgnoreCase("sp")) {
            tag = getResources().getStringArray(R.array.material_sp);
            data.put("m", tag);

            tag = getResources().getStringArray(R.array.material_sp_id);
            data.put("m_id", tag);
        } else {
            tag = getResources().getStringArray(R.array.material_wy);
            data.put("m", tag);

            tag = getResources().getStringArray(R.array.material_wy_id);
            data.put("m_id", tag);
        }
    }

}
