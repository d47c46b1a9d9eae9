/*
 * Feeds the full-screen gallery ViewPager, creating one GalleryDetailPageFragment per GalleryImage
 * as pages are requested, and maps an image source back to its page index.
 */
package de.milerex.apps.zix0e9.modules.gallery.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.milerex.apps.zix0e9.modules.gallery.detail.GalleryDetailPageFragment;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

	private List<GalleryImage> images;

	public GalleryPagerAdapter(FragmentManager fm, List<GalleryImage> images) {
		super(fm);
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	public GalleryDetailPageFragment getFragment(int position) {
		return GalleryDetailPageFragment.newInstance(images.get(position));
	}

	@Override
	public int getCount() {
		return images.size();
	}


	/**
	 * Scans every image and returns the index of a match on source, with a later match replacing
	 * an earlier one. With no match it returns 0, so the pager opens on the first page. Example:
	 * sources a, b, c and src b give 1.
	 */
	public int findPosition(String src) {
		int position = 0;
		for (GalleryImage image : images) {
			if (image.getSource().equals(src)) {
				position = images.indexOf(image);
			}
		}
		return position;
	}
}
