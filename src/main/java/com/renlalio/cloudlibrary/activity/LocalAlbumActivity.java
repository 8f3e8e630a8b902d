/*
 * Lists album folders from AlbumManager, which holds each folder's pictures and the shared
 * confirmed and selection-changed flags. handleIntent clears the confirmed flag before loading.
 * While the detail screen is on top, that flag can be set again. Then this screen's onResume marks
 * the selection as changed and closes with RESULT_OK. The flag is the only link back from the
 * detail screen; no activity result is read.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.AlbumManager;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地相册列表: the phone's picture folders; a folder opens LocalAlbumDetailActivity, and once the
 * pictures picked there are confirmed this page closes with RESULT_OK.
 */
public class LocalAlbumActivity extends BaseActivity {

    private ListView albumList;
    /**
     * Folder name mapped to its pictures, read in handleIntent; the adapter works on a copy of its
     * keys, in the map's order.
     */
    private Map<String, List<AlbumManager.AlbumItem>> albums;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_album);
        ((YfHeader) findViewById(R.id.yfHeader)).setTitle(getString(R.string.LocalAlbumActivity_title));
        albumList = (ListView) findViewById(R.id.listview_album);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Cleared so that a confirmation left over from an earlier visit does not close this
        // screen on its first onResume.
        AlbumManager.getInstance().setConfirmed(false);
        albums = AlbumManager.getInstance().getAlbums();
        albumList.setAdapter(new AlbumAdapter(this, new ArrayList<String>(albums.keySet())));
        findViewById(R.id.tv_no_album).setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalAlbumActivity.this, LocalAlbumDetailActivity.class);
                // The folder name is the adapter's item at the tapped position.
                intent.putExtra("local_folder_name", (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AlbumManager.getInstance().isConfirmed()) {
            // Marks the selection as changed in AlbumManager for whatever reads it after this
            // screen closes.
            AlbumManager.getInstance().setSelectionChanged(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    private class AlbumAdapter extends BaseListAdapter<String> {

        public AlbumAdapter(Context context, List<String> names) {
            super(context, names);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused; the name, count and cover are set on
                // every call, so a reused row shows its new folder.
                convertView = inflater.inflate(R.layout.item_local_album, parent, false);
            }
            String name = getItem(position);
            List<AlbumManager.AlbumItem> items = albums.get(name);
            ((TextView) convertView.findViewById(R.id.tv_album_name)).setText(name + " (" + items.size() + ")");
            // The folder's first picture serves as its cover.
            ImageLoader.getInstance().displayImage(items.get(0).getUri(), (ImageView) convertView.findViewById(R.id.imgv_album_cover));
            return convertView;
        }
    }
}
