/*
 * Builds the personal "me" page of profile and menu rows. onCreateView inflates the layout and
 * keeps each row and label in a field. bindListeners makes each row open an activity by class
 * name, and the version row shows a dialog. initData fills in the avatar, the name, the ID and the
 * app version, and hides rows the user has no access to. onActivityResult runs initData again, so
 * returning from an activity started for a result refreshes the profile. The view fields are set
 * only in onCreateView, so bindListeners and initData must run after it.
 */
package com.renlalio.cloudlibrary.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalio.cloudlibrary.businessutil.AccessUtils;
import com.renlalio.cloudlibrary.businessutil.HeadTask;
import com.renlalio.cloudlibrary.businessutil.VersionDialogHelper;
import com.renlalio.cloudlibrary.dao.HeaderCache;
import com.renlalio.common.AppPreferences;
import com.renlalio.common.utils.VersionUtils;
import com.renlalio.res.R;

import java.io.File;

/**
 * 我的的Fragment
 */
public class MeFragment extends ViewPagerFrament {
	private RelativeLayout personalInfoLayout;//个人资料
	private RelativeLayout designIslandLayout;//我的设计岛
	private RelativeLayout orderManageLayout;//订单管理
	private RelativeLayout dataCenterLayout;//资料中心
	private RelativeLayout feedbackLayout;//意见反馈
	private RelativeLayout usageHelpLayout;//使用帮助
	private RelativeLayout shareToFriendLayout;//分享给朋友
	private RelativeLayout softSettingLayout;//软件设置
	private RelativeLayout versionLayout;//版本更新

	private ImageView userPhoto;//用户头像
	private TextView userNameText;//用户名称
	private TextView shejidaoIdText;//设计岛用户ID
	private TextView currentVersionText;//当前版本号
	/**
	 * Takes no arguments; everything shown is read later in initData from the cache, preferences
	 * and access checks.
	 */
	public static ViewPagerFrament newInstance() {
		return new MeFragment();
	}
	@Override
	protected void bindListeners() {

		personalInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Started for a result so that onActivityResult reloads the avatar and names when
				// the profile screen closes; the request code 0 is not checked there.
				openActivityForResult(
						"com.renlalio.cloudlibrary.activity.AboutmeActivity", 0);
			}

		});

		designIslandLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.DesignIslandActivity");
			}

		});

		orderManageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.OrderManageActivity");
			}
		});

		dataCenterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Also started for a result, so closing this screen refreshes the page the same
				// way the profile screen does.
				openActivityForResult(
						"com.renlalio.cloudlibrary.activity.DataCenterActivity", 0);
			}

		});


		usageHelpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.UsageHelpActivity");
			}
		});

		shareToFriendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.ShareToFriendActivity");

			}
		});
		feedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.FeedbackActivity");

			}
		});
		softSettingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openActivity("com.renlalio.cloudlibrary.activity.SettingActivity");
			}
		});

		versionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VersionDialogHelper.show(getActivity(), personalInfoLayout);
			}
		});

	}

	@Override
	protected void initData() {
		// Tries the locally cached head image first, to avoid loading it again through HeadTask.
		File headFile =  new File(HeaderCache.getHeadImagePath());

		// A zero-length file counts as missing, so an empty cache file falls through to HeadTask
		// instead of showing a blank drawable.
		if (headFile.exists()&&headFile.length()>0) {
			Drawable  drawable = Drawable.createFromPath(headFile.getAbsolutePath());
			userPhoto.setImageDrawable(drawable);
		}else{
			HeadTask.loadHead(new HeadTask.HeadImageCallback() {

				@Override
				public void onLoaded(Bitmap bm) {
					// HeadTask can return a null bitmap, in which case the bundled default header
					// image is shown.
					if(bm!=null){
						userPhoto.setImageBitmap(bm);
					}else{
						userPhoto.setImageResource(R.drawable.default_header);
					}
				}
			});
		}
		// The "usernm" preference is shown as the display name and the "userName" preference as
		// the ID; a missing key shows empty text.
		userNameText.setText(AppPreferences.getInstance().getString("usernm", ""));
		shejidaoIdText.setText(AppPreferences.getInstance().getString("userName", ""));
		currentVersionText.setText(VersionUtils.getVersionName(getActivity()));
		// Rows are only hidden here, never made visible again, so on this view a row stays gone
		// even if a later initData finds access granted.
		if(!AccessUtils.hasDesignIslandAccess(getActivity())){//不显示“设计岛”
			designIslandLayout.setVisibility(View.GONE);
		}
		if(!AccessUtils.hasOrderManageAccess(getActivity())){
			orderManageLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);

		personalInfoLayout = (RelativeLayout) v.findViewById(R.id.rl_personal_info);
		designIslandLayout = (RelativeLayout) v.findViewById(R.id.rl_my_sjd);
		orderManageLayout = (RelativeLayout)v.findViewById(R.id.rl_order_manage);
		dataCenterLayout = (RelativeLayout) v.findViewById(R.id.rl_data_center);
		feedbackLayout = (RelativeLayout) v.findViewById(R.id.rl_user_feedback);
		usageHelpLayout = (RelativeLayout) v.findViewById(R.id.rl_usage_help);
		shareToFriendLayout = (RelativeLayout) v.findViewById(R.id.rl_share_to_friend);
		softSettingLayout = (RelativeLayout) v.findViewById(R.id.rl_soft_setting);
		versionLayout = (RelativeLayout) v.findViewById(R.id.rl_version);
		userNameText = (TextView) v.findViewById(R.id.tv_user_name);
		shejidaoIdText = (TextView) v.findViewById(R.id.tv_shejidao_ID);
		currentVersionText = (TextView) v.findViewById(R.id.tv_current_version);
		userPhoto = (ImageView) v.findViewById(R.id.imgv_user_photo);

		return v;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 *从其他Activity回退时，重新初始化数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every result, whatever the request or result code, so returning from either
		// activity started for a result reloads avatar, names, version and row visibility.
		initData();
		return;
	}
}
