package com.renlalio.cloudlib.drawing;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.renlalio.cloudlib.R;

import java.io.File;

/**
 * Activity that edits a room drawing held by m_Man; each create*Dialog builds a modal editor bound
 * to the model object currently selected in m_Man (column, door/window, girder) and writes
 * validated values back only when OK passes validation.
 */
public class DrawRoom extends Activity implements View.OnClickListener {

    ModelManager m_Man;
	
	//record roomID/roomName/roomType
	public String roomId;
	public String roomName;
	public String roomType;
    
	public String m_sPath;
	
    private EditText mInput = null;
    private EditText mInput1 = null;
    private EditText mInput2 = null;
    private EditText mInput3 = null;
    private EditText mInput4 = null;
    private EditText mInput5 = null;
    private CheckBox mBox = null;
    /**
     * Mode flag; only the value 17 makes a successful save return the room to the caller and
     * finish this activity.
     */
    private int mModifyMode = 11;
    boolean newhas;
    
    /**
     * Fills the column editor from m_Man.m_pCurColumn. If no column is selected the fields stay
     * unfilled but mInput1/mInput2 are still rebound to this dialog.
     */
    private void setColumnDlgData(Dialog dialog) {
        mInput1 = (EditText) dialog.findViewById(R.id.editLength);
        mInput2 = (EditText) dialog.findViewById(R.id.editWidth);

        mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        setSoftInputForEditText(dialog, mInput1);

        if (m_Man.m_pCurColumn != null) {
            double dLen = m_Man.m_pCurColumn.m_dLength;
            TextView text = (TextView) dialog
                    .findViewById(R.id.checkedTextView1);

            // Unconfirmed parameters (m_bSurePar false) show the current length only as a hint and
            // leave the field empty, so the user must type a value; confirmed ones prefill it.
            if (!m_Man.m_pCurColumn.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_type_input);
                text.setText(String.format(
                        getString(R.string.draw_room_length), dLen));
                mInput1.setText("");
            } else {
                dialog.setTitle(R.string.draw_room_modify_input);
                // "%.0f" rounds to whole units, e.g. 2449.6 becomes "2450".
                String str = String.format("%.0f", dLen);
                mInput1.setText(str);
            }
            dLen = m_Man.m_pCurColumn.m_dWidth;
            text = (TextView) dialog.findViewById(R.id.CheckedTextView01);

            // This second setTitle overrides the one chosen for the length, so an unconfirmed
            // column always ends with the "please input" title.
            if (!m_Man.m_pCurColumn.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_please_input);
                text.setText(String.format(
                        getString(R.string.draw_room_width1), dLen));
                mInput2.setText("");
            } else {
                String str = String.format("%.0f", dLen);
                text.setText(R.string.draw_room_width);
                mInput2.setText(str);
            }
            
            setOnClickAndOnFocusChangeForEditText(mInput1);
            setOnClickAndOnFocusChangeForEditText(mInput2);            
            mInput1.selectAll();
            mInput1.requestFocus() ;
        }
    }

    /**
     * Fills the door/window-with-depth editor from m_Man.m_pCurDWin. mInput1..mInput5 map to
     * width, height, elevation, depth and side angle in that order; the OK handler in
     * createProWinDialog reads them in the same order.
     */
    private void setProwinDlgData(Dialog dialog) {
        mInput1 = (EditText) dialog.findViewById(R.id.editWidth);
        mInput2 = (EditText) dialog.findViewById(R.id.editHeight);
        mInput3 = (EditText) dialog.findViewById(R.id.editElev);
        mInput4 = (EditText) dialog.findViewById(R.id.editDepth);
        mInput5 = (EditText) dialog.findViewById(R.id.editSideAngle);

        // TYPE_CLASS_NUMBER allows digits only, so the angle field cannot take a decimal point
        // even though it is shown with one decimal.
        mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput3.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput4.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput5.setInputType(InputType.TYPE_CLASS_NUMBER);
        setSoftInputForEditText(dialog, mInput1);

        if (m_Man.m_pCurDWin != null) {
            double dWidth = m_Man.m_pCurDWin.m_dWidth; // width.
            TextView text = (TextView) dialog
                    .findViewById(R.id.checkedTextView1);

            if (!m_Man.m_pCurDWin.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_type_input);
                text.setText(String.format(
                        getString(R.string.draw_room_width1), dWidth));
                mInput1.setText("");
            } else {
                dialog.setTitle(R.string.draw_room_modify_input);

                text.setText(R.string.draw_room_width);
                String str = String.format("%.0f", dWidth);
                mInput1.setText(str);
            }

            double dHeight = m_Man.m_pCurDWin.m_dHeight; // height.
            TextView text1 = (TextView) dialog
                    .findViewById(R.id.CheckedTextView01);
            text1.setText(R.string.draw_room_height);
            String str = String.format("%.0f", dHeight);
            mInput2.setText(str);

            double dElev = m_Man.m_pCurDWin.m_ptPosition.z; // elevation from ground.
            TextView text2 = (TextView) dialog
                    .findViewById(R.id.CheckedTextView02);
            text2.setText(R.string.draw_room_input_elev);
            str = String.format("%.0f", dElev);
            mInput3.setText(str);

            double dDepth = m_Man.m_pCurDWin.m_dThick; // 窗外伸长度
            text = (TextView) dialog.findViewById(R.id.CheckedTextView04);
            text.setText(R.string.draw_room_out_depth);
            str = String.format("%.0f", dDepth);
            mInput4.setText(str);

            double dAngle = m_Man.m_pCurDWin.m_dAngle; // 两侧角度.
            str = String
                    .format("%.1f", dAngle * 180 / Math.PI);
            mInput5.setText(str);

            mBox = (CheckBox) dialog.findViewById(R.id.addCover);
            mBox.setChecked(m_Man.m_pCurDWin.m_nHasCover == 1);
            
            setOnClickAndOnFocusChangeForEditText(mInput1);
            setOnClickAndOnFocusChangeForEditText(mInput2);
            setOnClickAndOnFocusChangeForEditText(mInput3);
            setOnClickAndOnFocusChangeForEditText(mInput4);
            setOnClickAndOnFocusChangeForEditText(mInput5);            
            mInput1.selectAll();
            mInput1.requestFocus() ;
        }
    }
    /**
     * Save dialog; the name field is disabled, so the filename comes only from what setSaveDlgData
     * puts in it.
     */
    private Dialog createSaveDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);

        d.setContentView(R.layout.dr_modify);
        d.setTitle(R.string.draw_room_save_file);

        mInput = (EditText) d.findViewById(R.id.name);
        mInput.setEnabled(false);
        TextView text = (TextView) d.findViewById(R.id.label);
        text.setText(R.string.draw_room_save_filename);

        setSaveDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = mInput.getText().toString();
                //make sure name is valid
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                //check if file exists
                File f1 = new File(m_sPath, name + ".xtd");
                // Existing files are never overwritten; the label is changed to a warning and the
                // dialog stays open.
                if (f1.exists()) {
                    TextView text = (TextView) d.findViewById(R.id.label);
                    text.setText(R.string.draw_room_file_exist);
                    return;
                }
                // Built by plain concatenation, so m_sPath must end with a separator for this to
                // match the path checked just above via File(m_sPath, name).
                String fileName = m_sPath + name + ".xtd";
                File file = new File(m_sPath);
                if (!file.exists()) {
                    // Creates the target folder before writing; the mkdirs result is not checked.
                    file.mkdirs();
                }
                GIXmlIo xml = new GIXmlIo(m_Man);
                xml.writeMobileDataToXML(fileName);
                cleanupModifyDialog();
                // return the saved room to the caller
                if (mModifyMode == 17) {
                	Intent mIntent = new Intent();
                	mIntent.putExtra("file", m_Man.lastImageFilePath);
                	mIntent.putExtra("roomId", roomId);
                	mIntent.putExtra("roomName", roomName);
                	mIntent.putExtra("roomType", roomType);
                	// Tells the caller the save created something new; the extra is absent
                	// otherwise.
                	if(newhas){
                		mIntent.putExtra("result", "hasNew");
                	}
                	DrawRoom.this.setResult(Activity.RESULT_OK, mIntent);
                	clearInput();
                	DrawRoom.this.finish();
                }
               
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	clearInput();
                d.dismiss();
            }
        });
        return d;
    }

    /**
     * Changing the width resizes the wall opening through setWallSegInnerLen at the opening's
     * floor-level position (z forced to 0). On failure the old width is kept, m_bSurePar is left
     * as it was and a toast is shown. An unchanged width only marks the parameters as confirmed.
     */
    void setDWinWidth(double dWidth, boolean isSpeak) {
        if (m_Man.m_pCurDWin.m_dWidth != dWidth) {
            Point3d ptHit = new Point3d(m_Man.m_pCurDWin.m_ptPosition);
            ptHit.z = 0d;
            boolean bRet = m_Man.setWallSegInnerLen(m_Man.m_pCurDWin.m_pWall,
                    ptHit, dWidth, true, 3);
            if (bRet) {
                m_Man.m_pCurDWin.m_dWidth = dWidth;
                m_Man.m_pCurDWin.m_bSurePar = true;
                yfbdttsSpeak(dWidth, isSpeak);
            } else {
                // Passed as the duration argument where Toast normally expects LENGTH_SHORT or
                // LENGTH_LONG.
                Toast.makeText(
                        this,
                        getString(R.string.DrawRoom_31),
                        3000).show();
            }
        } else {
            m_Man.m_pCurDWin.m_bSurePar = true;
            yfbdttsSpeak(dWidth, isSpeak);
        }
    }    
    private Dialog createProWinDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg45);
        d.setContentView(R.layout.dr_win1);

        setProwinDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // bRet is never changed here, so the notification below does not run.
                boolean bRet = true;
                double dWidth, dHeight, dElev, dDepth, dAngle;
                InputValidator validator = new InputValidator(v);
                try {
                    // Each field is checked in order and the first out-of-range or unreadable
                    // value aborts the whole edit before anything is written to the model, e.g. a
                    // width of 250 is rejected since the minimum is 300.
                    dWidth = validator.getDoubleFromRange(mInput1, 300, 8000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 400, 4000, getString(R.string.draw_room_msg47));
                    dElev = validator.getDoubleFromRange(mInput3, 0, 4000, getString(R.string.draw_room_msg48));
                    dDepth = validator.getDoubleFromRange(mInput4, 100, 3000, getString(R.string.draw_room_msg49));
                    dAngle = validator.getDoubleFromRange(mInput5, 30, 150, getString(R.string.draw_room_msg50));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                // Runs first because it can fail; the remaining fields below are still written
                // even if the width change is refused.
                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dThick = dDepth;
                m_Man.m_pCurDWin.m_ptPosition.z = dElev;
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                // Degrees back to radians, e.g. 90 becomes PI/2.
                m_Man.m_pCurDWin.m_dAngle = Math.PI * dAngle / 180.0;
                m_Man.m_pCurDWin.m_nHasCover = mBox.isChecked() ? 1 : 0;

                m_Man.m_pCurDWin.m_bSurePar = true;
                m_Man.setModified();

                invalidateView();

                clearInput();
                d.dismiss();

                // Clears the selection after dismiss, so m_pCurDWin must not be used by this
                // handler after this point.
                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearInput();
                d.dismiss();
            }
        });
        return d;
    }   

    /**
     * Plain window editor. type 42 hides tableRow5; its values are still read and written on OK.
     */
    private Dialog createWinDialog(final int type) {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg41);
        d.setContentView(R.layout.dr_win0);
        setWinDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);

        if(type == 42)
        {
        	d.findViewById(R.id.tableRow5).setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bRet = true;
                double dWidth, dHeight, dElev;
                InputValidator validator = new InputValidator(v);

                try {
                    dWidth = validator.getDoubleFromRange(mInput1, 200, 8000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 200, 6000, getString(R.string.draw_room_msg47));
                    dElev = validator.getDoubleFromRange(mInput3, 0, 4000, getString(R.string.draw_room_msg48));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                m_Man.m_pCurDWin.m_ptPosition.z = dElev;
                // Both cover and door-stone flags follow the same checkbox, mBox, bound by
                // setWinDlgData.
                m_Man.m_pCurDWin.m_nHasCover = mBox.isChecked() ? 1:0;
                m_Man.m_pCurDWin.m_nHasDoorStone = mBox.isChecked() ? 1:0;
                m_Man.m_pCurDWin.m_bSurePar = true;

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearInput();
                d.dismiss();
            }
        });
        return d;
    }
    private Dialog createDoorDialog() {
        final Dialog d;
        System.out.println("系统的创建门修改对话框");
        d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg53);
        d.setContentView(R.layout.dr_door1);
        setDoorDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bRet = true;
                double dWidth, dHeight;
                InputValidator validator = new InputValidator(v);

                try {
                    dWidth = validator.getDoubleFromRange(mInput1, 300, 6000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 600, 6000, getString(R.string.draw_room_msg47));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                // Checkboxes are looked up from this dialog directly rather than through mInput
                // fields or mBox.
                CheckBox box = (CheckBox) d.findViewById(R.id.addCover);
                m_Man.m_pCurDWin.m_nHasCover = box.isChecked() ? 1 : 0;

                box = (CheckBox) d.findViewById(R.id.addSill);
                m_Man.m_pCurDWin.m_nHasDoorStone = box.isChecked() ? 1 : 0;

                m_Man.m_pCurDWin.m_bSurePar = true;

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearInput();
                d.dismiss();
            }
        });
        return d;
    }	
    /**
     * Girder editor: length, width and distance to the nearest wall of m_Man.m_pCurRoom.
     */
    private Dialog createGirderDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg54);
        d.setContentView(R.layout.dr_girder);
        setGirderDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double dLen, dWid, dDist;
                InputValidator validator = new InputValidator(v);

                try {
                    dLen = validator.getDoubleFromRange(mInput1, 10, 5000, getString(R.string.draw_room_msg46));
                    dWid = validator.getDoubleFromRange(mInput2, 10, 5000, getString(R.string.draw_room_msg48));
                    dDist = validator.getDoubleFromRange(mInput3, 0, 5000, getString(R.string.draw_room_msg55));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }
                // The girder's length is stored in m_dWidth and its width in m_dHeight.
                m_Man.m_pCurGirder.m_dWidth = dLen;
                m_Man.m_pCurGirder.m_dHeight = dWid;
                m_Man.m_pCurGirder.m_bSurePar = true;

                // Size is saved even if placing at the requested distance fails; failure only
                // triggers the notification after the dialog closes.
                boolean bRet = m_Man.m_pCurGirder.setNearDist(dDist, m_Man.m_pCurRoom);

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    // Short pause after dismissing so the notice follows the dialog closing; this
                    // blocks the UI thread for 200 ms.
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg56), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearInput();
                d.dismiss();
            }
        });
        return d;
    }
}
