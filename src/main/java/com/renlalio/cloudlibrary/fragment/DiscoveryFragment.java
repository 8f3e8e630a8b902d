/*
 * Builds a discovery page of feature rows, hides the rows that the AccessUtils checks deny, and
 * opens a named activity when a row is tapped. The magazine row also runs a download flow: a
 * FileDownloader fetches a zip, its state is saved to and reloaded from DownloadStateStore, and an
 * AsyncTask then unzips the file and swaps the install button for an arrow. initData and
 * bindListeners use the view fields that onCreateView assigns, so they only work after it has run.
 * magazineDownloader is shared by bindListeners, which creates and inspects it, and onPageHidden,
 * which cancels it.
 */
package com.renlalio.cloudlibrary.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.businessutil.AccessUtils;
import com.renlalio.cloudlibrary.customview.RoundProgressBar;
import com.renlalio.cloudlibrary.dao.DownloadStateStore;
import com.renlalio.cloudlibrary.dao.HeaderCache;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.FileDownloader;
import com.renlalio.common.utils.FileUtils;
import com.renlalio.common.utils.ZipUtils;

import java.io.IOException;
import java.util.Map;

public class DiscoveryFragment extends ViewPagerFrament {
	private RelativeLayout hxckLayout, gtbLayout, magazineLayout,
			myWorksLayout, teachingVideoLayout, sjalLayout, jybLayout;
	private RoundProgressBar installProgress;
	private TextView installText;

	private FileDownloader magazineDownloader;

	/**
	 * Read once when the instance is built; a config value under key_url_magazine overrides the
	 * built-in default.
	 */
	private final String magazineUrl = PreferenceManager.getInstance().getConfigString("key_url_magazine",
			"https://cloud1.vendor.example/mobi/download/magazine/magazine.zip");

	public static ViewPagerFrament newInstance() {
		return new DiscoveryFragment();
	}

	/**
	 * Despite the name, this only unpacks the already downloaded zip at filePath into the magazine
	 * unzip dir on a background thread, then updates the install controls on the UI thread.
	 */
	private void downloadMagazine(final String filePath) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					ZipUtils.unzip(filePath, HeaderCache.getMagazineUnzipDir(YfApplication.getAppContext()));
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The archive is deleted only after a successful unzip.
				if (result) {
					FileUtils.deleteFile(filePath);
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// The progress ring is hidden and the install text shown again on both success and
				// failure.
				installProgress.setVisibility(View.GONE);
				installText.setVisibility(View.VISIBLE);
				// 解压失败，重置文件
				if (!result) {
					showToastRes(R.string.common_unzip_fail);
					FileUtils.deleteFile(HeaderCache.getMagazineDir(YfApplication.getAppContext()));
				} else {
					installText.setText("");
					installText.setBackgroundResource(R.drawable.next_arrow);
					// Without this, tapping the arrow would still fire the install listener set in
					// bindListeners and start a new download.
					installText.setClickable(false);

				}
			}
		}.execute();
	}

	@Override
	protected void initData() {
		super.initData();

		// Each check toggles the row's parent view rather than the row itself. The first three
		// checks pass the application context, and the last two pass the hosting activity.
		if (AccessUtils.canShowMeasureReference(YfApplication.getAppContext())) {
			((View) hxckLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) hxckLayout.getParent()).setVisibility(View.GONE);
		}
		if (AccessUtils.canShowGoutongbao(YfApplication.getAppContext())) {
			((View) gtbLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) gtbLayout.getParent()).setVisibility(View.GONE);
		}
		if (AccessUtils.canShowMagazine(YfApplication.getAppContext())) {
			((View) magazineLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) magazineLayout.getParent()).setVisibility(View.GONE);
		}
		if (AccessUtils.canShowMyWorks(getActivity())) {
			((View) myWorksLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) myWorksLayout.getParent()).setVisibility(View.GONE);
		}
		if (AccessUtils.canShowTeachingVideo(getActivity())) {
			((View) teachingVideoLayout.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) teachingVideoLayout.getParent()).setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindListeners() {
		hxckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// MeasurereferenceActivity receives type 1 as an int extra.
				i.putExtra("type", 1);
				startNamedActivity(
						"com.renlalio.cloudlibrary.activity.MeasurereferenceActivity",
						i);
			}
		});

		gtbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "4_lgtb", "", 1);
				openActivity("com.renlalio.cloudlibrary.activity.GoutongbaoActivity");
			}
		});

		magazineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The magazine opens only once the store reports it ready; otherwise a toast is
				// shown.
				if (DownloadStateStore.isMagazineReady(YfApplication.getAppContext())) {
					openActivity("com.renlalio.cloudlibrary.activity.MagazineActivity");
				} else {
					showToastRes(R.string.common_no_magazine);
				}
			}
		});

		myWorksLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity("com.renlalio.cloudlibrary.activity.MyWorksActivity");
			}
		});

		teachingVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity("com.renlalio.cloudlibrary.activity.VideoTeachingActivity");
			}
		});

		// The install control has three states. An unfinished downloader, for example one left
		// running when the views are rebound, shows the ring at its current progress. A ready
		// magazine shows the arrow. In any other case a click listener starts a download.
		if (null != magazineDownloader && !magazineDownloader.isFinished()) {
			installText.setVisibility(View.GONE);
			installProgress.setVisibility(View.VISIBLE);

			int progress = magazineDownloader.getProgress();
			installProgress.setProgress(progress);
		} else if (DownloadStateStore.isMagazineReady(YfApplication.getAppContext())) {
			installText.setText("");
			installText.setBackgroundResource(R.drawable.next_arrow);
		} else {
			installText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These are final so that onComplete can unzip from rqPath and checkDownloaded
					// can inspect the state loaded for this click.
					final String rqPath = HeaderCache
							.getDownloadPath(magazineUrl, YfApplication.getAppContext());
					final Map<String, String> downloadState = DownloadStateStore
							.loadState(YfApplication.getAppContext());
					// Each click builds a new downloader and overwrites the field, so onPageHidden
					// cancels only the latest one.
					magazineDownloader = new FileDownloader(magazineUrl,
							rqPath, downloadState);
					magazineDownloader
							.start(new FileDownloader.DownloadListener() {
								@Override
								public void onStart(long progress) {
									installText.setVisibility(View.GONE);
									installProgress
											.setVisibility(View.VISIBLE);
									installProgress
											.setProgress((int) progress);
								}

								@Override
								public void onError(String message,
											  Map<String, String> data) {
									showToast(message);
									installText
											.setVisibility(View.VISIBLE);
									installProgress.setVisibility(View.GONE);
									// The saved map is what loadState returns on the next click,
									// and that map is passed to the next FileDownloader.
									DownloadStateStore.saveState(data,
											YfApplication.getAppContext());
								}

								@Override
								public void onProgress(Map<String, String> data) {
									// A missing or non-numeric progress entry leaves the value at
									// 0, because Long.parseLong throws NumberFormatException on
									// null as well. For example, "42" sets the ring to 42.
									long newProgress = 0;
									try {
										newProgress = Long.parseLong(data
												.get("progress"));
									} catch (NumberFormatException e) {
									}
									installProgress
											.setProgress((int) newProgress);
								}

								@Override
								public void onPause(Map<String, String> data) {
									DownloadStateStore.saveState(data,
											YfApplication.getAppContext());
								}

								@Override
								public void onComplete(Map<String, String> data) {
									// The ring is forced to 100 before unzipping, whatever the
									// last progress value was.
									installProgress.setProgress(100);

									DownloadStateStore.saveState(data,
											YfApplication.getAppContext());
									// 下载完成后解压
									downloadMagazine(rqPath);
								}

								@Override
								public String checkDownloaded() {
									// Returns a non-null marker only when a state map was loaded
									// and the store marks it as downloaded; otherwise it returns
									// null.
									if (downloadState != null
											&& DownloadStateStore
													.isDownloaded(downloadState)) {
										return "has downloaded";
									}
									return null;
								}

								@Override
								public void onCancel(String message) {
									showToast(message);
								}
							});
				}
			});
		}
	}

	@Override
	public void onPageHidden() {
		// Hiding the page stops any download that has been created; the field is not cleared.
		if (null != magazineDownloader) {
			magazineDownloader.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_discovery, container,
				false);

		hxckLayout = (RelativeLayout) view.findViewById(R.id.rl_hxck);
		gtbLayout = (RelativeLayout) view.findViewById(R.id.rl_gtb);
		magazineLayout = (RelativeLayout) view
				.findViewById(R.id.rl_lc_magazine);
		myWorksLayout = (RelativeLayout) view.findViewById(R.id.rl_my_works);
		teachingVideoLayout = (RelativeLayout) view
				.findViewById(R.id.rl_teaching_video);
		sjalLayout = (RelativeLayout) view.findViewById(R.id.rl_sjal);
		jybLayout = (RelativeLayout) view.findViewById(R.id.rl_jyb);

		// Both install controls are looked up inside the magazine row, so they must exist in that
		// row's layout.
		installText = (TextView) magazineLayout.findViewById(R.id.tv_install);
		installProgress = (RoundProgressBar) magazineLayout
				.findViewById(R.id.roundProgressBar);

		return view;
	}
}
