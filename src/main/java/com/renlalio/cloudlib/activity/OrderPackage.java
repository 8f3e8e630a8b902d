/*
 * Lists the packages passed in the packages extra, one inflated row per package followed by a
 * separator line. onCreate must call initViews before initData, because initData uses the inflater
 * and container set there.
 */
package com.renlalio.cloudlib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Package;

import java.util.List;

public class OrderPackage extends BaseActivity {
	private LayoutInflater li;
	private LinearLayout order_packages_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_package);
		initViews();
		initData();
	}

	private void initData() {
		@SuppressWarnings("unchecked")
		List<Package> ps = (List<Package>) getIntent().getSerializableExtra("packages");
		// Rows are added in list order, and a separator follows each row including the last one.
		for (Package p : ps) {
			// Inflated without a parent, so the layout attributes on the row layout's root are not
			// applied.
			LinearLayout ll = (LinearLayout) li.inflate(R.layout.item_order_package, null);
			TextView pkgnum = (TextView) ll.findViewById(R.id.item_order_package_pkgnum);
			TextView pkgname = (TextView) ll.findViewById(R.id.item_order_package_pkgname);
			TextView batch = (TextView) ll.findViewById(R.id.item_order_package_batch);
			TextView step = (TextView) ll.findViewById(R.id.item_order_package_step);
			TextView ruku = (TextView) ll.findViewById(R.id.item_order_package_ruku);
			TextView chucang = (TextView) ll.findViewById(R.id.item_order_package_chucang);

			pkgnum.setText(p.getPkgnum());
			pkgname.setText(p.getPkgname());
			batch.setText(p.getBatch());
			step.setText(p.getStep());
			ruku.setText(p.getRuku());
			chucang.setText(p.getChucang());

			order_packages_root.addView(ll);
			
			LinearLayout lll = (LinearLayout)li.inflate(R.layout.line,null);
			order_packages_root.addView(lll);
		}
	}

	private void initViews() {
		order_packages_root = (LinearLayout) findViewById(R.id.order_packages_root);
		li = LayoutInflater.from(this);
	}
}
