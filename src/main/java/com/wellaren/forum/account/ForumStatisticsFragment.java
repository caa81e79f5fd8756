/*
 * Shows a forum module's statistics as rows in a card, loading them off the UI thread with a
 * BackgroundTask. onActivityCreated reads the module id argument, looks up the account, hides both
 * the card and the empty view, and starts a LoadStatisticsTask. The refresh menu item and an
 * activity result with request code 111 each start a new task. In the background the task loads
 * the forum config if the account has none, then fetches statistics. onPostExecute turns each
 * non-null count into a row of a StatisticsCard, or shows the empty view, and then fades out the
 * progress bar. Layouts, row layouts and header title colour depend on whether the theme's primary
 * background is "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.helper.ErrorReporter;
import com.wellaren.helper.ThemeType;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.api.ApiResult;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.util.BackgroundTask;
import com.english.learn.english_vocabulary.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate and read by onCreateView, the menu code and the inner card classes, so
	 * onCreate must run before any of them.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed to every forumApiManager call in the task.
	 */
	protected long moduleId;
	/**
	 * Read on the background thread to decide whether the config must be loaded first; if it is
	 * null, the access throws, is reported, and the result becomes null.
	 */
	private ForumAccount account;

	// controls
	private TextView emptyView;
	/**
	 * Looked up through the activity rather than the fragment view, so the fragment's layout must
	 * already be attached when onActivityCreated runs.
	 */
	private CardViewNative statisticsCardView;

	// receivers and tasks
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the refresh item does not
		// appear.
		setHasOptionsMenu(true);
		this.appContext = ((ApplicationContext) getActivity().getApplicationContext());

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any value other than exactly "DARK" falls through to the light layout.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get extra
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumApiManager.getAccount(moduleId);

		statisticsCardView = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);

		// The card stays hidden until a result with at least one statistic arrives.
		statisticsCardView.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		// The empty view is also hidden, so neither shows while the first load is in progress.
		emptyView.setVisibility(View.GONE);

		// get statistics
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// If the colour string fails to parse or the item is missing, the error is reported and
		// the menu keeps its default icon.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// Pick the icon that contrasts with the action bar color
			if (ThemeType.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// A refresh only starts when no task exists or the last one has finished, so repeated taps
		// during a load start no second task; the tap still goes to super.
		if (item.getItemId() == R.id.menu_refresh && (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on request code 111 whatever the resultCode, and unlike refresh it does not
		// check whether a task is already running.
		if (requestCode == 111)
		{
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask {
		@Override
		protected final Object doInBackground() {
			return this.fetchStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The cast is unchecked; result is null whenever fetchStatistics caught an exception.
			ApiResult<ForumStatistics> statisticsResult = (ApiResult<ForumStatistics>) result;

			// Stops before getString or getActivity are called on a fragment that is no longer
			// attached.
			if (!isAdded()) {
				return;
			}

			if (statisticsResult != null && statisticsResult.success && statisticsResult.data != null) {
				// The default-locale pattern groups digits, so in an English locale 1234567
				// becomes "1,234,567".
				DecimalFormat comma = new DecimalFormat();

				List<StatisticsItem> statistics = new ArrayList<StatisticsItem>();

				// Each count is optional and a null one is skipped, so rows keep the fixed order
				// threads, posts, members, active members, online, guests.
				if (statisticsResult.data.totalThreads != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.total_threads);
					statistic.value = comma.format(statisticsResult.data.totalThreads);
					statistics.add(statistic);
				}

				if (statisticsResult.data.totalPosts != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.total_posts);
					statistic.value = comma.format(statisticsResult.data.totalPosts);
					statistics.add(statistic);
				}

				if (statisticsResult.data.totalMembers != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.total_members);
					statistic.value = comma.format(statisticsResult.data.totalMembers);
					statistics.add(statistic);
				}

				if (statisticsResult.data.activeMembers != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.active_members);
					statistic.value = comma.format(statisticsResult.data.activeMembers);
					statistics.add(statistic);
				}

				if (statisticsResult.data.totalOnline != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.total_online);
					statistic.value = comma.format(statisticsResult.data.totalOnline);
					statistics.add(statistic);
				}

				if (statisticsResult.data.guestOnline != null) {
					StatisticsItem statistic = new StatisticsItem();
					statistic.label = getString(R.string.guest_online);
					statistic.value = comma.format(statisticsResult.data.guestOnline);
					statistics.add(statistic);
				}

				// A successful response whose six counts are all null still ends in the empty
				// view.
				if (statistics.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.statistics = statistics;
					card.init();
					// The first result sets the card. Once a card is present, later results pass
					// the new card to replaceCard() instead.
					if (statisticsCardView.getCard() == null) {
						statisticsCardView.setCard(card);
					} else {
						statisticsCardView.replaceCard(card);
					}
					statisticsCardView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statisticsCardView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// A toast appears only for a non-empty server message; a null result from an
				// exception shows the empty view silently.
				if (statisticsResult != null && statisticsResult.message != null && statisticsResult.message.length() > 0) {
					Toast.makeText(getActivity(), statisticsResult.message, Toast.LENGTH_LONG).show();
				}
			}
			// The bar fades out here, and FadeOutListener hides it once the animation ends.
			try {
				if (getView() != null) {
					final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new FadeOutListener(progress));
					progress.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected final void onPreExecute() {
			// getView can be null here, and the resulting exception is reported instead of
			// crashing.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		private ApiResult<ForumStatistics> fetchStatistics() {
			try {
				// Load the forum configuration if it hasn't been loaded yet
				if (account.config == null) {
					// The config load runs synchronously on the same worker thread, so statistics
					// are always requested after it completes.
					appContext.forumApiManager.loadConfig(moduleId);
				}

				return appContext.forumApiManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
			return null;
		}
	}

	/**
	 * Holds the progress bar so that only onAnimationEnd acts, setting it to GONE; the other
	 * callbacks do nothing.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * statistics must be assigned before init(), since initChildren iterates it and would throw on
	 * null.
	 */
	public final class StatisticsCard extends CardWithList {
		List<StatisticsItem> statistics;
		private List<CardWithList.ListObject> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeader header = new StatisticsHeader(getContext());
			header.setTitle(getString(R.string.statistics));
			return header;
		}

		@Override
		protected final void initCard() {
			setSwipeable(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			// Rebuilt from statistics on each call, and every row gets the same list icon.
			rows = new ArrayList<CardWithList.ListObject>();

			for (StatisticsItem item : statistics) {
				StatisticsRow statisticsRow = new StatisticsRow(this);
				statisticsRow.label = item.label;
				statisticsRow.value = item.value;
				statisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(statisticsRow);
			}
			return rows;
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardChild, View view) {
			TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
			TextView rowValue = (TextView) view.findViewById(R.id.row_value);
			// The icon id comes from the support library's R class rather than the app's.
			ImageView iconView = (ImageView) view.findViewById(android.support.v4.R.id.icon);

			StatisticsRow instance = (StatisticsRow) cardChild;

			rowLabel.setText(instance.label);
			// Values over 20 characters are cut to their first 19 plus "...", so a 25-character
			// value shows 22 characters; a value of exactly 20 is kept whole.
			if (instance.value.length() > 20) {
				rowValue.setText(instance.value.substring(0, 19) + "...");
			} else {
				rowValue.setText(instance.value);
			}
			iconView.setImageResource(instance.iconRes);
			// Tints every icon the same blue at alpha 200 out of 255, regardless of theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticsHeader extends CardHeader {
			/**
			 * The header icon is hidden when this is null or empty; otherwise Fresco loads it from
			 * the parsed URI.
			 */
			public String imageUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					// Set icon
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
								controllerBuilder.setTapToRetryEnabled(false);
								// Passing the old controller lets Fresco reuse it instead of
								// building a fresh one on every rebind.
								icon.setController(controllerBuilder.setOldController(icon.getController()).build());
							} catch (Exception ex) {
								ErrorReporter.report(ex);
							}
						}
					}

					// Set Title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						// mTitle is the value set by setTitle in initCardHeader.
						title.setText(mTitle);

						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class StatisticsRow extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card cardContext) {
				super(cardContext);
				// Tapping a row toasts the full value, which is the only way to read text
				// truncated in setupChildView.
				this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject listObject) {
						StatisticsRow instance = (StatisticsRow) listObject;
						Toast.makeText(appContext, instance.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
