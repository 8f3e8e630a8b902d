/*
 * Holds one contact's name, phone number and checkbox state in public fields.
 */
package com.renlalio.cloudlib.bean;

public class PhoneListItem {
	public String name;
	public String phone;
	public boolean checked;


	public PhoneListItem(String _name, String _phone, boolean _checked) {
		name = _name;
		phone =_phone;
		checked = _checked;
	}

	
}
