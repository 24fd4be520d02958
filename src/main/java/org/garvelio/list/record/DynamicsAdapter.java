package org.garvelio.list.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base adapter for paged lists. Subclasses build rows in getAmazingView, load pages in
 * onNextPageRequested, and report the outcome through the notify methods.
 */
public abstract class DynamicsAdapter extends BaseAdapter implements
		SectionIndexer, AbsListView.OnScrollListener, View.OnClickListener {
	public static final String mTAG = DynamicsAdapter.class.getSimpleName();

	/**
	 * Interface used to inform the adapter about the presence of more pages to
	 * be loaded.
	 * 
	 */

	public interface HasMorePagesListener {
		public void noMorePages();

		public void mayHaveMorePages();
	}

	HasMorePagesListener mHasMorePagesListener;
	/**
	 * Starts at 1 whatever mInitialPage is, until resetPage is called.
	 */
	int mPage = 1;
	int mInitialPage = 1;
	boolean mAutomaticNextPageLoading = false;

	void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener) {
		this.mHasMorePagesListener = hasMorePagesListener;
	}

	/**
	 * Sets the number to start counting pages. All pages (internally) start
	 * from this number. The default initial page is 1
	 * 
	 * @param page
	 *            the number of the initial page
	 */
	public void setInitialPage(int page) {
		// Only stored here; it takes effect at the next resetPage.
		this.mInitialPage = page;

	}

	/**
	 * Sets the initial page in the adapter
	 */
	public void resetPage() {
		mPage = mInitialPage;
	}

	/**
	 * Increase internal page count
	 */
	public void nextPage() {
		// getView never calls this, so a subclass must advance the page after loading it.
		mPage++;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// getView is final, so the last-row paging check always runs; subclasses supply rows
		// through getAmazingView.
		final View view = getAmazingView(position, convertView, parent);

		// While automatic loading is on, every bind of the last row requests mPage + 1. The same
		// page is requested again until nextPage or notifyNoMorePages is called.
		if (position == getCount() - 1 && mAutomaticNextPageLoading) {
			// We are about to show the last item, notify to fetch next page
			onNextPageRequested(mPage + 1);
		}
		return view;
	}

	/**
	 * Creates the view for a list item; called from
	 * {@link BaseAdapter#getView(int, View, ViewGroup)}, which requests the
	 * next page when the last item is shown.
	 * 
	 * @param position
	 *            position of the view in the AdapterView container
	 * @param convertView
	 *            a reused xml layout
	 * @param parent
	 *            the parent object that owns this View
	 * @return the view for the item
	 */
	public abstract View getAmazingView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Configures a pinned header view.
	 * 
	 * @param pinnedHeader
	 * @param x
	 * @param alpha
	 */
	public abstract void configurePinnedHeader(View pinnedHeader, int x,
			int alpha);

	protected abstract void onNextPageRequested(int page);

	/**
	 * Called from subclasses when there is no more data to load; stops
	 * automatic next page loading and hides the loading view.
	 */
	public void notifyNoMorePages() {
		// The flag is cleared before the listener is told, so binding the last row requests no
		// further page.
		mAutomaticNextPageLoading = false;
		if (mHasMorePagesListener != null) {
			mHasMorePagesListener.noMorePages();
		}
	}

	/**
	 * Called from subclasses when more data may be available; enables
	 * automatic next page loading and shows the loading view.
	 */

	public void notifyMayHaveMorePages() {
		// Binding the last row will now request the next page, and the listener shows the loading
		// footer.
		mAutomaticNextPageLoading = true;
		if (mHasMorePagesListener != null) {
			mHasMorePagesListener.mayHaveMorePages();
		}
	}

	@Override
	public abstract int getPositionForSection(int i);

	@Override
	public abstract int getSectionForPosition(int i);

	@Override
	public abstract Object[] getSections();

}
