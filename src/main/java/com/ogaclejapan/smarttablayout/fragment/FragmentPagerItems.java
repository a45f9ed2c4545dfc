/*
 * Ordered list of FragmentPagerItem pages tied to a Context, filled through a fluent Builder that
 * appends to one list and hands it out with create.
 */
package com.ogaclejapan.smarttablayout.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ogaclejapan.smarttablayout.utils.PagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * Fragment based {@link PagerItems}
 */
public class FragmentPagerItems extends PagerItems<FragmentPagerItem> {

  public FragmentPagerItems(Context context) {
    super(context);
  }

  public static Builder with(Context context) {
    return new Builder(context);
  }

  public static class Builder {

    private final FragmentPagerItems pagerItems;

    public Builder(Context context) {
      pagerItems = new FragmentPagerItems(context);
    }

    public Builder add(FragmentPagerItem item) {
      pagerItems.add(item);
      return this;
    }

    public Builder addFragment(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
      return add(FragmentPagerItem.of(title, clazz, args));
    }

    /**
     * Returns the same list on each call, so items added after create also appear in lists already
     * returned.
     */
    public FragmentPagerItems create() {
      return pagerItems;
    }

  }

}
