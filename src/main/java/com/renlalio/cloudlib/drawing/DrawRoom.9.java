package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.common.YFConfig;

public class DrawRoom extends Activity implements View.OnClickListener {
    static int AvalibleWorkMode = 3;
    ModelManager m_Man;
    TransformCoord m_Trans;
    int m_nIsSure;
    boolean m_bSearchOK;
    private YfbdTTS yfbdtts;
    private EditText mInput = null;// 布局文件中的第一个input
    private EditText mInput1 = null;
    private EditText mInput2 = null;
    private EditText mInput3 = null;
    private EditText mInput4 = null;
    private EditText mInput5 = null;
    private CheckBox mBox = null;// 布局文件中的checkbox
    private int mModifyMode = 11;// 参数修改模式
    // /////////////////////////////////////////////////////////////////////

    private ImageButton btnHelp;// 操作提示
	private ImageButton btnBeizhu;// 备注界面
	private ImageButton btnShowDim;// 显示标注
	private TextView btnDraft;// 草稿
	private TextView btnStructure;// 结构
	private TextView btnParam;// 参数
	private TextView btnArrangement;// 布置
    private Button btnUndo;// 草图区-撤销

    /**
     * 显示使用帮助
     */
    private void getUsageHelp(int whichStage) {
        // Hit type 10 uses the tooltip dialog in every stage; other hit types fall back to a text
        // notice for the stage.
        switch (whichStage) {
            case 0:// 第一阶段提示语
                if (m_Man.m_nHitType == 10) {
                    showTooltipDialog("s1_", "drawroom_show_tooltip1", null);
                } else if (m_Man.m_nHitType == 11) {
                    doNotify(getString(R.string.DrawRoom_36), true);
                } else {
                    doNotify(getString(R.string.draw_room_stage1), true);
                }
                break;
            case 1:// 第二阶段提示语
                if (m_Man.m_nHitType == 10) {
                    showTooltipDialog("s2_", "drawroom_show_tooltip2", null);
                } else {
                    tipWhenClickTwo();
                }
                break;
            case 2:// 第三阶段提示语
                if (m_Man.m_nHitType == 10) {
                    showTooltipDialog("s3_", "drawroom_show_tooltip4", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A room height below 1 counts as not measured, so dialog 34 is shown
                            // once the stage-three tooltip is dismissed.
                            if (m_Man.m_dRoomHeight < 1) {// 层高未测量时弹出对话框
                                showDialog(34);
                            }
                        }
                    });
                } else {
                    tipWhenClickThree();
                }
                break;
            case 3:// 第四阶段提示语
                if (m_Man.m_nHitType == 10) {
                    showTooltipDialog("s4_", "drawroom_show_tooltip3", null);
                } else if (m_Man.m_nHitType == 19) {
                    doNotify(getString(R.string.DrawRoom_37), true);
                } else if (m_Man.m_nHitType == 18) {
                    doNotify(getString(R.string.DrawRoom_38), true);
                } else if (m_Man.m_nHitType == 11
                        || m_Man.m_nHitType == 12
                        || m_Man.m_nHitType == 13) {
                    doNotify(getString(R.string.DrawRoom_39), true);
                } else {
                    doNotify(getString(R.string.DrawRoom_40), true);
                }
                break;
        }
    }

    // /////////////////////////////////////////////////////////////////////
    private void clearInput() {

        if (null != mInput) {
            mInput = null;
        }
        if (null != mInput1) {
            mInput1 = null;
        }
        if (null != mInput2) {
            mInput2 = null;
        }
        if (null != mInput3) {

            mInput3 = null;
        }
        if (null != mInput4) {

            mInput4 = null;
        }
        if (null != mInput5) {

            mInput5 = null;
        }
    }

    private Dialog createCustFurnDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        // Flag value 4 is passed as both the flags and the mask, so only that one window flag is
        // changed.
        window.setFlags(4, 4);
        dialog.setContentView(R.layout.dr_custfurn);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bRet = true;
                InputValidator validator = new InputValidator(v);
                if (null == m_Man) {
                    return;
                }
                double dLen, dWid;
                try {
                    // Both sizes must lie between 10 and 8000; the first value out of range
                    // throws, its message is shown, and the dialog stays open with nothing
                    // changed.
                    dLen = validator.getDoubleFromRange(mInput1, 10, 8000, getString(R.string.draw_room_msg43));
                    dWid = validator.getDoubleFromRange(mInput2, 10, 8000, getString(R.string.draw_room_msg46));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }
                int nAutoNear = 0;
                if (mBox.isChecked()) {
                    nAutoNear = 1;
                }
                // Mode 20 builds a new piece from block record 0 and appends it, then drops back
                // to mode 11; any other mode edits the selected piece in place and does nothing if
                // none is selected.
                if (mModifyMode == 20) {
                    GMFurn pFurn = new GMFurn(0);
                    // The block record is loaded and put in the shared g_lstBlock cache only when
                    // loadData cannot find it there, so later pieces with the same id reuse the
                    // cached record.
                    if (!pFurn.loadData(DrawUtil.g_lstBlock)) {
                        GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, DrawRoom.this);
                        pFurn.m_data = pB;
                        DrawUtil.g_lstBlock.put(Integer.valueOf(pFurn.m_id), pB);
                    }
                    pFurn.m_sName = mInput.getText().toString();
                    pFurn.setSize(dLen, dWid);
                    // genDisplayData gets true for a newly created piece and false when an
                    // existing piece is edited.
                    pFurn.genDisplayData(true, m_Trans);
                    pFurn.m_nAutoNear = nAutoNear;
                    m_Man.appendFurn(pFurn);
                    mModifyMode = 11;
                } else {
                    if (null != m_Man.m_pCurFurn) {
                        m_Man.m_pCurFurn.m_sName = mInput.getText().toString();
                        m_Man.m_pCurFurn.setSize(dLen, dWid);
                        m_Man.m_pCurFurn.m_nAutoNear = nAutoNear;
                        m_Man.m_pCurFurn.genDisplayData(false, m_Trans);
                    }
                }
                invalidateView();
                m_Man.setModified();
                // clearInput must run after every value has been read from the fields, because it
                // drops the references that mInput, mInput1 and mBox's neighbours point to.
                clearInput();
                dialog.dismiss();
                // bRet is set to true and never changed, so this delayed notice is not reached as
                // the code stands.
                if (!bRet) {
                    android.os.SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 显示/隐藏右侧图片
     */
    private void showOrHiddenOptions() {
        //1.显示或隐藏使用帮助
        if (btnHelp.getVisibility() == View.VISIBLE)
            btnHelp.setVisibility(View.GONE);
        else
            btnHelp.setVisibility(View.VISIBLE);

        //3.显示或隐藏标注
        if (btnShowDim.getVisibility() == View.VISIBLE)
            btnShowDim.setVisibility(View.GONE);
        else
            btnShowDim.setVisibility(View.VISIBLE);

        //2.显示或隐藏备注
        final boolean bEnableRemarks = YFConfig.instance().getBoolean("CLIENT_LABEL", false);
        if (bEnableRemarks) {
            if (btnBeizhu.getVisibility() == View.VISIBLE)
                btnBeizhu.setVisibility(View.GONE);
            else
                btnBeizhu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 使用语音合成朗读指定内容
     *
     * @param text 文本
     */
    private void yfbdttsSpeak(String text) {
        if (yfbdtts != null) {
            yfbdtts.speak(text);
        }
    }

    /**
     * 使用语音合成播报数字，整数不带小数部分
     *
     * @param dLen        需要朗读的长度
     * @param hasSpeaking 是否需要播报
     */
    private void yfbdttsSpeak(double dLen, boolean hasSpeaking) {
        if (yfbdtts != null) {
            if (hasSpeaking) {
                // A whole value such as 1200.0 is spoken as "1200", while 1200.5 keeps its
                // fraction; nothing is spoken when hasSpeaking is false.
                if (dLen > Math.floor(dLen)) {
                    yfbdttsSpeak(dLen + "");
                } else {
                    yfbdttsSpeak((int) dLen + "");
                }
            }
        }
    }

    /**
     * 设置EditText焦点和单击监听器，获取焦点时全选内容，光标在末尾时再次点击也全选内容
     *
     * @param editText EditText组件
     */
    private void setOnClickAndOnFocusChangeForEditText(final EditText editText) {
        // The view tag holds the "next click selects all" state, and losing focus resets it to
        // false so the count starts fresh on return.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (v instanceof EditText) {
                        v.setTag(false);
                    }
                }
            }
        };
        editText.setOnFocusChangeListener(onFocusChangeListener);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof EditText) {
                    String text = ((EditText) v).getText().toString();
                    int focusIndex = ((EditText) v).getSelectionStart();
                    // With the cursor at the end of non-empty text, the first click only arms the
                    // tag and the second click resets the text and selects all of it; clicks with
                    // the cursor elsewhere leave the tag untouched.
                    if (!"".equals(text) && focusIndex == text.length()) {
                        boolean isSelectAll = false;
                        // The tag is null until the first click or focus loss, and null is read as
                        // false.
                        if (v.getTag() != null)
                            isSelectAll = (boolean) v.getTag();
                        if (isSelectAll) {
                            ((EditText) v).setText(text);
                            ((EditText) v).selectAll();
                            v.setTag(false);
                        } else {
                            v.setTag(true);
                        }
                    }
                }
            }
        };
        editText.setOnClickListener(onClickListener);
        editText.setSelectAllOnFocus(true);
    }

    /**
     * 为EditText赋新值，自动选中，并自动切换下一个输入源
     *
     * @param editText EditText组件
     * @param text     文本内容
     */
    private void setTextForEditText(EditText editText, String text) {
        if (editText != null) {
            editText.setText(text);
            editText.selectAll();
            // Focus moves only along the chain mInput to mInput5 and stops at the first null
            // field, so a dialog that uses fewer fields ends focus on its last one.
            autoGotoNextInput();
        }
    }

    /**
     * 自动切换下一个输入源，光标定位到下一个输入源
     */
    private void autoGotoNextInput() {
        if (mInput != null && mInput.hasFocus()) {
            if (mInput1 != null) {
                mInput1.requestFocus();
            }
        } else if (mInput1 != null && mInput1.hasFocus()) {
            if (mInput2 != null) {
                mInput2.requestFocus();
            }
        } else if (mInput2 != null && mInput2.hasFocus()) {
            if (mInput3 != null) {
                mInput3.requestFocus();
            }
        } else if (mInput3 != null && mInput3.hasFocus()) {
            if (mInput4 != null) {
                mInput4.requestFocus();
            }
        } else if (mInput4 != null && mInput4.hasFocus()) {
            if (mInput5 != null) {
                mInput5.requestFocus();
            }
        }
    }

    /**
     * 当蓝牙设备连接的时候，软键盘不显示；否则，显示软键盘
     *
     * @param dialog   当前Dialog
     * @param editText EditText组件
     */
    private void setSoftInputForEditText(Dialog dialog, EditText editText) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a Bluetooth device connected the keyboard is kept hidden, since values then arrive
        // through setTextForEditText instead of typing.
        if (!BlueToothFactory.isBluetoothConnected()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//自动显示软键盘
            im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 当前位置点击"点击第二步"时，提示用户当前的状态
     */
    private void tipWhenClickTwo() {
        // Hit types are tested in a fixed order, and the overall wall checks run only when nothing
        // specific is hit; wallOk is tested before the weaker wallCanOk.
        if (m_Man.m_nHitType == 11) {
            if (m_Man.curwallOk()) {
                doNotify(getString(R.string.draw_room_wall_measured), false);
            } else {
                doNotify(getString(R.string.draw_room_msg1), false);
            }
        } else if (m_Man.m_nHitType == 18) {
            doNotify(getString(R.string.DrawRoom_41), true);
        } else if (m_Man.m_nHitType == 12) {
            doNotify(getString(R.string.draw_room_msg2), true);
        } else if (m_Man.m_nHitType == 13) {
            doNotify(getString(R.string.draw_room_msg3), false);
        } else if (m_Man.m_nHitType == 15) {
            doNotify(getString(R.string.draw_room_msg4), false);
        } else if (m_Man.m_nHitType == 17) {
            doNotify(getString(R.string.draw_room_msg5), false);
        } else if (m_Man.m_nHitType == 16) {
            doNotify(getString(R.string.draw_room_msg6), false);
        } else if (m_Man.wallOk()) {
            doNotify(getString(R.string.draw_room_enough_param), true);
        } else if (m_Man.wallCanOk()) {
            doNotify(getString(R.string.draw_room_enough_wall_measured), true);
        } else {
            doNotify(getString(R.string.draw_room_msg7), true);
        }
    }

    /**
     * 当前位置点击"点击第三步"时，提示用户当前的状态
     */
    private void tipWhenClickThree() {
        // When all other items are done, only the room height decides the notice: above 1000
        // counts as measured.
        if (m_Man.allOtherOk()) {
            if (m_Man.m_dRoomHeight > 1000) {
                doNotify(getString(R.string.draw_room_measured_all), false);
            } else {
                doNotify(getString(R.string.DrawRoom_42), false);
            }
        } else if (m_Man.m_nHitType == 11) {
            if (m_Man.m_pCurSeg != null) {
                if (m_Man.m_pCurSeg.m_nType == 0 && m_Man.m_pCurSeg.m_pWall
                        .hasNoSureSeg(m_Man.m_pCurSeg)) {
                    doNotify(getString(R.string.draw_room_input_wall_param), false);
                } else {
                    doNotify(getString(R.string.draw_room_wall_finished), false);
                }
            }
        } else if (m_Man.m_nHitType == 12) {
            // For doors, windows, columns and corner windows, nothing is shown when neither the
            // parameters nor the position are confirmed.
            if (m_Man.m_pCurDWin.m_bSurePar && m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_door_finished), false);
            } else if (m_Man.m_pCurDWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_door_pos), false);
            } else if (m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_door_param), false);
            }
        } else if (m_Man.m_nHitType == 13) {
            if (m_Man.m_pCurDWin.m_bSurePar && m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_win_finished), false);
            } else if (m_Man.m_pCurDWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_win_pos), false);
            } else if (m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_win_param), false);
            }
        } else if (m_Man.m_nHitType == 15) {
            if (m_Man.m_pCurColumn.m_bSurePar && m_Man.m_pCurColumn.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_column_finished), false);
            } else if (m_Man.m_pCurColumn.m_bSurePar) {
                doNotify(getString(R.string.draw_room_column_pos), false);
            } else if (m_Man.m_pCurColumn.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_column_param), false);
            }
        } else if (m_Man.m_nHitType == 17) {
            if (m_Man.m_pCurGirder.m_bSurePar) {
                doNotify(getString(R.string.draw_room_girder_finished), false);
            } else {
                doNotify(getString(R.string.draw_room_girder_pos), false);
            }
        } else if (m_Man.m_nHitType == 16) {
            // A corner window counts as finished only when m_nSurePos is exactly 2, while a single
            // position above 0 is enough for the other items.
            if (m_Man.m_pCurCorWin.m_bSurePar && m_Man.m_pCurCorWin.m_nSurePos == 2) {
                doNotify(getString(R.string.draw_room_corwin_finished), false);
            } else if (m_Man.m_pCurCorWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_corwin_pos), false);
            } else if (m_Man.m_pCurCorWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_corwin_param), false);
            }
        } else {
            doNotify(getString(R.string.draw_room_all_units_measured), true);
        }
    }

    /**
     * 高亮显示对应阶段
     *
     * @param whichStage 阶段索引
     */
    private void highlightStage(int whichStage) {
        // The active stage gets alpha 0.5 and green text and the others are reset to full alpha
        // and white; values outside 0 to 3 change nothing.
        switch (whichStage) {
            case 0:
                btnDraft.setAlpha(0.5f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.GREEN);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 1:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(0.5f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.GREEN);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 2:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(0.5f);
                // This blue colour is overwritten by green a few lines later.
                btnParam.setTextColor(Color.BLUE);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.GREEN);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 3:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(0.5f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.GREEN);
                break;
        }
    }

    // 第一阶段中点击“下一步”
    private boolean firstStageNext() {
        // Undo is hidden before dealRoom runs and shown again only on failure, so undo stays out
        // of the later stages.
        btnUndo.setVisibility(View.GONE);
        m_bSearchOK = true;
        // If dealRoom fails, the collected wall data is rebuilt from segment points and cleared,
        // and the view stays in stage one with m_bSearchOK set back to false.
        if (m_Man.dealRoom()) {
            saveQuit(false);
            switchView(1);
            return true;
        } else {
            doNotify(getString(R.string.draw_room_failed), true);
            btnUndo.setVisibility(View.VISIBLE);
            m_Man.collectSegOnPt();
            m_bSearchOK = false;
            m_Man.clearWallData();
            invalidateView();
            return false;
        }
    }

    // 第二阶段中点击“下一步”
    private boolean secondStageNext() {
        // The stage cannot advance while hasRightDwin is false, and the notice explains why.
        if (!m_Man.hasRightDwin()) {
            doNotify(getString(R.string.draw_room_msg8), false);
        } else {
            // Any remaining walls are completed and the room is processed before saving; if wall
            // nodes lie near the outline after the save, the room is processed again.
            if (m_Man.wallCanOk()) {
                m_Man.dealOtherWall();
                m_Man.dealRoom();
            }
            saveQuit(false);
            // 如果有墙端点在轮廓线附近
            if (m_Man.hasNearWallNode()) {
                m_Man.dealRoom();
            }
            switchView(2);
            return true;
        }
        return false;
    }

    private boolean thirthStageNext() {
        // Hit state is reset first so the completion check and the saved data are not tied to the
        // last selection.
        m_Man.resetHit();
        if (m_Man.allOtherOk()) {
            // With everything else done, a room height below 1000 blocks the step; m_nIsSure is
            // set to 1 only when the height passes.
            if (m_Man.m_dRoomHeight < 1000) {
                doNotify(getString(R.string.DrawRoom_43), false);
                return false;
            }
            m_nIsSure = 1;
        }
        // A work mode below 3 saves with true and returns false rather than opening stage four.
        if (AvalibleWorkMode >= 3) {
            saveQuit(false);
            switchView(3);
            return true;
        } else {
            saveQuit(true);
        }
        return false;
    }
}
