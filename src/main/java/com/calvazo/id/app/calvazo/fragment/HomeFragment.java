/*
 * Builds the home screen as a swipeable pager of CategoryFragment pages with a tab strip above it.
 * The first page is fixed with category "0", and one more page follows for each entry in the
 * session's initial data, in that order. Each tab is inflated from a custom layout. The tab titled
 * "premium" (any case) is styled and remembered so the page-change listener can recolour it. Every
 * selection is also reported to the hosting HomeActivity, and a page requested through
 * setCurrentPage is applied once the pager is wired.
 */
package com.calvazo.id.app.calvazo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.custom.CustomFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.fragment.FragmentItemAdapter;
import com.ogaclejapan.smarttablayout.fragment.FragmentPagerItems;

public class HomeFragment extends CustomFragment {
    /**
     * Boxed so that "no page requested" (null, the pager stays on page 0) can be told apart from
     * an explicit request for position 0.
     */
    private Integer currentPage;
    /**
     * Set while tabs are built. It stays null when no title matches, and then the listener changes
     * no colours; if several titles match, the last one built is kept.
     */
    private TextView tabTitleView;
    private SessionManager sessionManager;
    private HomeActivity homeActivity;

    /**
     * Read only once, in onCreateView, so it has effect only if called before the view is created.
     * The fixed Home page is position 0, so initial-data entry i is page i+1.
     */
    public void setCurrentPage(int pos){
        currentPage = pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        sessionManager = new SessionManager(getActivity());
        // The host must be a HomeActivity; it is told about every selected page.
        homeActivity = (HomeActivity)getActivity();

        FragmentPagerItems.Builder creator = FragmentPagerItems.with(getActivity());
        Bundle b1 = new Bundle();
        b1.putString("category", "0");
        creator.addFragment("Home", CategoryFragment.class, b1);
        // Tab order follows the initial data: two categories give three pages, Home at 0, the
        // first category at 1 and the second at 2.
        for(InitialDataResponse category : sessionManager.getInitialData()){
            Bundle b2 = new Bundle();
            b2.putString("category", category.getId());
            creator.addFragment(category.getName(), CategoryFragment.class, b2);
        }

        // Uses the child fragment manager so the category pages belong to this fragment rather
        // than to the activity.
        final FragmentItemAdapter adapter = new FragmentItemAdapter(getChildFragmentManager(), creator.create());
        ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout)rootView.findViewById(R.id.viewpagertab);
        // Set before setViewPager, which builds the tab views from the adapter, so every tab is
        // created through this provider.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider(){
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.custom_tab_icon_and_text, container, false);
                TextView titleView = (TextView)view.findViewById(R.id.tv_title);
                titleView.setText(adapter.getPageTitle(position));
                // the Premium tab's title is the one recoloured when the page changes
                if(titleView.getText().toString().equalsIgnoreCase("premium")){
                    tabTitleView = titleView;
                    tabTitleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_crown_96, 0, 0);
                    tabTitleView.setBackgroundColor(getResources().getColor(R.color.tab_brown));
                    tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tabTitleView.setTextColor(Color.WHITE);
                }
                return view;
            }
        });

        viewPagerTab.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {}

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        String pageTitle = adapter.getPageTitle(position).toString();
                        // Green while the premium page is the selected one and brown for any other
                        // page: selecting "Premium" turns it green, and then selecting "Home"
                        // turns it brown again.
                        if(tabTitleView != null && pageTitle.equalsIgnoreCase("premium")){
                            tabTitleView.setBackgroundColor(getResources().getColor(R.color.green));
                        }else if(tabTitleView != null){
                            tabTitleView.setBackgroundColor(getResources().getColor(R.color.tab_brown));
                        }
                        homeActivity.setSelectedPosition(position);
                    }
                });
        viewPagerTab.setViewPager(viewPager);

        // Runs after the adapter, tabs and listener are attached, so a jump to a non-zero page
        // also reaches the tab strip and the listener.
        if(currentPage!=null){
            viewPager.setCurrentItem(currentPage);
        }

        return rootView;
    }
}
