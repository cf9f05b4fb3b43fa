/*
 * Shows a ten-page swipeable dashboard in which each page's buttons send the main activity to
 * another tool by replacing its content fragment. A row of ten indicator images highlights the
 * visible page. onCreateView and onConfigurationChanged both inflate dashboard_main, bind the
 * views, install a fresh MyPagerAdapter and restore currentPosition. Their page-change listeners
 * keep currentPosition and the indicators in step. onResume installs a custom action-bar view and
 * remembers it in cView, and onPause removes it only if it is still the one showing. onDestroyView
 * releases the bound views.
 */
package com.calbevel.benchtools;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment;
import com.calbevel.benchtools.journal.JournalMainFragment;
import com.calbevel.benchtools.labcounter.LabCounterMainFragment;
import com.calbevel.benchtools.molarity.ChemicalMainFragment;
import com.calbevel.benchtools.protocols.ProtocolsFragment;
import com.calbevel.benchtools.pubchase.EssaysFragment;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.pubchase.RecommendationsFragment;
import com.calbevel.benchtools.reagents.ReagentsMainFragment;
import com.calbevel.benchtools.timer.LabTimerMainFragment;

public class DashboardMainFragment extends ContentFragment{

	/**
	 * These fields are filled by ButterKnife.inject and set back to null by ButterKnife.reset.
	 * They are only valid between onCreateView and onDestroyView.
	 */
	@InjectView(R.id.viewPager) ViewPager myPager;	
	@InjectView(R.id.main_page_indicator) ImageView mainView;
	@InjectView(R.id.gc_page_indicator) ImageView gcView;
	@InjectView(R.id.lc_page_indicator) ImageView lcView;
	@InjectView(R.id.lt_page_indicator) ImageView ltView;
	@InjectView(R.id.mc_page_indicator) ImageView mcView;
	@InjectView(R.id.pb_page_indicator) ImageView pbView;
	@InjectView(R.id.jl_page_indicator) ImageView jlView;
	@InjectView(R.id.pt_page_indicator) ImageView ptView;
	@InjectView(R.id.chat_page_indicator) ImageView chatView;
	@InjectView(R.id.rg_page_indicator) ImageView rgView;
	
	/**
	 * Index of the visible page, expected in 0..9. It lives on the fragment instance, so it
	 * survives the layout rebuild in onConfigurationChanged. It is not written to the
	 * saved-instance Bundle here.
	 */
	int currentPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.dashboard_main, container, false);
		
		// Binding must come before any use of myPager or the indicator fields below. Otherwise
		// they are still null.
		ButterKnife.inject(this, view);

		
		MyPagerAdapter adapter = new MyPagerAdapter();
		myPager.setAdapter(adapter);
		// No listener is registered yet at this point, so the indicators are painted by the
		// explicit call on the next line rather than by onPageSelected.
		myPager.setCurrentItem(currentPosition);
		statePageIndicator(currentPosition);
		// Only onPageSelected does work. It stores the new index and repaints the indicators, so
		// swiping to page 4 leaves currentPosition at 4 and mcView checked.
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{	
			@Override
			public void onPageSelected(int position) {
				statePageIndicator(position);
			}
			
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
		
		return view;
	}
	
	/**
	 * Android delivers this callback when the activity handles configuration changes itself
	 * instead of being recreated. The fragment's views are then not rebuilt automatically, so the
	 * layout is re-inflated by hand to pick up resources for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity()); 
		
		// The cast requires the view returned from onCreateView to be a ViewGroup, because the new
		// layout is inflated into it.
		populateViewForOrientation(inflater, (ViewGroup) getView()); 
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup)
	{
		// Clears the old children so the fresh inflation replaces the dashboard rather than
		// stacking a second copy beneath it.
		viewGroup.removeAllViewsInLayout();
		
		// Inflating with a root and no attach flag adds the layout to viewGroup and returns
		// viewGroup itself. Binding against it therefore searches the whole new tree.
		View subview = inflater.inflate(R.layout.dashboard_main, viewGroup);
		
		// Rebinding points every field at the new views. The old pager and indicators were removed
		// above and are no longer referenced here.
		ButterKnife.inject(this, subview);

		// A new adapter and listener are needed because the previous ones belonged to the
		// discarded pager. currentPosition carries the page the user was on across the rebuild.
		MyPagerAdapter adapter = new MyPagerAdapter();
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(currentPosition);
		statePageIndicator(currentPosition);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{	
			@Override
			public void onPageSelected(int position) {
				statePageIndicator(position);
			}
			
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
	}	
	
	/**
	 * Records the index, then paints exactly one indicator as checked and the other nine as
	 * unchecked. For example, action 3 checks ltView and unchecks the rest. An index outside 0..9
	 * hits default: currentPosition still takes the value but every indicator keeps its previous
	 * look.
	 */
	private void statePageIndicator(int action)
	{
		currentPosition = action;
		
		switch (action) 
		{
		case 0:
			setPageIndicator(mainView ,true);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 1:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,true);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 2:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,true);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 3:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,true);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 4:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,true);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 5:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,true);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 6:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,true);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 7:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, true);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, false);
			break;
		case 8:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, true);
			setPageIndicator(rgView, false);
			break;
		case 9:
			setPageIndicator(mainView ,false);
			setPageIndicator(gcView ,false);
			setPageIndicator(lcView ,false);
			setPageIndicator(ltView ,false);
			setPageIndicator(mcView ,false);
			setPageIndicator(pbView ,false);
			setPageIndicator(jlView ,false);
			setPageIndicator(ptView, false);
			setPageIndicator(chatView, false);
			setPageIndicator(rgView, true);
			break;
		default:
			break;
		}		
	}
	
	
	
	/**
	 * The two ifs together cover both boolean values, so every call sets one of the two oval
	 * backgrounds. The indicator fields must be bound first, or setBackgroundResource fails on
	 * null.
	 */
	private void setPageIndicator(ImageView view, boolean status)
	{
		if(status == true)
		{	
			view.setBackgroundResource(R.drawable.shape_oval_dashboard_checked);
		}
		
		if(status == false)
		{
			view.setBackgroundResource(R.drawable.shape_oval_dashboard);
		}
	}

	/**
	 * Reconfigures the activity's shared action bar for the dashboard. It shows the launcher icon,
	 * hides the title and installs a dashboard-specific custom view. Each resume inflates a new
	 * custom view and stores it in cView, so onPause can tell whether that exact view is still
	 * installed.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        // Inflated with no parent, so its sizing comes only from the ActionBar.LayoutParams passed
        // to setCustomView below.
        cView = getActivity().getLayoutInflater().inflate(R.layout.calbevel_dashboard_actionbar, null);
	    // Builds MATCH_PARENT sizing in both directions and wraps it in ActionBar.LayoutParams
	    // through the copy constructor, so the custom view fills the bar.
	    RelativeLayout.LayoutParams LayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(LayoutParams1);
	    getActivity().getActionBar().setCustomView(cView , ActBarParams);
	    // Lets the user's rotation preference decide the orientation while the dashboard is shown.
	    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
	}

	/**
	 * Calls ButterKnife.reset after the superclass, so every bound field is null until the next
	 * onCreateView binds them again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	/**
	 * Holds the custom action-bar view installed by the latest onResume. onPause compares it by
	 * identity against the bar's current custom view.
	 */
	View cView;

	/**
	 * Removes the custom view and brings the title back, so the next content fragment starts from
	 * a plain action bar. The next fragment may already have put up its own (it resumes first), so
	 * only the dashboard's own view is taken down.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity().getActionBar().getCustomView() == cView) {
			getActivity().getActionBar().setCustomView(null); 
			getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		}
	}
	
    /**
     * Supplies the ten dashboard pages. As an inner class, its click listeners reach
     * getMainActivity and getActivity of the enclosing fragment. Each instantiateItem inflates one
     * page layout, adds it to the pager and wires that page's buttons. The returned view doubles
     * as the page key checked by isViewFromObject and removed by destroyItem.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
        	// Ten pages, matching cases 0..9 in instantiateItem and statePageIndicator.
        	return 10;
        }

        @Override
        public Object instantiateItem(View container, int position) {
        // Stays null for a position with no case, and null is then returned as the page object.
        View view = null;
            
            // The inflater comes from the container's context, so page layouts are styled with the
            // pager's context.
            LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            switch (position) {
            // Page 0 gathers buttons for several tools. Each button repeats the behaviour of a
            // single-button page further down.
            case 0:
            	{
            		// The layout is inflated without a parent and then added to the pager by hand.
            		// A pager adapter must itself put each page view into the container.
            		view = inflater.inflate(R.layout.dashboard_main_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
        			// Each button is looked up and cast to AutoImageButton. If the page layout
        			// lacks the id, the setOnClickListener call that follows throws
        			// NullPointerException.
        			AutoImageButton JournalMainFragmentButton = (AutoImageButton) view.findViewById(R.id.jl_main_menu_button);
        			JournalMainFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new JournalMainFragment());		
        				}
        			});
        			
        			AutoImageButton PubchaseMainFragmentButton = (AutoImageButton) view.findViewById(R.id.pb_main_menu_button);
        			PubchaseMainFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					// The branch depends on whether Options reports a logged-in user.
        					// Logged-in users get RecommendationsFragment with sort type 1;
        					// everyone else gets EssaysFragment with sort type 3. In both cases
        					// the pubchase menu is opened afterwards.
        					if(Options.userIsLoggedIn(getActivity()))
        					{
        						getMainActivity().setContentFragment(new RecommendationsFragment());
        						Options.setTypeSort(getActivity(), 1);
        					}
        					else
        					{
        						getMainActivity().setContentFragment(new EssaysFragment());
        						Options.setTypeSort(getActivity(), 3);
        					}	
        					
        					getMainActivity().pubchaseMenu.openMenu();
        				}
        			});

       			
        			AutoImageButton ProtocolsMainFragmentButton = (AutoImageButton) view.findViewById(R.id.pt_main_menu_button);
        			ProtocolsMainFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					// If protocols are not ready yet, a non-cancelable progress dialog is
        					// shown instead of navigating. A new dialog is created only when none
        					// exists or the stored one is not showing, so repeated taps do not
        					// stack dialogs. Once isProtocolsReady is true, the tap opens
        					// ProtocolsFragment.
        					if(getMainActivity().isProtocolsReady==false)
        					{
        						if(getMainActivity().protocolsDialog==null ||
        								getMainActivity().protocolsDialog.isShowing()==false)
        						{
        							getMainActivity().protocolsDialog = new ProgressDialog(getActivity());
        							getMainActivity().protocolsDialog.setCancelable(false);
        							getMainActivity().protocolsDialog.setMessage("Loading...");
        							getMainActivity().protocolsDialog.show();
        						}
        					}
        					else
        					{
        						getMainActivity().setContentFragment(new ProtocolsFragment());	
        					}
        				}
        			});
        			
        			AutoImageButton ReagentsMainFragmentButton = (AutoImageButton) view.findViewById(R.id.rg_main_menu_button);
        			ReagentsMainFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new ReagentsMainFragment());
        				}
        			});        			
        			
        			AutoImageButton ChatMainFragmentButton = (AutoImageButton) view.findViewById(R.id.chat_main_menu_button);
        			ChatMainFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					// Chat goes through the activity's startFragmentChat rather than
        					// setContentFragment.
        					getMainActivity().startFragmentChat();
        				}
        			});        			
        			
        			AutoImageButton utilitiesFragmentButton = (AutoImageButton) view.findViewById(R.id.ut_main_menu_button);
        			utilitiesFragmentButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					// The utilities button opens the activity's navigation drawer and
        					// expands its menu, rather than replacing the content fragment.
        					getMainActivity().mDrawerLayout.openDrawer(getMainActivity().mDrawerLinear);
        					getMainActivity().expandableMenu.openMenu();
        				}
        			});
            	}
            break;
            case 1:
            	{
            		// Pages 1 to 9 each inflate one tool layout and wire a single button. Page 1's
            		// button repeats the protocols readiness check from page 0.
            		view = inflater.inflate(R.layout.dashboard_protocols_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
        			AutoImageButton protocolsButton = (AutoImageButton) view.findViewById(R.id.pt_main_menu_button);
        			protocolsButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					if(getMainActivity().isProtocolsReady==false)
        					{
        						if(getMainActivity().protocolsDialog==null ||
        								getMainActivity().protocolsDialog.isShowing()==false)
        						{
        							getMainActivity().protocolsDialog = new ProgressDialog(getActivity());
        							getMainActivity().protocolsDialog.setCancelable(false);
        							getMainActivity().protocolsDialog.setMessage("Loading...");
        							getMainActivity().protocolsDialog.show();
        						}
        					}
        					else
        					{
        						getMainActivity().setContentFragment(new ProtocolsFragment());	
        					}
        				}
        			});
            	}
            break;
            case 2:
            	{
            		view = inflater.inflate(R.layout.dashboard_reagents_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
        			AutoImageButton reagentsButton = (AutoImageButton) view.findViewById(R.id.rg_main_menu_button);
        			reagentsButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new ReagentsMainFragment());
        				}
        			});
            	}
            break;
            case 3:
            	{
            		view = inflater.inflate(R.layout.dashboard_pubchase_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
        			AutoImageButton PubchaseButton = (AutoImageButton) view.findViewById(R.id.pb_main_menu_button);
        			PubchaseButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{ 
        					// Same logged-in branch and menu opening as the pubchase button on
        					// page 0.
        					if(Options.userIsLoggedIn(getActivity()))
        					{
        						getMainActivity().setContentFragment(new RecommendationsFragment());
        						Options.setTypeSort(getActivity(), 1);
        					}
        					else
        					{
        						getMainActivity().setContentFragment(new EssaysFragment());
        						Options.setTypeSort(getActivity(), 3);
        					}
        					
        					getMainActivity().pubchaseMenu.openMenu();
        				}
        			});
            	}
            break;
            case 4:
            	{
            		view = inflater.inflate(R.layout.dashboard_labchat_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
        			AutoImageButton chatButton = (AutoImageButton) view.findViewById(R.id.chat_main_menu_button);
        			chatButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v)
        				{
        					getMainActivity().startFragmentChat();
        				}
        			});
            	}
            break;
            case 5:
            	{
            		view = inflater.inflate(R.layout.dashboard_grouth_curves_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
            		AutoImageButton GrowthCurvesButton = (AutoImageButton) view.findViewById(R.id.gc_main_menu_button);
        			GrowthCurvesButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new GrowthCurvesMainFragment());		
        				}
        			});
            	}
            break;
            case 6:
            	{
            		view = inflater.inflate(R.layout.dashboard_lab_timer_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
            		AutoImageButton LabTimerButton = (AutoImageButton) view.findViewById(R.id.lt_main_menu_button);
        			LabTimerButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new LabTimerMainFragment());
        				}
        			});
            	}
            break;
            case 7:
            	{
            		view = inflater.inflate(R.layout.dashboard_lab_counter_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
            		AutoImageButton LabCounterButton = (AutoImageButton) view.findViewById(R.id.lc_main_menu_button);
        			LabCounterButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new LabCounterMainFragment());
        				}
        			});
            	}
            break;
            case 8:
            	{
            		view = inflater.inflate(R.layout.dashboard_molarity_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
            		AutoImageButton MolarityButton = (AutoImageButton) view.findViewById(R.id.ml_main_menu_button);
        			MolarityButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new ChemicalMainFragment());
        				}
        			});
            	}
            break;
            case 9:
            	{
            		view = inflater.inflate(R.layout.dashboard_journal_layout, null);
            		((ViewPager)container).addView(view, 0);
            		
            		AutoImageButton JournalButton = (AutoImageButton) view.findViewById(R.id.jl_main_menu_button);
            		JournalButton.setOnClickListener(new View.OnClickListener()
        			{
        				@Override
        				public void onClick(View v) 
        				{
        					getMainActivity().setContentFragment(new JournalMainFragment());	
        				}
        			});
            	}
            break;
            }
            
            // The inflated page view is returned as the key object that the pager later hands back
            // to destroyItem and isViewFromObject.
            return view;
        }
        
                               
        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE marks every page as changed, so if notifyDataSetChanged is called the
            // pager destroys and re-instantiates all of its pages.
            return POSITION_NONE;
        }
 
        
        /**
         * Removes the same view that instantiateItem added, since that view is the page object.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object obj) {
          // A page matches its key only when they are the same instance, which holds because
          // instantiateItem returns the added view itself.
          return view == ((View) obj);
        }
 
        @Override
        public Parcelable saveState() {
          // No adapter state is saved, so the pager has nothing to restore for it.
          return null;
        }
    }
}
