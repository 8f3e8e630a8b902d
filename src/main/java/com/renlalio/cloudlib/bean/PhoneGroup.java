/*
 * Groups Customer entries under a title and keeps the group's checkbox state consistent with the
 * children's checked fields.
 */
package com.renlalio.cloudlib.bean;

import com.renlalio.cloudlibrary.entity.Customer;

import java.util.List;

public class PhoneGroup {
	public String title = "";
	public List<Customer> children = null;
	private boolean checked = false;
	int flag = 0;

	public PhoneGroup(String _title, boolean checked, List<Customer> children) {
		this.title = _title;
		// Children are still null at this point, so only the group's own flag is set.
		setChecked(0,checked);
		this.children = children;
	}

	public boolean getChecked() {
		return this.checked;
	}

	/**
	 * Flag 0 copies checked to every child. Flag 1 sets the group to true only when all children
	 * are checked; for example, children true, false, true count 2 of 3 and give false. Empty
	 * children or any other flag keep the argument.
	 */
	public void setChecked(int flag, boolean checked) {
		this.checked = checked;
		int cout = 0;
		if(children != null && children.size()>0){
			for(Customer item : children){
				if(flag == 0){
					//父checkbox
					item.checked = checked;
				}else if(flag == 1){
					//子checkbox
					if(item.checked){
						item.setChecked(true);
						cout++;
						if(cout == children.size()){
							this.checked = true;
						} else {
							this.checked = false;
						}
						
					}else {
						item.setChecked(false);
						this.checked = false;
					}
				}
			}
		}
		
	}
}
