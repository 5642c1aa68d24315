/*
 * Lets the user pick one of three lock-screen styles from a grid of previews and stores the chosen
 * index with AppPrefs.setStyle; LockScreenActivity reads it with getStyle. Tapping a cell moves
 * the check mark and saves the index with a toast, while onResume saves the stored index again
 * without one. When its view is created, the fragment also makes its toolbar the activity's action
 * bar and loads a banner into fl_ad_banner. Indices 0, 1 and 2 correspond to the classic, compact
 * and default controllers in LockScreenActivity.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.adlib.ads.BannerAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;

public class StyleFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "StyleFragment";

    ViewGroup headerContainer;
    ViewGroup gridContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.style_mode_layout, container, false);
    }

    /**
     * Works only after onCreateView has returned a view.
     */
    private View findView(@IdRes int viewId) {
        return getView().findViewById(viewId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupGrid();
        loadBannerAd(view);

    }

    /**
     * Fills fl_ad_banner with the ba_ad ad unit.
     */
    private void loadBannerAd(View v) {
        FrameLayout fl = v.findViewById(R.id.fl_ad_banner);
        new BannerAdLoader(getContext(), fl).setAdSize(com.google.android.gms.ads.d.i).setAdUnitId(getString(R.string.ba_ad)).load();
    }

    private void setupGrid() {
        GridView grid = (GridView) findView(R.id.grid_view);

        grid.setAdapter(new BaseAdapter() {

            // Array index equals the stored style number, 0 to 2.
            private int[] previews = {R.drawable.prev_classic, R.drawable.prev_modern, R.drawable.prev_iphone};

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout itemView;
                if (convertView == null) {
                    itemView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.style_item, null);
                } else {
                    itemView = (FrameLayout) convertView;
                }

                // Each cell is half the value at index 1 of getScreenSize, taken as the height, so
                // 1920 px gives 960.
                double height = DeviceUtils.getScreenSize(getActivity())[1];
                itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.5)));

                // Read for each cell; the cell whose position equals the stored style gets the
                // check icon.
                int selectPos = AppPrefs.getStyle(getActivity());
                // Child 0 of style_item is the preview and child 1 the check overlay.
                ImageView imageView = (ImageView) itemView.getChildAt(0);

                ImageView check = (ImageView) itemView.getChildAt(1);
                imageView.setImageResource(previews[position]);
                if (selectPos == position) {
                    check.setImageResource(R.drawable.ic_check_circle_black_24dp);
                }

                return itemView;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick pos: " + position);
                // Clears the check on every other cell, sets it on the tapped one, then saves
                // without silent so a toast appears.
                for (int i=0; i < 3; ++i) {
                    ViewGroup container = (ViewGroup)parent.getChildAt(i);

                    ImageView check = (ImageView) container.getChildAt(1);
                    if (i != position) {
                        check.setImageBitmap(null);
                    } else {
                        check.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    }
                }

                applyStyle(position, false);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Saves the stored style back silently, so resuming shows no toast.
        applyStyle(AppPrefs.getStyle(getActivity()), true);
    }

    private void setupToolbar() {
        Toolbar tb = getView().findViewById(R.id.toolbar);
        tb.setTitle(R.string.style);
        tb.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        ((AppCompatActivity)getActivity()).setSupportActionBar(tb);
        // The back arrow passes to the activity's back handling.
        tb.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    @Override
    public void onClick(View v) {
        // Expects an Integer style index as the view's tag; a null tag throws on unboxing.
        int pos = (Integer) v.getTag();
        applyStyle(pos, false);
    }

    /**
     * The index is stored first, and silent returns before any toast. Indices outside 0 to 2 are
     * stored but show no toast.
     */
    private void applyStyle(int position, boolean silent) {
        AppPrefs.setStyle(position , getActivity());

        if(silent) return;
        switch (position) {
            case 0:
                DeviceUtils.showToast(getActivity(), R.string.text_15);
                break;
            case 1:
                DeviceUtils.showToast(getActivity(), R.string.text_16);
                break;
            case 2:
                DeviceUtils.showToast(getActivity(), R.string.text_17);
                break;
        }
    }
}
