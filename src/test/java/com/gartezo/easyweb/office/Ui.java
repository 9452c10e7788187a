package com.gartezo.easyweb.office;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.R;

/** What a user reads and taps on the app's screens. */
final class Ui {
	/** The text shown in a form row (FormListViewAdapter). */
	static String row(ListView list, int position) {
		// Asks the adapter with no recycled view, so the row need not be on screen or laid out.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.formText)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String title(Activity activity, int navigatorId) {
		// The title is the navigator child tagged "title_bar".
		return ((TextView) activity.findViewById(navigatorId).findViewWithTag("title_bar")).getText().toString();
	}

	/** Taps the NavigatorBar button showing the label. */
	static void tap(Activity activity, int navigatorId, String label) {
		ViewGroup navigator = (ViewGroup) activity.findViewById(navigatorId);
		// Taps every child whose text equals the label; if none matches, nothing happens and
		// nothing fails.
		for (int i = 0; i < navigator.getChildCount(); i++) {
			View child = navigator.getChildAt(i);
			if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
				child.performClick();
			}
		}
	}
}
