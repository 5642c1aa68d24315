/*
 * Builds the main settings screen, with lock and slide-unlock switches, rows that open the
 * passcode, picture, wallpaper and style screens, a sound toggle in the options menu, ad slots and
 * a horizontal grid of apps from AppLoader. onViewCreated first asks for the overlay permission on
 * Android M and later, then wires views and listeners, loads the ads and starts loading the app
 * list. onResume refreshes the style subtitle, the picture row and both switches from AppPrefs
 * each time the screen shows. The lock switch writes to AppPrefs and also starts or stops
 * LockScreenService.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.adlib.ads.BannerAdLoader;
import com.adlib.ads.NativeAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;
import com.jaltator.lockscreenhd.wallpapers.settings.LockSettings;
import com.jaltator.lockscreenhd.wallpapers.utils.AppLoader;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code for the overlay-permission settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_OVERLAY_PERMISSION = 0x141;

	private static final String TAG = "HomeFragment";

	/**
	 * Set in setupViews and used by onClick to play the click sound.
	 */
	private LockSettings lockSettings = null;

	private static final int PLACEHOLDER_CODE = 0x1999;

	private AdView adView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_layout, container, false);
	}

	private void loadBannerAd(View view) {
		FrameLayout frameLayout = view.findViewById(R.id.fl_ad_bannerh);
		new BannerAdLoader(getContext(), frameLayout)
				.setAdSize(com.google.android.gms.ads.d.i)
				.setAdUnitId(getString(R.string.ba_ad))
				.load();
	}

	/**
	 * Uses BannerAdLoader, not NativeAdLoader, with the native_ad unit id and a different size
	 * constant, loading into fl_ad_bannerh2.
	 */
	private void loadNativeAd(View view) {
		FrameLayout frameLayout = view.findViewById(R.id.fl_ad_bannerh2);
		new BannerAdLoader(getContext(), frameLayout)
				.setAdSize(com.google.android.gms.ads.d.e)
				.setAdUnitId(getString(R.string.native_ad))
				.load();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setupViews must run here, before onResume, because onResume reads the subtitle field
		// that setupViews assigns.
		checkOverlayPermission();
		setupViews();
		showAdBanner();
		loadBannerAd(view);
		loadNativeAd(view);
		loadAppList();
		// Opens a fixed web page through ACTION_VIEW, letting any app that handles the URI take
		// it.
		findChild(R.id.new_app_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://apps.example/more"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("xxx", "onActivityResult");
		Log.d("xxx", "onActivityResult requestCode = " + requestCode);
		Log.d("xxx", "onActivityResult resultCode = " + resultCode);
		if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			// Any result other than RESULT_OK calls checkOverlayPermission again, which reopens
			// the settings screen only while the permission is still missing.
			if (resultCode != Activity.RESULT_OK) {
				checkOverlayPermission();
			}
		}
	}

	private void checkOverlayPermission() {
		// Before M the overlay permission is granted at install time, so there is nothing to ask
		// for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getContext())) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getContext().getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
			}
		}
	}

	private void setupViews() {
		// Without setHasOptionsMenu the framework never calls onCreateOptionsMenu, and the sound
		// toggle would not appear.
		setHasOptionsMenu(true);
		subtitle = (TextView) findChild(R.id.sub_title);
		setupToolbar();
		bindClickListeners();
		lockSettings = LockSettings.getInstance(getActivity());
	}


	/**
	 * Assumes the row's second child is its label TextView. Because onResume calls this after
	 * bindClickListeners has set a listener, a disabled row stays non-clickable.
	 */
	private void setItemEnabled(int resId, boolean enabled) {
		ViewGroup parent = (ViewGroup) findChild(resId);
		parent.setClickable(enabled);
		TextView textView = (TextView) parent.getChildAt(1);
		if (enabled) {
			textView.setTextColor(getResources().getColor(R.color.black));
		} else {
			textView.setTextColor(getResources().getColor(R.color.grey));
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Style 1 is the only one that enables the picture row; a style outside 0 to 2 leaves the
		// subtitle and row as they were.
		switch (AppPrefs.getStyle(getActivity())) {
			case 0:
				subtitle.setText("Classic");
				setItemEnabled(R.id.picture_btn, false);
				break;
			case 1:
				subtitle.setText("Modern");
				setItemEnabled(R.id.picture_btn, true);
				break;
			case 2:
				subtitle.setText("iPhone");
				setItemEnabled(R.id.picture_btn, false);
				break;
		}
		Log.d(TAG, "onResume lock:" + AppPrefs.isLockEnabled(getActivity()));
		// Each row has its own child with id switch_btn, so the lookup goes through the row first
		// to reach the right checkbox.
		CheckBox enableBtn = findChild(R.id.enable_btn).findViewById(R.id.switch_btn);
		enableBtn.setChecked(AppPrefs.isLockEnabled(getActivity()));
		CheckBox slideUnlockBtn = findChild(R.id.slide_unlock_btn).findViewById(R.id.switch_btn);
		slideUnlockBtn.setChecked(AppPrefs.isSlideUnlockEnabled(getActivity()));
	}

	private void loadAppList() {
		// The callback can arrive after the view is gone, which is why showAppGrid first checks
		// getView().
		AppLoader.loadApps(getActivity(), new AppLoader.AppListListener() {
			@Override
			public void onAppsLoaded(List<AppLoader.AppInfo> apps) {
				showAppGrid(apps);
			}
		});
	}

	TextView subtitle;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home_menu, menu);

		// The icon shows the stored sound setting each time the menu is built.
		if (AppPrefs.isSoundEnabled(getActivity())) {
			menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_active_black_24dp);
		} else {
			menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_off_black_24dp);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones the switch does not handle.
		switch (item.getItemId()) {
			case R.id.action_cart:
				// Only this case checks the host type; the other interstitial calls in this class
				// cast to Activity_Main without checking.
				if (getActivity() instanceof Activity_Main) {
					((Activity_Main) getActivity()).showInterstitial(true);
				}
				break;
			case R.id.action_rate:
				DeviceUtils.openPlayStore(getActivity(), getActivity().getPackageName());
				break;
			case R.id.action_sound:
				boolean enabled = AppPrefs.isSoundEnabled(getActivity());

				if (enabled) {
					item.setIcon(R.drawable.ic_notifications_off_black_24dp);
				} else {
					item.setIcon(R.drawable.ic_notifications_active_black_24dp);
				}
				// The stored flag and the static LockSettings.soundEnabled are both flipped, so
				// the two always hold the same value.
				AppPrefs.setSoundEnabled(!enabled, getActivity());
				LockSettings.soundEnabled = !enabled;
				break;
		}
		return true;
	}

	private void showAppGrid(final List<AppLoader.AppInfo> apps) {
		// Stops here if the view was destroyed before the apps finished loading.
		if (getView() == null) {
			return;
		}
		final RecyclerView grid = (RecyclerView) findChild(R.id.recycler_view);
		// Posted so the adapter is set after the current layout pass.
		grid.post(new Runnable() {
			@Override
			public void run() {
				// The item count equals the number of loaded apps.
				final int gridCount = Math.min(apps.size(), apps.size());
				grid.setHasFixedSize(true);
				RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
					@Override
					public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
						// Inflating with a null parent drops the layout params on the item's root
						// view.
						View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, null, false);
						return new AppViewHolder(view);
					}

					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
						AppViewHolder appHolder = (AppViewHolder) holder;
						ImageLoader.getInstance().displayImage(apps.get(position).getIconUrl(), appHolder.icon);
						appHolder.title.setText(apps.get(position).getName());
						appHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DeviceUtils.openPlayStore(getActivity(), apps.get(position).getPackageName());
							}
						});
					}

					@Override
					public int getItemCount() {
						return gridCount;
					}
				};
				grid.setAdapter(adapter);
				// HORIZONTAL with a span of 2 gives two rows that scroll sideways; for example, 7
				// apps fill 4 columns, the last holding one app.
				grid.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
			}
		});
	}

	/**
	 * Loads a native ad into fl_ad_banner, drawing it with the lib_crs_admob_native layout.
	 */
	private void showAdBanner() {
		new NativeAdLoader.Builder(getContext())
				.setContainer((FrameLayout) findChild(R.id.fl_ad_banner))
				.setLayout(R.layout.lib_crs_admob_native)
				.setAdUnitId(getString(R.string.native_ad))
				.build().load();
	}

	/**
	 * Valid only while the fragment has a view; getView() is null before onCreateView and after
	 * the view is destroyed.
	 */
	private View findChild(@IdRes int id) {
		return getView().findViewById(id);
	}

	/**
	 * Row taps go to onClick, and the checkboxes inside the rows get their own listeners. Tapping
	 * a lock or slide row clicks its checkbox, so both ways of tapping reach the same listener.
	 */
	private void bindClickListeners() {
		findChild(R.id.enable_btn).setOnClickListener(this);
		findChild(R.id.slide_unlock_btn).setOnClickListener(this);
		findChild(R.id.passcode_btn).setOnClickListener(this);
		findChild(R.id.picture_btn).setOnClickListener(this);
		findChild(R.id.wallpaper_btn).setOnClickListener(this);
		findChild(R.id.style_btn).setOnClickListener(this);

		final CheckBox enableBtn = findChild(R.id.enable_btn).findViewById(R.id.switch_btn);
		final CheckBox slideUnlockBtn = findChild(R.id.slide_unlock_btn).findViewById(R.id.switch_btn);
		slideUnlockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time the listener runs, CompoundButton has already toggled, so
				// isChecked() is the new state.
				AppPrefs.setSlideUnlockEnabled(slideUnlockBtn.isChecked(), getActivity());
			}
		});
		enableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enableBtn.isChecked()) {
					// no passcode stored yet: set one up before enabling the lock
					if (AppPrefs.getPasscode(getActivity()) == null) {
						PasscodeSetupFragment fragment = null;
						// Picks the setup screen by style: 0 is classic, 2 is IphonePasscodeSetup,
						// and any other value falls to modern.
						switch (AppPrefs.getStyle(getActivity())) {
							case 0:
								fragment = new ClassicPasscodeSetup();
								break;
							case 2:
								fragment = new IphonePasscodeSetup();
								break;
							default:
								fragment = new ModernPasscodeSetup();
								break;
						}
						fragment.setListener(new PasscodeSetupFragment.PasscodeListener() {
							@Override
							public void onPasscodeSet(String passcode) {
								// The lock is only enabled, and the service only started, once the
								// setup returns a passcode. Until then just the checkbox is
								// checked, and onResume resets it from AppPrefs when this screen
								// comes back.
								if (passcode != null) {
									System.out.println("new PasscodePreference != null");
									AppPrefs.enableLock(getActivity());
									getActivity().startService(new Intent(getActivity(), LockScreenService.class));
								}
							}
						});
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
								.replace(R.id.root, fragment, null).addToBackStack(fragment.getClass().getSimpleName())
								.commit();
					} else {
						AppPrefs.enableLock(getActivity());
						getActivity().startService(new Intent(getActivity(), LockScreenService.class));
					}
				} else {
					// Unchecking turns the lock off in AppPrefs and stops the service, whether or
					// not a passcode exists.
					AppPrefs.disableLock(getActivity());
					getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
				}
			}
		});
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findChild(R.id.toolbar);

		toolbar.setTitle(R.string.app_name);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Plays the click sound for every row before the row's action runs.
		lockSettings.playClickSound();
		switch (v.getId()) {

			case R.id.passcode_btn:
				PasscodeSetupFragment fragment = null;

				((Activity_Main) getActivity()).showInterstitial(true);

				switch (AppPrefs.getStyle(getActivity())) {
					case 0:
						fragment = new ClassicPasscodeSetup();
						break;
					case 1:
						fragment = new ModernPasscodeSetup();
						break;
					case 2:
						fragment = new IphonePasscodeSetup();
						break;
				}
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
						.replace(R.id.root, fragment, null).addToBackStack(fragment.getClass().getSimpleName())
						.commit();
				break;
			case R.id.enable_btn:
			case R.id.slide_unlock_btn:
				// Clicking the row's checkbox toggles it and runs its listener, so tapping the row
				// acts like tapping the switch.
				CheckBox checkBox = v.findViewById(R.id.switch_btn);
				checkBox.performClick();
				if (v.getId() == R.id.slide_unlock_btn) {
					((Activity_Main) getActivity()).showInterstitial(true);
				}
				break;
			case R.id.picture_btn:
				((Activity_Main) getActivity()).showInterstitial(true);
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
						.replace(R.id.root, new PictureFragment(), null)
						.addToBackStack(PictureFragment.class.getSimpleName())
						.commit();
				break;
			case R.id.wallpaper_btn:
				((Activity_Main) getActivity()).showInterstitial(true);
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
						.replace(R.id.root, new ChangeWallpaperFragment(), null)
						.addToBackStack(ChangeWallpaperFragment.class.getSimpleName())
						.commit();
				break;
			case R.id.style_btn:
				((Activity_Main) getActivity()).showInterstitial(true);
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
						.replace(R.id.root, new StyleFragment(), null)
						.addToBackStack(StyleFragment.class.getSimpleName())
						.commit();
				break;
		}
	}

	/**
	 * Looks up the icon and title once per inflated item so binding does not search the view tree
	 * again.
	 */
	private static class AppViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;

		public AppViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.icon);
			title = itemView.findViewById(R.id.title);
		}
	}
}
