/*
 * Singleton around the application context. getPhoneContacts reads every phone number from the
 * contacts provider. insert adds a new raw contact with its data rows in one batch.
 * deleteContactCosumerByPhone removes the raw contacts of every contact whose number matches.
 * Reading and writing contacts need the matching Android contacts permissions.
 */
package com.renlalio.cloudlib.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 手机通讯录：读取已有号码，把客户写入或移出通讯录
 */
public class ContactUtil {
	private static ContactUtil instance;
	private Context context;

	private ContactUtil(Context context) {
		// Keeping the application context means the static instance never holds an Activity. The
		// context passed on later calls is ignored.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ContactUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ContactUtil(context);
		}
		return instance;
	}

	/** 通讯录里的全部电话号码 */
	public ArrayList<String> getPhoneContacts() {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			// Numbers are kept as stored, with their formatting and duplicates. If reading fails
			// partway, the numbers read so far are returned.
			while (cursor != null && cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/** 新建一个联系人，性别记在备注里；成功时返回 true */
	public boolean insert(String name, String phone, String addr, String sex, String note, String company) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates the raw contact with a null account type and name, so the contact
		// belongs to no account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// addData skips empty values, so only the fields that were given get data rows.
		addData(ops, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		addData(ops, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		addData(ops, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, addr);
		// Example: sex "M" and note "call after 6" give "M call after 6". Only one of them gives
		// that one. If both are empty, the note row is skipped.
		String fullNote = TextUtils.isEmpty(sex) ? note : (TextUtils.isEmpty(note) ? sex : sex + " " + note);
		addData(ops, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Note.NOTE, fullNote);
		addData(ops, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Organization.COMPANY, company);
		try {
			// Any exception during the batch gives false, and the trace is printed.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		// The back reference to operation 0 fills in the new raw contact's id, so the raw contact
		// insert must stay first in ops.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType).withValue(column, value).build());
	}

	/** 删除号码为 phone 的联系人 */
	public void deleteContactCosumerByPhone(String phone) {
		// An empty or null number deletes nothing.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// Uri.encode escapes characters such as + and # so the number stays one path segment.
		// PhoneLookup matches numbers as phone numbers, not as exact strings.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Deletes every raw contact under each matching contact id, not only the one that
				// holds this number.
				resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
						ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { cursor.getString(0) });
			}
		} finally {
			// The cursor is closed even if a delete throws.
			cursor.close();
		}
	}
}
