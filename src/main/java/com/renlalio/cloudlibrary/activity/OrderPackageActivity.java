/*
 * Lists the packages passed in the "packages" serializable extra, one inflated row per package
 * showing its number, name, batch, step, ruku and chucang values, each row followed by a divider
 * inflated from the line layout.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.entity.Package;

import java.util.List;

public class OrderPackageActivity extends BaseActivity {

	private LinearLayout packagesRoot;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_package);
		packagesRoot = (LinearLayout) findViewById(R.id.order_packages_root);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// Reads the extra from getIntent() rather than the parameter; the cast to a List of
		// Package is unchecked.
		List<Package> packages = (List<Package>) getIntent().getSerializableExtra("packages");
		LayoutInflater inflater = getLayoutInflater();
		// Rows are appended in list order, with a divider after every row including the last.
		for (Package pkg : packages) {
			// Inflated with no parent, so the root layout attributes of the row XML are not
			// applied and addView supplies default layout params.
			LinearLayout orderView = (LinearLayout) inflater
					.inflate(R.layout.item_order_package, null);
			TextView pkgNum = (TextView) orderView
					.findViewById(R.id.item_order_package_pkgnum);
			TextView pkgName = (TextView) orderView
					.findViewById(R.id.item_order_package_pkgname);
			TextView batch = (TextView) orderView
					.findViewById(R.id.item_order_package_batch);
			TextView step = (TextView) orderView
					.findViewById(R.id.item_order_package_step);
			TextView ruku = (TextView) orderView
					.findViewById(R.id.item_order_package_ruku);
			TextView chucang = (TextView) orderView
					.findViewById(R.id.item_order_package_chucang);

			pkgNum.setText(pkg.getPkgnum());
			pkgName.setText(pkg.getPkgname());
			batch.setText(pkg.getBatch());
			step.setText(pkg.getStep());
			ruku.setText(pkg.getRuku());
			chucang.setText(pkg.getChucang());
			packagesRoot.addView(orderView);
			// add line view
			LinearLayout lineView = (LinearLayout) inflater.inflate(
					R.layout.line, null);
			packagesRoot.addView(lineView);
		}
	}
}
