/*
 * Shows a forum account screen made of two cards, one for the account and one for the forum. The
 * account card's rows depend on sign-in state and the loaded config. onActivityCreated reads the
 * module id argument, takes the account from forumApiManager, hides both cards and starts
 * LoadAccountTask. That task loads config and signs in on a background thread, then rebuilds both
 * cards, shows them, invalidates the options menu and fades out the progress bar. The inner card
 * classes all read the shared account, moduleId and appContext. Row clicks dispatch on an action
 * string to start activities, and the sign-out row clears credentials and runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.helper.ThemeType;
import com.wellaren.manager.ForumApiManager;
import com.wellaren.util.BackgroundTask;
import com.english.learn.english_vocabulary.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the SearchView query and close listener, so search submit is handled here
 * rather than in the host activity.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	    /**
	     * Latest load task; onOptionsItemSelected reads its status so a refresh tap does not start
	     * a second load while one is running.
	     */
	    private LoadAccountTask            loadTask;
	    /**
	     * Read by both cards on every rebuild (config, user, sign-in and feature checks); the
	     * sign-out dialog sets its user to null.
	     */
	    private ForumAccount               account;
	    protected ApplicationContext       appContext;
	    /**
	     * Looked up from the activity, not from this fragment's view, and kept hidden until the
	     * first load finishes.
	     */
	    private CardViewNative             accountCard, forumCard;
	    /**
	     * Taken from the ARG_MODULE_ID argument and passed to every API call and as an extra to
	     * every activity started here.
	     */
	    protected long                     moduleId;
	    private SearchView                 searchView;
	    /**
	     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after a
	     * search.
	     */
	    protected MenuItem                 searchItem = null;
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
	        // called.
	        this.setHasOptionsMenu(true);
	        // The cast requires the application class to be ApplicationContext, otherwise it
	        // throws ClassCastException.
	        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	    }
	
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = null;
	        // Only the exact string "DARK" picks the dark layout; any other value picks the light
	        // one, and a null value throws.
	        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	            // Inflated with a null parent, so the root's layout params are not resolved
	            // against the container.
	            view = inflater.inflate(R.layout.forum_account_dark, null);
	        } else {
	            view = inflater.inflate(R.layout.forum_account_light, null);
	        }
	        return view;
	    }
	
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	
	        // getArguments must be non-null; if the key is absent, getLong returns 0 and that
	        // becomes the module id.
	        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
	        account = appContext.forumApiManager.getAccount(moduleId);
	
	        // Ids are resolved through the activity's view tree, so they must be unique there.
	        this.accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
	        // Both cards stay GONE until LoadAccountTask's onPostExecute builds and shows them.
	        this.accountCard.setVisibility(View.GONE);
	
	        this.forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
	        this.forumCard.setVisibility(View.GONE);
	        // First load; later loads come from the refresh item or onActivityResult.
	        this.loadTask = new LoadAccountTask();
	        this.loadTask.execute();
	    }
	
	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	        inflater.inflate(R.menu.forum_browse_option_menu, menu);
	        // The outer try reports any failure, such as a null account or a missing menu item,
	        // and leaves the menu as inflated.
	        try {
	            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	            searchItem = menu.findItem(R.id.menu_search);
	            // Search is shown only when guest search is enabled or the user is signed in, and
	            // only inside MainActivity. In the else branch the refresh icon keeps its inflated
	            // drawable.
	            if ((this.account.isGuestSearchEnabled() || this.account.isSignedIn()) && (this.getActivity() instanceof MainActivity)) {
	                searchItem.setVisible(true);
	                searchView = (SearchView) searchItem.getActionView();
	                // A failure while setting up the search view is reported here, so the icon
	                // tinting below still runs.
	                try {
	                    searchView.setIconifiedByDefault(true);
	                    searchView.setQueryHint(this.getString(R.string.search_hint));
	                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	                    // getSystemService may return null, in which case the view gets no
	                    // searchable info but keeps its listeners.
	                    if (null != searchManager) {
	                        SearchableInfo searchInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
	                        searchView.setSearchableInfo(searchInfo);
	                    }
	                    searchView.setOnQueryTextListener(this);
	                    searchView.setOnCloseListener(this);
	                } catch (Exception ex) {
	                    ErrorReporter.report(ex);
	                }
	
	                // Color.parseColor throws on a malformed colour string. The outer catch then
	                // reports it and the default icons stay. A white contrast colour means a dark
	                // action bar, so white icons are used.
	                int contrastColor = ThemeType.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor));
	                if (contrastColor == Color.WHITE) {
	                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
	                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
	                } else {
	                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
	                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
	                }
	            } else {
	                searchItem.setVisible(false);
	            }
	        } catch (Exception ex) {
	            ErrorReporter.report(ex);
	        }
	    }
	
	    @Override
	    public boolean onOptionsItemSelected(final MenuItem item) {
	        if (item.getItemId() == R.id.menu_refresh) {
	            // Starts a new load only when there is no task yet or the previous one is
	            // FINISHED. Taps in any other status are ignored.
	            if (this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
	                this.loadTask = new LoadAccountTask();
	                this.loadTask.execute();
	            }
	        }
	        // The superclass result is returned, so this fragment does not mark the item as
	        // consumed.
	        return super.onOptionsItemSelected(item);
	    }
	
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        // Only request code 111 reloads here, and it starts a fresh task whatever loadTask's
	        // status is.
	        if (requestCode == 111) {
	            this.loadTask = new LoadAccountTask();
	            this.loadTask.execute();
	        }
	    }
	    
	    @Override
	    public boolean onQueryTextChange(String newText) {
	        // Returning false leaves text changes to the SearchView's default handling.
	        return false;
	    }

	    @Override
	    public boolean onQueryTextSubmit(String query) {
	        // Opens the search screen with the module id and query. The collapse afterwards
	        // returns the action bar to the icon state.
	        Intent intent = new Intent(appContext, ForumSearchActivity.class);
	        intent.putExtra("ARG_MODULE_ID", moduleId);
	    	intent.putExtra("ARG_SEARCH_QUERY", query);
	    	appContext.startActivity(intent);
	        // searchItem is assigned before this listener is registered, so it is set whenever a
	        // submit arrives.
	        searchItem.collapseActionView();
	        return true;
	    }
	    
	    @Override
	    public boolean onClose() {
	        // Returning false keeps SearchView's default close behaviour.
	        return false;
	    }
	
	    /**
	     * Shows the progress bar, runs fetchAccountData off the UI thread, then rebuilds both
	     * cards. The cards are rebuilt whether the fetch returned true or false, from whatever
	     * config and user the account holds at that point.
	     */
	    private final class LoadAccountTask extends BackgroundTask {
	        @Override
	        protected void onPreExecute() {
	            // getView can be null before the view exists; the catch reports that case instead
	            // of crashing.
	            try {
	                ((ProgressBar) (getView().findViewById(R.id.progress))).setVisibility(View.VISIBLE);
	            } catch (Exception ex) {
	                ErrorReporter.report(ex);
	            }
	        }
	
	        @Override
	        protected Object doInBackground() {
	            // Returns Boolean true on success and false after a reported exception.
	            return fetchAccountData();
	        }
	
	        @Override
	        protected void onCancelled() {
	        }
	
	        @Override
	        protected void onPostExecute(final Object result) {
	            // Stops when the fragment is no longer attached, because the card setup below
	            // calls getString and getActivity.
	            if (AccountFragment.this.isAdded() == false) {
	                return;
	            }
	
	            // A new card each time makes initChildren run again against the current account
	            // state. setCard is used the first time and replaceCard after that.
	            AccountCard card = new AccountCard(appContext);
	            card.init();
	            if (accountCard.getCard() == null) {
	                accountCard.setCard(card);
	            } else {
	                accountCard.replaceCard(card);
	            }
	            accountCard.setVisibility(View.VISIBLE);
	
	            // Built the same way as the account card, so its rows also reflect the account
	            // state at the end of this load.
	            ForumCard forumCard1 = new ForumCard(appContext);
	            forumCard1.init();
	            if (forumCard.getCard() == null) {
	                forumCard.setCard(forumCard1);
	            } else {
	                forumCard.replaceCard(forumCard1);
	            }
	            forumCard.setVisibility(View.VISIBLE);
	            // The search item depends on the loaded config and sign-in state.
	            getActivity().supportInvalidateOptionsMenu();
	
	            try {
	                // The view can be gone by now; the fade is then skipped, and any other failure
	                // is reported.
	                if (getView() != null) {
	                    ProgressBar pb = (ProgressBar) (getView().findViewById(R.id.progress));
	                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	                    // The listener sets the bar to GONE when the fade ends. Otherwise the bar
	                    // would show again once the animation stops.
	                    fadeOutAnimation.setAnimationListener(new ProgressFadeListener(pb));
	                    pb.startAnimation(fadeOutAnimation);
	                }
	            } catch (Exception ex) {
	                ErrorReporter.report(ex);
	            }
	        }
	
	        /**
	         * Loads config before signing in and signs in only when no user is loaded. Any
	         * exception in either step is reported and the method returns false.
	         */
	        private Boolean fetchAccountData() {
	            try {
	                // Config is fetched only once; after that, reloads reuse it.
	                if (account.config == null) {
	                    appContext.forumApiManager.loadConfig(moduleId);
	                }
	
	                // Sign in with the saved credentials when no user is loaded yet
	                if (account.user == null) {
	                    // Stored name and password are copied into the manager only when it has
	                    // none yet, so credentials already on the manager take precedence.
	                    if (!appContext.forumApiManager.hasCredentials()) {
	                        String userName = appContext.credentialStore.getUserName(account);
	                        String password = appContext.credentialStore.getPassword(account);
	                        appContext.forumApiManager.setCredentials(userName, password);
	                    }                               
	                    appContext.forumApiManager.signIn(moduleId);
	                }
	
	                return true;
	            } catch (Exception ex) {
	                ErrorReporter.report(ex);
	                return false;
	            }
	        }
	    }
	
	    /**
	     * Runs the sign-out call in the background, then nulls the manager's userName and password
	     * fields.
	     */
	    private final class SignOutTask extends BackgroundTask {
	        private boolean cleared;
	
	        @Override
	        protected void onPreExecute() {
	        }
	
	        @Override
	        protected Object doInBackground() {
	            // Runs on the background thread, so the network sign-out does not block the UI.
	            cleared = appContext.forumApiManager.signOut(moduleId);
	            // Reset account
	            ForumApiManager forumApiManager = appContext.forumApiManager;
	            forumApiManager.userName = null;
	            forumApiManager.password = null;
	            return null;
			}

	        @Override
	        protected void onCancelled() {
	        }
	
	        @Override
	        protected void onPostExecute(final Object result) {
	            try {
	                // Only checks that the fragment is still attached. Any exception from that
	                // check is reported.
	                if (!isAdded()) {
	                    return;
	                }
	            } catch (Exception ex) {
	                ErrorReporter.report(ex);
	            }
	        }
	
	    }
	
	    /**
	     * Keeps a reference to the bar so it can be hidden when the fade-out animation ends.
	     */
	    final class ProgressFadeListener implements Animation.AnimationListener {
	        private ProgressBar progressBar;
	
	        public ProgressFadeListener(ProgressBar pb) {
	            progressBar = pb;
	        }
	
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            progressBar.setVisibility(View.GONE);
	        }
	
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	
	        @Override
	        public void onAnimationStart(Animation animation) {
	        }
	    }
	
	    /**
	     * Account card. Its header and rows are built from the shared account each time init runs.
	     */
	    public final class AccountCard extends CardWithList {
	    	private List<CardWithList.ListObject> items;
	
	        public AccountCard(Context context) {
	            super(context);
	        }
	
	        @Override
	        protected CardHeader initCardHeader() {
	        	// The username is shown only when the user is signed in and the name is non-empty.
	        	// Only then is avatarUrl set, so every other case falls back to the default avatar
	        	// and the generic title.
	        	AccountHeaderCard header = new AccountHeaderCard(getContext());
	            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
	                header.setTitle(account.user.userName);
	                header.avatarUrl = account.user.avatarUrl;
	            }
	            else{
	                header.setTitle(getString(R.string.account));
	            }
	            return header;
	        }
	
	        @Override
	        protected void initCard() {
	            // The card cannot be swiped away.
	            setSwipeable(false);
	        }
	
	        @Override
	        protected List<CardWithList.ListObject> initChildren() {
	            // Example: signed out with config.signUpEnabled "1" gives Sign in and Sign up.
	            // Signed in with messages and conversations enabled gives Messages, Conversations,
	            // Profile and Sign out.
	            items = new ArrayList<CardWithList.ListObject>();
	
	            if (!account.isSignedIn()) {
	                AccountItem signIn = new AccountItem(this);
	                signIn.label = getString(R.string.sign_in);
	                signIn.action = "SIGNIN";
	                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(signIn);
	            }
	            
	            // Sign-up needs a loaded config and the exact string "1"; a null config or any
	            // other value hides the row.
	            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
	                    && account.config.signUpEnabled.equals("1")) {
	            	AccountItem signIn = new AccountItem(this);
	                signIn.label = getString(R.string.sign_up);
	                signIn.action = "SIGNUP";
	                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(signIn);
	            }
	
	            if (account.isSignedIn() && account.isMessageEnabled()) {
	                AccountItem message = new AccountItem(this);
	                message.label = getString(R.string.messages);
	                message.action = "MESSAGE";
	                message.iconRes = R.drawable.ic_message_grey600_18dp;
	                items.add(message);
	            }

                // Messages and conversations are checked separately, so both rows can appear,
                // using the same icon.
                if (account.isSignedIn() && account.isConversationEnabled()) {
                    AccountItem conversation = new AccountItem(this);
                    conversation.label = getString(R.string.conversations);
                    conversation.action = "CONVERSATION";
                    conversation.iconRes = R.drawable.ic_message_grey600_18dp;
                    items.add(conversation);
                }
	
	            if (account.isSignedIn()) {
	                AccountItem profile = new AccountItem(this);
	                profile.label = getString(R.string.profile);
	                profile.action = "PROFILE";
	                profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	                items.add(profile);
	            }
	
	            if (account.isSignedIn()) {
	                AccountItem signIn = new AccountItem(this);
	                signIn.label = getString(R.string.sign_out);
	                signIn.action = "SIGNOUT";
	                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(signIn);
	            }

	            return items;
	        }

	        @Override
	        public int getChildLayoutId() {
	            // Uses the same "DARK" test as the fragment layout, so the rows match the theme.
	            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	                return R.layout.forum_account_cardwithlist_item_dark;
	            } else {
	                return R.layout.forum_account_cardwithlist_item_light;
	            }
	        }

	        @Override
	        public View setupChildView(CardWithList.ListObject cardItem, View view) {
	            // Assumes the child layout has these three ids and that every child is an
	            // AccountItem.
	            TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
	            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
	            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
	
	            AccountItem item = (AccountItem) cardItem;
	            labelTextView.setText(item.label);
	            // No row built here sets value, so the value text is empty.
	            valueTextView.setText(item.value);
	            iconImageView.setImageResource(item.iconRes);
	            // The same fixed tint is applied to every row icon in both themes.
	            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
	
	            return view;
	        }
	
	        /**
	         * Row data for the account card, plus a click listener that dispatches on the action
	         * string.
	         */
	        public final class AccountItem extends CardWithList.DefaultListObject {
	            public String action;
	            public int iconRes;
	            public String label;
	            public String value;
	
	            public AccountItem(Card parentCard) {
	                super(parentCard);
	
	                // The action strings must match those set in initChildren exactly; an unknown
	                // action does nothing.
	                CardWithList.OnItemClickListener listener = new CardWithList.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(CardWithList.ListObject listObject) {
	                        AccountItem item = (AccountItem) listObject;
	                        if (item.action.equals("MESSAGE")) {
	                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        } 
                            else if (item.action.equals("CONVERSATION")) {
	                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        } 
	                        else if (item.action.equals("SETTINGS")) {
	                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        }
	                        else if (item.action.equals("PEOPLE")) {
	                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        } 
	                        else if (item.action.equals("PROFILE")) {
	                            // Sign-in is checked again at click time because the account state
	                            // can change after the row was built.
	                            if (account.isSignedIn()) {
	                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
	                                intent.putExtra("ARG_MODULE_ID", moduleId);
	                                intent.putExtra("ARG_USER_NAME", account.user.userName);
	                                intent.putExtra("ARG_USER_ID", account.user.userId);
	                                appContext.startActivity(intent);
	                            }
	                        }
                            else if (item.action.equals("SIGNIN")) {
                            	Intent intent = new Intent(appContext, ForumSignInActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            	// Started through the hosting activity, so the result goes to the
                            	// activity's onActivityResult.
                            	getActivity().startActivityForResult(intent, 3);
                            } 
                            else if (item.action.equals("SIGNUP")) {
                            	Intent intent = new Intent(appContext, ForumSignUpActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            	getActivity().startActivityForResult(intent, 7);
                            }
	                        else if (item.action.equals("SIGNOUT")) {

	                        	// Sign-out happens only after the user confirms; the No button
	                        	// just closes the dialog.
	                        	new AlertDialog.Builder(AccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

	                        		@Override
	                        		public void onClick(DialogInterface dialog, int whichButton) {
	                        			// Clears the local user and the stored credentials on the
	                        			// UI thread, starts SignOutTask, then notifies the host.
	                        			// The cast assumes the host is MainActivity.
	                        			account.user = null;
		                                appContext.credentialStore.setUserName(account, null);
		                                appContext.credentialStore.setPassword(account, null);
		                            	new SignOutTask().execute();
		                            	((MainActivity)getActivity()).onForumSignOut();
	                        			}

	                        		}).setNegativeButton(getString(R.string.no), null).show();
	                        }
	                    }
	                };
	                this.setOnItemClickListener(listener);
	            }
	        }

	        /**
	         * Account header. It shows the avatar from avatarUrl, or a theme-specific default
	         * image.
	         */
	        public final class AccountHeaderCard extends CardHeader {
	        	public String avatarUrl;
	            public AccountHeaderCard(Context context) {
	                super(context, R.layout.forum_account_cardwithlist_header_main);
	            }
	
	            @Override
	            public void setupInnerViewElements(View view) {
	                if (view != null) {
	                    SimpleDraweeView iconImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                    if (iconImageView != null) {
		            		try
		            		{
		    	            	// A null or empty URL picks the bundled dark or light default
		    	            	// avatar; otherwise the URL is parsed and loaded.
		    	            	if (TextUtils.isEmpty(avatarUrl)) {
		    	            		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
		    	            		{
		    		                    AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
		    		                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
		    		                    // Tap-to-retry is off. Passing the old controller lets the
		    		                    // view reuse it rather than start from scratch.
		    		                    controllerBuilder.setTapToRetryEnabled(false);
		    		        		    iconImageView.setController(controllerBuilder
		    		        		            .setOldController(iconImageView.getController()).build());
		    	            		}
		    	            		else
		    	            		{
		    		                    AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
		    		                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
		    		                    controllerBuilder.setTapToRetryEnabled(false);
		    		        		    iconImageView.setController(controllerBuilder
		    		        		            .setOldController(iconImageView.getController()).build());
		    	            		}
		    	            	}
		    	            	else
		    	            	{
			                        AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
			                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
			                        controllerBuilder.setTapToRetryEnabled(false);
			            		    iconImageView.setController(controllerBuilder
			            		            .setOldController(iconImageView.getController()).build());
		    	            	}
		            		}
		            		catch(Exception ex)
		            		{
		            	        // Any failure while building the image request, such as parsing
		            	        // the URL, is reported and the header keeps its current image.
		            	        ErrorReporter.report(ex);
		            		}
	                    }
	                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
	                    if (titleTextView != null) {
	                    	// mTitle holds the value passed to setTitle in initCardHeader.
	                    	titleTextView.setText(mTitle);
		                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
		                    	titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		                    } else {
		                    	titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		                    }
	                    }
	                }
	
	            }
	        }
	    }
	
	    /**
	     * Forum card. It always has a statistics row and may also have a people row.
	     */
	    public final class ForumCard extends CardWithList {
	    	private List<CardWithList.ListObject> items;
	
	        public ForumCard(Context context) {
	            super(context);
	        }
	
	        @Override
	        protected CardHeader initCardHeader() {
	        	// The title is the fixed forum string; the image URL is left unset.
	        	ForumHeaderCard header = new ForumHeaderCard(getContext());
	        	header.setTitle(getString(R.string.forum));
	            return header;
	        }
	
	        @Override
	        protected void initCard() {
	            setSwipeable(false);
	        }
	
	        @Override
	        protected List<CardWithList.ListObject> initChildren() {
	            items = new ArrayList<CardWithList.ListObject>();
	            // People needs a loaded config and is open to guests only when the forum allows it
	            if (account.config != null && !account.isPeopleHidden()
	                    && ((account.config.peopleEnabled != null && account.config.peopleEnabled.equals("1")) || account.isSignedIn())) {
	                // Example: config loaded, people not hidden, peopleEnabled "0" and signed out
	                // gives only Statistics; signing in adds People.
	                ForumItem people = new ForumItem(this);
	                people.label = getString(R.string.people);
	                people.action = "PEOPLE";
	                people.iconRes = R.drawable.ic_group_grey600_48dp;
	                items.add(people);
	            }
	            	
	            // Added unconditionally, so the card always has at least one row.
	            ForumItem statistics = new ForumItem(this);
	            statistics.label = getString(R.string.statistics);
	            statistics.action = "STATISTICS";
	            statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
	            items.add(statistics);
	
	            return items;
	        }
	
	        @Override
	        public int getChildLayoutId() {
	            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	                return R.layout.forum_account_cardwithlist_item_dark;
	            } else {
	                return R.layout.forum_account_cardwithlist_item_light;
	            }
	        }
	
	        @Override
	        public View setupChildView(CardWithList.ListObject cardItem, View view) {
	            // Same row binding as the account card; every child must be a ForumItem.
	            TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
	            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
	            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
	
	            ForumItem item = (ForumItem) cardItem;
	            labelTextView.setText(item.label);
	            valueTextView.setText(item.value);
	            iconImageView.setImageResource(item.iconRes);
	            iconImageView.setColorFilter(Color.argb(200, 60, 178, 239));
	
	            return view;
	        }
	
	        public final class ForumItem extends CardWithList.DefaultListObject {
	            public String action;
	            public int iconRes;
	            public String label;
	            public String value;
	
	            public ForumItem(Card parentCard) {
	                super(parentCard);
	
	                CardWithList.OnItemClickListener listener = new CardWithList.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(CardWithList.ListObject listObject) {
	                        ForumItem item = (ForumItem) listObject;
	                        // Only the STATISTICS and PEOPLE actions are handled; any other action
	                        // does nothing.
	                        if (item.action.equals("STATISTICS")) {
	                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        } 
	                        else if (item.action.equals("PEOPLE")) {
	                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
	                            intent.putExtra("ARG_MODULE_ID", moduleId);
	                            appContext.startActivity(intent);
	                        } 
	                    }
	                };
	                this.setOnItemClickListener(listener);
	            }
	        }
	
	        /**
	         * Forum header. When imageUrl is null or empty, the icon view is hidden.
	         */
	        public final class ForumHeaderCard extends CardHeader {
	        	public String imageUrl;
	            public ForumHeaderCard(Context context) {
	                super(context, R.layout.forum_account_cardwithlist_header_main);
	            }
	
	            @Override
	            public void setupInnerViewElements(View view) {
	                if (view != null) {
	                    SimpleDraweeView iconImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                    if (iconImageView != null) {
	            			// initCardHeader sets only the title, so for a header built there this
	            			// branch hides the icon.
	            			if (TextUtils.isEmpty(imageUrl)) {
		                        iconImageView.setVisibility(View.GONE);
		            		} else {
			            		try
			            		{
			                        AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
			                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
			                        controllerBuilder.setTapToRetryEnabled(false);
			            		    iconImageView.setController(controllerBuilder
			            		            .setOldController(iconImageView.getController()).build());
			            		}
			            		catch(Exception ex)
			            		{
			            	        // A failure while parsing the URL or building the controller
			            	        // is reported and the icon is left as it was.
			            	        ErrorReporter.report(ex);
			            		}
		            		}
	                    }
	                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
	                    if (titleTextView != null) {
	                    	titleTextView.setText(mTitle);
		                    // The title colour follows the same "DARK" test as the account header.
		                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
		                    	titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		                    } else {
		                    	titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		                    }
	                    }
	                }
	
	            }
	        }
	    }
}
