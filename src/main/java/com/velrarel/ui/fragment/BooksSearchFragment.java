/*
 * Lists search results using the BooksFragment machinery: the factory fixes list layout with
 * headers, no sorting and no per-group cap, and every book lookup goes to the SearchActivity host,
 * which onAttach requires.
 */
package com.velrarel.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.velrarel.AppContext;
import com.velrarel.ILibrary;
import com.velrarel.ui.activity.SearchActivity;

public class BooksSearchFragment extends BooksFragment {

	public static BooksSearchFragment newInstance(String... bookGroupsIds) {
		Bundle args = getDefaultArguments(null, false, true, false, ILibrary.COUNT_ALL, LAYOUT_TYPE_LIST, bookGroupsIds);
		BooksSearchFragment f = new BooksSearchFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getGATracker().trackScreen(getActivity(), "/search");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (!(context instanceof SearchActivity))
			throw new ClassCastException("Parent of BooksSearchFragment has to be SearchActivity");
	}

	/**
	 * Reads through getActivity on each call, including from the background loading task.
	 */
	@Override
	protected ILibrary getLibrary() {
		return ((SearchActivity)getActivity()).getSearchResultsLibrary();
	}
}
