package org.garvelio.list.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows a loading footer while its DynamicsAdapter reports that more pages may
 * follow.
 */
public class DynamicListView extends ListView implements
		DynamicsAdapter.HasMorePagesListener {

	private DynamicsAdapter adapter;
	View mListFooter;
	boolean mFooterViewAttached = false;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets a Loading View which will be automatically shown/hidden when loading
	 * a new page
	 * 
	 * @param view
	 *            the view shown as list footer while more pages may follow
	 */
	public void setLoadingView(View view) {
		mListFooter = view;
	}

	public View getLoadingView() {
		return mListFooter;
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a DynamicsAdapter is accepted; any other adapter throws IllegalArgumentException.
		if (!(adapter instanceof DynamicsAdapter)) {
			throw new IllegalArgumentException(
					DynamicListView.class.getSimpleName()
							+ " must use adapter of type "
							+ DynamicsAdapter.class.getSimpleName());
		}
		// The previous adapter is detached so that it no longer toggles this list's footer or
		// receives its scroll events, and its footer is removed so the new adapter starts without.
		if (this.adapter != null) {
			this.adapter.setHasMorePagesListener(null);
			this.setOnScrollListener(null);
			noMorePages();
		}
		this.adapter = (DynamicsAdapter) adapter;
		this.adapter.setHasMorePagesListener(this);
		this.setOnScrollListener(this.adapter);

		/*
		 * A temporary footer makes the list wrap the adapter, so the loading
		 * footer can still be added after the adapter is set.
		 */

		View dummy = new View(getContext());
		super.addFooterView(dummy);
		super.setAdapter(adapter);
		super.removeFooterView(dummy);

	}

	/**
	 * Returns the DynamicsAdapter itself, not the adapter that wraps it for the footer.
	 */
	@Override
	public DynamicsAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void noMorePages() {
		if (mListFooter != null) {
			removeFooterView(mListFooter);
		}
		// The flag is cleared even when no footer is set.
		mFooterViewAttached = false;
	}

	@Override
	public void mayHaveMorePages() {
		// The flag prevents adding the footer twice. It becomes true only when a footer exists, so
		// a footer set later is attached on the next call.
		if (!mFooterViewAttached) {
			if (mListFooter != null) {
				addFooterView(mListFooter);
				mFooterViewAttached = true;
			}
		}
	}

	public boolean isLoadingViewVisible() {
		return mFooterViewAttached;
	}
}
