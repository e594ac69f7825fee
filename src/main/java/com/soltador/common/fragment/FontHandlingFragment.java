package com.soltador.common.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.common.R;
import com.soltador.common.helper.FontHelper;

/**
 * Fragment that sets the app fonts on its text views. A fragment holding cards in a R.id.cards
 * container adds and finds them here.
 */
public abstract class FontHandlingFragment extends Fragment {

	/**
	 * Sets the typeface of the style on the view when it is a TextView.
	 * @return the view that was passed in
	 */
	protected View setFont(View view, FontHelper.FontStyle style) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(FontHelper.getTypeface(style));
		}
		return view;
	}

	/**
	 * Adds the cards to R.id.cards in the order given, each under its class name as tag.
	 */
	protected void addCardFragments(Fragment... cards) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (Fragment card : cards) {
			transaction.add(R.id.cards, card, card.getClass().getSimpleName());
		}
		transaction.commitNow();
	}

	protected <T extends Fragment> T getCard(Class<T> cls) {
		for (Fragment card : getChildFragmentManager().getFragments()) {
			if (cls.isInstance(card)) {
				return cls.cast(card);
			}
		}
		return null;
	}
}
