/*
 * Builds the new-room dialog. Choosing a type in the spinner proposes a name that none of the
 * customer's rooms uses yet, and the confirm button checks the edited name and passes a new
 * RoomBean to the caller's handler. freeName and taken read the customer's rooms through PhotoDao
 * each time a type is chosen, so the suggestion reflects the rooms stored at that moment. Nothing
 * is saved here; storing the room is left to whoever handles the message.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.res.R;

/**
 * 新建房间
 */
public class RoomPhotoBusiness {

    /**
     * Asks for the type and name of a new room; a valid one is sent to the handler as message 2
     * with the room, which the caller stores.
     */
    public static void showCreateRoomDialog(final Context context, final Handler handler, final Customer customer) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_modify_roominfo, null);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.dialog_room_name);
        final Spinner typeSpinner = (Spinner) dialogView.findViewById(R.id.dialog_room_type);
        // One PhotoDao for the customer serves every name suggestion made while the dialog is
        // open.
        final PhotoDao dao = new PhotoDao(customer.getCid(), customer.isTemp());
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replaces whatever was typed with the free name for the newly chosen type, then
                // puts the cursor at the end so the user can extend it.
                nameEdit.setText(freeName(dao, typeSpinner.getItemAtPosition(position).toString()));
                nameEdit.setSelection(nameEdit.getText().length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_new_room)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.common_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first, so a name of only spaces counts as empty.
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(context, R.string.RoomListActivity_room_name_cannot_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The length is checked after trimming; a name of exactly 20 characters is
                        // accepted.
                        if (name.length() > 20) {
                            Toast.makeText(context, R.string.RoomListActivity_room_name_cannot_over_20_char, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The room stores a type code that BrandUtils derives from the spinner's
                        // shown text, not the text itself.
                        String type = BrandUtils.getRoomTypeCode(context, typeSpinner.getSelectedItem().toString());
                        RoomBean room = new RoomBean(PhotoDao.generateRoomId(), name, name, type);
                        // Sent as message what 2 with the room as obj, matching the handler
                        // contract in the method comment.
                        handler.obtainMessage(2, room).sendToTarget();
                    }
                }).show();
    }

    /**
     * The name itself, or "name.2", "name.3" ... when a room of the customer has it already.
     */
    static String freeName(PhotoDao dao, String name) {
        String candidate = name;
        // Numbering starts at 2 and re-reads the rooms on every step. For example, if "Kitchen"
        // and "Kitchen.2" exist, the result is "Kitchen.3".
        for (int n = 2; taken(dao, candidate); n++) {
            candidate = name + "." + n;
        }
        return candidate;
    }

    private static boolean taken(PhotoDao dao, String name) {
        // The match is exact and case-sensitive on room_name, so "kitchen" does not block
        // "Kitchen".
        for (RoomBean room : dao.getRooms()) {
            if (name.equals(room.room_name)) {
                return true;
            }
        }
        return false;
    }
}
