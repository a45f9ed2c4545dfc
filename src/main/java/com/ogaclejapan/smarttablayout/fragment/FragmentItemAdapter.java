/*
 * Pager adapter whose page count and titles come from a FragmentPagerItems list. getItem builds
 * each page's fragment from the item at its position, while instantiateItem and destroyItem
 * maintain a position-keyed table of weak references to the pager's live fragments.
 */
package com.ogaclejapan.smarttablayout.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.lang.ref.WeakReference;

/**
 * {@link FragmentPagerAdapter} whose pages come from {@link FragmentPagerItems}; keeps weak
 * references to the fragments it has instantiated.
 */
public class FragmentItemAdapter extends FragmentPagerAdapter {

  private final FragmentPagerItems items;

  /**
   * Has entries only for positions between instantiateItem and destroyItem; weak references keep
   * the table from holding fragments alive.
   */
  private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;

  public FragmentItemAdapter(FragmentManager fm, FragmentPagerItems items) {
    super(fm);
    this.items = items;
    this.fragmentRefs = new SparseArrayCompat<>(items.size());
  }

  protected FragmentPagerItem getPageItem(int position) {
    return items.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragmentRefs.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Builds a new fragment on every call; the base class calls this only when the fragment
    // manager has none for the position.
    return getPageItem(position).instantiate(items.getContext(), position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return getPageItem(position).getTitle();
  }

  @Override
  public float getPageWidth(int position) {
    return super.getPageWidth(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The result may be a fragment the manager already held rather than one from getItem, so both
    // cases are recorded.
    Object obj = super.instantiateItem(container, position);
    if (obj instanceof Fragment) {
      fragmentRefs.put(position, new WeakReference<>((Fragment) obj));
    }
    return obj;
  }

}
