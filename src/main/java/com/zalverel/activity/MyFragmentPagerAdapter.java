/*
 * Supplies a ViewPager with one post-list fragment per category of a CategoryPage, using the
 * categories for tab titles. All fragments share one SerialExecutor built on a single background
 * thread. A first-load flag from HomePageFirstLoad is passed to the first fragment created and
 * then cleared. On a data-set change, getItemPosition rebuilds pages whose category is not loaded
 * or whose stored view mode differs from the saved preference. getPositionBySlug maps a slug to
 * its page index.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.executor.SerialExecutor;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.MySharedPreferences;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private CategoryPage cat_pages_menu;
    private HomePageFirstLoad homePageFirstLoad;
    private SerialExecutor serialExecutor;

    public MyFragmentPagerAdapter(FragmentManager fm, CategoryPage cat_pages_menu, Boolean reverse, HomePageFirstLoad homePageFirstLoad) {
        super(fm);
        this.cat_pages_menu = cat_pages_menu;
        this.homePageFirstLoad = homePageFirstLoad;
        // Reverses the caller's list in place, so the CategoryPage passed in is itself reordered;
        // a null reverse throws on unboxing.
        if (reverse) {
            List<Category> categories = cat_pages_menu.getList_categories();
            Collections.reverse(categories);
            cat_pages_menu.setList_categories(categories);
        }
        // One thread serves all fragments, so the work they submit runs one task at a time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        serialExecutor = new SerialExecutor(executor);
    }

    @Override
    public int getCount() {
        if (null == cat_pages_menu) {
            return 0;
        } else {
            return cat_pages_menu.getList_categories() == null ? 0 : cat_pages_menu.getList_categories().size();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Category catMenu = cat_pages_menu.getList_categories().get(position);
        // A category with id 0 is titled with the action_home string instead of its own name.
        if(catMenu.getId() != 0) {
            return catMenu.getName();
        }else{
            return BaseApplication.getContext().getString(R.string.action_home);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if ( cat_pages_menu!=null) {

            Category pageCategory = cat_pages_menu.getList_categories().get(position);
            ListPostFragment listFragment = new ListPostFragment();
            listFragment.setExecutor(serialExecutor);
            Bundle args = new Bundle();
            args.putSerializable(ListPostFragment.SERIALIZATION, pageCategory);
            // Only the first fragment built while the flag is true receives true. The flag is
            // cleared right after, so later pages, and that same page if rebuilt, receive false.
            args.putSerializable(ListPostFragment.FIRST_LOAD, homePageFirstLoad.getFirstLoad());
            homePageFirstLoad.setFirstLoad(false);
            listFragment.setArguments(args);

            return listFragment ;
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Called on notifyDataSetChanged: POSITION_NONE makes the pager drop and recreate that
        // fragment, and POSITION_UNCHANGED keeps it.
        boolean newView = new MySharedPreferences(BaseApplication.getContext()).getPreferencesView();
        Category item = (Category) ((ListPostFragment) object).getArguments().getSerializable(ListPostFragment.SERIALIZATION);
        if(!item.loaded) {
            Log.i("Update Cat", "Updated " + item.name);
            item.extended_view = newView;
            return POSITION_NONE;
        }else {
            // A loaded page is rebuilt only when the view preference differs from its stored
            // extended_view, e.g. false stored and true now saved; the stored value is updated to
            // match.
            if (newView != item.extended_view) {
                item.extended_view = newView;
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    int getPositionBySlug(String slug){
        if(slug != null) {
            List<Category> list = cat_pages_menu.getList_categories();
            if(list != null) {
                for (Category category : list) {
                    if (slug.equals(category.getSlug())) {
                        return list.indexOf(category);
                    }
                }
            }
        }
        // Returned for a null slug, a missing category list, or no matching slug.
        return -1;
    }
}
